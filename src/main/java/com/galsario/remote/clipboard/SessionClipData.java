package com.galsario.remote.clipboard;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * One clipboard item exchanged with the native engine: its format and its bytes (text as UTF-8).
 */
@Keep
public class SessionClipData {
    public static final int FORMAT_TEXT = 1;

    public int format;
    public byte[] data;

    public SessionClipData() {
    }

    public SessionClipData(int format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    public static SessionClipData newTextClip(@NonNull String text) {
        return new SessionClipData(FORMAT_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }
}
