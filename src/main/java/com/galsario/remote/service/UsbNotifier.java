/*
 * Turns USB daemon state changes into a notification with one fixed id on its own channel. The
 * constructor registers that channel through NotificationUtils using UsbChannelConfig's settings.
 * The builder is created lazily on first use and reused. onState posts STARTED as the service's
 * foreground notification once onService has supplied a Service, and otherwise as an ordinary
 * notification. ERROR and every other state are always posted as ordinary notifications under the
 * same id, replacing the earlier text.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.galsario.remote.R;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.usb.service.DaemonService;
import com.galsario.usb.service.ServiceCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbNotifier implements ServiceCallback {
    private final Logger mLog = LoggerFactory.getLogger("ST-USB-Daemon");
    /**
     * Every state uses this one id, so each onState call replaces the notification already shown.
     */
    public static final int USB_NOTIFICATION_ID = 11;
    private final Context context;
    private Service service;
    private final String channelId;
    private final NotificationManagerCompat notificationCompat;
    /**
     * Null until getNotificationBuilder first runs. setContentText then changes the same builder
     * on each state.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Supplies the channel and notification settings that NotificationUtils reads. Names and
     * descriptions are read from resources on each getter call, and the content text and info
     * getters return null.
     */
    private static class UsbChannelConfig implements ChannelConfig {

        private static final String CHANNEL_ID = "CH-USB";
        private final Context mContext;

        public UsbChannelConfig(Context context) {
            mContext = context;
        }

        @Override
        public CharSequence getName() {
            return mContext.getResources().getString(R.string.usbChannelName);
        }

        @Override
        public String getDescription() {
            return mContext.getResources().getString(R.string.usbChannelDescription);
        }

        @Override
        public int getImportance() {
            return NotificationManager.IMPORTANCE_DEFAULT;
        }

        @Override
        public String getChannelId() {
            return CHANNEL_ID;
        }

        @Override
        public String getContentText() {
            return null;
        }

        @Override
        public String getContentInfo() {
            return null;
        }

        @Override
        public boolean isOngoing() {
            return false;
        }

        @Override
        public int getLockscreenVisibility() {
            return NotificationCompat.VISIBILITY_PRIVATE;
        }

        @Override
        public boolean isVibrationEnabled() {
            return false;
        }

        @Override
        public int getPriority() {
            return NotificationCompat.PRIORITY_HIGH;
        }
    }

    public UsbNotifier(Context context) {
        this.context = context;
        // The builder posts to the id returned here.
        channelId = NotificationUtils.createNotificationChannel(context, new UsbChannelConfig(context));

        notificationCompat = NotificationManagerCompat.from(context);
    }

    /**
     * Only the content text differs between states. Tapping the notification always targets
     * SessionSingleActivity.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            PendingIntent openIntent = NotificationUtils.getActivityPendingIntent(context, 0,
                    new Intent(context, SessionSingleActivity.class).setAction(Intent.ACTION_VIEW));

            notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(com.galsario.remote.R.drawable.notification_icon)
                    .setContentTitle(context.getString(R.string.notificationTitle))
                    .setContentIntent(openIntent);
        }
        return notificationBuilder;
    }

    @Override
    public void onState(DaemonService.DaemonState state) {
        mLog.trace("state:{}", state);
        // A SecurityException from any branch, including the direct notify calls, is logged and
        // swallowed. Other exceptions from notify propagate.
        try {
            final Notification notification;
            // Only STARTED reaches the foreground logic below. ERROR and the default branch post
            // and return, so a stopped or failed daemon never calls startForeground. A null state
            // makes the enum switch throw a NullPointerException, which the catch does not cover.
            switch (state) {
                case STARTED:
                    notification = getNotificationBuilder().setContentText(context.getString(R.string.usbDaemonStarted)).build();
                    break;
                case ERROR:
                    Notification error = getNotificationBuilder().setContentText(context.getString(R.string.usbDaemonError)).build();
                    notificationCompat.notify(USB_NOTIFICATION_ID, error);
                        return;
                default:
                    Notification stopped = getNotificationBuilder().setContentText(context.getString(R.string.usbDaemonStopped)).build();
                    notificationCompat.notify(USB_NOTIFICATION_ID, stopped);
                        return;
            }

            if (service != null) {
                try {
                    // Before Android Q the type stays NONE; from Q on, the media-playback type is
                    // passed.
                    int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
                    }
                    ServiceCompat.startForeground(service, USB_NOTIFICATION_ID, notification, foregroundServiceType);
                    mLog.trace("startForeground with serviceType:{}", foregroundServiceType);
                } catch (Exception e) {
                    mLog.warn("startForeground exception:\n", e);
                }

            } else {
                notificationCompat.notify(USB_NOTIFICATION_ID, notification);
            }
        } catch (SecurityException e) {
            mLog.error("SecurityException notifying exception:\n", e);
        }
    }

    @Override
    public void onService(Service service) {
        this.service = service;
    }
}
