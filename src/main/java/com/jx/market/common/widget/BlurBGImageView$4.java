package com.jx.market.common.widget;

import android.view.View;

/**
 * blurView must be set before any scroll; each change re-renders the blur.
 */
public class BlurBGImageView$4 implements View.OnScrollChangeListener {

    public BlurBGImageView blurView;

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.blurView.refreshBlur();

    }
}
