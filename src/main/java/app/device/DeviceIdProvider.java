package app.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * A device id for devices that report no android_id: one random id, made once and kept in
 * <external storage>/jx/uuid.dat, where AppShareService hands it to other apps.
 */
public class DeviceIdProvider {

    /**
     * Synchronized so concurrent first calls don't each write a different id.
     */
    public static synchronized String generateId(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "jx");
        String path = dir.getPath() + "/uuid.dat";
        String stored = FileIo.readText(path, "utf-8");
        if (!TextUtils.isEmpty(stored)) {
            String id = UuidCodec.decode(stored);
            // A missing, unreadable or undecodable file falls through, and a new id overwrites it.
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        String id = UUID.randomUUID().toString();
        // If the directory can't be made, the id is returned unsaved and the next call makes a
        // different one.
        if (dir.isDirectory() || dir.mkdirs()) {
            FileIo.writeText(path, UuidCodec.encode(id), "utf-8");
        }
        return id;
    }
}
