package com.jx.market.common.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.DeviceUtils;

import com.jx.market.common.MyApplication;
import com.jx.market.common.download.DownloadManager;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

/**
 * The app's session: the signed-in user, the device facts sent with every request, and the
 * state that screens share (installed packages, the time of the last upgrade check). Screens
 * observe it; a change notifies them.
 */
public class Session extends Observable {
    private static final String PREFS = "com.jx.market.prefs";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LAST_UPGRADE_CHECK = "last_upgrade_check";
    private static final String KEY_UPGRADE_COUNT = "upgrade_count";
    /** The settings page's switch: clear the cache when the market quits. */
    public static final String KEY_AUTO_CLEAR_CACHE = "auto_clear_cache";

    /**
     * A single shared instance, replaced when getInstance sees a different application context or
     * after close().
     */
    private static Session instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Never copied: setInstalledPackageNames keeps the caller's list and getInstalledApps hands it
     * out, so a change made on either side shows here.
     */
    private ArrayList<String> installedApps = new ArrayList<String>();
    /**
     * Held in memory only and returned as is; callers add to and remove from this set directly.
     */
    private final Set<String> pendingInstalls = new HashSet<String>();
    private final HashMap<String, DownloadInfo> downloads = new HashMap<String, DownloadInfo>();
    private DownloadManager downloadManager;

    private Session(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized Session getInstance(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // A new instance starts with empty installed, pending and download collections. Only the
        // values in the prefs carry over.
        if (instance == null || instance.context != app) {
            instance = new Session(context);
        }
        return instance;
    }

    /** The market user id the server gave at register or login; null before that. */
    public String getUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        prefs.edit().putString(KEY_USER_ID, userId).apply();
        // Observers are told after the write is queued. apply() writes to disk in the background,
        // but reads see the new value at once.
        setChanged();
        notifyObservers();
    }

    /** When the market was last launched (ms since the epoch); 0 resets it. */
    public void setLaunchTime(long time) {
        prefs.edit().putLong("launch_time", time).apply();
    }

    /** When the upgrade check last ran (ms since the epoch), 0 before the first one. */
    public long getLastUpdateTime() {
        return prefs.getLong(KEY_LAST_UPGRADE_CHECK, 0L);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong(KEY_LAST_UPGRADE_CHECK, time).apply();
    }

    public void setInstalledPackageNames(ArrayList<String> packages) {
        installedApps = packages;
        setChanged();
        notifyObservers();
    }

    public ArrayList<String> getInstalledApps() {
        return installedApps;
    }

    public void addInstalledApp(String packageName) {
        // A duplicate is skipped, but observers are notified either way.
        if (!installedApps.contains(packageName)) {
            installedApps.add(packageName);
        }
        setChanged();
        notifyObservers();
    }

    public void removeInstalledApp(String packageName) {
        // Removes the first match only. A package that isn't in the list still notifies.
        installedApps.remove(packageName);
        setChanged();
        notifyObservers();
    }

    /** Packages downloaded and handed to the installer, not yet reported installed. */
    public Set<String> getPendingInstalls() {
        return pendingInstalls;
    }

    /** The installed apps the last upgrade check found newer versions of, by package. */
    public HashMap<String, UpgradeInfo> getUpgradeList() {
        // Read from AppInstallRecords on every call; this session keeps no copy.
        return AppInstallRecords.getUpgradeInfos(context);
    }

    /** The older screens' downloads, by package; their DownloadManager keeps it current. */
    public HashMap<String, DownloadInfo> getDownloads() {
        return downloads;
    }

    /**
     * Synchronized, so threads that call it together still share one manager.
     */
    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context, this);
        }
        return downloadManager;
    }

    /** Tells the observers that a download moved, with the download map. */
    public void onDownloadsChanged() {
        setChanged();
        // These observers receive the download map as the argument; every other notification
        // passes null.
        notifyObservers(downloads);
    }

    /** How many installed apps the market has newer versions of (the upgrade badge). */
    public int getUpgradeCount() {
        return prefs.getInt(KEY_UPGRADE_COUNT, 0);
    }

    public void setUpgradeCount(int count) {
        // A negative count is stored as 0, e.g. -2 becomes 0.
        prefs.edit().putInt(KEY_UPGRADE_COUNT, Math.max(0, count)).apply();
        setChanged();
        notifyObservers();
    }

    /** The watch user id the account query gave; the app reads it back from MyApplication. */
    public void setWatchUserId(int watchUserId) {
        // Not stored in this session's prefs.
        MyApplication.getInstance().setUserId(watchUserId);
    }

    public boolean isAutoClearCache() {
        return prefs.getBoolean(KEY_AUTO_CLEAR_CACHE, false);
    }

    /** Ends the session when the market quits: observers go, the next use starts afresh. */
    public void close() {
        // Observers go first. The prefs keep the user id, the count and the times for the next
        // instance.
        deleteObservers();
        // Same lock as getInstance. The instance is cleared only if it is still this one, so a
        // newer instance is left in place.
        synchronized (Session.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Reads the installed apps again and tells the observers. */
    public void refresh() {
        AppUtils.collectInstalledPackages(context);
        // Observers are notified after collectInstalledPackages returns.
        setChanged();
        notifyObservers();
    }

    /** The account name shown to the user: the market user id. */
    public String getUserName() {
        return getUserId();
    }

    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            // Never null: no telephony service or no id gives "". A thrown runtime exception, such
            // as a refused permission, gives "" too.
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getCompany() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getMemSize() {
        return AppUtils.getTotalMemory(context);
    }

    public String getStorageSize() {
        return AppUtils.getDataStorageSize(context);
    }

    /** "circle" on a round watch screen, "square" otherwise. */
    public String getScreenType() {
        return context.getResources().getConfiguration().isScreenRound() ? "circle" : "square";
    }

    /** The distribution channel; gift packs are looked up by it. */
    public String getChannel() {
        return DeviceUtils.getChannel(context);
    }

    public String getMarketPackageName() {
        return context.getPackageName();
    }
}
