/*
 * Probes a set of servers converted from ServerInfo records, tags each one with a probe key and
 * passes progress on to an ExtraProbeListener. Callers chain setServers, setKey, setListener and
 * setHandler, then run the object. run prunes entries that have no address and starts
 * ProbeHelperJni with this object as its callback. Found servers, along with start, finish and
 * cancel events, go straight to the listener when one is set.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.discovery.DiscoveryProbe;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtraProbe implements Runnable, ProbeHelperJni.ProbeCallback {
    private static final String TAG = "[ExtraProbe]";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Probe");

    private final List<ServerBean> servers = new ArrayList<>();
    private final ProbeHelperJni probeHelper = new ProbeHelperJni();

    private ExtraProbeListener listener;
    private Handler handler;
    private byte[] key;

    /**
     * For probe return
     */
    @Override
    public void onServerFound(ServerBean serverBean) {
        // Null results and results without a MAC IP are not reported to the listener.
        if (serverBean == null || TextUtils.isEmpty(serverBean.getMacIP())) {
            LOG.warn("Empty serverBean");
            return;
        }


        // Marks the server with status 1 before handing it on.
        serverBean.setStatus(1);
        LOG.trace("get server:{}", serverBean.toString());
        if (listener != null) {
            listener.onServer(serverBean);
        }
    }

    @Override
    public void onProbeStateChanged(ProbeHelperJni.ProbeState state) {
        switch (state) {
            case PROBE_START: {
                if (listener != null) {
                    listener.onStart();
                }
                break;
            }
            case PROBE_FINISH: {
                if (listener != null) {
                    listener.onFinish();
                }
                break;
            }
            case PROBE_CANCEL: {
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            }
        }
    }

    @Override
    public void onServerResult(ServerBean serverBean, DiscoveryProbe.ProbeResult result) {

    }

    public ExtraProbe setListener(ExtraProbeListener listener) {
        this.listener = listener;
        return this;
    }

    public ExtraProbe setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }


    public void stop() {
        LOG.trace("");
        probeHelper.stop();
    }


    public ExtraProbe setServers(List<ServerInfo> info) {
        // The list is rebuilt on every call; a null argument leaves it empty, which makes run
        // return at once.
        servers.clear();
        if (info != null) {
            for (ServerInfo serverInfo : info) {
                servers.add(ServerBeanConverter.toServerBean(serverInfo));
            }
        }
        return this;
    }

    public ExtraProbe setKey(final byte[] key) {
        this.key = key;
        return this;
    }

    @Override
    public void run() {
        LOG.trace("+");
        // With nothing to probe the helper is never started, so the listener gets no start or
        // finish events.
        if (servers.size() == 0) {
            return;
        }

        // An explicit Iterator is used so entries can be removed while the list is being walked.
        final Iterator<ServerBean> iterator = servers.iterator();
        while (iterator.hasNext()) {
            if (Thread.currentThread().isInterrupted()) {
                LOG.warn("AdditionDiscoveryRunnable had interrupted");
                break;
            }
            ServerBean serverBean = iterator.next();

            // An entry is kept if it has either a MAC IP or a MAC address; only entries lacking
            // both are removed.
            if (TextUtils.isEmpty(serverBean.getMacIP()) &&
                    TextUtils.isEmpty(serverBean.getMacAddr())) {
                iterator.remove();
            }
            serverBean.setMacProbeKey(key);

        }

        // An interrupt during pruning skips starting the probe entirely.
        if (!Thread.currentThread().isInterrupted()) {
            probeHelper.start(servers.toArray(new ServerBean[0]), 15,
                    3, this, handler);
        }

        LOG.trace("-");
    }


    /**
     * Implemented by the caller to receive found servers and probe lifecycle events.
     */
    public interface ExtraProbeListener {
        void onServer(ServerBean server);

        void onCancel();

        void onStart();

        void onFinish();
    }


}
