package com.galsario.remote.service;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.P_2;
import androidx.core.app.d0_2;

import com.galsario.remote.R;
import com.galsario.remote.update.UpdateListener;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows download progress for an update, throttled to steps of PROGRESS_STEP.
 */
public class UpdateNotifier implements UpdateListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Updater");

    private static int              NOTIFICATION_ID = 1;
    private static int PROGRESS_STEP   = 5;
    private final  String channelId;
    private final  Context context;
    private final  d0_2 notificationManager;

    private P_2.n_2 builder;
    /**
     * Starts one step below zero so the first update passes: 0 < -5 + 5 is false.
     */
    private int lastProgress = -PROGRESS_STEP;
    private final ChannelConfig config;

    public UpdateNotifier(Context context, final ChannelConfig config) {
        this.context = context;
        this.config = config;
        channelId = NotificationUtils.createNotificationChannel2(context, config);
        notificationManager = d0_2.q(context);
    }

    @Override
    public void onDownloadProgress(String source, String destination, int totalSize, int newProgress) {
        logger.trace("url:{}, name:{}, size:{}, progress:{}", source, destination, totalSize, newProgress);
        // Skips small moves. With lastProgress 10, updates 11–14 are dropped and 15 posts. From 90
        // up, every update posts.
        if (newProgress < lastProgress + PROGRESS_STEP && newProgress < 90) {
            return;
        } else {
            lastProgress = newProgress;
        }
        final Resources resources = context.getResources();
        // Built once and reused. Only the progress changes on later calls.
        if (builder == null) {
            builder = new P_2.n_2(context, channelId).t0(R.drawable.notification_small_icon).k0(config.getPriority()).N(resources.getString(R.string.update_download_text)).C(false);
        }

        builder.l0(totalSize, newProgress, false);
        notificationManager.F(NOTIFICATION_ID, builder.h());
    }

    @Override
    public void onDownloadDone() {
        notificationManager.c(NOTIFICATION_ID);
    }
}
