/*
 * Sets Glide's memory and disk cache sizes for the app and turns off Glide's lookup of modules
 * declared in the manifest.
 */
package com.jx.market.ui.v2.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

// 更改 glide 的默认大小
public class CustomAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setMemoryCache(new LruResourceCache(20 * 1024 * 1024));  // 20MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 100 * 1024 * 1024));  // 100MB
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for further modules.
        return false;
    }
}
