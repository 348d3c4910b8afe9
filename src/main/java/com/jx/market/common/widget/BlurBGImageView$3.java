package com.jx.market.common.widget;

import androidx.core.widget.NestedScrollView;

/**
 * blurView must be assigned before the first scroll change, then each change re-renders the blur.
 */
public class BlurBGImageView$3 implements NestedScrollView.OnScrollChangeListener {

    public BlurBGImageView blurView;

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.blurView.refreshBlur();

    }
}
