package capability;

import java.util.BitSet;

/**
 * What a session may do (bit 2: the second-generation resolution handling).
 */
public class PermissionBean {
    public static final int RESOLUTION_V2 = 2;

    private final BitSet bits;

    public PermissionBean(BitSet bits) {
        this.bits = bits;
    }

    public boolean isEnabled(int permission) {
        return permission >= 0 && bits.get(permission);
    }
}
