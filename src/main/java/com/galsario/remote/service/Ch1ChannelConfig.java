/*
 * Supplies the settings for channel "CH1": default importance, high priority, public on the lock
 * screen, ongoing, and no vibration. The name, description, content info and content text are read
 * from string resources each time a getter is called.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.R;


public class Ch1ChannelConfig implements ChannelConfig {

    private static final String CHANNEL_ID = "CH1";

    private final Context context;

    public Ch1ChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public CharSequence getName() {
        return context.getResources().getString(R.string.notification_channel_ch1_name);
    }

    @Override
    public int getImportance() {
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public String getDescription() {
        return context.getResources().getString(R.string.notification_channel_ch1_description);
    }

    @Override
    public String getContentInfo() {
        return context.getString(R.string.notification_content_info);
    }

    @Override
    public String getContentText() {
        return context.getString(R.string.notification_content_text);
    }

    @Override
    public int getPriority() {
        return Notification.PRIORITY_HIGH;
    }

    @Override
    public boolean isOngoing() {
        // createNotificationBuilder() passes this to setOngoing(), so notifications built from
        // this config cannot be swiped away by the user.
        return true;
    }

    @Override
    public int getLockscreenVisibility() {
        return Notification.VISIBILITY_PUBLIC;
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }
}
