/*
 * Contract for the policy component. It accepts and merges policy JSON, schedules a delayed fetch
 * whose FutureTask resolves to a PolicyResult, and cancels polling. It also answers queries about
 * saved credentials, licensing and feature flags. setHandler and setListener supply the Android
 * Handler used for scheduling and the response callback, and buildDefaultPolicy builds fresh
 * policy JSON for a device and notification id.
 */
package com.galsario.remote.service;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyResult;

import java.util.concurrent.FutureTask;

public interface PolicyController {
    public void updatePolicy(FulongPolicySRCJson fulongPolicySRCJson);

    public void cancel();

    public void setPollInterval(long pollInterval);

    public boolean isSaveCredential();

    public boolean isSaveSecurityCode();

    public void setListener(PolicyManager.PolicyListener listener);

    public void setHandler(Handler handler);

    @Nullable
    public FeatureSet getSubPolicy();

    public FutureTask<PolicyResult<PolicyHolder>> scheduleFetch(long delay, SessionSupplier supplier, CloudStatusListener listener);

    public PolicyHolder getPolicyBean();

    public boolean isLicensed();

    public boolean isFeatureAllowed(int feature);

    @Nullable
    public FeatureSet getPolicy();

    public FulongPolicySRCJson buildDefaultPolicy(String devUid, String notificationId);
}
