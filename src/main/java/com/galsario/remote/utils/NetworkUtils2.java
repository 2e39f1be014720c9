package com.galsario.remote.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class NetworkUtils2 {
    private NetworkUtils2() {
    }

    /** The Proxy-Authorization value "Basic base64(user:password)"; null without a user name. */
    public static String buildAuth(String user, String password) {
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        String pair = user + ":" + (password == null ? "" : password);
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
