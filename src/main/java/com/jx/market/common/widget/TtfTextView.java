/*
 * A text view that runs initFont after the AppCompatTextView setup in each of its three
 * constructors; initFont has an empty body, so the view draws text exactly like its superclass.
 */
package com.jx.market.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TtfTextView extends AppCompatTextView {
    public TtfTextView(Context context) {
        super(context);
        initFont(context);
    }

    public TtfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public TtfTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    public final void initFont(Context context) {
    }
}
