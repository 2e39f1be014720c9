/*
 * Declares the cloud operations CloudService implements: start and stop, polling through
 * sendCommand and requestPolicy, listener setters, log upload, and relay lookups answered through
 * RelayInfoCallback.
 */
package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyResult;

import java.io.File;
import java.util.concurrent.FutureTask;

public interface CloudServiceApi {
    void start();
    void stop();
    void sendCommand(int statusReportPeriod);
    void onCommandStarted();
    void onCommandIdle();
    FutureTask<PolicyResult<PolicyHolder>> requestPolicy(long initialStatusReportInterval);
    void pausePolling();
    void setAccountId(String accountId);
    void setNotifyListener(CloudNotifyListener notifyListener);
    void setStatusListener(CloudStatusListener statusListener);
    void cancelCommand();
    void onCommandStopped();
    void uploadLog(File logFile);
    void requestRelayInfo(long session, RelayInfo src, RelayInfoCallback callback);
    void setRelayCallback(MessageListener callback);

    /**
     * In CloudService it receives true and a copy of the source rebuilt with the returned relay
     * address, or false and null.
     */
    interface RelayInfoCallback {
        /**
         * @param info return null if failed to get target relay info
         */
        void onRelayInfo(boolean ok, @Nullable RelayInfo info);
    }

}
