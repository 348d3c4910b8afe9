/*
 * Holds fixed int ids for views in the update, fail and notification layouts, one constant per
 * view, used to look those views up.
 */
package update.resources;

public final class UpdateViewIds {
    /**
     * Same name as StringIds.jjdxm_fail_content but a different id; this one refers to the view,
     * not its text.
     */
    public static final int jjdxm_fail_content = 2131296647;
    public static final int jjdxm_failexit_btn = 2131296648;
    public static final int jjdxm_failtitle_tv = 2131296649;
    public static final int jjdxm_update_content = 2131296650;
    public static final int jjdxm_update_id_cancel = 2131296651;
    public static final int jjdxm_update_id_check = 2131296652;
    public static final int jjdxm_update_id_ok = 2131296653;
    public static final int jjdxm_update_iv_icon = 2131296654;
    public static final int jjdxm_update_notification = 2131296655;
    public static final int jjdxm_update_notification_controller = 2131296656;
    public static final int jjdxm_update_progress_bar = 2131296657;
    public static final int jjdxm_update_progress_text = 2131296658;
    public static final int jjdxm_update_rich_notification_cancel = 2131296659;
    public static final int jjdxm_update_rich_notification_continue = 2131296660;
    public static final int jjdxm_update_speed_text = 2131296661;
    public static final int jjdxm_update_title = 2131296662;
    public static final int jjdxm_update_title_tv = 2131296663;
    public static final int jjdxm_update_wifi_indicator = 2131296664;

}
