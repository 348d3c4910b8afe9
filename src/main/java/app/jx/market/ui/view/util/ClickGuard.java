package app.jx.market.ui.view.util;

import android.os.SystemClock;

/**
 * Guards taps that open a screen or start work: a tap counts only when no other counted tap came
 * in the last half second, so a double tap opens one screen.
 */
public final class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starts one interval back so the first tap is accepted even when uptime is under 500 ms.
     */
    private static long lastAccepted = -MIN_INTERVAL_MS;

    private ClickGuard() {
    }

    public static synchronized boolean isValidClick() {
        // Uptime is monotonic, so changing the wall clock never blocks or lets through taps.
        long now = SystemClock.uptimeMillis();
        if (now - lastAccepted < MIN_INTERVAL_MS) {
            return false;
        }
        lastAccepted = now;
        return true;
    }
}
