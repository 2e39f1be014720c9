package nal;

/**
 * H.265: the unit type is bits 1..6 of the first header byte (32 VPS, 33 SPS, 34 PPS, 19/20 IDR).
 */
public class HevcNalParser implements NalResult {
    @Override
    public int kindOf(byte header) {
        switch ((header >> 1) & 0x3F) {
            case 32:
                return KIND_VPS;
            case 33:
                return KIND_SPS;
            case 34:
                return KIND_PPS;
            case 19:
            case 20:
                return KIND_IDR;
            default:
                return KIND_OTHER;
        }
    }
}
