package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Runs the remote list's refresh rounds for a foreground and a background source.
 */
public interface SessionBuilder {
    void setScheduleCallback(RefreshScheduler.RefreshSchedule.ScheduleListener callback);

    void setServers(ServerGroup foreground, ServerGroup background);

    void setListener(ServerClient.Listener listener);

    void start(long delayTime, @NonNull TimeUnit timeUnit);

    void stop();
}
