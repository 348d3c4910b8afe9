package com.jx.market.ui.v2.view.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts one banner image (whatever the banner was given for it) into the banner's view. */
public abstract class ImageLoader {

    /**
     * path is the element given to setImages, untouched; the subclass decides what it may be.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
