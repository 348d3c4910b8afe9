/*
 * Stand-in for the crash-log service: logs an uncaught exception, then hands it on to the
 * handler that was there before.
 */
package lib.crash.log;

import android.app.Application;
import android.util.Log;

public class CrashReporter {
    public static void init(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("crash", "uncaught in " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
