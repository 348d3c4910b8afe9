package app.device;

import com.bumptech.glide.Glide;
import com.jx.market.common.MyApplication;

/**
 * The cache of downloaded pictures (icons, screenshots): a memory layer and a disk layer.
 */
public final class AppCacheManager {
    private static AppCacheManager instance;

    private AppCacheManager() {
    }

    /**
     * Created on first use; synchronized so threads calling at once all get the same instance.
     */
    public static synchronized AppCacheManager getInstance() {
        if (instance == null) {
            instance = new AppCacheManager();
        }
        return instance;
    }

    /** Call on the main thread. */
    public void clearMemoryCache() {
        Glide.get(MyApplication.getInstance().getAppContext()).clearMemory();
    }

    /** Runs on a worker thread, as the disk layer requires. */
    public void clearDiskCache() {
        // A new thread per call, so this returns before the disk layer is actually cleared.
        new Thread(() -> Glide.get(MyApplication.getInstance().getAppContext()).clearDiskCache(), "cache-clear").start();
    }
}
