package ui.titlebar;

import android.view.View;
import android.view.ViewGroup;

import com.hjq.bar.TitleBar;

/**
 * Finds the screen's title bar (the first TitleBar in its layout) and lets the screen hear its
 * clicks. Screens without one get null.
 */
public final class TitleBarFactory {
    private TitleBarFactory() {
    }

    public static TitleBar create(TitleBarListener listener, ViewGroup parent) {
        // Depth-first, so a bar early in the tree wins over a shallower one that comes later.
        TitleBar bar = find(parent);
        if (bar != null) {
            bar.setOnTitleBarListener(listener);
        }
        return bar;
    }

    /**
     * Checks the view itself before its children.
     */
    private static TitleBar find(View view) {
        if (view instanceof TitleBar) return (TitleBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar bar = find(group.getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }
}
