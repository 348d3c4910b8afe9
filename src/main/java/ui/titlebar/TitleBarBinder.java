/*
 * Three static hooks, each taking a TitleBarListener and a TitleBar, each return without touching
 * either argument, so calling them has no effect.
 */
package ui.titlebar;

import com.hjq.bar.TitleBar;

/**
 * 标题栏监听的空实现
 */
public final class TitleBarBinder {

    public static void bindLeft(TitleBarListener listener, TitleBar titleBar) {
    }

    public static void bindTitle(TitleBarListener listener, TitleBar titleBar) {
    }

    public static void bindRight(TitleBarListener listener, TitleBar titleBar) {
    }

}
