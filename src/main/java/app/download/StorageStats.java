/*
 * Returns free bytes on external storage as available blocks times block size, computed in long
 * because availableBlocks is long, or 0 when StatFs throws a RuntimeException.
 */
package app.download;

import android.os.Environment;
import android.os.StatFs;

public class StorageStats {

    public static long getAvailableStorage() {
        String storageDirectory = Environment.getExternalStorageDirectory().toString();

        try {
            StatFs stat = new StatFs(storageDirectory);
            long availableBlocks = stat.getAvailableBlocks();
            int blockSize = stat.getBlockSize();
            return availableBlocks * blockSize;
        } catch (RuntimeException ex) {
            return 0;
        }
    }

}
