/*
 * Follows the device's default network through a ConnectivityManager callback and passes events to
 * a Listener. A network becoming available becomes onConnected with its NetworkInfo, a lost
 * network becomes onDisconnected, and link property changes become onDnsChanged with the DNS
 * servers. register first unregisters, so at most one callback is active. Both methods are
 * synchronized on the monitor.
 */
package com.galsario.remote.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the default network: connected, lost, and its DNS servers (which tell the IP families
 * available).
 */
public class NetworkMonitor {
    private static final Logger LOG = LoggerFactory.getLogger("ST-NetMonitor");

    public interface Listener {
        void onDisconnected(Context context);

        void onConnected(Context context, NetworkInfo netInfo);

        void onDnsChanged(@Nullable InetAddress[] inetAddresses);
    }

    /**
     * The callback that is currently registered, or null when none is.
     */
    private ConnectivityManager.NetworkCallback callback;

    /**
     * Callbacks run on handler's thread, or on the system's callback thread when it is null. A
     * second register replaces the first.
     */
    public synchronized void register(@NonNull final Context context, @Nullable Handler handler, @NonNull final Listener listener) {
        // Removes a callback from an earlier register so that it stops reporting.
        unregister(context);
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager no callback is registered and the listener is never
        // called.
        if (cm == null) {
            LOG.warn("no ConnectivityManager");
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // getNetworkInfo can return null for a network, and it is passed on as it is.
                listener.onConnected(context, cm.getNetworkInfo(network));
            }

            @Override
            public void onLost(@NonNull Network network) {
                listener.onDisconnected(context);
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                // Fires on any link property change, not only DNS, and passes the full DNS list
                // each time, possibly as an empty array.
                listener.onDnsChanged(linkProperties.getDnsServers().toArray(new InetAddress[0]));
            }
        };
        if (handler != null) {
            cm.registerDefaultNetworkCallback(callback, handler);
        } else {
            cm.registerDefaultNetworkCallback(callback);
        }
    }

    public synchronized void unregister(@NonNull Context context) {
        if (callback == null) {
            return;
        }
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                // Unregistering a callback the system does not know throws
                // IllegalArgumentException; here it is only logged.
                cm.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException e) {
                LOG.warn("unregister:{}", e.getMessage());
            }
        }
        // Cleared even without a ConnectivityManager, so a later unregister returns at once.
        callback = null;
    }
}
