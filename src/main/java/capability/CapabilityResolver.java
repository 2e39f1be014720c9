package capability;

import com.galsario.remote.bean.feature.FeatureSet;

import java.util.BitSet;

/**
 * Reads a session's screen capabilities and permissions from the account's feature set, from the
 * SOS functions for an SOS session and from the team ("business_team") functions otherwise. A
 * restricted session gets neither.
 */
public class CapabilityResolver {
    private final FeatureSet feature;
    private boolean sos;
    private boolean restricted;

    public CapabilityResolver(FeatureSet feature) {
        this.feature = feature;
    }

    public CapabilityResolver setSos(boolean sos) {
        this.sos = sos;
        return this;
    }

    public CapabilityResolver setRestricted(boolean restricted) {
        this.restricted = restricted;
        return this;
    }

    private boolean isEnabled(int function, boolean defValue) {
        return sos ? feature.isSosEnabled(function) : feature.isEnabled("business_team", function, defValue);
    }

    public ScreenBean getScreen() {
        if (restricted) {
            return null;
        }
        final BitSet bits = new BitSet();
        bits.set(ScreenBean.SCREEN);
        return new ScreenBean(bits);
    }

    public PermissionBean getPermission() {
        if (restricted) {
            return null;
        }
        final BitSet bits = new BitSet();
        bits.set(PermissionBean.RESOLUTION_V2, isEnabled(PermissionBean.RESOLUTION_V2, false));
        return new PermissionBean(bits);
    }
}
