/*
 * Holds int resource ids for animators as static final constants, some assigned where declared and
 * the rest in a static initializer. Each shown field holds a different value.
 */
package app.resources;

public final class AnimatorResources {
    public static final int design_appbar_state_list_animator = 0x7f020000;
    /**
     * Blank finals: these get no value here and must be assigned exactly once in the static block
     * below, or the class will not compile.
     */
    public static final int design_fab_hide_motion_spec;
    public static final int design_fab_show_motion_spec;
    public static final int linear_indeterminate_line1_head_interpolator;
    public static final int linear_indeterminate_line1_tail_interpolator;
    public static final int linear_indeterminate_line2_head_interpolator;
    public static final int linear_indeterminate_line2_tail_interpolator;
    /**
     * Inline values are compile-time constants and may be copied into code that reads them.
     */
    public static final int mtrl_btn_state_list_anim = 0x7f02000d;
    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f02000e;
    public static final int mtrl_card_state_list_anim = 0x7f02000f;
    public static final int mtrl_chip_state_list_anim = 0x7f020010;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec;
    public static final int mtrl_extended_fab_hide_motion_spec;
    public static final int mtrl_extended_fab_show_motion_spec;
    public static final int mtrl_extended_fab_state_list_animator = 0x7f020015;
    public static final int mtrl_fab_hide_motion_spec = 0x7f020016;
    public static final int mtrl_fab_show_motion_spec = 0x7f020017;
    public static final int mtrl_fab_transformation_sheet_collapse_spec;
    public static final int mtrl_fab_transformation_sheet_expand_spec;

    static {
        // Values set here are not compile-time constants, so unlike the inline ones they are not
        // inlined into other classes and cannot serve as switch case labels.
        design_fab_hide_motion_spec = 0x7f020001;
        design_fab_show_motion_spec = 0x7f020002;
        linear_indeterminate_line1_head_interpolator = 0x7f020009;
        linear_indeterminate_line1_tail_interpolator = 0x7f02000a;
        linear_indeterminate_line2_head_interpolator = 0x7f02000b;
        linear_indeterminate_line2_tail_interpolator = 0x7f02000c;
        mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020011;
        mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020012;
        mtrl_extended_fab_hide_motion_spec = 0x7f020013;
        mtrl_extended_fab_show_motion_spec = 0x7f020014;
        mtrl_fab_transformation_sheet_collapse_spec = 0x7f020018;
        mtrl_fab_transformation_sheet_expand_spec = 0x7f020019;
    }
}
