/*
 * Static helpers for notifications: creating a channel from a ChannelConfig, builders prefilled
 * from it, PendingIntent factories that share one flag set, and starting or cancelling a
 * foreground notification. The foreground helpers take an optional Service. With a service they
 * change its foreground state; without one they post or cancel through NotificationManager by ID.
 * Exceptions from the service calls are logged, not thrown.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationUtils {

    private static final Logger logger = LoggerFactory.getLogger("ST-Notifier");

    /**
     * With a service, stopForeground(true) removes that service's foreground notification and
     * notificationId is not used; only without a service is the notification cancelled by ID.
     */
    public static void cancelNotification(Context context, Service service, int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            try {
                service.stopForeground(true);
            } catch (Exception e) {
                logger.warn("NotificationUtils cancel exception:\n", e);
            }
        } else if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Returns the channel id on API 26 and later, and null below, where channels do not exist.
     * Creating a channel whose id already exists is allowed, so each notifier can call this from
     * its constructor.
     */
    public static String createNotificationChannel(Context context, ChannelConfig channelConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = channelConfig.getChannelId();
            final CharSequence name = channelConfig.getName();
            final int importance = channelConfig.getImportance();
            final String description = channelConfig.getDescription();
            final boolean enableVibration = channelConfig.isVibrationEnabled();
            final int lockscreenVisibility = channelConfig.getLockscreenVisibility();
            final NotificationChannel channel = NotificationChannels.createChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableVibration(enableVibration);
            channel.setLockscreenVisibility(lockscreenVisibility);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        }
        return null;
    }

    /**
     * Uses the config's channel id directly, even below API 26. No small icon is set here, so
     * callers must set one before posting.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, ChannelConfig channelConfig) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelConfig.getChannelId());
        builder.setOngoing(channelConfig.isOngoing());
        builder.setContentInfo(channelConfig.getContentInfo());
        builder.setContentText(channelConfig.getContentText());
        builder.setPriority(channelConfig.getPriority());
        return builder;
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, @NonNull Intent intent) {
        return PendingIntent.getActivity(context, requestCode, intent, getPendingIntentFlags());
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, @NonNull Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent, getPendingIntentFlags());
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, and an explicit mutability flag is required on API 31 and
     * later. FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
     */
    private static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode, @NonNull Intent intent) {
        return PendingIntent.getService(context, requestCode, intent, getPendingIntentFlags());
    }

    /**
     * DATA_SYNC is always added to the requested type; for example, serviceType 0 starts with
     * DATA_SYNC alone. On API 29 and later, keepPlayingIfAny also keeps the types the service
     * already runs with. Without a service, the notification is posted as a plain notification by
     * ID.
     */
    public static void startForegroundNotification(Context context, Service service, int notificationId, Notification notification, int serviceType, boolean keepPlayingIfAny) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            try {
                int foregroundServices = serviceType | ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
                if (keepPlayingIfAny && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    logger.trace("current foreground type:{}", service.getForegroundServiceType());
                    foregroundServices |= service.getForegroundServiceType();
                }
                ServiceCompat.startForeground(service, notificationId, notification, foregroundServices);
                logger.trace("startForeground with serviceType:{}", foregroundServices);
            } catch (Exception e) {
                logger.warn("startForeground exception:\n", e);
            }
        } else if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }
}
