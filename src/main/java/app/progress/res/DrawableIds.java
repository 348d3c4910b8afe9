/*
 * Names fifteen int constants, each a compile-time constant that Java copies into any class
 * reading it, so changing one requires recompiling its readers.
 */
package app.progress.res;

public final class DrawableIds {
    /**
     * The ten icon_download fields hold 2131230918 through 2131230927 in declaration order, with
     * no gap.
     */
    public static final int icon_download_finish = 2131230918;

    public static final int icon_download_finish1 = 2131230919;

    public static final int icon_download_instal1l = 2131230920;

    public static final int icon_download_install = 2131230921;

    public static final int icon_download_normal = 2131230922;

    public static final int icon_download_normal1 = 2131230923;

    public static final int icon_download_pause = 2131230924;

    public static final int icon_download_start = 2131230925;

    public static final int icon_download_update = 2131230926;

    public static final int icon_download_update2 = 2131230927;

    /**
     * The four icon_loading fields run from 2131230931 to 2131230934, while loading sits apart at
     * 2131230967.
     */
    public static final int icon_loading_01 = 2131230931;

    public static final int icon_loading_02 = 2131230932;

    public static final int icon_loading_03 = 2131230933;

    public static final int icon_loading_04 = 2131230934;

    public static final int loading = 2131230967;
}
