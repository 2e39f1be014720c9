/*
 * Answers feature questions for an account from a map of named items, a bit set of numbered
 * capabilities, a licence and portal links. The constructor copies the map, clones the bit set and
 * replaces each null part with an empty default, so the getters never return null for licence,
 * portal or links. Named checks go through getFeature and require the item to be switched on;
 * function checks also need the item's function bit.
 */
package com.galsario.remote.bean.feature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account's features as the cloud reports them: named items, the licence and the portal
 * links, and numbered capability features. Named flags (e.g. {@link #isMoveAllowed()}) are items of the same name.
 */
public class FeatureSet {
    /**
     * Must stay above EMPTY: static fields initialise in text order, and EMPTY's constructor
     * substitutes this value for its null licence, so swapping the two lines would leave EMPTY
     * with a null licence.
     */
    private static final License EMPTY_LICENSE = new License(false, false, false, 0, null, null);
    public static final FeatureSet EMPTY = new FeatureSet(Collections.emptyMap(), null, null, null);

    private final Map<String, FeatureItem> items;
    private final BitSet numbered;
    private final License license;
    private final Portal portal;

    public FeatureSet(@NonNull Map<String, FeatureItem> items, @Nullable BitSet numbered, @Nullable License license,
                      @Nullable Portal portal) {
        // The LinkedHashMap copy keeps the caller's iteration order and stops later puts into the
        // caller's map from reaching this set; the FeatureItem objects are shared, not copied.
        this.items = new LinkedHashMap<>(items);
        this.numbered = numbered != null ? (BitSet) numbered.clone() : new BitSet();
        this.license = license != null ? license : EMPTY_LICENSE;
        this.portal = portal != null ? portal : new Portal(null);
    }

    public Map<String, FeatureItem> getItems() {
        // A read-only view; put or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(items);
    }

    @Nullable
    public FeatureItem getFeature(String name) {
        // A null name gives null, the same answer as an unknown name.
        return name == null ? null : items.get(name);
    }

    /** The item is present and switched on. */
    public boolean hasFeature(String name) {
        FeatureItem item = getFeature(name);
        return item != null && item.isEnabled();
    }

    /**
     * The feature is on and grants the function; a missing feature gives defValue.
     */
    public boolean isEnabled(String name, int function, boolean defValue) {
        FeatureItem item = getFeature(name);
        // Only an absent item falls back to defValue; a present but switched-off item gives false.
        // Example: an enabled item with function 3 gives true for 3 and false for 4, and an
        // unknown name with defValue true gives true.
        if (item == null) {
            return defValue;
        }
        return item.isEnabled() && item.hasFunction(function);
    }

    /** A numbered (capability) feature, as servers and accounts report them by number. */
    public boolean hasFeature(int feature) {
        // The sign check is needed because BitSet.get throws on a negative index.
        return feature >= 0 && numbered.get(feature);
    }

    /** The support (SOS) team grants the function. */
    public boolean isSosEnabled(int function) {
        return isEnabled("support_team", function, false);
    }

    /** Any switched-on feature grants the function. */
    public boolean hasFunction(int function) {
        // Stops at the first switched-on item holding the bit, in map order; an item that has the
        // function but is switched off does not count.
        for (FeatureItem item : items.values()) {
            if (item.isEnabled() && item.hasFunction(function)) {
                return true;
            }
        }
        return false;
    }

    /** The level (value) of a switched-on feature, 0 otherwise. */
    public int getFeatureLevel(String name) {
        FeatureItem item = getFeature(name);
        // A switched-on item whose value is null also yields 0, the same as a missing or
        // switched-off item.
        return item != null && item.isEnabled() && item.getValue() != null ? item.getValue() : 0;
    }

    public License getLicense() {
        return license;
    }

    public int getLicenseLevel() {
        return license.level;
    }

    public Portal getPortal() {
        return portal;
    }

    public boolean hasUpgradeLink() {
        // Null and "" both count as no link; the Portal and Links defaults make getLinks() itself
        // never null.
        return portal.getLinks().upgradeUrl != null && !portal.getLinks().upgradeUrl.isEmpty();
    }

    public boolean hideGroupAlias() {
        return hasFeature("hide_group_alias");
    }

    public boolean isMeetingEnabled() {
        return hasFeature("meeting");
    }

    public boolean isSosSupported() {
        return hasFeature("sos");
    }

    public boolean isClipboardPullAllowed() {
        return hasFeature("clipboard_pull");
    }

    public boolean isGroupCreateAllowed() {
        return hasFeature("group_create");
    }

    public boolean isMoveAllowed() {
        return hasFeature("move_computer");
    }

    public boolean isScheduleMoveAllowed() {
        return hasFeature("schedule_move");
    }

    public static class License {
        private final boolean enabled;
        private final boolean premium;
        private final boolean trial;
        /**
         * Package-private so getLicenseLevel reads it directly; the empty licence has 0.
         */
        final int level;
        private final Plan plan;
        private final String type;

        public License(boolean enabled, boolean premium, boolean trial, int level, @Nullable Plan plan, @Nullable String type) {
            this.type = type != null ? type : "";
            this.enabled = enabled;
            this.premium = premium;
            this.trial = trial;
            this.level = level;
            this.plan = plan != null ? plan : new Plan(null);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isPremium() {
            return premium;
        }

        public boolean isTrial() {
            return trial;
        }

        public Plan getPlan() {
            return plan;
        }

        /** The plan type name, e.g. "sba_pro"; "" when unknown. */
        public String getType() {
            return type;
        }
    }

    public static class Plan {
        public final String vaultUrl;

        public Plan(String vaultUrl) {
            this.vaultUrl = vaultUrl;
        }
    }

    public static class Portal {
        private final Links links;

        public Portal(@Nullable Links links) {
            this.links = links != null ? links : new Links(null, null);
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class Links {
        public final String upgradeUrl;
        public final String url;

        public Links(String upgradeUrl, String url) {
            this.upgradeUrl = upgradeUrl;
            this.url = url;
        }
    }
}
