/*
 * Pairs an int array with five index constants, 0 through 4, one for each slot of that array in
 * the order the static initializer fills it.
 */
package app.progress.res;

public final class StyleableIds {
    public static final int[] CircleProgressBar;
    public static final int CircleProgressBar_cpb_default_progress_color = 0;
    public static final int CircleProgressBar_cpb_download_progress_color = 1;
    public static final int CircleProgressBar_cpb_height = 2;
    public static final int CircleProgressBar_cpb_width = 3;
    public static final int CircleProgressBar_statue = 4;

    static {
        // i is 0, so the first store fills slot 0, the slot
        // CircleProgressBar_cpb_default_progress_color names.
        int i = 0;
        int[] attrs = new int[5];
        attrs[i] = 2130968885;
        attrs[1] = 2130968886;
        attrs[2] = 2130968887;
        attrs[3] = 2130968899;
        attrs[4] = 2130969652;
        // The blank final field must be assigned exactly once, here, after the array is fully
        // filled.
        CircleProgressBar = attrs;
    }
}
