/*
 * Holds three fixed int constants naming the drawable entries that the title bar uses.
 */
package ui.titlebar;

/**
 * 标题栏用到的 drawable 资源 id
 */
public final class DrawableIds {


    public static final int bar_arrows_left_black = 2131230819;


    public static final int bar_arrows_left_white = 2131230820;


    public static final int bar_drawable_placeholder = 2131230821;

}
