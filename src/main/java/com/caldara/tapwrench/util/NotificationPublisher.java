package com.caldara.tapwrench.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a notification built earlier, when the alarm set by TapWrenchApplication's
 * scheduleNotification fires. The intent carries the Notification and the id to post it under.
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "NotificationPublisher.notificationId";
    public static final String NOTIFICATION = "NotificationPublisher.notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // An intent without a notification has nothing to post.
        if (notification == null) {
            return;
        }

        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
