package com.galsario.remote.bean.feature;

public final class FeatureUtils {
    private FeatureUtils() {
    }

    /** Free sessions the user may start; 0 without a feature set. */
    public static int getMaxFreeSession(UserFeature feature) {
        return feature == null ? 0 : feature.getMaxFreeSession();
    }

    public static boolean isSessionPerInvite(UserFeature feature) {
        return feature != null && feature.isSessionPerInvite();
    }
}
