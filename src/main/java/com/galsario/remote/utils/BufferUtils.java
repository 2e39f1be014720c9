package com.galsario.remote.utils;

import java.nio.ByteBuffer;

public final class BufferUtils {
    private BufferUtils() {
    }

    /** A copy of the remaining bytes, ready to read; the source position is unchanged. */
    public static ByteBuffer copy(ByteBuffer src) {
        if (src == null) {
            return null;
        }
        ByteBuffer dup = src.duplicate();
        ByteBuffer copy = ByteBuffer.allocate(dup.remaining());
        copy.put(dup);
        copy.flip();
        return copy;
    }

    /** Hex of the remaining bytes (at most 64), for trace logs. */
    public static String dump(ByteBuffer buf) {
        if (buf == null) {
            return "null";
        }
        ByteBuffer dup = buf.duplicate();
        int n = Math.min(dup.remaining(), 64);
        StringBuilder sb = new StringBuilder("len=").append(dup.remaining()).append(' ');
        for (int i = 0; i < n; i++) {
            sb.append(String.format("%02x", dup.get() & 0xff));
        }
        if (dup.hasRemaining()) {
            sb.append("...");
        }
        return sb.toString();
    }
}
