/*
 * Drives the authentication and connection step of a remote session build: execute derives
 * credentials and a session auth blob, then either opens a new session through SessionConnector
 * (connectAndAuth) or re-authenticates an existing one (doAuth). Both paths block on pollResult,
 * store the outcome in lastResult and finish with doStart/doStop plus either setServerInfo or
 * onError on the TaskContext. updateResult is the entry for results arriving from the native side;
 * it keeps the benchmark and forwards the rest to the connector. onReport and onErrorResult later
 * read lastResult, benchmark and authStartTime to fill the SessionStateBuilder, and cancel clears
 * that shared state and releases the session.
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.Resolution;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilder.BuilderError;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;
import com.galsario.remote.session.builder.SessionConnector;
import com.galsario.remote.utils.AuthBuilderUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle the state of doing the authentication and connection.
 */
@SuppressWarnings("WeakerAccess")
public class AuthState extends SessionBuilderTask {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Owns the native session handle; created once per task from the given JNILib2 and shared by
     * connect, auth, release and updateResult.
     */
    private final SessionConnector connector;

    /**
     * Set only by updateResult and read by onReport and onErrorResult; null when no benchmark was
     * delivered, in which case no QUIC timings are reported.
     */
    @Nullable
    private ConnBenchmark benchmark;
    /**
     * Null until connectAndAuth stores the id returned by connectSession, and null again after
     * cancel; execute uses null to choose a fresh connect over doAuth. A failed connect stores 0,
     * not null.
     */
    private Long sessionId;
    /**
     * The most recent poll result, kept so reporting and error tracking can read the server info,
     * ack code and credential after the step ends; cleared by cancel.
     */
    private @Nullable
    SessionConnector.ConnectResult lastResult;
    /**
     * Duration mark taken when doAuth starts; onReport subtracts it from getDuration(). It stays 0
     * on the connectAndAuth path and after cancel, so the reported time then equals the full
     * duration.
     */
    private long authStartTime;

    /**
     * The user id (first) and password (second) fed into the auth builder in execute.
     */
    private final Pair<String, String> credentials;

    public AuthState(TaskListener listener,
                     @NonNull JNILib2 jni,
                     @NonNull Pair<String, String> credentials
    ) {
        super(listener);
        this.connector = new SessionConnector(jni);
        this.credentials = credentials;
    }

    private void markStartTime() {
        authStartTime = getDuration();
    }


    private void setSessionId(Long sessionId) {
        LOG.trace("setSessionId --> {}", sessionId);
        this.sessionId = sessionId;
    }

    /**
     * Opens a new session and waits for its result on the calling thread. A returned id of 0 is a
     * connect failure; otherwise the poll result decides success, a mapped error, or cancellation.
     * Exactly one of setServerInfo plus doStop(true) or onError plus doStop(false) runs before
     * returning.
     */
    private void connectAndAuth(TaskContext context, ServerBean bean,
                                SessionConnectOption option, ClientInfoBean clientInfoBean) {
        LOG.trace("+");
        LOG.trace("SessionConnectOption:{}", option);
        doStart(context);

        boolean success = false;
        ConnectError connectError = null;
        String errorMsg = null;
        SessionConnector.ConnectResult connectResult = null;

        long sessionId = connector.connectSession(bean, option, context.getId(), clientInfoBean);
        setSessionId(sessionId);
        // Zero is the connector's failure value; polling is skipped and the error is reported
        // below.
        if (sessionId == 0) {
            connectError = ConnectError.ERROR_SESSION_CONNECT_FAILED;
        } else {

            boolean interrupted = false;
            // An interrupt seen before polling is treated like an interrupt during the poll, so
            // cancellation never waits for a result.
            if (Thread.currentThread().isInterrupted()) {
                interrupted = true;
            } else {
                try {
                    connectResult = connector.pollResult();
                    if (connectResult != null) {
                        // The ack code is recorded even for failures so later stages can read why
                        // the server refused.
                        context.setResultCode(connectResult.info != null ? connectResult.info.ack : null);
                        if (connectResult.ready) {
                            success = true;
                        } else {
                            connectError = resolveConnectError(connectResult.info, connectResult.credential.error);
                            errorMsg = connectResult.info != null ? connectResult.info.message : null;
                        }
                    } else {
                        connectError = ConnectError.ERROR_SESSION_CONNECT_FAILED;
                    }
                    lastResult = connectResult;
                } catch (InterruptedException e) {
                    LOG.trace("connectAndAuth exception:\n", e);
                    interrupted = true;
                    // Restores the interrupt flag cleared by the catch, so callers up the stack
                    // still see the cancellation.
                    Thread.currentThread().interrupt();
                }
            }

            if (interrupted) {
                connectError = ConnectError.ERROR_CONNECT_BUILDER_CANCEL;
                // Cancelled: release the session and reset the state
                cancel();
            }
        }

        if (success) {
            context.setServerInfo(connectResult.info);
            doStop(context, true);
        } else {
            context.onError(connectError, errorMsg);
            doStop(context, false);
        }

        LOG.trace("-");

    }

    /**
     * Re-authenticates an already opened session instead of reconnecting. Unlike connectAndAuth, a
     * failed prepareAuth only reports an error when canRun() is false afterward; if the task can
     * still run, neither onError nor doStop is called and the method returns false.
     */
    private boolean doAuth(TaskContext context, ServerBean bean, SessionConnectOption option, Long sessionId) {
        LOG.trace("+");
        boolean success = false;
        SessionBuilder.ConnectError connectError = null;
        String errorMsg = null;
        SessionConnector.ConnectResult connectResult = null;

        // Taken before doStart so onReport measures the auth time of this attempt only.
        markStartTime();
        doStart(context);

        boolean isTaskInvokeSuccess = connector.prepareAuth(
                sessionId,
                bean,
                option);

        if (isTaskInvokeSuccess) {

            boolean interrupted = false;
            if (Thread.currentThread().isInterrupted()) {
                interrupted = true;
            } else {
                try {
                    connectResult = connector.pollResult();
                    if (connectResult != null) {
                        context.setResultCode(connectResult.info != null ? connectResult.info.ack : null);
                        if (connectResult.ready) {
                            success = true;
                        } else {
                            connectError = resolveConnectError(connectResult.info, connectResult.credential.error);
                            errorMsg = connectResult.info != null ? connectResult.info.message : null;
                        }
                    } else {
                        connectError = ConnectError.ERROR_SESSION_CONNECT_FAILED;
                    }
                    lastResult = connectResult;
                } catch (InterruptedException e) {
                    LOG.trace("doAuth exception:\n", e);
                    interrupted = true;
                    Thread.currentThread().interrupt();
                }
            }

            if (interrupted) {
                connectError = ConnectError.ERROR_CONNECT_BUILDER_CANCEL;
                // Cancelled: release the session and reset the state
                cancel();
            }
        } else {
            cancel();
            // Only report a failure when the task can no longer run
            if (!canRun()) {
                connectError = ConnectError.ERROR_SESSION_CONNECT_FAILED;
            }
        }

        if (success) {
            context.setServerInfo(connectResult.info);
            doStop(context, success);
        } else {
            // connectError stays null only in the prepareAuth failure case where the task may
            // still run, and then the step is left open.
            if (connectError != null) {
                context.onError(connectError, errorMsg);
                doStop(context, false);
            }
        }

        LOG.trace("-");
        return success;
    }

    @SuppressLint("SwitchIntDef")
    static ConnectError resolveConnectError(ServerInfoBean info, BuilderError error) {
        LOG.trace("");

        if (info != null) {
            switch (info.error) {
                case 1:
                    return ConnectError.ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE;
                case 3:
                    return ConnectError.ERROR_SESSION_CONNECT_FAILED;
                case 4:
                    return ConnectError.ERROR_AUTH_OSC_EXPIRED;
                case 5:
                    return ConnectError.ERROR_AUTH_OSC_INVALID;
                case 6:
                    return ConnectError.ERROR_AUTH_ACCOUNT_LOCKED;
                default:
                    switch (info.ack) {
                        case 0:
                            // With ack 0 the server gave no verdict, so the local builder error
                            // decides; ERROR_NONE here means neither side reported a failure.
                            ConnectError connectError = mapBuilderError(error);
                            if (ConnectError.ERROR_NONE == connectError)
                                LOG.warn("should not meet such case, ack:{}, error:{}", info.ack, error);
                            return connectError;
                        case -1:
                            return ConnectError.ERROR_SESSION_CONNECT_FAILED;
                        default:
                            return ConnectError.ERROR_AUTH;
                    }
            }
        } else {
            // Without server info only the builder error is available.
            return mapBuilderError(error);
        }
    }

    /**
     * A null error counts as a connect failure. BUILDER_ERROR_AUTH and proxy auth failures get
     * their own codes; every other non-NONE value collapses to ERROR_SESSION_CONNECT_FAILED.
     */
    static ConnectError mapBuilderError(BuilderError builderError) {
        if (builderError == null) {
            return ConnectError.ERROR_SESSION_CONNECT_FAILED;
        }

        switch (builderError) {
            case BUILDER_ERROR_NONE:
                LOG.warn("should not meet such case, error:{}", builderError);
                return ConnectError.ERROR_NONE;
            default:
                return ConnectError.ERROR_SESSION_CONNECT_FAILED;
            case BUILDER_ERROR_AUTH:
                return ConnectError.ERROR_AUTH;
            case BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED:
                return ConnectError.ERROR_AUTH_PROXY;
        }
    }

    @Override
    public void cancel() {
        LOG.trace("+, isIdle:{}", isIdle());
        connector.releaseSession(sessionId);
        sessionId = null;
        lastResult = null;
        authStartTime = 0;
        LOG.trace("-");
    }

    @Override
    protected void onErrorResult(@NonNull SessionStateBuilder l, @NonNull ConnectError error, @Nullable ServerBean bean) {
        LOG.trace("");

        if (error != null && ConnectError.ERROR_CONNECT_BUILDER_CANCEL != error && ConnectError.ERROR_NONE != error) {
            // The ack comes from the last poll result and is null when no server info arrived.
            Integer ack = lastResult != null && lastResult.info != null ? lastResult.info.ack : null;
            int isMacForceAuth = bean != null ? bean.getMacForceAuth() : 0;
            if (TrackingHelper.hasAuthError(error, ack, isMacForceAuth)) {
                /**
                 * To trigger the credential input again, no need to do the tracking at this moment.
                 */
                LOG.info("ConnStateDoAuth skip tracking, waiting for the credential input again, error:{}, ack:{}", error, ack);
            } else {
                l.setConnectError(false, error);
                if (lastResult != null && lastResult.credential != null) {
                    try {
                        String password = lastResult.credential.getPassword();
                        if (!TextUtils.isEmpty(password)) {
                            // An empty password is not used as the credential tag; getPassword
                            // throwing IllegalArgumentException only skips the tag, not the
                            // report.
                            l.setCredentialTag(password);
                        }
                    } catch (IllegalArgumentException e) {
                        LOG.warn("IllegalArgumentException ex:\n", e);
                    }
                }

                try {
                    TrackingReporter.report(TrackingHelper.createConnectionEntry(l));
                } catch (NullPointerException e) {
                    LOG.warn("ConnStateDoAuth doErrorTracking tracking exception: can't get tracking code from {}", error);
                }
            }
            // Set regardless of whether tracking was skipped above.
            ServerInfoBean serverInfoBean = lastResult != null ? lastResult.info : null;
            if (serverInfoBean != null) {
                l.setConnectionType(serverInfoBean.sessionConnType());
            }

            if (benchmark != null) {
                l.setErrorCode(benchmark.error);
                l.setQuicCmdBind((int) benchmark.t_quic_cmd_bindr);
                l.setQuicCmdReg((int) benchmark.t_quic_cmd_regr);
                l.setQuicSession((int) benchmark.t_quic_session);
                try {
                    TrackingReporter.report(TrackingHelper.createQuicEntry(l));
                } catch (NullPointerException e) {
                    LOG.warn("ConnStateDoAuth doErrorTracking TrackingQuicEntry exception:", e);
                }
            }
        } else {
            /**
             * Since such errors don't belong to the tracking code options, none tracking is needed.
             */
            LOG.trace("ConnStateDoAuth skip tracking, no match error type:{}", error);
        }
    }

    @Override
    public void execute(TaskContext context) {
        LOG.trace("");

        doStart(context);

        ServerBean serverBean;

        LOG.trace("mSessionId:{}", sessionId);

        String userId;
        String password;
        serverBean = context.getServerBean();
        SessionConfig config = context.getConnectionInfo();
        Pair<String, String> credentials = this.credentials;
        userId = credentials.first;
        password = credentials.second;

        byte[] authKey = serverBean.getSessionData();
        // For colorDepth 3 or 11 no token is passed to the auth builder; any other value passes
        // the server's session data.
        byte[] enforcedAuthKey = (3 == config.colorDepth || 11 == config.colorDepth) ? null : authKey;

        byte[] sessionAuth = null;
        try {
            // Any exception from building leaves sessionAuth null, and that null is still stored
            // on the server bean below.
            sessionAuth = AuthBuilderUtils.AuthBuilder.Factory.getAuthBuilder(getAuthType(serverBean), serverBean)
                    .username(userId)
                    .password(password)
                    .token(enforcedAuthKey)
                    .build()
                    .get();
        } catch (Exception e) {
            LOG.error("Generate SessionAuth exception:\n", e);
        }
        serverBean.setMacAuthKey(sessionAuth);

        // Wait before connecting when the config is pending
        if (config.isPending()) {
            LOG.info("ConnStateDoAuth sleep 4000 ms");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                LOG.warn("ConnStateDoAuth delay exception:\n", e);
                Thread.currentThread().interrupt();
                cancel();
                context.onError(ConnectError.ERROR_CONNECT_BUILDER_CANCEL, null);
                doStop(context, false);
                return;
            }
        }

        SessionConnectOption connectOption = context.getConnectOption();
        SessionConnectOption.Builder connectOptionBuilder = connectOption.toBuilder();

        // No held session means the first attempt or a state reset by cancel, so a full connect
        // with resolution and feature options is set up.
        if (sessionId == null) {
            Resolution.Builder resolutionBuilder = new Resolution.Builder(context.getContext());
            Point remoteRes = resolutionBuilder.toPoint(config.encryptionType);

            Resolution.ServerBeanKeyHelper preset = config.encryptionType;

            // Only the listed presets count as fixed-size; a null preset or any other value leaves
            // it false.
            boolean fixSize = false;
            if (preset != null) {
                switch (preset) {
                    case RESOLUTION_1280_800:
                    case RESOLUTION_1366_768:
                    case RESOLUTION_1600_900:
                    case RESOLUTION_1920_1080:
                    case RESOLUTION_CLIENT_NATIVE:
                        fixSize = true;
                }
            }
            connectOptionBuilder.setFixedSize(fixSize).setResolution(remoteRes);

            if (serverBean.getRdpAddress() != null) {
                connectOptionBuilder.setRdpAddress(serverBean.getRdpAddress());
            }
            if (5 == serverBean.getMacServerType() && 0 == config.colorDepth) {
                connectOptionBuilder.setVideoOnly(!config.lowLatency);
            }

            // Recording needs both server feature 31 and the user's setting.
            connectOptionBuilder.setRecordingEnabled(serverBean.hasFeature(31) && config.recording);
            // Mouse-only when input is on but the clipboard is off.
            connectOptionBuilder.setMouseOnly(config.inputEnabled && !config.clipboardEnabled);

            connectAndAuth(context, serverBean, connectOption, context.getClientInfo());
        } else {
            if (serverBean.getRdpAddress() != null) {
                connectOptionBuilder.setRdpAddress(serverBean.getRdpAddress());
            }
            doAuth(context, serverBean, connectOption, sessionId);
        }
    }

    @Override
    public String getName() {
        return "ConnStateDoAuth";
    }

    @Override
    protected void onReport(@NonNull SessionStateBuilder l, @NonNull ServerBean bean) {
        LOG.trace("");
        l.addTrafficTotal(getDuration() - authStartTime, getStartTime(), getEndTime());
        l.setStateCode(6);

        ServerInfoBean serverInfoBean = lastResult != null ? lastResult.info : null;

        LOG.trace("serverInfo:{}", lastResult);

        String bvt = bean.getVersion();
        // The bean's version wins; the server info string is the fallback, and no version is set
        // when both are null.
        if (bvt == null && serverInfoBean != null) {
            bvt = serverInfoBean.versionStr();
        }
        if (bvt != null) l.setVersion(bvt);
        // For license type 2 the access level follows the first matching feature: any team feature
        // gives 1, then anywhere_access gives 2, then galsario_freemium gives 3; none leaves it
        // unset.
        if (2 == bean.getLicenseType()) {
            FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
            if (featureSet.hasFeature("business_team")
                    || featureSet.hasFeature("support_team")
                    || featureSet.hasFeature("rmm_team")) {
                l.setAccessLevel(1);
            } else if (featureSet.hasFeature("anywhere_access")) {
                l.setAccessLevel(2);
            } else if (featureSet.hasFeature("galsario_freemium")) {
                l.setAccessLevel(3);
            }
        }

        if (serverInfoBean != null) {
            l.setConnectionType(serverInfoBean.sessionConnType());
        }
        // benchmark
        if (null != benchmark) {
            l.setErrorCode(benchmark.error);
            l.setQuicCmdBind((int) benchmark.t_quic_cmd_bindr);
            l.setQuicCmdReg((int) benchmark.t_quic_cmd_regr);
            l.setQuicSession((int) benchmark.t_quic_session);
            // Relay time is reported here but not by onErrorResult.
            l.setQuicRelay((int) benchmark.t_quic_relay);
        }
    }

    /**
     * Receives a command result for the current build; the benchmark is kept for reporting, even
     * when null, replacing any earlier one, and the rest goes to the connector that pollResult
     * reads from.
     */
    public void updateResult(
            int cmdId,
            @NonNull BuilderError error,
            @NonNull ServerInfoBean info,
            @Nullable ConnBenchmark benchmark) {
        this.benchmark = benchmark;
        connector.updateBuilder(cmdId, error, info);
    }
}
