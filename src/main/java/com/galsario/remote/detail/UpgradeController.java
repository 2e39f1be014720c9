/*
 * Tracks a server upgrade and reflects it in the detail screen's views. updateFromServerDetail and
 * onUpgradeResult read the server detail through ServerInfoHelper, pick a state constant, store it
 * in upgradeError and call a listener; the default listener toggles three views and records
 * session tracking. While an upgrade is in progress, scheduleRetry asks the RetryPolicy for a
 * delay and schedules onRetryTimeout on the executor given to setTimeout, and onRetryTimeout runs
 * the supplied action. The upgrading flag and the policy's start time survive recreation through
 * saveState and the constructor.
 */
package com.galsario.remote.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.ui.binding.ComputerDetailBinding;

import com.galsario.fulong.json.FulongOSLogon;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.remote.R;
import com.galsario.remote.Resource;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retry.RetryPolicy;

public class UpgradeController {
    private final Logger log = LoggerFactory.getLogger("ST-Upgrade");

    /**
     * State codes stored in upgradeError and passed to the listener. STATE_NONE means no error,
     * and STATE_UNKNOWN covers unmapped failure codes and failed requests.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_UNKNOWN = 1;

    public static final int STATE_BUSY = 2;
    public static final int STATE_NOT_ALLOWED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_LICENSE = 5;
    public static final int STATE_LOGON = 6;
    public static final int STATE_SESSION = 7;
    public static final int STATE_OFFLINE = 8;
    public static final int STATE_SESSION_ACTIVE = 9;


    @IntDef(value = {
            STATE_NONE,
            STATE_UNKNOWN,
            STATE_BUSY,
            STATE_NOT_ALLOWED,
            STATE_FAILED,
            STATE_LICENSE,
            STATE_LOGON,
            STATE_SESSION,
            STATE_OFFLINE,
            STATE_SESSION_ACTIVE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
    }


    /**
     * Defaults for BackoffRetryPolicy: 3000 ms before the first retry, 60000 ms between later
     * retries, and a 600000 ms window after which retries stop.
     */
    public static final long DEFAULT_FIRST_INTERVAL = TimeUnit.SECONDS.toMillis(3);
    private static final long DEFAULT_MAX_TIMEOUT = TimeUnit.MINUTES.toMillis(10);
    public static final long DEFAULT_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    /**
     * Waits the first interval, then the default interval, until the maximum timeout has passed.
     */
    public static class BackoffRetryPolicy implements RetryPolicy {
        private final long maxTimeout;
        private final long firstInterval;
        private final long defaultInterval;

        /**
         * Zero means the window has not started. The first getNextDelay call sets it, and
         * UpgradeController's constructor can restore it from saved state.
         */
        private long startTime;
        private long retryCount;

        public static class Builder {
            private long maxTimeout = DEFAULT_MAX_TIMEOUT;
            private long firstInterval = DEFAULT_FIRST_INTERVAL;
            private long defaultInterval = DEFAULT_INTERVAL;

            public Builder() {
            }

            public BackoffRetryPolicy build() {
                return new BackoffRetryPolicy(this);
            }

            public Builder setDefaultInterval(long defaultInterval) {
                this.defaultInterval = defaultInterval;
                return this;
            }

            public Builder setFirstInterval(long firstInterval) {
                this.firstInterval = firstInterval;
                return this;
            }

            public Builder setMaxTimeout(long maxTimeout) {
                this.maxTimeout = maxTimeout;
                return this;
            }

        }

        private BackoffRetryPolicy(Builder builder) {
            this.maxTimeout = builder.maxTimeout;
            this.firstInterval = builder.firstInterval;
            this.defaultInterval = builder.defaultInterval;
        }

        /**
         * With defaults, the first call returns 3000 and starts the clock. Calls within ten
         * minutes of that return 60000, and a call 601000 ms after the start returns -1, which
         * scheduleRetry treats as the end of retries. A start time restored from saved state skips
         * the first branch, so the window keeps counting from the original start.
         */
        @Override
        public long getNextDelay() {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                return firstInterval;
            }
            if (System.currentTimeMillis() - startTime > maxTimeout) {
                return -1;
            } else {
                return defaultInterval;
            }
        }

        @Override
        public long incrementAttempt() throws IllegalStateException {
            // Uses the same window test as getNextDelay. If startTime is still zero, the elapsed
            // time equals the whole clock value, so this throws until getNextDelay has run.
            if (System.currentTimeMillis() - startTime > maxTimeout) {
                throw new IllegalStateException("Had reach the Maximum number of retries");
            }
            return ++retryCount;
        }

        public long getStartTime() {
            return startTime;
        }

        public BackoffRetryPolicy setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Only the attempt count is cleared; startTime stays, so the timeout window is not
         * restarted.
         */
        @Override
        public void reset() {
            retryCount = 0;
        }
    }

    /**
     * Null-tolerant reads over one server detail snapshot. A missing detail, info or actions
     * object yields false, null or an empty name rather than an exception.
     */
    public static class ServerInfoHelper {
        private final FulongServerDetailJson detail;

        public ServerInfoHelper(FulongServerDetailJson detail) {
            this.detail = detail;
        }

        @NonNull
        public String getServerName() {
            if (detail == null) {
                return "";
            } else if (detail.getInfo() != null) {
                return detail.getInfo().getName();
            }
            return "";
        }

        /**
         * Returns null unless the upgrade action exists and is not read-only, so failure codes are
         * ignored for servers that cannot be upgraded.
         */
        public Integer getLastUpdateFailureCode() {
            if (detail == null) {
                return null;
            } else if (!isUpgradeAllowed()) {
                return null;
            }

            FulongServerDetailJson.FulongServerInfo info = detail.getInfo();
            if (info == null) {
                return null;
            }
            return info.getLastUpdateFailureCode();
        }

        public boolean isUpgradeAllowed() {
            if (detail == null) return false;
            FulongServerDetailJson.FulongServerActions actions = detail.getActions();
            if (actions == null) return false;
            return actions.getUpgrade() != null && !actions.getUpgrade().isReadOnly();
        }

        /**
         * True when any of the five session lists is non-empty; null lists count as empty.
         */
        public boolean hasActiveSessions() {
            if (detail == null) return false;
            FulongServerDetailJson.FulongServerInfo info = detail.getInfo();
            if (info == null) return false;
            FulongServerDetailJson.Sessions sessions = info.getSessions();
            return sessions != null && ((sessions.getChat() != null && sessions.getChat().size() > 0) ||
                    (sessions.getRemote() != null && sessions.getRemote().size() > 0) ||
                    (sessions.getFile() != null && sessions.getFile().size() > 0) ||
                    (sessions.getCmpt() != null && sessions.getCmpt().size() > 0) ||
                    (sessions.getDiagnosis() != null && sessions.getDiagnosis().size() > 0)
            );
        }

        public boolean isOnline() {
            if (detail == null) return false;
            FulongServerDetailJson.FulongServerInfo info = detail.getInfo();
            if (info == null) return false;
            // A null online flag counts as offline.
            return Boolean.TRUE.equals(info.isOnline());
        }

        public boolean isLogonRequired() {
            if (detail == null) return false;
            FulongServerDetailJson.FulongServerInfo info = detail.getInfo();
            if (info == null) return false;
            FulongOSLogon logon = info.getOsLogonInfo();
            if (logon == null) return false;
            // Only an explicit FALSE counts as requiring logon; a null logonNow gives false.
            return Boolean.FALSE.equals(logon.getLogonNow());
        }

        public boolean hasUpdateFailed() {
            if (detail == null) return false;
            if (!isUpgradeAllowed()) {
                return false;
            }

            FulongServerDetailJson.FulongServerInfo info = detail.getInfo();
            if (info == null) return false;

            return info.getUpdateRequestedAt() != null &&
                    info.getLastUpdateFailedAt() != null;
        }

        /**
         * Pending means a request time is set with no failure time. With both set, the update
         * counts as failed (hasUpdateFailed); with no request time, neither method returns true.
         */
        public boolean isUpdatePending() {
            if (detail == null) return false;
            if (!isUpgradeAllowed()) {
                return false;
            }

            FulongServerDetailJson.FulongServerInfo info = detail.getInfo();
            if (info == null) return false;

            return info.getUpdateRequestedAt() != null &&
                    info.getLastUpdateFailedAt() == null;
        }
    }

    public interface UpgradeListener {
        void onAvailabilityChanged(boolean available);

        void onUpgrading();

        void onUpgraded();

        void onError(@StateDef int error);

        /**
         * Used only for a stored failure code seen while no upgrade is in progress; onError
         * handles every other error state.
         */
        void onStatusError(@StateDef int error);
    }


    private final ComputerDetailBinding binding;
    /**
     * Last state chosen by setUpgradeError; getErrorMessage turns it into text.
     */
    private int upgradeError = STATE_NONE;
    /**
     * Set by scheduleRetry or restored from saved state, and no method here resets it to false. It
     * decides whether a detail update is read as progress of an upgrade or as a passive status.
     */
    private boolean upgrading = false;

    /**
     * Both stay null until setTimeout is called. Without a scheduler, scheduleRetry still returns
     * true, but nothing is scheduled.
     */
    private ScheduledExecutorService scheduler;
    private Runnable timeoutAction;
    /**
     * The default instance exists before the constructor body runs, which is why the constructor
     * can restore its start time. Replacing it with setRetryPolicy discards that restored time.
     */
    private RetryPolicy retryPolicy = new BackoffRetryPolicy.Builder().build();

    /**
     * Default listener that drives the binding's views directly. setListener can replace it, or
     * silence all notifications by passing null.
     */
    private UpgradeListener listener = new UpgradeListener() {
        @Override
        public void onAvailabilityChanged(boolean available) {
            binding.upgradeAction.setVisibility(available ? View.VISIBLE : View.GONE);
            binding.updatingProgress.setVisibility(View.GONE);
            binding.updateStatus.setVisibility(View.GONE);
        }

        @Override
        public void onUpgrading() {
            binding.upgradeAction.setVisibility(View.GONE);
            binding.updatingProgress.setVisibility(View.GONE);
            binding.updateStatus.setVisibility(View.VISIBLE);
            binding.updateStatus.setImageDrawable(ContextCompat.getDrawable(binding.updateStatus.getContext(), R.drawable.ic_upgrading));
            binding.updateStatus.setClickable(false);
        }

        @Override
        public void onUpgraded() {
            binding.upgradeAction.setVisibility(View.GONE);
            binding.updatingProgress.setVisibility(View.VISIBLE);
            binding.updateStatus.setVisibility(View.GONE);
            // Needs setSessionContext to have been called first; it records the current time as
            // the session end time.
            sessionContext.setEndTime(System.currentTimeMillis());
        }

        @Override
        public void onError(@StateDef int error) {
            binding.upgradeAction.setVisibility(View.VISIBLE);
            binding.updatingProgress.setVisibility(View.GONE);
            if (error != STATE_NONE) {
                binding.updateStatus.setVisibility(View.VISIBLE);
                binding.updateStatus.setImageDrawable(ContextCompat.getDrawable(binding.updateStatus.getContext(), R.drawable.ic_upgrade_error));
            } else {
                binding.updateStatus.setVisibility(View.GONE);
            }
            // Maps states to tracking error codes: STATE_LOGON gives 102, STATE_SESSION_ACTIVE
            // gives 103 and STATE_SESSION gives 105, and then one entry is reported. Other states
            // are shown but not reported. This also needs a session context to be set.
            if (error == STATE_LOGON || error == STATE_SESSION_ACTIVE || error == STATE_SESSION) {
                switch (error) {
                    case STATE_LOGON:
                        sessionContext.setEndTime(System.currentTimeMillis());
                        sessionContext.setErrorCode(102);
                        break;
                    case STATE_SESSION_ACTIVE:
                        sessionContext.setEndTime(System.currentTimeMillis());
                        sessionContext.setErrorCode(103);
                        break;
                    case STATE_SESSION:
                        sessionContext.setEndTime(System.currentTimeMillis());
                        sessionContext.setErrorCode(105);
                        break;
                }
                // report fail event
                TrackingReporter.report(TrackingHelper.createUpdateSrsEntry(sessionContext));
            }

        }

        @Override
        public void onStatusError(@StateDef int error) {
            binding.upgradeAction.setVisibility(View.VISIBLE);
            binding.updatingProgress.setVisibility(View.GONE);
            
            // Uses a separate status-error icon; STATE_NONE hides the status view.
            if (error != STATE_NONE) {
                binding.updateStatus.setVisibility(View.VISIBLE);
                binding.updateStatus.setImageDrawable(ContextCompat.getDrawable(binding.updateStatus.getContext(), R.drawable.ic_upgrade_status_error));
            } else {
                binding.updateStatus.setVisibility(View.GONE);
            }
        }
    };
    private String serverName;
    private SessionStateBuilder sessionContext;

    /**
     * Restores what saveState wrote: the upgrading flag under "upgrading" and the policy start
     * time under "upgradeTime". A recreated screen therefore continues the same retry window
     * instead of starting a new one.
     */
    public UpgradeController(@NonNull ComputerDetailBinding binding, Bundle savedState) {
        this.binding = binding;
        if (savedState != null && savedState.containsKey("upgrading")) {
            upgrading = savedState.getBoolean("upgrading");
            if (retryPolicy instanceof BackoffRetryPolicy) {
                ((BackoffRetryPolicy) retryPolicy).setStartTime(savedState.getLong("upgradeTime"));
            }
        }
    }


    public void dispose() {

    }

    private void notifyStatusError(@StateDef int error) {
        log.trace("");
        if (listener != null) {
            listener.onStatusError(error);
        }
    }

    private void notifyUpgradeError(@StateDef int error) {
        log.trace("");
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void notifyAvailable(boolean available) {
        log.trace("");
        if (listener != null) {
            listener.onAvailabilityChanged(available);
        }
    }

    private void notifyUpgrading() {
        log.trace("");
        if (listener != null) {
            listener.onUpgraded();
        }
    }

    private void notifyUpgradeFailed() {
        log.trace("");
        if (listener != null) {
            listener.onUpgrading();
        }
    }

    @StateDef
    public int getUpgradeError() {
        return upgradeError;
    }

    /**
     * Returns null for a null context or for STATE_NONE. STATE_UNKNOWN and any unlisted value fall
     * to the generic unknown message, and the logon message is formatted with the server name or
     * an empty string.
     */
    public String getErrorMessage(Context context) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        switch (upgradeError) {
            case STATE_FAILED:
                return resources.getString(R.string.upgrade_error_failed);
            case STATE_BUSY:
                return resources.getString(R.string.upgrade_error_busy);
            case STATE_NOT_ALLOWED:
                return resources.getString(R.string.upgrade_error_not_allowed);
            case STATE_LICENSE:
                return resources.getString(R.string.upgrade_error_license);
            case STATE_LOGON:
                return resources.getString(R.string.upgrade_error_logon, serverName == null ? "" : serverName);
            case STATE_SESSION:
                return resources.getString(R.string.upgrade_error_session);
            case STATE_SESSION_ACTIVE:
                return resources.getString(R.string.upgrade_error_session_active);
            case STATE_OFFLINE:
                return resources.getString(R.string.upgrade_error_offline);
            case STATE_NONE:
                return null;
            default:
                return resources.getString(R.string.upgrade_error_unknown);
        }
    }

    /**
     * Writes nothing when no upgrade is in progress, so a restored controller starts idle.
     */
    public void saveState(@NonNull Bundle args) {
        if (upgrading) {
            args.putBoolean("upgrading", true);
            if (retryPolicy instanceof BackoffRetryPolicy) {
                args.putLong("upgradeTime", ((BackoffRetryPolicy) retryPolicy).getStartTime());
            }
        }
    }

    /**
     * Marks the controller as upgrading even when it returns false. False means the policy
     * returned -1 because its window has passed, and callers then report STATE_OFFLINE.
     */
    private boolean scheduleRetry() {
        log.trace("");
        upgrading = true;
        long nextDelay = retryPolicy.getNextDelay();
        if (nextDelay == -1) {
            return false;
        }
        if (scheduler != null) {
            scheduler.schedule(this::onRetryTimeout, nextDelay, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /**
     * Decision order: without upgrade permission, the action is hidden (or the listener is
     * notified if upgrading). A pending request is checked before polling again. A stored failure
     * code becomes a state. Otherwise the upgrade action is offered.
     */
    @MainThread
    public void updateFromServerDetail(@Nullable FulongServerDetailJson detail) {
        log.trace("");
        ServerInfoHelper infoHelper = new ServerInfoHelper(detail);
        if (!infoHelper.isUpgradeAllowed()) {
            if (upgrading) {
                notifyUpgradeFailed();
            } else {
                notifyAvailable(false);
            }
            return;
        }
        // A pending request seen while this controller is not upgrading is reported as
        // STATE_OFFLINE without polling.
        if (infoHelper.isUpdatePending()) {
            if (!upgrading) {
                setUpgradeError(STATE_OFFLINE);
                notifyUpgradeError(upgradeError);
                return;
            }
            // The checks run in a fixed order and stop at the first hit: offline gives
            // STATE_SESSION, active sessions give STATE_LOGON and a required logon gives
            // STATE_SESSION_ACTIVE. Only when all pass is another poll scheduled, and
            // STATE_OFFLINE is reported if the retry window is over.
            if (!infoHelper.isOnline()) {
                setUpgradeError(STATE_SESSION);
                notifyUpgradeError(upgradeError);
            } else {
                boolean activeSessions = infoHelper.hasActiveSessions();
                if (activeSessions) {
                    setUpgradeError(STATE_LOGON);
                    notifyUpgradeError(upgradeError);
                } else {
                    boolean logonRequired = infoHelper.isLogonRequired();
                    if (logonRequired) {
                        setUpgradeError(STATE_SESSION_ACTIVE);
                        notifyUpgradeError(upgradeError);
                    } else {
                        if (!scheduleRetry()) {
                            setUpgradeError(STATE_OFFLINE);
                            notifyUpgradeError(upgradeError);
                        }
                    }
                }
            }

        } else if (infoHelper.getLastUpdateFailureCode() != null) {
            Integer lastUpdateFailureCode = infoHelper.getLastUpdateFailureCode();
            // Example: failure code 201 sets STATE_FAILED and 202 sets STATE_LICENSE, while an
            // unlisted code such as 300 sets STATE_UNKNOWN. The switch unboxes the Integer, which
            // the null check above guarantees is present.
            switch (lastUpdateFailureCode) {
                case 102:
                    setUpgradeError(STATE_LOGON);
                    break;
                case 101:
                    setUpgradeError(STATE_BUSY);
                    break;
                case 103:
                    setUpgradeError(STATE_SESSION_ACTIVE);
                    break;
                case 104:
                    setUpgradeError(STATE_NOT_ALLOWED);
                    break;
                case 201:
                    setUpgradeError(STATE_FAILED);
                    break;
                case 202:
                    setUpgradeError(STATE_LICENSE);
                    break;
                default:
                    setUpgradeError(STATE_UNKNOWN);
            }
            // While upgrading, an offline server overrides the mapped code with STATE_SESSION and
            // the error goes to onError. Otherwise the mapped code is shown through onStatusError.
            if (upgrading) {
                if (!infoHelper.isOnline()) {
                    setUpgradeError(STATE_SESSION);
                }
                notifyUpgradeError(upgradeError);
            } else {
                notifyStatusError(upgradeError);
            }
        } else {
            notifyAvailable(true);
        }
    }

    /**
     * Logs only on change, so repeated polls that yield the same state do not repeat the warning.
     */
    private void setUpgradeError(@StateDef int error) {
        if (upgradeError != error) {
            upgradeError = error;
            log.warn("setUpgrade error to {}", error);
        }
    }

    /**
     * Runs on the executor's thread. The exceeded-timeout exception is swallowed, so the timeout
     * action still runs once after the window has passed.
     */
    @AnyThread
    public void onRetryTimeout() {
        log.trace("");
        try {
            retryPolicy.incrementAttempt();
        } catch (IllegalStateException e) {
            // thrown once the maximum timeout has passed; ignored
        }
        if (timeoutAction != null) {
            timeoutAction.run();
        }
    }

    @AnyThread
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this for chaining. Both values are needed before scheduleRetry can arrange a
     * callback.
     */
    public UpgradeController setTimeout(ScheduledExecutorService executorService, Runnable runnable) {
        this.scheduler = executorService;
        this.timeoutAction = runnable;
        return this;
    }

    @AnyThread
    public void setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
    }

    /**
     * Does nothing unless an upgrade is in progress. When the policy's window is over, it reports
     * STATE_OFFLINE instead of scheduling.
     */
    @MainThread
    public void retryUpgrade() {
        log.trace("");
        if (upgrading) {
            if (!scheduleRetry()) {
                setUpgradeError(STATE_OFFLINE);
                notifyUpgradeError(upgradeError);
            }
        }
    }

    public UpgradeController setServerName(String name) {
        this.serverName = name;
        return this;
    }

    public UpgradeController setSessionContext(SessionStateBuilder sessionContext) {
        this.sessionContext = sessionContext;
        return this;
    }

    /**
     * Handles the outcome of the upgrade request. A null status is ignored, LOADING and SUCCESS
     * notify progress, and any other status is reported as STATE_UNKNOWN. On SUCCESS, the same
     * online, session and logon checks as in updateFromServerDetail run before the first poll is
     * scheduled.
     */
    @MainThread
    public void onUpgradeResult(Resource<DetailViewModel.TaskResult> status, FulongServerDetailJson detail) {
        log.trace("");
        if (status == null) {
            return;
        }
        ServerInfoHelper infoHelper = new ServerInfoHelper(detail);
        switch (status.status) {
            case SUCCESS:
                // upgrading
                notifyUpgrading();
                if (!infoHelper.isOnline()) {
                    setUpgradeError(STATE_SESSION);
                    notifyUpgradeError(upgradeError);
                    return;
                }
                boolean activeSessions = infoHelper.hasActiveSessions();
                if (activeSessions) {
                    setUpgradeError(STATE_LOGON);
                    notifyUpgradeError(upgradeError);
                    return;
                }
                boolean logonRequired = infoHelper.isLogonRequired();
                if (logonRequired) {
                    setUpgradeError(STATE_SESSION_ACTIVE);
                    notifyUpgradeError(upgradeError);
                    return;
                }
                // Unless a start time was restored, this call starts the policy's clock, so the
                // first poll waits the first interval (3000 ms by default). Its return value is
                // not checked here.
                scheduleRetry();
                break;
            case LOADING:
                notifyUpgrading();
                break;
            default:
                setUpgradeError(STATE_UNKNOWN);
                notifyUpgradeError(upgradeError);
        }
    }
}
