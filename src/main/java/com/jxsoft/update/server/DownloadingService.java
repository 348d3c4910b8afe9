/*
 * Started with an Update in the "update" extra, it streams the APK to the fixed cache file on a
 * worker thread while updating a progress notification, then posts the result to the main thread.
 * On success it opens the package installer through a FileProvider URI and reports true to the
 * ResultCallback. On failure it starts UpdateDialogActivity in its failed mode with the same
 * Update. Each start stops itself by its own start id once its result is handled.
 */
package com.jxsoft.update.server;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.jx.market.R;
import com.jxsoft.update.UpdateSdk;
import com.jxsoft.update.bean.Update;
import com.jxsoft.update.view.UpdateDialogActivity;

import app.fileprovider.FileProviderHelper;
import app.update.listener.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new market APK to <external storage>/jx/.cache/aMarket.apk with a progress
 * notification, then hands it to the installer. A failed download opens the failure dialog.
 */
public class DownloadingService extends Service {
    private static final String CHANNEL = "market_update";
    private static final int NOTIFICATION_ID = 2;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no Update there is nothing to download, so this start ends at once.
        final Update update = intent == null ? null : (Update) intent.getSerializableExtra("update");
        if (update == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            File apk = new File(Environment.getExternalStorageDirectory(), "jx/.cache/aMarket.apk");
            boolean ok = download(update.getApkUrl(), apk);
            // Starting activities and stopping the service happen back on the main thread; the
            // worker thread only downloads.
            main.post(() -> {
                if (ok) {
                    install(apk);
                } else {
                    Intent fail = new Intent(this, UpdateDialogActivity.class);
                    fail.putExtra("action", UpdateDialogActivity.ACTION_FAILED);
                    fail.putExtra("update", update);
                    fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fail);
                }
                // Stopping with this startId rather than stopSelf() lets a later start that is
                // still downloading keep the service alive.
                stopSelf(startId);
            });
        }, "market-update").start();
        // Not sticky, so if the process dies mid-download the system does not recreate the service
        // on its own.
        return START_NOT_STICKY;
    }

    private boolean download(String url, File target) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating one that already exists is
        // allowed, so this runs on every download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.update_downloading)).setOngoing(true);
        try {
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 counts as failure. It returns before the file is opened,
            // so an earlier file at the target is left untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Without a Content-Length, total is -1 and progress is skipped rather than
                    // divided by it. For example, 3 MB done of 12 MB shows 25.
                    if (total > 0) {
                        manager.notify(NOTIFICATION_ID, notification.setProgress(100, (int) (done * 100 / total), false).build());
                    }
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every exit (success, failure or exception), so the ongoing notification
            // never outlives the download.
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private void install(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProviderHelper.setIntentDataAndType(this, install, "application/vnd.android.package-archive", apk, false);
        startActivity(install);
        ResultCallback callback = UpdateSdk.getInstance().getResultCallback();
        if (callback != null) callback.onResult(true);
    }
}
