package app.device;

import android.content.Context;

import java.util.UUID;

/**
 * A device id for devices that report no android_id: one random id, made once and kept.
 */
public class DeviceIdProvider {
    private static final String PREFS = "com.jx.market.prefs";
    private static final String KEY_DEVICE_ID = "device_id";

    public static synchronized String generateId(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
