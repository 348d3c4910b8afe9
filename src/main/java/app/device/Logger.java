/*
 * Thin wrapper over android.util.Log with caller-supplied tags. Error messages are always written,
 * while debug, info and warning messages are written only after setDebugEnabled(true) sets the
 * shared static flag.
 */
package app.device;

import android.util.Log;

public class Logger {
    /**
     * Shared by all callers and false by default, so debug, info and warning output is dropped
     * until it is enabled.
     */
    public static boolean debug;

    public static void logDebugMessage(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logInfo(String tag, String msg) {
        if (debug)
            Log.i(tag, msg);
    }

    public static void setDebugEnabled(boolean enable) {
        debug = enable;
    }

    public static void logWarning(String tag, String msg) {
        if (debug)
            Log.w(tag, msg);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable t) {
        if (debug)
            Log.w(tag, msg, t);
    }
}
