/*
 * Loads a remote image into a rounded view after layout, then hands that view to a blur background
 * view. Registered as a global-layout listener, it removes itself on its first callback. It then
 * starts one Glide request, tied to the activity, that decodes the URL as a Bitmap. When the
 * bitmap arrives it is set on the view, and the blur view is pointed at the view.
 */
package com.jx.market.ui.v2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.jx.market.common.widget.BlurBGImageViewNew;
import com.makeramen.roundedimageview.RoundedImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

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
        // Removing the listener first keeps later layout passes from starting another Glide
        // request for the same image.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Glide.with(activity)
                .asBitmap()
                .load(this.imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        view.setImageBitmap(resource);
                        blurView.setView(view);
                    }

                    // Left empty, so the bitmap already set on the view stays in place when Glide
                    // clears this target.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }
}
