/*
 * Fetches mesh relay details for the current server through a Fulong MeshRelayTask and writes the
 * relay IP, FQDN, port and relay key onto the context's ServerBean. execute starts the task on a
 * FulongTaskRunner and blocks until it yields a result code. The task ends with success only when
 * that code is 2. cancel can stop the runner from another thread, and onReport later records the
 * relay address when a mesh relay key is present.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.task.FulongTaskRunner;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.MeshRelayTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.fulong.FulongHelper;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.utils.TextCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateMeshRelay extends SessionBuilderTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    private final MeshRelayTask.Source source;
    /**
     * Assigned inside the synchronized block of doMeshRelay and read by cancel, which may run on
     * another thread.
     */
    private FulongTaskRunner fetchTask;

    public ConnStateMeshRelay(TaskListener listener, MeshRelayTask.Source source) {
        super(listener);
        log.info("ConnStateGetMeshRelay");
        this.source = source;
    }

    @Override
    protected void onReport(@NonNull final SessionStateBuilder builderState, @NonNull final ServerBean serverBean) {
        log.trace("");
        super.onReport(builderState, serverBean);
        builderState.setTiming(getDuration(), getStartTime(), getEndTime());
        builderState.setTaskType(7);

        // Only set when a mesh relay key exists. The address is the encoded MacAddr when present,
        // otherwise the raw MacIP.
        if (serverBean.hasMeshRelayKey()) {
            String ip = serverBean.getMacAddr();
            String ipStr = serverBean.getMacIP();
            String ipLanBuffer = null;
            if (!TextUtils.isEmpty(ip)) {
                ipLanBuffer = TextCodec.encode(ip);
            }
            builderState.setMeshRelayAddr(TextUtils.isEmpty(ipLanBuffer) ? ipStr : ipLanBuffer);
        }
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        if (!isIdle()) {
            if (null != fetchTask) {
                fetchTask.cancel();
            }
        }
        log.trace("-");
    }

    @Override
    public void execute(TaskContext context) {
        doMeshRelay(context, context.getServerBean());
    }

    @Override
    public String getName() {
        return "ConnStateGetMeshRelay";
    }

    private void doMeshRelay(@NonNull TaskContext context, @NonNull ServerBean server) {
        log.trace("+");

        doStart(context);

        boolean timeout = true;

        boolean interrupted = false;

        MeshRelayTask task = new MeshRelayTask(context.getNetworkInfo().get(), source);

        // The interrupt check and the runner start share one synchronized block, so an already
        // interrupted thread starts no runner.
        synchronized (this) {
            if (Thread.currentThread().isInterrupted()) {
                log.error("ConnStateGetMeshRelay had already interrupted");
                interrupted = true;
            } else {
                fetchTask = new FulongTaskRunner(task);
                fetchTask.setCallback(new ConcurrentSessionCallback());
                fetchTask.start();
            }
        }

        int ret = 0;

        if (null != fetchTask) {
            try {
                ret = fetchTask.waitForResult();
            } catch (InterruptedException ex) {
                log.error("ConnStateGetMeshRelay InterruptedException:\n", ex);
                Thread.currentThread().interrupt();
                interrupted = true;
            }
        }

        // An interrupt cancels the runner and ends the task with failure without touching the
        // ServerBean. The restored interrupt flag stays set for the caller.
        if (interrupted) {
            cancel();
        } else {
            timeout = !applyRelayInfo(context, server, task, ret, true);
        }

        if (!timeout) {
            doStop(context, true);
        } else {
            doStop(context, false);
        }

        log.trace("-");
    }

    private boolean applyRelayInfo(TaskContext context, ServerBean server, FulongTask fulongTask, int what, boolean isWOL) {
        // Any result code other than 2 sends the task's exception reason (empty when there is
        // none) and its status code to FulongHelper, and counts as failure.
        if (2 != what) {
            final FulongHelper fh = FulongHelper.getInstance();
            String reason = (null == fulongTask.getException()) ? "" : fulongTask.getException().getReason();

            fh.onTaskError(reason, String.valueOf(fulongTask.getStatusCode()));
            return false;
        }

        FulongRelayInfoJson fulongRelayInfoJson = ((MeshRelayTask) fulongTask).getRelayInfoJson();
        // Code 2 counts as success even when the JSON or its relay part is missing. In that case
        // the ServerBean keeps its previous endpoint.
        if (null != fulongRelayInfoJson) {
            FulongRelayInfoJson.FulongRelayJson fulongRelayJson = fulongRelayInfoJson.getRelayInfo();
            if (null != fulongRelayJson) {
                final String fqdn = fulongRelayJson.getFqdn();
                final String ip = fulongRelayJson.getIpAddr();
                final int port = fulongRelayJson.getPort();
                final String relayKey = fulongRelayJson.getRelayKeySrc();

                // The four values are written in one chained call, so IP, FQDN, port and relay key
                // always come from the same relay entry.
                server.setMacIP(ip).setMacAddr(fqdn).setMacPort(port).setMeshRelayKey(relayKey);
            }
        }

        return true;
    }
}
