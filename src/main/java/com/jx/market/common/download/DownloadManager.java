/*
 * Bridges the older screens' id-based download API to DownloadController. enqueue takes an id from
 * a counter in shared preferences and builds a DownloadInfo. It stores that info in byId and in
 * Session's map under the package name, then starts the engine task. The receiver registered in
 * the constructor turns each FileInfo progress extra into a status, sizes and a percent on that
 * DownloadInfo, then notifies Session. Pause, resume and remove look the id up in byId, which
 * lives only in memory, so they act only on ids enqueued through this instance.
 */
package com.jx.market.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.session.Session;
import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.FileInfo;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import java.io.File;
import java.util.HashMap;

/**
 * The download manager of the older screens: requests are queued by download id and carry
 * DownloadManager-style statuses (190 pending, 192 running, 193 paused, 200 done, 491 failed).
 * The transfer is handed on to DownloadController, the engine of the live screens; its progress
 * broadcasts update the DownloadInfo in Session's download map, and Session tells its observers.
 */
public class DownloadManager {
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 491;
    public static final String ACTION = "com.jx.market.download.legacy_action";
    private static final String KEY_NEXT_ID = "legacy_download_next_id";

    public static class Impl {
        /** Finished either way: done (2xx) or failed (4xx, 5xx). */
        public static boolean isStatusCompleted(int status) {
            // Any 2xx or 4xx to 5xx status counts: 200 and 491 are completed, while 190, 192 and
            // 193 are not.
            return (status >= 200 && status < 300) || (status >= 400 && status < 600);
        }
    }

    /**
     * Builder for one download; setters return the request so calls chain, and the description
     * defaults to "" rather than null.
     */
    public static class Request {
        private final Uri uri;
        private String title;
        private String packageName;
        private String iconUrl;
        private String description = "";
        private String md5;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public Request setAppName(String appName) {
            return setTitle(appName);
        }

        public Request setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Request setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Request setDescription(String description) {
            this.description = description;
            return this;
        }

        /** The md5 the market gives for the file, which the install checks. */
        public Request setMd5(String md5) {
            this.md5 = md5;
            return this;
        }
    }

    private final Context context;
    private final Session session;
    private final HashMap<Long, DownloadInfo> byId = new HashMap<Long, DownloadInfo>();

    public DownloadManager(Context context, Session session) {
        // Falls back to the given context when it has no application context; the receiver and the
        // preferences use the stored one.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.session = session;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    if (intent.getExtras() == null) return;
                    // Every extra is checked and each FileInfo among them is applied; a broadcast
                    // with no FileInfo changes nothing.
                    for (String key : intent.getExtras().keySet()) {
                        Object extra = intent.getSerializableExtra(key);
                        if (extra instanceof FileInfo) onProgress((FileInfo) extra);
                    }
                } catch (RuntimeException e) {
                    // Extras that cannot be read are ignored.
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION);
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    /** Queues the download and returns its id. */
    public long enqueue(Request request) {
        SharedPreferences prefs = context.getSharedPreferences("com.jx.market.prefs", Context.MODE_PRIVATE);
        // Ids start at 1 and grow by one per enqueue, and they carry over across restarts because
        // the counter is kept in preferences.
        long id = prefs.getLong(KEY_NEXT_ID, 1);
        prefs.edit().putLong(KEY_NEXT_ID, id + 1).apply();
        DownloadInfo info = new DownloadInfo();
        info.id = id;
        info.mAppName = request.title;
        info.mPackageName = request.packageName;
        info.mIconUrl = request.iconUrl;
        info.mDescrible = request.description;
        info.mfileMD5 = request.md5;
        info.mDownloadUrl = request.uri.toString();
        // The path depends only on the package name, so a second request for the same package
        // shares the file and replaces the Session entry.
        info.mFilePath = new File(Environment.getExternalStorageDirectory(), "jx/market/" + request.packageName + ".apk").getAbsolutePath();
        info.mStatus = STATUS_PENDING;
        // The info is stored before start so that a progress broadcast for this id finds it in
        // byId.
        byId.put(id, info);
        session.getDownloads().put(info.mPackageName, info);
        start(info);
        session.onDownloadsChanged();
        return id;
    }

    public long addDownload(Request request) {
        return enqueue(request);
    }

    public void pause(long id) {
        DownloadInfo info = byId.get(id);
        if (info != null) {
            // Pausing reuses ACTION, the broadcast action this instance listens for.
            task(info, true, ACTION);
        }
    }

    public void pauseDownload(long id) {
        pause(id);
    }

    public void resume(long id) {
        DownloadInfo info = byId.get(id);
        if (info != null) {
            start(info);
        }
    }

    public void resumeDownload(long id) {
        resume(id);
    }

    /** Stops the download, deletes its file and record, and drops it from Session's map. */
    public void remove(long id) {
        DownloadInfo info = byId.remove(id);
        if (info == null) return;
        // The engine task is stopped with DELETE_ACTION, then the engine's saved record and the
        // partial file are deleted; removing an unknown id does nothing.
        task(info, true, DownloadController.DELETE_ACTION);
        new DownloadInfoDao(context).delete(String.valueOf(id));
        new File(info.mFilePath).delete();
        session.getDownloads().remove(info.mPackageName);
        session.onDownloadsChanged();
    }

    public void removeDownload(long id) {
        remove(id);
    }

    private void start(DownloadInfo info) {
        task(info, false, ACTION);
    }

    private void task(DownloadInfo info, boolean pause, String action) {
        File file = new File(info.mFilePath);
        // Creates the jx/market directory on external storage before the engine writes there.
        file.getParentFile().mkdirs();
        DownloadController controller = DownloadController.getInstance();
        if (pause) {
            controller.pauseTask(info.id, info.mDownloadUrl, file, action, info.mPackageName, info.mVersion,
                    info.mfileMD5, info.mAppName, info.mTotalSize);
        } else {
            controller.addTask(info.id, info.mDownloadUrl, file, action, info.mPackageName, info.mVersion,
                    info.mfileMD5, info.mAppName, info.mTotalSize);
        }
        // Queued work is submitted to the engine after every add or pause.
        controller.submit(context);
    }

    private void onProgress(FileInfo file) {
        // A FileInfo id that is not a number throws NumberFormatException, which the receiver's
        // catch swallows; ids not in byId are ignored.
        DownloadInfo info = byId.get(Long.parseLong(file.getId()));
        if (info == null) return;
        switch (file.getDownloadStatus()) {
            case DownloadController.LOADING: info.mStatus = STATUS_RUNNING; break;
            case DownloadController.PAUSE: info.mStatus = STATUS_PAUSED; break;
            case DownloadController.COMPLETE: info.mStatus = STATUS_SUCCESS; break;
            case DownloadController.FAIL: info.mStatus = STATUS_FAILED; break;
            // Any other engine status is shown as pending.
            default: info.mStatus = STATUS_PENDING; break;
        }
        info.mTotalSize = file.getSize();
        info.mCurrentSize = file.getDownloadLocation();
        // The percent of bytes done is truncated to an integer: 512 of 2048 gives 25 and "25%",
        // and a total of 0 gives 0.
        info.mProgressNumber = info.mTotalSize > 0 ? (int) (info.mCurrentSize * 100 / info.mTotalSize) : 0;
        info.mProgress = info.mProgressNumber + "%";
        session.onDownloadsChanged();
    }
}
