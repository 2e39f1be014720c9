package capability;

import java.util.BitSet;

/**
 * Screen capabilities of a session (bit 0: the screen may be streamed).
 */
public class ScreenBean {
    public static final int SCREEN = 0;

    private final BitSet bits;

    public ScreenBean(BitSet bits) {
        this.bits = bits;
    }

    public boolean isEnabled(int capability) {
        return capability >= 0 && bits.get(capability);
    }

    /** The quality level sent for a user's quality setting; a negative setting means automatic (0). */
    public static int resolveQuality(int userQuality) {
        return Math.max(userQuality, 0);
    }
}
