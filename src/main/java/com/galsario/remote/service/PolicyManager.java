/*
 * Keeps the current device policy as a PolicyHolder, fetches new policy through a FulongSrcTask,
 * and re-polls on an Android Handler. scheduleFetch creates a pending FutureTask and a poll
 * Runnable and posts it. The Runnable calls requestPolicy, whose task callback turns the outcome
 * into a PolicyResult, completes the pending future and posts the poll again after pollInterval.
 * updatePolicy merges incoming JSON through PolicyHelper and notifies observers when the accept
 * token, live-feedback level or update settings change. setHandler must come before scheduleFetch,
 * which returns null without a handler; cancel stops the task, the poll and the future.
 */
package com.galsario.remote.service;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.task.ConnectTask;
import com.galsario.fulong.task.src.FulongSrcTask;
import com.galsario.remote.DeploymentMode;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.fulong.FulongHelper;
import com.galsario.remote.service.policy.PolicyBody;
import com.galsario.remote.service.policy.PolicyConfig;
import com.galsario.remote.service.policy.PolicyFlag;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyInfo;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.service.policy.PolicySource;
import com.galsario.remote.service.policy.PolicyUpdate;
import com.galsario.remote.service.policy.PolicyValue;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used as a lazily created singleton through getInstance, since the constructor is private.
 */
public class PolicyManager extends Observable implements PolicyController {
    private static final Logger LOG = LoggerFactory.getLogger("ST-PolicyMgr");

    /**
     * 12 hours in milliseconds: 12 * 3600 * 1000 = 43,200,000.
     */
    public static final long DEFAULT_POLL_INTERVAL = 12 * 3600 * 1000L;
    private long pollInterval = DEFAULT_POLL_INTERVAL;

    private PolicyHolder policyBean;
    /**
     * Volatile so that the handler written by setHandler is visible to reads on any thread.
     */
    private volatile Handler handler;
    private PolicyListener listener;
    /**
     * Replaced on each scheduleFetch; the task callback reposts whichever Runnable is current at
     * that moment.
     */
    private Runnable pollRunnable;
    /**
     * Future handed out by scheduleFetch; it completes only when a result is set on it and it is
     * then run.
     */
    private PolicyTask pendingTask;
    private FulongSrcTask fulongTask;
    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the lock.
     */
    private static volatile PolicyController instance = null;

    private PolicyManager() {
    }

    public static PolicyController getInstance() {
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }

    /**
     * FutureTask whose callable, built in scheduleFetch, returns the stored result field, so
     * calling setResult and then run completes the future with that value.
     */
    private class PolicyTask extends FutureTask<PolicyResult<PolicyHolder>> {
        private PolicyResult<PolicyHolder> result = null;

        public PolicyTask(Callable<PolicyResult<PolicyHolder>> callable) {
            super(callable);
        }

        public PolicyTask setResult(PolicyResult<PolicyHolder> result) {
            this.result = result;
            return this;
        }
    }

    private void requestPolicy(final FulongContext fulongContext, String notificationId) {
        //cancel fulongTask if still running
        if (fulongTask != null) {
            // Clearing the callback before stop keeps a replaced task from completing the future
            // or reposting the poll.
            fulongTask.setCallback(null);
            fulongTask.stop();
        }
        //create/update policyBean with devUid & notificationId
        if (policyBean != null) {
            // Reusing the existing bean keeps previously merged policy fields and refreshes only
            // the device id and notification id sent with the request.
            policyBean.devUid = fulongContext.getDevUid();
            policyBean.body.value.notificationId = notificationId;
        } else {
            policyBean = PolicyHelper.createDefault(fulongContext.getDevUid(), notificationId);
        }

        // The request carries the current bean, converted back to policy JSON through a Gson round
        // trip.
        fulongTask = new FulongSrcTask(fulongContext, PolicyHelper.toJson(policyBean));
        fulongTask.setCallback((task, state, success) -> {
            // state 1: no new policy
            if (1 == state) {
                // State 1 resolves the future with an empty warning, posts the next poll and
                // returns before the listener.
                if (pendingTask != null) {
                    // The future completes with a warning that has no message and state 0.
                    pendingTask.setResult(PolicyResult.warning(null, null, 0));
                    pendingTask.run();
                }
                if (handler != null) {
                    handler.postDelayed(pollRunnable, pollInterval);
                }
                return;
            }

            // The listener hears about every response except state 1, whether it succeeded or not.
            if (listener != null) {
                listener.onPolicyResponse();
            }
            // On failure no result is set, so the pending future stays incomplete and only the
            // poll is reposted.
            if (success) {
                FulongHelper fulongHelper = FulongHelper.getInstance();
                String message = null;
                PolicyResult<PolicyHolder> result;
                // state 2: new policy received
                if (2 == state) {
                    LOG.trace("message:{}", task.getResponse().getMessage());
                    FulongPolicySRCJson fulongPolicySRCJson = ((FulongSrcTask) task).getPolicy();
                    // updatePolicy replaces policyBean, so the result wraps the merged bean.
                    updatePolicy(fulongPolicySRCJson);
                    result = PolicyResult.success(policyBean);
                } else {
                    final ConnectTask mqttConnectTask = task.getConnectTask();
                    // With no connect task the message is empty, and that case always becomes an
                    // error.
                    message = mqttConnectTask == null ? "" : mqttConnectTask.getMessage();
                    // Any other successful state is classed as a warning or an error by
                    // FulongHelper.isWarning, from the state and the connect task's code.
                    if (mqttConnectTask != null && FulongHelper.isWarning(state, mqttConnectTask.getCode())) {
                        result = PolicyResult.warning(message, null, state);
                    } else {
                        result = PolicyResult.error(message, null, state);
                    }
                }
                fulongHelper.onTaskResult(task.getType(), message);
                if (pendingTask != null) {
                    pendingTask.setResult(result);
                    // A FutureTask runs only once, so on later polls run leaves the first result
                    // in place.
                    pendingTask.run();
                }
            }
            //Regardless success or failed, schedule next task
            if (handler != null) {
                handler.postDelayed(pollRunnable, pollInterval);
            }
        });
        fulongTask.start();
    }

    @Override
    public synchronized void updatePolicy(@Nullable FulongPolicySRCJson json) {
        if (json == null) {
            return;
        }

        final PolicyInfo oldPolicyInfo = policyBean == null ? null : policyBean.getPolicyInfo();
        String oldAcceptToken = oldPolicyInfo != null ? oldPolicyInfo.acceptToken : null;

        PolicyUpdate old = null;
        try {
            // mergePolicy merges into the existing bean and returns it, so a copy of the update
            // settings is taken to compare against afterwards.
            old = policyBean != null ? (PolicyUpdate) policyBean.getPolicyUpdate().clone() : null;
        } catch (CloneNotSupportedException e) {
            LOG.warn("CloneNotSupportedException for SecurityControlBean:\n", e);
        }

        // -1 stands for "no live-feedback setting", so a change from absent to any level is
        // reported.
        int oldLiveFeedback = policyBean != null && policyBean.getLiveFeedback() != null ? policyBean.getLiveFeedback().level : -1;

        // When a bean already exists, newBean is that same object merged in place; otherwise it is
        // a default bean carrying the incoming devUid.
        final PolicyHolder newBean = PolicyHelper.mergePolicy(json, policyBean);
        final PolicyInfo newPolicyInfo = newBean != null ? newBean.getPolicyInfo() : null;
        if (newPolicyInfo != null && !ObjectUtils.isEqual(oldAcceptToken, newPolicyInfo.acceptToken)) {
            setChanged();
            notifyObservers(newPolicyInfo);
        }
        int newLiveFeedback = newBean != null && newBean.getLiveFeedback() != null ? newBean.getLiveFeedback().level : -1;
        if (newLiveFeedback != oldLiveFeedback) {
            setChanged();
            // The level is passed as a boxed Integer, so observers tell the notifications apart by
            // argument type.
            notifyObservers(newLiveFeedback);
        }

        // Read from policyBean, not newBean. On the first policy, old and newUpdate are both null
        // and no update notification is sent.
        PolicyUpdate newUpdate = policyBean != null ? policyBean.getPolicyUpdate() : null;
        if (!ObjectUtils.isEqual(old, newUpdate)) {
            setChanged();
            notifyObservers(newUpdate);
        }

        this.policyBean = newBean;
    }

    @Override
    public void cancel() {
        if (handler != null) {
            // Removes the poll Runnable so no further requestPolicy runs are posted.
            handler.removeCallbacks(pollRunnable);
        }
        if (fulongTask != null) {
            fulongTask.setCallback(null);
            fulongTask.stop();
        }
        if (pendingTask != null) {
            // After cancel, get on the returned future throws CancellationException.
            pendingTask.cancel(true);
        }
        // Also drops every Observable observer, so observers must register again after a cancel.
        deleteObservers();
    }

    @Override
    public void setPollInterval(long pollInterval) {
        // Takes effect at the next repost; a poll already posted keeps its old delay.
        this.pollInterval = pollInterval;
    }

    @Override
    public boolean isSaveCredential() {
        PolicyUpdate policyUpdate = policyBean != null ? policyBean.getPolicyUpdate() : null;
        if (policyUpdate != null && policyUpdate.saveCredential != null) {
            return policyUpdate.saveCredential;
        }

        // Defaults to true when there is no bean, no update block or no explicit value.
        return true;
    }

    @Override
    public boolean isSaveSecurityCode() {
        PolicyUpdate policyUpdate = policyBean != null ? policyBean.getPolicyUpdate() : null;
        if (policyUpdate != null && policyUpdate.saveSecurityCode != null) {
            return policyUpdate.saveSecurityCode;
        }
        // Same fallback as isSaveCredential.
        return true;
    }

    @Override
    public void setListener(PolicyListener listener) {
        this.listener = listener;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    @Nullable
    public FeatureSet getSubPolicy() {
        PolicySource policySource = policyBean != null ? policyBean.source : null;
        return policySource != null ? policySource.getSubFeatureSet() : null;
    }

    @Override
    public FutureTask<PolicyResult<PolicyHolder>> scheduleFetch(long delay, @NonNull final SessionSupplier supplier, final CloudStatusListener listener) {
        if (handler != null) {
            // The callable reads the pendingTask field at run time, which is the same task the
            // callback sets a result on and runs.
            pendingTask = new PolicyTask(() -> {
                return pendingTask.result;
            });
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    // The supplier is asked for a fresh FulongContext on every poll, and the
                    // listener's version becomes the notification id.
                    requestPolicy(supplier.get(), listener == null ? null : listener.getVersion());
                }
            };
            handler.postDelayed(pollRunnable, delay);
            return pendingTask;
        }
        // Without a handler nothing is scheduled and the caller gets null.
        return null;
    }

    @Override
    public synchronized PolicyHolder getPolicyBean() {
        return policyBean;
    }

    @Override
    public boolean isLicensed() {
        PolicySource policySource = policyBean != null ? policyBean.source : null;
        if (policySource == null) {
            return false;
        }
        // Licensed only when the source mode counts as on-prem according to DeploymentMode; no
        // source means not licensed.
        return DeploymentMode.isOnPrem(policySource.mode);
    }

    @Override
    public boolean isFeatureAllowed(int feature) {
        PolicySource policySource = policyBean != null ? policyBean.source : null;
        if (policySource != null) {
            // The feature check is left to the source FeatureSet; with no source every feature is
            // denied.
            return policySource.getFeatureSet().isEnabled(feature);
        }
        return false;
    }

    @Override
    @Nullable
    public FeatureSet getPolicy() {
        PolicySource policySource = policyBean != null ? policyBean.source : null;
        if (policySource != null) {
            return policySource.getFeatureSet();
        }
        return null;
    }

    @Override
    public FulongPolicySRCJson buildDefaultPolicy(String devUid, String notificationId) {
        // Sets read-only off, shows the OS logon and the remote, file and Cmpt bubbles, turns on
        // saving credentials and security code, and sets ping-pong to 0 and the given notification
        // id.
        FulongPolicySRCJson newFulongPolicy = new FulongPolicySRCJson();
        newFulongPolicy.setReadonly(false);
        FulongPolicySRCJson.PolicySRC policySRC = new FulongPolicySRCJson.PolicySRC();
        FulongPolicySRCJson.PolicySRC.UIControl uiControl = new FulongPolicySRCJson.PolicySRC.UIControl();
        uiControl.setShowOSLogon(true);
        FulongPolicySRCJson.PolicySRC.UIControl.ConnBubble connBubble = new FulongPolicySRCJson.PolicySRC.UIControl.ConnBubble();
        connBubble
                .withShowRemoteBubble(true)
                .withShowFileBubble(true)
                .withShowCmptBubble(true);
        FulongPolicySRCJson.PolicySRC.SecurityControl securityControl = new FulongPolicySRCJson.PolicySRC.SecurityControl();
        securityControl.withSaveCredential(true)
                .withSaveSecurityCode(true);
        FulongPolicySRCJson.PolicySRC.WebSocket webSocket = new FulongPolicySRCJson.PolicySRC.WebSocket();
        webSocket.setPingPong(0L);

        uiControl.setConnBubble(connBubble);
        policySRC
                .withUiControl(uiControl)
                .withSecurityControl(securityControl)
                .withWebSocket(webSocket);
        FulongPolicySRCJson.PolicySRC.FeatureControl featureControl = new FulongPolicySRCJson.PolicySRC.FeatureControl();
        featureControl.withNotification(notificationId);
        policySRC.setFeatureControl(featureControl);
        newFulongPolicy
                .withDevUid(devUid)
                .withPolicy(policySRC);

        return newFulongPolicy;
    }

    /**
     * Called from the task callback on every response except state 1.
     */
    public interface PolicyListener {
        void onPolicyResponse();
    }

    /**
     * Static helpers that convert between the wire JSON type and PolicyHolder and build default
     * beans.
     */
    public static class PolicyHelper {
        @NonNull
        public static PolicyHolder createDefault(@Nullable String devUid, String notificationId) {
            // Every nested part is created, so requestPolicy can set body.value.notificationId on
            // a default bean without null checks.
            PolicyHolder policyBean = new PolicyHolder();
            policyBean.readonly = false;

            PolicyBody policyBody = new PolicyBody();
            PolicyFlag policyFlag = new PolicyFlag();
            policyFlag.showOsLogon = true;

            PolicyConfig policyConfig = new PolicyConfig();
            policyConfig.showRemoteBubble = true;
            policyConfig.showFileBubble = true;
            policyConfig.showCmptBubble = true;
            policyConfig.showChatBubble = true;
            policyConfig.showVoiceBubble = true;

            PolicyUpdate policyUpdate = new PolicyUpdate();
            policyUpdate.saveCredential = true;
            policyUpdate.saveSecurityCode = true;

            PolicyInfo policyInfo = new PolicyInfo();
            policyInfo.pingPong = 0L;

            PolicyValue policyValue = new PolicyValue();
            policyValue.notificationId = notificationId;

            policyFlag.config = policyConfig;
            policyBody.flag = policyFlag;
            policyBody.update = policyUpdate;
            policyBody.info = policyInfo;
            policyBody.value = policyValue;

            policyBean.devUid = devUid;
            policyBean.body = policyBody;
            return policyBean;
        }

        //merge newPolicy onto oldPolicy
        //if oldPolicy is null, create new Policy Holder and then merge
        //if both are null, return null
        public static PolicyHolder mergePolicy(@Nullable FulongPolicySRCJson newPolicy, @Nullable PolicyHolder oldPolicy) {
            if (newPolicy == null) {
                return oldPolicy;
            }
            final PolicyHolder newPolicyHolder = fromJson(newPolicy);
            final String newDevUid = newPolicyHolder.devUid;
            if (oldPolicy == null) {
                // The default starts with no notification id; the merge then lays the incoming
                // values over it.
                oldPolicy = createDefault(newDevUid, null);
            }
            oldPolicy.merge(newPolicyHolder);
            return oldPolicy;
        }

        @Nullable
        public static PolicyHolder fromJson(@Nullable FulongPolicySRCJson fulongPolicy) {
            if (fulongPolicy == null) {
                return null;
            }
            // Converts by serializing to JSON and parsing as the other type, so only fields with
            // matching JSON names carry over.
            String data = GsonHolder.get().toJson(fulongPolicy);
            return GsonHolder.get().fromJson(data, PolicyHolder.class);
        }

        public static FulongPolicySRCJson toJson(@Nullable PolicyHolder policyBean) {
            if (policyBean == null) {
                return null;
            }
            String data = GsonHolder.get().toJson(policyBean);
            return GsonHolder.get().fromJson(data, FulongPolicySRCJson.class);
        }
    }
}
