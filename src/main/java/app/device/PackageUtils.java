package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about other apps on the device.
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
