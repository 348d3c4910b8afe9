/*
 * Holds one ImageView and a list of image sources; the builder-style setters return the banner so
 * calls can be chained. start() shows the first image and, when there are two or more, posts a
 * runnable that moves to the next image each time it runs. The loader decides how a source becomes
 * pixels; without one, positions still advance but nothing is drawn.
 */
package com.jx.market.ui.v2.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jx.market.ui.v2.view.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.market.core.ui.view.widget.banner.listener.OnBannerListener;

/**
 * The home's advert banner: shows its images one at a time, moving on every few seconds once
 * started; a tap reports the position of the image on show.
 */
public class Banner extends FrameLayout {
    private static final long DELAY_MS = 3000;

    private final ImageView imageView;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int current;
    /**
     * Wraps around with modulo, so with three images the positions run 0, 1, 2, 0. It reposts
     * itself, giving one step per delay until its callbacks are removed.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % images.size());
            postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> {
            if (listener != null && !images.isEmpty()) listener.onBannerClick(current);
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner start() {
        // Removing any pending step first keeps a second start() from running two timers at once.
        removeCallbacks(next);
        if (!images.isEmpty()) {
            show(0);
            if (images.size() > 1) postDelayed(next, DELAY_MS);
        }
        return this;
    }

    private void show(int position) {
        current = position;
        if (imageLoader != null) imageLoader.displayImage(getContext(), images.get(position), imageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting step so it does not keep running after the view leaves the
        // window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
