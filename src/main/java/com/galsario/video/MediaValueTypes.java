package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * <p/>
 * This built-in values should match Android's internal definitions:
 * 0 null, 1 Integer, 2 Long, 3 Float, 4 String, 5 ByteBuffer.
 *
 * @see android.media.MediaFormat
 */
public final class MediaValueTypes {

    /**
     * Classes are matched exactly, so Double, Short or byte[] throw RuntimeException. A null value
     * gives 0.
     */
    public static int typeCode(@Nullable Object v) {
        if (v == null) {
            return 0;
        } else if (v instanceof Integer) {
            return 1;
        } else if (v instanceof Long) {
            return 2;
        } else if (v instanceof Float) {
            return 3;
        } else if (v instanceof String) {
            return 4;
        } else if (v instanceof ByteBuffer) {
            return 5;
        } else {
            throw new RuntimeException("invalid value for key");
        }
    }
}
