package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import com.galsario.fulong.FeatureSet;

/**
 * Which row actions a server offers, worked out from its features, permissions and category. One
 * instance is reused: apply() before reading the answers for a server.
 */
public class ItemPolicy {
    private FeatureSet features;
    private Integer permissions;
    private int category;

    public ItemPolicy apply(@Nullable FeatureSet features, @Nullable Integer permissions, int category) {
        this.features = features;
        this.permissions = permissions;
        this.category = category;
        return this;
    }

    private boolean hasFeature(int feature) {
        return features != null && features.contains(feature);
    }

    /** Unset permissions count as the default permission, as in ServerInfo.hasDefaultPermission. */
    private boolean hasPermission(int bit) {
        return permissions == null || (permissions & (1 << bit)) != 0;
    }

    /** Token and service-desk entries are passing targets, not computers to keep as favorites. */
    public boolean allowsFavorite() {
        return !CategoryUtils.isSpecial(category) && !CategoryUtils.isBlocked(category);
    }

    /** Connect options need remote control (feature 24 with permission 2). */
    public boolean allowsMore() {
        return !CategoryUtils.isBlocked(category) && hasFeature(24) && hasPermission(2);
    }

    /** Shared categories, and servers offering file transfer (feature 23 with permission 1). */
    public boolean allowsShare() {
        return CategoryUtils.isShare(category) || (hasFeature(23) && hasPermission(1));
    }
}
