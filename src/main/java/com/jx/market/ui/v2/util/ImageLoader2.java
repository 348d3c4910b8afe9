package com.jx.market.ui.v2.util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jx.market.common.MyApplication;

/**
 * The app's image loading: Glide bound to the application, so a row or panel can load an icon
 * without holding its screen.
 */
public final class ImageLoader2 {
    private ImageLoader2() {
    }

    /**
     * Glide is tied to the application context, so loads outlive any one screen and are not
     * stopped with it.
     */
    public static RequestManager get() {
        return Glide.with(MyApplication.getInstance().getAppContext());
    }
}
