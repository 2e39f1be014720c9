package com.galsario.remote.bean.feature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.BitSet;
import java.util.Map;

/** The signed-in user's own features (SOS and its limits) on top of the account's set. */
public class UserFeature extends FeatureSet {
    private final BitSet preferences;
    private final int maxFreeSession;
    private final boolean sessionPerInvite;

    public UserFeature(@NonNull Map<String, FeatureItem> items, @Nullable License license, @Nullable BitSet preferences,
                       int maxFreeSession, boolean sessionPerInvite) {
        super(items, null, license, null);
        this.preferences = preferences != null ? preferences : new BitSet();
        this.maxFreeSession = maxFreeSession;
        this.sessionPerInvite = sessionPerInvite;
    }

    public boolean isSosEnabled() {
        return hasFeature("sos");
    }

    /** A preference the cloud sets for the user (e.g. 38: SOS banner disabled). */
    public boolean hasPreference(int preference) {
        return preference >= 0 && preferences.get(preference);
    }

    int getMaxFreeSession() {
        return maxFreeSession;
    }

    boolean isSessionPerInvite() {
        return sessionPerInvite;
    }
}
