package com.jx.market.ui.v2.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that GlideRequests keeps: RequestOptions under the app's own name.
 */
public final class GlideOptions extends RequestOptions {
}
