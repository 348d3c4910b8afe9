/*
 * Stand-in for the TitleBar view of com.hjq.bar, which no registry serves: a bar with a left
 * (back) item, a title and a right item, telling a ui.titlebar.TitleBarListener of clicks.
 * Layouts may put further views (such as the clock) inside it.
 */
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ui.titlebar.TitleBarListener;

public class TitleBar extends FrameLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private TitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = item(context, Gravity.START | Gravity.CENTER_VERTICAL);
        titleView = item(context, Gravity.CENTER);
        rightView = item(context, Gravity.END | Gravity.CENTER_VERTICAL);
        // The back item here is the text "<", where com.hjq.bar's TitleBar shows a back-arrow icon
        // by default.
        leftView.setText("<");
        leftView.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        titleView.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(this);
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
    }

    private TextView item(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(12, 4, 12, 4);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /**
     * Takes the app's ui.titlebar.TitleBarListener, where com.hjq.bar's TitleBar takes the
     * library's own OnTitleBarListener.
     */
    public TitleBar setOnTitleBarListener(TitleBarListener value) {
        listener = value;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getString(id));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setLeftTitle(CharSequence title) {
        leftView.setText(title);
        return this;
    }

    public TitleBar setRightTitle(CharSequence title) {
        rightView.setText(title);
        return this;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
