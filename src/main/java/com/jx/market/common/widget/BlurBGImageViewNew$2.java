package com.jx.market.common.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * blurView must be set before scrolling starts. Every scroll callback re-renders the whole blur.
 */
public class BlurBGImageViewNew$2 extends RecyclerView.OnScrollListener {

    public BlurBGImageViewNew blurView;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.blurView.refreshBlur();

    }
}
