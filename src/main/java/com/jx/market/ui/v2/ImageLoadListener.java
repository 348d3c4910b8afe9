package com.jx.market.ui.v2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.jx.market.common.widget.BlurBGImageViewNew;
import com.makeramen.roundedimageview.RoundedImageView;

import e.e.a.n.h.c_2;
import e.e.a.n.i.b_2;

/**
 * Waits for the first layout before loading the image, then detaches itself so the load runs only
 * once.
 */
public class ImageLoadListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final MainActivity activity;
    private final RoundedImageView view;
    private final String imageUrl;
    private final BlurBGImageViewNew blurView;

    public ImageLoadListener(MainActivity activity, RoundedImageView view, String imageUrl, BlurBGImageViewNew blurView) {
        this.activity = activity;
        this.view = view;
        this.imageUrl = imageUrl;
        this.blurView = blurView;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, because later layout passes would otherwise start another Glide load each
        // time.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Glide.u(activity)
                .l()
                .x0(this.imageUrl)
                .r0(new c_2<Bitmap>() {
                    @Override
                    public void d(Bitmap resource, b_2<? super Bitmap> transition) {
                        view.setImageBitmap(resource);
                        blurView.setView(view);
                    }

                    @Override
                    public void h(Drawable placeholder) {

                    }
                });
    }
}
