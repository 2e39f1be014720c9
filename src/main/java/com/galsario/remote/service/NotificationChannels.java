/*
 * Wraps the NotificationChannel constructor in a static helper. That class exists only from
 * Android O, so callers check the API level first, as ClientNotifier does.
 */
package com.galsario.remote.service;

import android.app.NotificationChannel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class  NotificationChannels {
    public static NotificationChannel createChannel(@NonNull String channelId,
                                                    @Nullable CharSequence name,
                                                    int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
