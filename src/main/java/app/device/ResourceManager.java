package app.device;

import com.bumptech.glide.Glide;
import com.jx.market.common.MyApplication;

/**
 * What the app holds in memory for screens (the decoded images); released when the market quits.
 */
public final class ResourceManager {
    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void release() {
        // Skipped while the application context is unset. Glide's clearMemory must run on the main
        // thread.
        if (MyApplication.getInstance().getAppContext() != null) {
            Glide.get(MyApplication.getInstance().getAppContext()).clearMemory();
        }
    }
}
