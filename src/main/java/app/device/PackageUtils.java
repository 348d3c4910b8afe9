package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Questions about other apps on the device.
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for presence. A package this app cannot see counts as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's launcher icon, or null when it is not installed. */
    public static Drawable getAppIcon(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
