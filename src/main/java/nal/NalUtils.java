package nal;

import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class NalUtils {
    public static final byte[] START_CODE = {0, 0, 0, 1};

    private NalUtils() {
    }

    /**
     * Copies src (position to limit) into spare, writing each short start code (zeroCount bytes of
     * zero followed by one) as startCode; a longer run of zeros before the one is kept. spare is
     * replaced when too small. Returns the buffer written, flipped for reading.
     */
    public static ByteBuffer normalize(ByteBuffer src, byte[] startCode, int zero, byte one, int zeroCount,
                                       @Nullable ByteBuffer spare) {
        ByteBuffer in = src.duplicate();
        int n = in.remaining();
        byte[] bytes = new byte[n];
        in.get(bytes);
        int extra = Math.max(0, startCode.length - zeroCount - 1);
        int max = n + (n / (zeroCount + 1) + 1) * extra;
        if (spare == null || spare.capacity() < max) {
            spare = ByteBuffer.allocateDirect(max);
        }
        ((Buffer) spare).clear();
        int zeros = 0;
        for (int i = 0; i < n; i++) {
            byte b = bytes[i];
            if (b == one && zeros == zeroCount) {
                // a short start code: the zeros are already written, so add what is missing
                for (int k = 0; k < extra; k++) {
                    spare.put((byte) zero);
                }
            }
            spare.put(b);
            zeros = b == zero ? zeros + 1 : 0;
        }
        ((Buffer) spare).flip();
        return spare;
    }
}
