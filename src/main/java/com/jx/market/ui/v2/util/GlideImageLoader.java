/*
 * Adapts the banner's image hook to ImageLoader2; path may be any model that the loader accepts.
 */
package com.jx.market.ui.v2.util;

import android.content.Context;
import android.widget.ImageView;

import com.jx.market.ui.v2.view.banner.loader.ImageLoader;

// 实现 banner 里的 图片加载类
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        ImageLoader2.get().load(path).into(imageView);
    }
}
