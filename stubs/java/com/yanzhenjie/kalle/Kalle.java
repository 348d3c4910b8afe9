/*
 * Stand-in for the Kalle HTTP client (com.yanzhenjie.kalle), which no registry serves: the
 * members this app calls, over HttpURLConnection. Requests run on a worker thread and every
 * callback is posted to the main looper, as Kalle does.
 */
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;

public final class Kalle {
    private static KalleConfig config = KalleConfig.newBuilder().build();

    private Kalle() {
    }

    public static void setConfig(KalleConfig kalleConfig) {
        config = kalleConfig;
    }

    public static KalleConfig getConfig() {
        return config;
    }

    public static SimpleUrlRequest.Api get(String url) {
        return new SimpleUrlRequest.Api(url, "GET");
    }

    public static SimpleBodyRequest.Api post(String url) {
        return new SimpleBodyRequest.Api(url);
    }
}
