/*
 * Validates a session-building context and reports the outcome through doStart and doStop. execute
 * reads the optional policy config, then checks the server bean, network info and retry count in
 * turn. On error, the connect error is stored on the state builder and a tracking entry is sent.
 * On report, the builder is cleared and refilled from the server bean.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyConfig;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;
import com.galsario.remote.utils.TextCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateInit extends SessionBuilderTask {

    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    public ConnStateInit(TaskListener listener) {
        super(listener);
    }

    @Override
    public void cancel() {
        logger.trace("+, isIdle:{}", isIdle());

        logger.trace("-");
    }

    /**
     * Errors for which isNoError is true are not tracked. Any other error is stored on the
     * reporter, and a connection entry built from it is sent. A NullPointerException while
     * building or sending that entry is only logged, so it never leaves this method.
     */
    @Override
    protected void onErrorResult(@NonNull SessionStateBuilder reporter, @NonNull ConnectError error, @Nullable ServerBean bean) {
        logger.trace("");

        // check if match error type first, otherwise no error tracking for current case
        if (isNoError(error)) {
            logger.trace("ConnStateInit skip tracking, no match error type:{}", error);
            return;
        }

        reporter.setConnectError(
                false,
                error
        );

        try {
            TrackingReporter.report(TrackingHelper.createConnectionEntry(reporter));
        } catch (NullPointerException ex) {
            logger.warn("ConnStateInit doErrorTracking tracking exception: can't get tracking code from {}", error);
        }
    }

    @Override
    public void execute(TaskContext context) {
        logger.trace("");
        doStart(context);
        // The policy holder and its config may each be null. Only a non-null flag is used, passed
        // negated to setSkipSecurity, so flag true gives setSkipSecurity(false).
        final PolicyHolder policyBean = PolicyManager.getInstance().getPolicyBean();
        final PolicyConfig tempPolicyConfig;
        if (policyBean != null) {
            tempPolicyConfig = policyBean.getConfig();
        } else {
            tempPolicyConfig = null;
        }
        if (tempPolicyConfig != null && tempPolicyConfig.flag != null) {
            context.getConnectOption().toBuilder().setSkipSecurity(!tempPolicyConfig.flag);
        }

        // The first failing check wins: missing server bean, then missing network info, then a
        // retry count of 4 or more (3 passes, 4 fails). Each failure calls onError before
        // doStop(context, false).
        if (context.getServerBean() == null) {
            context.onError(ConnectError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            logger.warn("ConnStateInit fatal error, no peer to connect");
            doStop(context, false);
        } else if (context.getNetworkInfo() == null) {
            context.onError(ConnectError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            logger.warn("ConnStateInit fatal error, empty fulong context");
            doStop(context, false);
        } else if (context.getRetryCount() >= 4) {
            context.onError(ConnectError.ERROR_FEAT_MAX_CONCURRENT, null);
            logger.warn("ConnStateInit fatal error, reach max concurrent");
            doStop(context, false);
        } else {
            doStop(context, true);
        }
    }

    @Override
    public String getName() {
        return "ConnStateInit";
    }

    /**
     * The reporter is cleared first, so values from an earlier report do not carry over. A null
     * peer name, a null relay host or a session type of 65535 leaves the matching field unset.
     */
    @Override
    protected void onReport(@NonNull SessionStateBuilder reporter, @NonNull ServerBean server) {
        logger.trace("");
        reporter.onClear();
        final String peerName = server.getMacName();
        if (peerName != null) {
            reporter.setPeerName(peerName);
        }
        reporter.setLocalSession(server.isLocalSession());
        final int sessionType = server.getMacServerType();
        if (65535 != sessionType) {
            reporter.setSessionType(sessionType);
        }
        final String relayHost = server.getRelayHost();
        if (relayHost != null) {
            reporter.setRelayHost(relayHost);
        }
        String macAddrString = server.getMacAddr();
        // The session token is set only for connection type 2 with a non-empty MAC address string,
        // which is run through TextCodec.decode first.
        if (server.getConnectionType() == 2 && !TextUtils.isEmpty(macAddrString)) {
            reporter.setSessionToken(TextCodec.decode(macAddrString));
        }
        reporter.setStateCode(0);
    }
}
