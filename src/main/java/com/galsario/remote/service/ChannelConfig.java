/*
 * Describes one notification channel and the defaults for notifications posted to it.
 * NotificationUtils reads it to create the channel and to prefill builders.
 */
package com.galsario.remote.service;

public interface ChannelConfig {

    String getChannelId();

    CharSequence getName();

    int getImportance();

    String getDescription();

    String getContentInfo();

    String getContentText();

    int getPriority();

    boolean isOngoing();

    int getLockscreenVisibility();

    boolean isVibrationEnabled();
}
