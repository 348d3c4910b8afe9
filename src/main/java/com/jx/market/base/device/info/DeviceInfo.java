package com.jx.market.base.device.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Hardware facts about the watch.
 */
public class DeviceInfo {

    /** The Wi-Fi MAC address, or "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        try {
            // Taken from the application context so the WifiManager holds no activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // Without the needed permission, the platform may return a fixed placeholder rather
            // than null.
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            // A SecurityException ends up here as "".
            return "";
        }
    }
}
