package com.jx.market.common.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * blurView must be set before scrolling starts. Every scroll callback re-renders the whole blur.
 */
public class BlurBGImageView$2 extends RecyclerView.OnScrollListener {

    public BlurBGImageView blurView;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.blurView.refreshBlur();

    }
}
