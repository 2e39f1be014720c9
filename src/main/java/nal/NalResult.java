package nal;

import androidx.annotation.Nullable;

/**
 * Classifies NAL units of one codec into the kinds looked up by readers: 1 SPS, 2 PPS, 3 key
 * (IDR) slice, 5 VPS; 0 for any other unit.
 */
public interface NalResult {
    int KIND_OTHER = 0;
    int KIND_SPS = 1;
    int KIND_PPS = 2;
    int KIND_IDR = 3;
    int KIND_VPS = 5;

    /**
     * @param header first byte of the unit, right after its start code
     */
    int kindOf(byte header);

    /**
     * One NAL unit without its start code.
     */
    final class NalUnit {
        public final int kind;
        private final byte[] data;
        private final int offset;
        private final int length;

        public NalUnit(int kind, byte[] data, int offset, int length) {
            this.kind = kind;
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        @Nullable
        public byte[] getBytes() {
            if (length <= 0) {
                return null;
            }
            byte[] out = new byte[length];
            System.arraycopy(data, offset, out, 0, length);
            return out;
        }
    }
}
