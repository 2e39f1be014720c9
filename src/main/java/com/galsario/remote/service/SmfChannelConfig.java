/*
 * Supplies the settings for channel "CH-SMF": default importance and priority, private on the lock
 * screen, not ongoing, and no vibration, with the name and description from string resources.
 * Content info and text are null, so a builder made by createNotificationBuilder() gets neither
 * from this config.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.R;

public class SmfChannelConfig implements ChannelConfig {

    private static final String CHANNEL_ID = "CH-SMF";

    private final Context context;

    public SmfChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public CharSequence getName() {
        return context.getResources().getString(R.string.notification_channel_smf_name);
    }

    @Override
    public int getImportance() {
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public String getDescription() {
        return context.getResources().getString(R.string.notification_channel_smf_description);
    }

    @Override
    public String getContentInfo() {
        return null;
    }

    @Override
    public String getContentText() {
        return null;
    }

    @Override
    public int getPriority() {
        return Notification.PRIORITY_DEFAULT;
    }

    @Override
    public boolean isOngoing() {
        return false;
    }

    @Override
    public int getLockscreenVisibility() {
        // VISIBILITY_PRIVATE shows only a redacted version of the notification on a secure lock
        // screen.
        return Notification.VISIBILITY_PRIVATE;
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }
}
