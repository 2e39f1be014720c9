/*
 * Posts and removes system notifications for message-center messages. The constructor creates the
 * channel described by the ChannelConfig. post builds a notification whose tap opens
 * MessageCenterActivity with the message's uri, tagged with TAG and keyed by the message id, so
 * posting the same id again replaces the earlier notification and cancel removes it.
 */
package com.galsario.remote.messagecenter;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galsario.remote.R;
import com.galsario.remote.service.ChannelConfig;
import com.galsario.remote.service.NotificationUtils;
import com.galsario.remote.service.message.ServiceMessage;

/**
 * System notifications of message-center notices on the given channel, one per message id; a tap
 * opens the message in MessageCenterActivity.
 */
public class MessageCenterRepository {
    private static final String TAG = "message-center";
    private final Context context;
    private final ChannelConfig config;
    private final NotificationManagerCompat manager;

    public MessageCenterRepository(Context context, ChannelConfig config) {
        // The application context is kept, so the repository does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.config = config;
        this.manager = NotificationManagerCompat.from(this.context);
        NotificationUtils.createNotificationChannel(this.context, config);
    }

    public void post(ServiceMessage message) {
        Intent intent = new Intent(Intent.ACTION_VIEW, MessageCenterUris.toUri(message))
                .setClassName(context, "com.galsario.remote.MessageCenterActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = NotificationUtils.createNotificationBuilder(context, config)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(NotificationUtils.getActivityPendingIntent(context, message.getId(), intent));
        try {
            // If this throws SecurityException, the message is simply not shown and the caller is
            // not told.
            manager.notify(TAG, message.getId(), builder.build());
        } catch (SecurityException e) {
            // notifications not permitted
        }
    }

    public void cancel(ServiceMessage message) {
        manager.cancel(TAG, message.getId());
    }

    public void cancelAll() {
        // This removes every notification the app has shown, not only those tagged with TAG.
        manager.cancelAll();
    }
}
