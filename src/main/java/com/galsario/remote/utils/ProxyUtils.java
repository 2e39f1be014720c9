package com.galsario.remote.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

public final class ProxyUtils {
    private ProxyUtils() {
    }

    /**
     * The system HTTP proxy as (host, port): the host is null and the port -1 when none is set.
     * The context is not needed; Android publishes the proxy in the http.proxy* properties.
     */
    public static Pair<String, Integer> getProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        int port = -1;
        try {
            String p = System.getProperty("http.proxyPort");
            if (!TextUtils.isEmpty(p)) {
                port = Integer.parseInt(p.trim());
            }
        } catch (NumberFormatException e) {
            port = -1;
        }
        return new Pair<>(TextUtils.isEmpty(host) ? null : host, TextUtils.isEmpty(host) ? -1 : port);
    }
}
