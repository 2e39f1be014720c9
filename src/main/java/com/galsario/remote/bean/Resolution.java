package com.galsario.remote.bean;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/** Remote screen sizes a session can ask for. */
public final class Resolution {

    /** The preset sizes; SERVER_NATIVE keeps the remote screen's size, CLIENT_NATIVE uses this device's. */
    public enum ServerBeanKeyHelper {
        RESOLUTION_800_600(1, 800, 600),
        RESOLUTION_1024_768(2, 1024, 768),
        RESOLUTION_1280_800(3, 1280, 800),
        RESOLUTION_1366_768(4, 1366, 768),
        RESOLUTION_1600_900(5, 1600, 900),
        RESOLUTION_1920_1080(6, 1920, 1080),
        RESOLUTION_SERVER_NATIVE(0, 0, 0),
        RESOLUTION_CLIENT_NATIVE(7, 0, 0);

        private final int value;
        public final int width;
        public final int height;

        ServerBeanKeyHelper(int value, int width, int height) {
            this.value = value;
            this.width = width;
            this.height = height;
        }

        public int getValue() {
            return value;
        }

        /** By enum name (as stored); null when unknown. */
        @Nullable
        public static ServerBeanKeyHelper fromName(@Nullable String name) {
            if (name == null) {
                return null;
            }
            for (ServerBeanKeyHelper r : values()) {
                if (r.name().equalsIgnoreCase(name.trim())) {
                    return r;
                }
            }
            return null;
        }

        /** By stored value; the default for an unknown one. */
        @NonNull
        public static ServerBeanKeyHelper fromValue(int value) {
            for (ServerBeanKeyHelper r : values()) {
                if (r.value == value) {
                    return r;
                }
            }
            return DEFAULT_ENCRYPTION_TYPE;
        }

        /** "1920x1080" (or "1920*1080"), "server", "client" or a preset name; null when unknown. */
        @Nullable
        public static ServerBeanKeyHelper parse(@Nullable String text) {
            if (text == null) {
                return null;
            }
            String t = text.trim().toLowerCase(Locale.ROOT);
            if (t.equals("server") || t.equals("native")) {
                return RESOLUTION_SERVER_NATIVE;
            }
            if (t.equals("client")) {
                return RESOLUTION_CLIENT_NATIVE;
            }
            String[] wh = t.split("[x*]");
            if (wh.length == 2) {
                for (ServerBeanKeyHelper r : values()) {
                    if (r.width > 0 && String.valueOf(r.width).equals(wh[0].trim()) && String.valueOf(r.height).equals(wh[1].trim())) {
                        return r;
                    }
                }
                return null;
            }
            return fromName(text);
        }

        /** Relayed (proxy/RDP) connections default to this device's size, direct ones to the remote's. */
        @NonNull
        public static ServerBeanKeyHelper fromServerFlag(boolean proxy) {
            return proxy ? RESOLUTION_CLIENT_NATIVE : RESOLUTION_SERVER_NATIVE;
        }
    }

    public static final ServerBeanKeyHelper DEFAULT_ENCRYPTION_TYPE = ServerBeanKeyHelper.RESOLUTION_SERVER_NATIVE;

    private Resolution() {
    }

    /** Turns a preset into the pixel size to request. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The preset's size, this device's (landscape) size for CLIENT_NATIVE, null for SERVER_NATIVE or none. */
        @Nullable
        public Point toPoint(@Nullable ServerBeanKeyHelper preset) {
            if (preset == null || preset == ServerBeanKeyHelper.RESOLUTION_SERVER_NATIVE) {
                return null;
            }
            if (preset == ServerBeanKeyHelper.RESOLUTION_CLIENT_NATIVE) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                return new Point(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
            }
            return new Point(preset.width, preset.height);
        }
    }
}
