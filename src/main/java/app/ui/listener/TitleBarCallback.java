package app.ui.listener;

import android.view.ViewGroup;

import com.hjq.bar.TitleBar;

import ui.titlebar.TitleBarListener;

/**
 * 用于生成title bar的接口
 * Title bar create call back
 */
public interface TitleBarCallback extends TitleBarListener {
    /**
     * to create title bar in the given view group
     */
    TitleBar createTitleBar(ViewGroup parentView);
}
