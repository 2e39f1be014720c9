package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.proxy.ProxyRelay;
import com.galsario.proxy.ProxyRelay.ProxyConfig;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.utils.NetworkUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyService {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Proxy");

    private static ProxyRelay proxy;

    private static final boolean ENABLED = true;
    private static final String LOCAL_HOST = "127.0.0.1";

    public static synchronized ProxyInfo.ProxyInfoBuilder getProxyInfo() {
        // Returns null, not an empty builder, when the relay is not running.
        if (proxy == null) return null;
        final ProxyConfig config = proxy.getConfig();
        final String auth = config != null ? NetworkUtils.buildAuth(config.username, config.password) : null;
        return new ProxyInfo.ProxyInfoBuilder()
                .setHost(LOCAL_HOST)
                .setPort(proxy.getPort())
                .setAuth(auth);
    }

    public static synchronized void start(@Nullable ProxyInfo proxyInfo) {
        if (ENABLED) {
            if (proxy == null) {
                LOG.info("startProxyService");
                // Port 0 is passed here; the port actually used is read later from
                // proxy.getPort().
                final ProxyConfig config = new ProxyConfig(LOCAL_HOST, 0);
                config.debug = false;

                // Fresh random username and password on every start, so auth from an earlier
                // getProxyInfo no longer matches after a restart.
                final String flowId = UUID.randomUUID().toString();
                final String flowKey = UUID.randomUUID().toString();
                config.username = flowId;
                config.password = flowKey;
                // forward through the configured HTTP proxy, if any
                config.proxy = proxyInfo != null && proxyInfo.isEnabled() ?
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.host, proxyInfo.port)) : null;

                proxy = new ProxyRelay()
                        .setConfig(config)
                        .start();
            } else {
                // A second start is ignored and its proxyInfo dropped; update is the way to change
                // the upstream proxy.
                LOG.warn("IllegalState, proxy service already started");
            }
        }
    }

    public static synchronized void stop() {
        if (ENABLED) {
            if (proxy != null) {
                LOG.info("stopProxyService");
                proxy.stop();
                proxy = null;
            }
        }
    }

    public static synchronized void update(@Nullable ProxyInfo proxyInfo) {
        if (proxy == null) {
            return;
        }
        LOG.info("updateProxy");
        final ProxyConfig config = proxy.getConfig();
        // Changes the running relay's config in place rather than restarting it, so the port and
        // credentials stay the same.
        config.proxy = proxyInfo != null && proxyInfo.isEnabled()
                ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.host, proxyInfo.port))
                : null;
    }

}
