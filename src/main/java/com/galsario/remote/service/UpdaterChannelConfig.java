/*
 * Supplies the settings for channel "CH-Updater": high importance and priority, private on the
 * lock screen, not ongoing, and no vibration, with the name and description from string resources.
 * Content info and text are null, so createNotificationBuilder() fills neither from it.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.R;

public class UpdaterChannelConfig implements ChannelConfig {

    private static final String CHANNEL_ID = "CH-Updater";

    private final Context context;

    public UpdaterChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public CharSequence getName() {
        return context.getResources().getString(R.string.notification_channel_updater_name);
    }

    @Override
    public int getImportance() {
        // IMPORTANCE_HIGH lets notifications make sound and appear as heads-up notifications on
        // API 26 and later.
        return NotificationManager.IMPORTANCE_HIGH;
    }

    @Override
    public String getDescription() {
        return context.getResources().getString(R.string.notification_channel_updater_description);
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
        return Notification.PRIORITY_HIGH;
    }

    @Override
    public boolean isOngoing() {
        return false;
    }

    @Override
    public int getLockscreenVisibility() {
        return Notification.VISIBILITY_PRIVATE;
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }
}
