/*
 * Serves remote session configuration read from AppPreferences: background timeouts per command,
 * the network degradation and proxy switches, and proxy connection details. Timeouts are stored as
 * strings and parsed on each call. The proxy details come from the system proxy lookup and stored
 * credentials.
 */
package com.galsario.remote.session;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import android.util.Pair;

import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ProxyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteConfigProvider implements RemoteConfig.ConfigProvider {
    private final Logger          logger = LoggerFactory.getLogger("ST-Remote");
    private final @NonNull AppPreferences preferences;

    public RemoteConfigProvider(@NonNull AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Commands 3 and 11 share the file setting, and 4 and 10 share the cmpt setting. Any other
     * command, or a value that fails to parse, yields 0.
     */
    @Override
    public int getTimeout(int cmd) {
        switch (cmd) {
            // Command 0 reads the general background setting and command 2 the chat setting.
            case 0:
                try {
                    // Integer.parseInt also throws on null, so an absent stored value yields 0
                    // like a malformed one.
                    return Integer.parseInt(preferences.getRunBackground());
                } catch (Exception ex) {
                    logger.error("ParseInt background timeout exception:\n", ex);
                    return 0;
                }

            case 2:
                try {
                    return Integer.parseInt(preferences.getRunBackgroundChat());
                } catch (Exception ex) {
                    logger.error("ParseInt background timeout exception:\n", ex);
                    return 0;
                }

            case 3:
            case 11:
                try {
                    return Integer.parseInt(preferences.getRunBackgroundFile());
                } catch (Exception ex) {
                    logger.error("ParseInt background timeout exception:\n", ex);
                    return 0;
                }

            case 4:
            case 10:
                try {
                    return Integer.parseInt(preferences.getRunBackgroundCmpt());
                } catch (Exception ex) {
                    logger.error("ParseInt background timeout exception:\n", ex);
                    return 0;
                }

        }
        return 0;
    }

    @Override
    public boolean isNetworkDegradationEnabled() {
        return preferences.getNetworkDegradation();
    }

    @Override
    public boolean isProxyEnabled() {
        // This switch is separate from isEnableProxyDefault, which getProxyInfo consults.
        return preferences.isEnableProxy();
    }

    @Override
    public @NonNull ProxyInfo getProxyInfo() {
        final ProxyInfo.ProxyInfoBuilder builder = new ProxyInfo.ProxyInfoBuilder();
        // With the default proxy disabled, or no usable host and port, the builder is built with
        // nothing set.
        if (preferences.isEnableProxyDefault()) {
            // The lookup returns the host as the first and the port as the second element of the
            // pair, which are cast to String and Integer.
            final Pair<?, ?> proxyInfo = ProxyUtils.getProxy(null);
            final int port = (Integer) proxyInfo.second;
            final String host = (String) proxyInfo.first;
            // Example: an empty host or a port of 0 skips the auth lookup and leaves the info
            // empty, while host "proxy" with port 8080 sets host, port and auth.
            if (!TextUtils.isEmpty(host) && port > 0) {
                // Auth is built from the username and password kept in the preferences' crypto
                // store.
                final String auth = NetworkUtils.buildAuth(preferences.getCryptoStore().getProxyAuthUsername(), preferences.getCryptoStore().getProxyAuthPassword());
                builder
                        .setHost(host)
                        .setPort(port)
                        .setAuth(auth);
            }
        }
        return builder.build();
    }
}
