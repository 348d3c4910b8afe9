/*
 * Posts one status-bar notice built from the title, text and icon given to the constructor. Every
 * show uses notification id 1, so a new notice replaces the one before it. On Android 8 and later
 * it first creates the "market" channel, which takes the title as its name.
 */
package com.jx.market.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts the market's notice (such as "N apps can be updated") in the status bar.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "market";
    /**
     * One fixed id, so the market never shows more than one of these notices at a time.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final int smallIcon;
    private final String title;
    private final String text;

    public NotificationUtil(Context context, int smallIcon, String title, String text) {
        // Keeps the application context, so a notice posted from an activity does not hold that
        // activity.
        this.context = context.getApplicationContext();
        this.smallIcon = smallIcon;
        this.title = title;
        this.text = text;
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 and later need the channel to exist before notify, or the notice is
            // dropped.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setAutoCancel(true).build());
    }
}
