/*
 * Posts a high-priority notification with the app icon, a title and text. On API 26 and later it
 * first creates the shared "messages" channel. getInstance lazily creates a single instance, while
 * the posting methods themselves are static.
 */
package com.zalterix.managesystem2.client.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.zalterix.managesystem2.client.R;

public final class NotificationHelper {

    protected static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (NotificationHelper.instance == null) {
            NotificationHelper.instance = new NotificationHelper();
        }
        return NotificationHelper.instance;
    }

    /** The channel of the app's notifications (messages and reminders). */
    public static final String CHANNEL_ID = "messages";

    /**
     * Creates the notification channel (API 26+; without one nothing is shown there) if it does not
     * exist yet, and returns its id.
     */
    public static String createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.i18_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        return CHANNEL_ID;
    }

    /**
     * Posting with an id that is already showing replaces that notification. A null PendingIntent
     * leaves the notification without a tap action.
     */
    public static void showNotification(Context context,
                                        int id, PendingIntent intentPending,
                                        String title, String text) {

        //获取NotificationManager实例
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and later the builder needs a channel id. createChannel runs on every post, so
        // the channel exists even if nothing else created it.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, createChannel(context)) : new Notification.Builder(context);
        // DEFAULT_ALL asks for the default sound, vibration and lights. Auto-cancel removes the
        // notification once it is tapped.
        builder.setSmallIcon(R.drawable.icon_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notify))
                .setContentTitle(title).setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        if (intentPending != null) {
            builder.setContentIntent(intentPending);
        }

        // Priority controls heads-up display before API 26. From API 26 on, the channel's
        // IMPORTANCE_HIGH plays that role.
        builder.setPriority(Notification.PRIORITY_HIGH);

        // Public visibility shows the full title and text on the lock screen. The setter exists
        // only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        manager.notify(id, notification);
    }
}
