/*
 * Probes a list of candidate servers and picks the one to connect to. execute first prepares each
 * candidate: type 2 only gets an address check, and the others get a probe key built from the
 * network's probe seed. It then hands the list to a HandshakeHelper, lets the ServerSelectPolicy
 * choose among the servers that answered, and maps that choice back onto the matching original
 * candidate, which replaces the context's ServerBean. cancel stops the probe from another thread
 * and onReset releases it. onErrorResult and onReport read the probe result and the candidate list
 * to fill the SessionStateBuilder.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.Discovery;
import com.galsario.remote.session.builder.HandshakeHelper;
import com.galsario.remote.session.builder.HandshakeService;
import com.galsario.remote.session.builder.ServerSelectPolicy;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.utils.AuthBuilderUtils;

import validator.IpAddressValidator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateHandshake extends SessionBuilderTask {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * One helper per task, built with the probe timeout. Its result is read again in onErrorResult
     * after execute has finished.
     */
    private final HandshakeService handshake;
    private final List<ServerBean> candidates;
    private final ServerSelectPolicy selector;

    /**
     * Public cap passed to probeList on every probe run.
     */
    public static final int MAX_CANDIDATE_COUNT = 15;

    public ConnStateHandshake(
            final TaskListener listener,
            @NonNull List<ServerBean> candidates,
            final int probeTimeout,
            final ServerSelectPolicy selector) {
        super(listener);
        this.candidates = candidates;
        this.handshake = new HandshakeHelper(probeTimeout);
        this.selector = selector;
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        if (!isIdle()) {
            this.handshake.stop();
        }
        log.trace("-");
    }

    @Override
    protected void onErrorResult(
            @NonNull SessionStateBuilder builderState,
            @NonNull SessionBuilder.ConnectError errorCode,
            @Nullable ServerBean serverBean) {
        log.trace("");

        // No-error codes skip tracking entirely. A cancel is recorded and reported as-is, without
        // any probe detail. Any other code is replaced by an online or offline handshake failure
        // code.
        if (SessionBuilderTask.isNoError(errorCode)) {
            log.trace("ConnStateHandShake skip tracking, no match error type:{}", errorCode);
            return;
        }

        if (SessionBuilderTask.isCancelled(errorCode)) {
            builderState.setConnectError(false, errorCode);
            try {
                TrackingReporter.report(TrackingHelper.createConnectionEntry(builderState));
            } catch (NullPointerException ex) {
                log.warn("ConnStateHandShake doErrorTracking tracking exception: can't get tracking code from {}", errorCode);
            }
            return;
        }

        // For example, three candidates with one reporting isMacOnline give
        // ERROR_HANDSHAKE_ONLINE_FAILED. No online candidate, or a null list, gives
        // ERROR_HANDSHAKE_OFFLINE_FAILED.
        boolean isOnline = (null != candidates && candidates.stream().anyMatch(ServerBean::isMacOnline));

        builderState.setConnectError(false, (isOnline) ? SessionBuilder.ConnectError.ERROR_HANDSHAKE_ONLINE_FAILED : SessionBuilder.ConnectError.ERROR_HANDSHAKE_OFFLINE_FAILED);

        // The probe detail is added only when non-empty. A missing probe error is logged, and the
        // entry is reported anyway.
        final Discovery.ProbeError error = handshake.getResult();
        if (null != error) {
            try {
                final String msg = error.getDetail();
                if (!TextUtils.isEmpty(msg)) {
                    builderState.setErrorDetail(msg);
                }
            } catch (IllegalArgumentException ex) {
                log.warn("ConnStateHandShake IllegalArgumentException ex:\n", ex);
            }
        } else {
            log.warn("ConnStateHandShake tracking exception: can't get relay probe error");
        }

        try {
            TrackingReporter.report(TrackingHelper.createConnectionEntry(builderState));
        } catch (NullPointerException ex) {
            log.warn("ConnStateHandShake doErrorTracking tracking exception: can't get tracking code from {}", errorCode);
        }
    }

    @Override
    public void execute(TaskContext context) {
        log.trace("");

        doStart(context);

        // Candidates of type 2 only have a non-empty address passed to the validator. All others
        // get a probe key from the network's probe seed. A failed key build is logged, and that
        // candidate keeps whatever probe key it had.
        for (ServerBean bean : candidates) {
            if (2 == bean.getCandidateType()) {
                if (!TextUtils.isEmpty(bean.getMacAddr())) {
                    IpAddressValidator.check(bean.getMacAddr());
                }
            } else {
                try {
                    AuthBuilderUtils.ProbeKey.Result reqServerProbeTokenResult =
                            AuthBuilderUtils.ProbeKey.Builder.create(bean, context.getNetworkInfo().get().getProbeSeed()).build();
                    if (null != reqServerProbeTokenResult) {
                        bean.setMacProbeKey(reqServerProbeTokenResult.get());
                    }
                } catch (Exception ex) {
                    log.warn("Create probeKey exception:\n", ex);
                }
            }
        }

        log.info("ConnStateHandShake+ <Candidate Count:{}>", candidates.size());
        for (ServerBean bean : candidates) {
            log.info("[ [{}][{}] : {} ]", bean.getMacIP(), bean.getMacAddr(), bean.getMacPort());
        }

        List<ServerBean> feedbackList = null;
        boolean interrupted = true;
        // An interrupt that is already pending skips the probe. setServerList hands the candidates
        // to the context before the blocking probeList call.
        if (!Thread.currentThread().isInterrupted()) {
            interrupted = false;
            try {
                context.setServerList(candidates);
                feedbackList = handshake.probeList(candidates, MAX_CANDIDATE_COUNT, 3);
            } catch (InterruptedException ex) {
                log.error("Handshake exception:\n", ex);
                Thread.currentThread().interrupt();
                interrupted = true;
            }
        }
        // After an interrupt only the cancel error is reported, and the task stops without running
        // the failure branch below.
        if (interrupted) {
            context.onError(SessionBuilder.ConnectError.ERROR_CONNECT_BUILDER_CANCEL, null);
            // cancel stops the helper before doStop reports failure for the interrupted run.
            cancel();
            doStop(context, false);
            return;
        }

        ServerBean ret = null;

        if (null != feedbackList) {
            for (ServerBean entry : feedbackList) {
                log.info("[ [{}][{}] : {} ] - OK", entry.getMacIP(), entry.getMacAddr(), entry.getMacPort());
            }
            // The policy chooses only among responders. A null pick, like a null feedback list,
            // leaves ret null and ends in the failure branch.
            ServerBean ack = selector.select(feedbackList);

            if (null != ack) {
                // The ack is matched back to an original candidate by uid, IP, address and port.
                // The returned bean is the caller's object: it takes the ack's candidate type, and
                // the ack's version only when it had none. Candidates with another uid are logged
                // as mismatches and skipped.
                for (ServerBean bean : candidates) {
                    if (bean.isSameUid(ack) && bean.isSameIp(ack) && bean.isSameAddr(ack) && bean.isSamePort(ack)) {
                        if (bean.getVersion() == null) {
                            bean.setVersion(ack.getVersion());
                        }
                        bean.setCandidateType(ack.getCandidateType());
                        ret = bean;
                        bean.setHandshakeDone(true);
                        break;
                    } else if (!bean.isSameUid(ack)) {
                        log.warn("Handshake streamer uid mismatch, target:({})({}) vs ack:({})({})", bean.getMacUid(), bean.getMacName(), ack.getMacUid(), ack.getMacName());
                    } else {
                        log.trace("Traverse the handshake candidate list, skip [{}][{}] : {}", bean.getMacIP(), bean.getMacAddr(), bean.getMacPort());
                    }
                }
            }
        }

        log.info("<Count:{}> <Size:{}>", candidates.size(), ((null != feedbackList) ? feedbackList.size() : 0));
        log.debug("ConnStateHandShake- ret:{}", (null == ret) ? ret : ret.describe());
        if (null != ret) {
            // The chosen candidate takes ownership, group, team and OS type data from the previous
            // ServerBean before replacing it in the context.
            ServerBean serverBean = context.getServerBean();
            if (null != serverBean) {
                copyServerInfo(ret, serverBean);
            }
            context.setServerBean(ret);
            doStop(context, true);
        } else {
            // A socket proxy auth failure gets its own ERROR_AUTH_PROXY code. Every other failure,
            // including a pick that matches no candidate, gives ERROR_HANDSHAKE_FAILED.
            Discovery.ProbeError error = handshake.getResult();
            if (null != error && Discovery.ErrorCode.ERROR_SOCKET_PROXY_AUTH_FAILED == error.getCode()) {
                log.warn("proxy auth failed");
                context.onError(SessionBuilder.ConnectError.ERROR_AUTH_PROXY, null);
            } else {
                log.warn("handshake failed");
                context.onError(SessionBuilder.ConnectError.ERROR_HANDSHAKE_FAILED, null);
            }
            doStop(context, false);
        }
    }

    @Override
    public void onReset() {
        log.trace("");
        super.onReset();

        // The cast holds because the constructor always builds a HandshakeHelper. Any Throwable
        // from releaseProbe is logged, so a release failure does not escape onReset.
        try {
            ((HandshakeHelper) handshake).releaseProbe();
        } catch (Throwable e) {
            log.warn("finalizee exception:\n", e);
        }
    }

    @Override
    public String getName() {
        return "ConnStateHandshake";
    }

    /**
     * Called as copyServerInfo(chosen, previous), so the chosen bean receives these six fields
     * from the previous one.
     */
    private static void copyServerInfo(@NonNull ServerBean dstServer, @NonNull ServerBean srcServer) {
        dstServer.setOsType(srcServer.getOsType());
        dstServer.setOwnerId(srcServer.getOwnerId());
        dstServer.setGroupId(srcServer.getGroupId());
        dstServer.setTeamId(srcServer.getTeamId());
        dstServer.setOwnerName(srcServer.getOwnerName());
        dstServer.setGroupName(srcServer.getGroupName());
    }

    @Override
    protected void onReport(
            @NonNull SessionStateBuilder builderState,
            @NonNull ServerBean serverBean) {
        log.trace("");
        builderState.setTiming(getDuration(), getStartTime(), getEndTime());
        builderState.setTaskType(2);
        // The relay type is recorded only after success, using the candidate type that was copied
        // from the ack.
        if (getResult()) {
            builderState.setRelayType(serverBean.getCandidateType());
        }
    }

    /**
     * Forwards the new timeout to the existing helper through setFlags instead of building a new
     * one.
     */
    public void setProbeTimeout(int timeout) {
        this.handshake.setFlags(timeout);
    }
}
