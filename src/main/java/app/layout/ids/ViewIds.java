/*
 * Defines a flat table of named int constants that other code can refer to by name instead of by
 * raw number; the class holds no state or behavior beyond these fields. Each field is public
 * static final with a literal initializer, so Java treats it as a compile-time constant and copies
 * the value into every class that reads it; after a value changes, every reader must be recompiled
 * or it keeps the old number.
 */
package app.layout.ids;

/**
 * Values strictly increase in declaration order from action0 to wrap_content, so no two fields in
 * this class share a value.
 */
public final class ViewIds {
    /**
     * action0 at 2131296314 and the sixteen fields that follow it take every value up to
     * 2131296330 with no gap.
     */
    public static final int action0 = 2131296314;

    public static final int action_bar = 2131296315;
    public static final int action_bar_activity_content = 2131296316;
    public static final int action_bar_container = 2131296317;
    public static final int action_bar_root = 2131296318;
    public static final int action_bar_spinner = 2131296319;
    public static final int action_bar_subtitle = 2131296320;
    public static final int action_bar_title = 2131296321;
    public static final int action_container = 2131296322;
    public static final int action_context_bar = 2131296323;
    public static final int action_divider = 2131296324;
    public static final int action_image = 2131296325;
    public static final int action_menu_divider = 2131296326;
    public static final int action_menu_presenter = 2131296327;
    public static final int action_mode_bar = 2131296328;
    public static final int action_mode_bar_stub = 2131296329;
    public static final int action_mode_close_button = 2131296330;

    /**
     * The series skips 2131296331 and 2131296332, so action_text is 2131296333 rather than the
     * next number after action_mode_close_button.
     */
    public static final int action_text = 2131296333;

    public static final int actions = 2131296335;
    public static final int activity_chooser_view_content = 2131296336;
    public static final int add = 2131296337;

    public static final int alertTitle = 2131296339;

    public static final int always = 2131296342;

    public static final int beginning = 2131296375;

    public static final int bottom = 2131296378;

    public static final int buttonPanel = 2131296412;
    public static final int cancel_action = 2131296413;

    public static final int checkbox = 2131296424;
    public static final int chronometer = 2131296433;
    public static final int collapseActionView = 2131296442;
    public static final int contentPanel = 2131296448;
    public static final int custom = 2131296454;
    public static final int customPanel = 2131296455;
    public static final int decor_content_parent = 2131296465;
    public static final int default_activity_button = 2131296467;
    public static final int dialog_loading_view = 2131296488;
    public static final int disableHome = 2131296491;
    public static final int edit_query = 2131296509;
    public static final int end = 2131296512;
    public static final int end_padder = 2131296514;
    public static final int expand_activities_button = 2131296520;
    public static final int expanded_menu = 2131296521;

    public static final int home = 2131296560;
    public static final int homeAsUp = 2131296561;

    public static final int icon = 2131296567;
    public static final int icon_group = 2131296571;
    public static final int ifRoom = 2131296576;

    public static final int image = 2131296580;

    public static final int info = 2131296590;

    /**
     * line1 and line3 hold the consecutive values 2131296684 and 2131296685, so the digits in
     * these names do not count anything in the values.
     */
    public static final int line1 = 2131296684;
    public static final int line3 = 2131296685;

    public static final int listMode = 2131296687;
    public static final int list_item = 2131296688;

    public static final int media_actions = 2131296727;


    public static final int middle = 2131296729;
    public static final int multiply = 2131296764;


    public static final int never = 2131296776;

    public static final int none = 2131296780;

    public static final int normal = 2131296781;
    /**
     * The three notification fields take 2131296782 through 2131296784, directly after normal at
     * 2131296781.
     */
    public static final int notification_background = 2131296782;
    public static final int notification_main_column = 2131296783;
    public static final int notification_main_column_container = 2131296784;

    public static final int parentPanel = 2131296795;

    public static final int progressBar1 = 2131296810;
    public static final int progress_circular = 2131296812;
    public static final int progress_horizontal = 2131296813;


    public static final int radio = 2131296820;

    public static final int right_icon = 2131296837;
    public static final int right_side = 2131296838;

    /**
     * screen at 2131296863 is followed by a gap of one before the three scroll fields at
     * 2131296865 to 2131296867.
     */
    public static final int screen = 2131296863;
    public static final int scrollIndicatorDown = 2131296865;
    public static final int scrollIndicatorUp = 2131296866;
    public static final int scrollView = 2131296867;
    /**
     * The ten search fields run from 2131296874 to 2131296883 without a gap, in the same order as
     * they are declared.
     */
    public static final int search_badge = 2131296874;
    public static final int search_bar = 2131296875;
    public static final int search_button = 2131296876;
    public static final int search_close_btn = 2131296877;
    public static final int search_edit_frame = 2131296878;
    public static final int search_go_btn = 2131296879;
    public static final int search_mag_icon = 2131296880;
    public static final int search_plate = 2131296881;
    public static final int search_src_text = 2131296882;
    public static final int search_voice_btn = 2131296883;

    public static final int select_dialog_listview = 2131296887;

    public static final int shortcut = 2131296894;

    /**
     * showCustom, showHome and showTitle take the consecutive values 2131296895 to 2131296897,
     * with blank lines between them but no numbers skipped.
     */
    public static final int showCustom = 2131296895;

    public static final int showHome = 2131296896;

    public static final int showTitle = 2131296897;

    public static final int spacer = 2131296906;

    public static final int split_action_bar = 2131296911;

    /**
     * src_atop, src_in and src_over likewise take the consecutive values 2131296915 to 2131296917.
     */
    public static final int src_atop = 2131296915;

    public static final int src_in = 2131296916;

    public static final int src_over = 2131296917;
    public static final int status_bar_latest_event_content = 2131296933;

    public static final int submenuarrow = 2131296938;
    public static final int submit_area = 2131296939;

    public static final int tabMode = 2131296946;

    public static final int text = 2131296968;
    public static final int text2 = 2131296969;

    public static final int textSpacerNoButtons = 2131296971;

    public static final int textSpacerNoTitle = 2131296972;

    public static final int time = 2131296984;

    public static final int tipTextView = 2131296985;

    public static final int title = 2131296990;

    public static final int titleDividerNoCustom = 2131296991;

    public static final int title_template = 2131296995;

    /**
     * The last values climb in larger steps: top at 2131297005, up at 2131297064 and wrap_content
     * at 2131297085, the highest value in the class.
     */
    public static final int top = 2131297005;

    public static final int topPanel = 2131297008;

    public static final int up = 2131297064;

    public static final int useLogo = 2131297066;

    public static final int withText = 2131297082;

    public static final int wrap_content = 2131297085;
}
