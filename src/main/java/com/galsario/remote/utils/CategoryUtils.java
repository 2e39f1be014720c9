package com.galsario.remote.utils;

/**
 * Server categories as the code uses them: 8 SOS code, 33 remote-access join by URI, 34/35
 * scheduler group/computer, 42 SOS-code token, 37/38/40/43 support-session (service desk) kinds.
 */
public final class CategoryUtils {
    private CategoryUtils() {
    }

    /** Token categories whose uuid travels in the token (34, 35, 42). */
    public static boolean isSpecial(int category) {
        return category == 34 || category == 35 || category == 42;
    }

    /** Remote-access join by URI (33) goes through the tunnel. */
    public static boolean isTunnel(int category) {
        return category == 33;
    }

    public static boolean isRdpRelay(int category) {
        return isSpecial(category);
    }

    /** Service-desk kinds, handled by the service desk tab. */
    public static boolean isSupported(int category) {
        return category == 37 || category == 38 || category == 40 || category == 43;
    }

    /** The SOS tab leaves the service-desk kinds to the service desk tab. */
    public static boolean isExcluded(int category) {
        return isSupported(category);
    }

    public static boolean isBlocked(int category) {
        return isSupported(category);
    }

    public static boolean isShared(int category) {
        return isSpecial(category);
    }

    public static boolean isRmm(int category) {
        return isSupported(category);
    }

    public static boolean isShare(int category) {
        return isSpecial(category) || category == 33;
    }

    /** The server text (address) stands in for the uuid in token categories. */
    public static boolean supportsText(int category) {
        return isSpecial(category);
    }

    public static boolean useAltValue(int category) {
        return supportsText(category);
    }

    /** Names of token-only targets are not reported. */
    public static boolean isTrackable(int category) {
        return !isSpecial(category);
    }
}
