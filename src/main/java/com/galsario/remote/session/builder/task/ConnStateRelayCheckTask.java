/*
 * Ends the task as successful only when FeatureManager's server features have relay enabled.
 * Otherwise it fails with a builder exception for a missing server bean, or with
 * ERROR_FULONG_NEED_RELAY. Real errors are stored on the state builder and tracked. Each report
 * adds this task's timing as traffic with state code 3.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateRelayCheckTask extends SessionBuilderTask {

    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");


    /**
     * Reads the relay flag from FeatureManager's current server features.
     */
    private boolean isRelaySupported(TaskContext context) {
        return FeatureManager.getInstance()
                .getServerFeatures()
                .isRelayEnabled();
    }

    public ConnStateRelayCheckTask(@NonNull TaskListener listener) {
        super(listener);
    }

    @Override
    public void cancel() {
        logger.trace("+, isIdle:{}", isIdle());

        logger.trace("-");
    }

    @Override
    protected void onErrorResult(@NonNull SessionStateBuilder reporter, @NonNull ConnectError error, @Nullable ServerBean bean) {
        logger.trace("");
        // Null, ERROR_CONNECT_BUILDER_CANCEL and ERROR_NONE are skipped. Any other error is stored
        // and tracked, and a NullPointerException from the tracking call is logged rather than
        // thrown.
        if (error != null && ConnectError.ERROR_CONNECT_BUILDER_CANCEL != error && ConnectError.ERROR_NONE != error) {
            reporter.setConnectError(
                    false,
                    error
            );
            try {
                TrackingReporter.report(TrackingHelper.createConnectionEntry(reporter));
            } catch (NullPointerException ex) {
                logger.warn("ConnStateRelayCheck doErrorTracking tracking exception: can't get tracking code from {}", error);
            }
        } else {
            logger.trace("ConnStateRelayCheck skip tracking, no match error type:{}", error);
        }

    }

    @Override
    public void execute(TaskContext context) {
        logger.trace("+");

        doStart(context);

        final ServerBean serverBean = context.getServerBean();
        // A missing server bean fails before the relay feature is consulted.
        if (serverBean == null) {
            context.onError(ConnectError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            doStop(context, false);
        } else if (isRelaySupported(context)) {
            doStop(context, true);
        } else {
            // When relay is not enabled, the relay key on the shared server bean is cleared to an
            // empty string before the error is raised, so later readers of that bean see no key.
            serverBean.setMacRelayKey("");
            context.onError(ConnectError.ERROR_FULONG_NEED_RELAY, null);
            doStop(context, false);
        }

        logger.trace("-");
    }

    @Override
    public String getName() {
        return "ConnStateRelayCheck";
    }

    @Override
    protected void onReport(@NonNull SessionStateBuilder reporter, @NonNull ServerBean server) {
        logger.trace("");
        reporter
                .addTraffic(getDuration(), getStartTime(), getEndTime())
                .setStateCode(3);
    }

}
