/* Stand-in for Kalle's BroadcastNetwork (see com.yanzhenjie.kalle.Kalle): asks ConnectivityManager. */
package com.yanzhenjie.kalle.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BroadcastNetwork implements Network {
    private final ConnectivityManager manager;

    public BroadcastNetwork(Context context) {
        manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isAvailable() {
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
