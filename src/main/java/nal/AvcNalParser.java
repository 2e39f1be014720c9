package nal;

/**
 * H.264: the unit type is the low five bits of the header (7 SPS, 8 PPS, 5 IDR slice).
 */
public class AvcNalParser implements NalResult {
    @Override
    public int kindOf(byte header) {
        switch (header & 0x1F) {
            case 7:
                return KIND_SPS;
            case 8:
                return KIND_PPS;
            case 5:
                return KIND_IDR;
            default:
                return KIND_OTHER;
        }
    }
}
