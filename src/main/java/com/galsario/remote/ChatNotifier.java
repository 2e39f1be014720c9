package com.galsario.remote;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which computers' chat messages may raise a notification: all by default, minus those the user
 * has opened the chat of from a notification.
 */
public class ChatNotifier {
    private final Set<String> muted = Collections.synchronizedSet(new HashSet<>());

    public void setNotificationEnabled(boolean enabled, @Nullable String uuid) {
        if (uuid == null) {
            return;
        }
        if (enabled) {
            muted.remove(uuid);
        } else {
            muted.add(uuid);
        }
    }

    public boolean isNotificationEnabled(@Nullable String uuid) {
        return uuid == null || !muted.contains(uuid);
    }
}
