package app.update.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main thread, for work that must run there later.
 */
public final class MainHandler {
    private static Handler handler;

    private MainHandler() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, not the caller's, so posts from any thread run on the main
            // thread.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
