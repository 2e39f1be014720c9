/*
 * Network helpers that share no state. They check connectivity through ConnectivityManager, list
 * the device's non-loopback interface addresses, convert MAC addresses between text and six bytes,
 * and build a Basic proxy credential header value.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Addresses of the interfaces that are up, loopback excluded. */
    public static List<InetAddress> getLocalAddresses() {
        List<InetAddress> result = new ArrayList<>();
        try {
            // getNetworkInterfaces may return null, and Collections.list then throws
            // NullPointerException; that and SocketException are caught, so the method returns
            // what it collected so far, possibly an empty list. IPv4 and IPv6 addresses are both
            // kept, link-local ones included.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress()) {
                        result.add(a);
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces
        }
        return result;
    }

    /** "AA:BB:CC:DD:EE:FF" or with '-' separators to six bytes; null stays null. */
    public static byte[] parseMacAddress(String text) {
        if (text == null) {
            return null;
        }
        // Separators may be mixed, so "AA-BB:CC:DD:EE:FF" also splits into six parts; more or
        // fewer parts, or a part that is not exactly two characters, throws.
        String[] parts = text.trim().split("[:-]");
        if (parts.length != 6) {
            throw new IllegalArgumentException("bad MAC address: " + text);
        }
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            if (parts[i].length() != 2) {
                throw new IllegalArgumentException("bad MAC address: " + text);
            }
            // A non-hex part throws NumberFormatException, itself an IllegalArgumentException;
            // "FF" parses to 255 and is stored as (byte) -1.
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    /** Upper-case, ':'-separated; "" for a missing address. */
    public static String formatMacAddress(byte[] mac) {
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Masking with 0xff turns (byte) -1 back into 255, so it prints "FF" rather than a
            // sign-extended value.
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The Proxy-Authorization value "Basic base64(user:password)"; null without a user name. */
    public static String buildAuth(String user, String password) {
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        String pair = user + ":" + (password == null ? "" : password);
        // NO_WRAP keeps the value on one line, as a header needs; for example, user "u" with a
        // null password encodes "u:" to "Basic dTo=".
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
