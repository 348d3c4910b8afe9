package app.update.listener;

/**
 * How the update check ended: true when an update is being installed (the app gives way to it),
 * false when the app goes on with the version it has (no update, cancelled or failed).
 */
public interface ResultCallback {
    void onResult(boolean success);
}
