/*
 * Stand-in for the start-up hook that unseals hidden Android APIs on the device. Under the host
 * (Robolectric) there is nothing to unseal, so it does nothing.
 */
package boot;

import android.app.Application;

public class AppInitializer {
    public static void init(Application application) {
    }
}
