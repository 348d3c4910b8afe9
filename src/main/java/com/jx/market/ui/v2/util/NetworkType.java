/*
 * Answers connectivity questions by asking ConnectivityManager afresh on each call.
 * onNetworkChanged keeps a cached copy of the active network's type in a static field, and
 * getCurrentType reads that copy without needing a Context.
 */
package com.jx.market.ui.v2.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state, read from ConnectivityManager.
 */
public class NetworkType {
    /** The type of the active network (ConnectivityManager.TYPE_*), -1 when there is none. */
    private static int currentType = -1;

    /**
     * Returns the active network's info, or null when the system service is missing or no network
     * is active. Every query below treats null as false.
     */
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Called from connectivity broadcasts: remembers the type of the network now active. */
    public static void onNetworkChanged(Context context, Intent intent) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected counts as none. The field is then -1, the
        // same value it holds before the first broadcast arrives.
        currentType = info != null && info.isConnected() ? info.getType() : -1;
    }

    public static int getCurrentType() {
        return currentType;
    }
}
