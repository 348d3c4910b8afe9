/*
 * Stand-in for the analytics service (umeng-style statistics) that the app reports pages,
 * downloads and sessions to. The service is not rebuilt: each event is only written to the log.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AnalyticsEvents {
    private static final String TAG = "analytics";

    private static void log(String event, Object... values) {
        Log.d(TAG, event + " " + Arrays.toString(values));
    }

    public static void init(Context context) {
        log("init");
    }

    public static void setScenarioNormal(Context context) {
        log("setScenarioNormal");
    }

    public static void signOffProfile() {
        log("signOffProfile");
    }

    public static void onProfileSignIn(String userId) {
        log("onProfileSignIn", userId);
    }

    public static void initSession(Activity activity) {
        log("initSession", activity.getClass().getSimpleName());
    }

    public static void resumeSession(Activity activity) {
        log("resumeSession", activity.getClass().getSimpleName());
    }

    public static void pauseSession(Activity activity) {
        log("pauseSession", activity.getClass().getSimpleName());
    }

    public static void reportDownload(Context context, Object... values) {
        log("reportDownload", values);
    }

    public static void reportPageName(Context context, Object... values) {
        log("reportPageName", values);
    }

    public static void reportCustomDownload(Context context, Object... values) {
        log("reportCustomDownload", values);
    }

    public static void reportStartApp(Context context, Object... values) {
        log("reportStartApp", values);
    }

    public static void reportDownloadStart(Context context, Object... values) {
        log("reportDownloadStart", values);
    }

    public static void reportLibao(Context context, Object... values) {
        log("reportLibao", values);
    }

    public static void reportPayPage(Context context, Object... values) {
        log("reportPayPage", values);
    }

    public static void reportDownloadEvent(Context context, Object... values) {
        log("reportDownloadEvent", values);
    }

    public static void reportPage(Context context, Object... values) {
        log("reportPage", values);
    }

    public static void reportDetail(Context context, Object... values) {
        log("reportDetail", values);
    }

    public static void reportSearchApp(Context context, Object... values) {
        log("reportSearchApp", values);
    }

    public static void reportCategory(Context context, Object... values) {
        log("reportCategory", values);
    }

    public static void onPageView(Context context, Object... values) {
        log("onPageView", values);
    }

    public static void onDownloadStateChanged(Context context, Object... values) {
        log("onDownloadStateChanged", values);
    }

    public static void onDownloadEvent(Context context, Object... values) {
        log("onDownloadEvent", values);
    }

    public static void onAppOpened(Context context, Object... values) {
        log("onAppOpened", values);
    }

    public static void reportMessage(Context context, Object... values) {
        log("reportMessage", values);
    }

    public static void reportError(Context context, Object... values) {
        log("reportError", values);
    }

    public static void reportAppDetail(Context context, Object... values) {
        log("reportAppDetail", values);
    }

    public static void reportAdvWeb(Context context, Object... values) {
        log("reportAdvWeb", values);
    }

    public static void reportAdvOther(Context context, Object... values) {
        log("reportAdvOther", values);
    }

    public static void reportAdvDetail(Context context, Object... values) {
        log("reportAdvDetail", values);
    }

    public static void onDownloadAdded(Context context, Object... values) {
        log("onDownloadAdded", values);
    }

    public static void onDeepLinkOpened(Context context, Object... values) {
        log("onDeepLinkOpened", values);
    }

    public static void onBuyFailed(Context context, Object... values) {
        log("onBuyFailed", values);
    }
}
