package app.update.listener;

import com.jxsoft.update.bean.Update;

/**
 * What the update check and download tell the app; a listener overrides the ones it needs.
 * Every callback arrives on the main thread.
 */
public abstract class UpdateListener {
    /**
     * Every callback has an empty body, so one a listener doesn't override is silently dropped.
     */
    public void onStart() {
    }

    public void onUpdateAvailable(Update update) {
    }

    public void onNoUpdate() {
    }

    public void onCheckError(int errorCode, String message) {
    }

    public void onError(int errorCode, String message) {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onPause() {
    }

    public void onInstallError(boolean forceUpdate) {
    }

    public void onUserCancel() {
    }

    public void onUserCancelDowning() {
    }

    public void onUserCancelInstall() {
    }
}
