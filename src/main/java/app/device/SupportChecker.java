/*
 * Reports every context as supported, since isSupported always returns true.
 */
package app.device;

import android.content.Context;

public class SupportChecker {
    public static boolean isSupported(Context context) {
        return true;
    }
}
