/*
 * Runs a discovery probe over a server list supplied by the caller and forwards each server found
 * as a copy of a template Message. The caller sets the list with setServers, the template with
 * setMessage and optionally a Handler, then runs the object. run hands the list, this callback
 * object and the handler to ProbeHelperJni, which reports back through onServerFound and
 * onProbeStateChanged. When the probe finishes, the helper is stopped.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.DiscoveryProbe;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudProbe implements Runnable, ProbeHelperJni.ProbeCallback {
    private static final String TAG = "[CloudProbe]";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Probe");

    /**
     * Assigned by setServers and read by run and by the state logs, so it must be set before run
     * or those calls fail on null.
     */
    private List<ServerBean> servers;

    private final ProbeHelperJni probeHelper = new ProbeHelperJni();
    private Message message;
    private Handler handler;

    /**
     * For probe return
     */
    @Override
    public void onServerFound(ServerBean serverBean) {
        if (serverBean != null) {
            // Servers without a MAC IP are logged and dropped instead of being forwarded.
            if (TextUtils.isEmpty(serverBean.getMacIP())) {
                LOG.warn("Empty serverBean:{}", serverBean.describe());
                return;
            }

            LOG.trace("get server:{}", serverBean.toString());
            if (message != null) {
                // Message.obtain copies the template's target and fields, so each server goes out
                // as its own message and the template stays reusable.
                Message msgTmp = Message.obtain(message);
                msgTmp.obj = serverBean;
                msgTmp.sendToTarget();
            }
        }
    }

    @Override
    public void onProbeStateChanged(ProbeHelperJni.ProbeState state) {
        switch (state) {
            case PROBE_START: {
                LOG.debug("{}+ <Count:{}>", TAG, servers.size());
                break;
            }
            case PROBE_FINISH: {
                LOG.debug("{}- <Count:{}> <Size:{}>", TAG, servers.size(), probeHelper.getServers().size());
                if (handler != null) {
                    // With a handler, stop is queued on the handler's thread instead of running
                    // inside this callback.
                    handler.post(() -> probeHelper.stop());
                } else {
                    probeHelper.stop();
                }
            }
            break;
        }
    }

    @Override
    public void onServerResult(ServerBean serverBean, DiscoveryProbe.ProbeResult result) {

    }

    public void stop() {
        LOG.trace("");
        probeHelper.stop();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Runnable setServers(List<ServerBean> servers) {
        this.servers = servers;
        return this;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public void run() {
        LOG.trace("+");

        if (Thread.currentThread().isInterrupted()) {
            LOG.warn("CloudHandshakeRunnable had interrupted");
        } else {
            probeHelper.start(servers.toArray(new ServerBean[0]), 15,
                    3, this, handler);
        }

        LOG.trace("-");
    }


}
