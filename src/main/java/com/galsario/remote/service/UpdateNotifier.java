/*
 * Shows the update download as a progress notification with ID 1, removed in onDownloadDone().
 * Below 90, the notification is updated only after progress rises by at least 5 points since the
 * last post. The builder is created on the first post and reused afterwards.
 */
package com.galsario.remote.service;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galsario.remote.R;
import com.galsario.remote.update.UpdateListener;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateNotifier implements UpdateListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Updater");

    private static int              NOTIFICATION_ID = 1;
    private static int PROGRESS_STEP   = 5;
    private final  String channelId;
    private final  Context context;
    private final  NotificationManagerCompat notificationManager;

    private NotificationCompat.Builder builder;
    /**
     * Starts one step below 0 so that a first call with progress 0 passes the check: 0 < -5 + 5 is
     * false.
     */
    private int lastProgress = -PROGRESS_STEP;
    private final ChannelConfig config;

    public UpdateNotifier(Context context, final ChannelConfig config) {
        this.context = context;
        this.config = config;
        channelId = NotificationUtils.createNotificationChannel(context, config);
        notificationManager = NotificationManagerCompat.from(context);
    }

    @Override
    public void onDownloadProgress(String source, String destination, int totalSize, int newProgress) {
        logger.trace("url:{}, name:{}, size:{}, progress:{}", source, destination, totalSize, newProgress);
        // Example: with a last post at 10, progress 13 is skipped because 13 < 15 and 13 < 90.
        // Progress 15 posts, and any value of 90 or more always posts.
        if (newProgress < lastProgress + PROGRESS_STEP && newProgress < 90) {
            return;
        } else {
            lastProgress = newProgress;
        }
        final Resources resources = context.getResources();
        if (builder == null) {
            builder = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.drawable.notification_small_icon).setPriority(config.getPriority()).setContentText(resources.getString(R.string.update_download_text)).setAutoCancel(false);
        }

        // The maximum of 100 means newProgress is treated as a percentage.
        builder.setProgress(100, newProgress, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDownloadDone() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
