/*
 * A Glide RequestManager whose requests come back as GlideRequest and whose default options are
 * always GlideOptions. Each typed entry point calls the base method and casts the result. The cast
 * holds because the base methods build their requests through as(), which is overridden here.
 */
package com.jx.market.ui.v2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every typed request starts here, using this manager's Glide instance and context.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * 非 GlideOptions 的选项先包装为 GlideOptions
     */
    @Override
    public void setRequestOptions(RequestOptions options) {
        if (!(options instanceof GlideOptions)) {
            // A plain RequestOptions is applied onto a new GlideOptions, which keeps its settings
            // but changes the stored type.
            options = new GlideOptions().apply(options);
        }
        super.setRequestOptions(options);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

}
