package com.jx.market.common.widget;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning ring that loading screens show while a list is fetched.
 */
public class LoadingDrawable extends CircularProgressDrawable {
    public LoadingDrawable(Context context) {
        // It doesn't spin until start() is called. Stop it when the list arrives.
        super(context);
        setStyle(CircularProgressDrawable.DEFAULT);
        setColorSchemeColors(0xFF2E7D32);
    }
}
