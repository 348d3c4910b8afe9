/*
 * A callback interface with one method for each click region of the title bar: left, title and
 * right.
 */
package ui.titlebar;

import com.hjq.bar.TitleBar;

/**
 * 标题栏点击监听
 */
public interface TitleBarListener {


    void onLeftClick(TitleBar titleBar);

    void onTitleClick(TitleBar titleBar);

    void onRightClick(TitleBar titleBar);
}
