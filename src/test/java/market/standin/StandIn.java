package market.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helper: the stand-in server behind the JVM proxy, and waiting on the app's main looper. */
public final class StandIn {
    private StandIn() {
    }

    /** The server of the running test. */
    static MarketServer server;

    /** Starts the stand-in server on a free port and points the JVM's HTTP proxy at it. */
    public static MarketServer start() throws IOException {
        server = new MarketServer(MarketServer.defaultCatalog()).start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        forgetFileProviderRoots();
        forgetLastTap();
        return server;
    }

    /**
     * FileProvider keeps the storage roots it resolved in a static cache; each Robolectric test has
     * its own storage directory, so a test starts with that cache empty.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each test starts the app afresh, so the last tap of an earlier test is forgotten. */
    private static void forgetLastTap() {
        try {
            java.lang.reflect.Field last = app.jx.market.ui.view.util.ClickGuard.class.getDeclaredField("lastAccepted");
            last.setAccessible(true);
            last.setLong(null, -500);
            com.jx.market.ui.v2.adapter.HomeRecyclerAdapter.lastClickTime = 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's part: the sticky battery broadcast the system keeps (not charging). */
    @SuppressWarnings("deprecation")
    public static void battery(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The host reports this package installed (label may be null). */
    public static void install(String packageName, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The host gives this installed package a launcher activity; returns it. */
    public static ComponentName launcher(String packageName) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    /** The first dialog on show that this test picks, or null. */
    public static Dialog shownDialog(Predicate<Dialog> pick) {
        for (Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && pick.test(dialog)) return dialog;
        }
        return null;
    }

    /** The record of a download of 闹钟 (id 104) paused before its first byte; returns its part file. */
    public static java.io.File pausedAlarmRecord(Context context, MarketServer server) throws java.io.IOException {
        java.io.File part = new java.io.File(context.getCacheDir(), "104.apk");
        if (!part.createNewFile()) throw new AssertionError("part file already there");
        new com.yaoxiaowen.download.db.DownloadInfoDao(context).update(new com.yaoxiaowen.download.FileInfo("104",
                MarketServer.BASE + "apk/104.apk", part.getPath(), server.apk("104").length, 0, 45,
                "org.example.alarm", "1", "闹钟", MarketServer.md5(server.apk("104"))));
        return part;
    }

    /**
     * A finger's press and release at the view's place in its window, laid out at the watch's
     * 320x360 px once the screen's animations have run; fails unless the view shows there with a
     * finger's size (24 px or more each way).
     */
    public static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.View window = view.getRootView();
        onWatch(window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() < 24 || view.getHeight() < 24 || x >= 320 || y >= 360 || x < 0 || y < 0) {
            throw new AssertionError("not on the watch's screen: " + view + " at " + at[0] + "," + at[1]);
        }
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out at the watch's 320x360 px. */
    public static void onWatch(android.view.View window) {
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(360, android.view.View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 320, 360);
    }

    /** Lays the view out on a tall page, so that every row of its lists exists. */
    public static void layout(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(10000, android.view.View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 320, view.getMeasuredHeight());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
