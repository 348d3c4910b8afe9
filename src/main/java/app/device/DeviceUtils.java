package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and this app that the requests and pay pages carry.
 */
public class DeviceUtils {

    /** The SIM's subscriber id, or "" when there is none or it may not be read. */
    public static String getImsi(Context context) {
        // RuntimeException covers the SecurityException thrown when the phone-state permission is
        // missing.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceFactory() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getPlatform() {
        return Build.HARDWARE;
    }

    /**
     * Pixels for the current configuration, so width and height swap with rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The channel named by the manifest's meta-data "CHANNEL", else "our". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing key, or a value that is not a String, gives null and so the default.
            String channel = meta == null ? null : meta.getString("CHANNEL");
            return channel == null ? "our" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "our";
        }
    }

    /** This app's versionCode, 0 when unknown. */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
