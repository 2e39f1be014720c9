/*
 * Holds the backend library's process-wide settings. create(Builder) makes the single instance and
 * getInstance returns it. The FulongContextGlobal is built from the builder's uuid, user agent,
 * device name and feature set, and the proxy is pushed into it at construction and again on each
 * proxy setter. As an Observable, setUuid and setBackend notify with "uuid" and "backend", and
 * every proxy change notifies with "ProxyAuth". Observers can only be added after create returns,
 * so the notification sent during construction reaches none.
 */
package com.galsario.remote.login;

import android.content.Context;

import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.FulongContextGlobal;
import com.galsario.fulong.UserAgent;
import com.galsario.fulong.executor.FulongExecutors;
import com.galsario.fulong.keystore.KeyStoreConfig;

import java.util.Observable;
import java.util.concurrent.Executor;

/**
 * Owner of the backend library's process-wide settings (device uuid, user agent, proxy, features).
 * Observers hear "backend", "uuid" and "ProxyAuth" when those change.
 */
public class LoginManager extends Observable {
    /**
     * volatile so getInstance, which takes no lock, sees the instance published by the
     * synchronized create.
     */
    private static volatile LoginManager instance;

    private final FulongContextGlobal global;
    private final KeyStoreConfig keyStoreConfig;
    private String uuid;
    private String backend;
    private boolean proxyEnabled;
    private String proxyHost;
    private String proxyPort;
    /**
     * proxyUser and proxyPassword start null; only setProxyCredentials sets them, since the
     * builder has no field for them.
     */
    private String proxyUser;
    private String proxyPassword;

    private LoginManager(Builder builder) {
        uuid = builder.uuid;
        proxyEnabled = builder.proxyEnabled;
        proxyHost = builder.proxyHost;
        proxyPort = builder.proxyPort;
        keyStoreConfig = builder.keyStoreConfig;
        // Built once from the builder's values; later setUuid calls change only this manager's
        // field.
        global = new FulongContextGlobal(builder.uuid, builder.userAgent, builder.deviceName, builder.featureSet);
        // Without an executor from the builder, the library's executor is left as it is.
        if (builder.executor != null) {
            FulongExecutors.setExecutor(builder.executor);
        }
        // Gives the global the builder's proxy from the start.
        applyProxy();
    }

    public static synchronized LoginManager create(Builder builder) {
        // Each call replaces the instance; references to an earlier one keep that object.
        instance = new LoginManager(builder);
        return instance;
    }

    /** The manager made by create(), or null before it. */
    public static LoginManager getInstance(Context context) {
        return instance;
    }

    public FulongContextGlobal getGlobal() {
        return global;
    }

    /** A builder for a context of its own (its own account and server), on this app's global settings. */
    public com.galsario.fulong.FulongContext.Builder newFulongContextBuilder() {
        // Each call creates a fresh context from the global, so every builder starts on its own
        // context.
        return com.galsario.fulong.FulongContext.newBuilder(global.createContext());
    }

    public KeyStoreConfig getKeyStoreConfig() {
        return keyStoreConfig;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        changed("uuid");
    }

    public String getBackend() {
        return backend;
    }

    public void setBackend(String backend) {
        this.backend = backend;
        changed("backend");
    }

    /** "host:port" while the proxy is on, else null. */
    public String getProxy() {
        return proxyEnabled && proxyHost != null ? proxyHost + (proxyPort == null ? "" : ":" + proxyPort) : null;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyEnabled(boolean enabled) {
        // Each proxy setter reapplies the whole proxy and notifies "ProxyAuth", even when the
        // value has not changed.
        proxyEnabled = enabled;
        applyProxy();
    }

    public void setProxy(String host, String port) {
        proxyHost = host;
        proxyPort = port;
        applyProxy();
    }

    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
        applyProxy();
    }

    private void applyProxy() {
        // With the proxy off, the host passed is null, while the user and password are still
        // passed as they are.
        global.setProxy(getProxy(), proxyUser, proxyPassword);
        changed("ProxyAuth");
    }

    private void changed(String key) {
        // notifyObservers does nothing unless setChanged was called first; it clears the flag
        // after notifying.
        setChanged();
        notifyObservers(key);
    }

    /**
     * There is no build(); a filled builder goes to create. Unset fields stay null, and the proxy
     * stays off.
     */
    public static class Builder {
        private String uuid;
        private UserAgent userAgent;
        private String deviceName;
        private boolean proxyEnabled;
        private String proxyHost;
        private String proxyPort;
        private KeyStoreConfig keyStoreConfig;
        private FeatureSet featureSet;
        private Executor executor;

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setUserAgent(UserAgent userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setProxyEnabled(boolean proxyEnabled) {
            this.proxyEnabled = proxyEnabled;
            return this;
        }

        /**
         * The host and port are stored as given, without checks; getProxy joins them.
         */
        public Builder setProxy(String host, String port) {
            proxyHost = host;
            proxyPort = port;
            return this;
        }

        public Builder setKeyStoreConfig(KeyStoreConfig keyStoreConfig) {
            this.keyStoreConfig = keyStoreConfig;
            return this;
        }

        public Builder setFeatureSet(FeatureSet featureSet) {
            this.featureSet = featureSet;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }
    }
}
