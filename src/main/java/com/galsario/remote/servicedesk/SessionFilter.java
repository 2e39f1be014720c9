/*
 * Holds the list filter as four integer sets and a keyword. matches checks states, platforms,
 * channels and keyword in that order, and a session must pass all of them. The features set is not
 * read by matches but by ModelConverter.applyFilter. reset, copyFrom and isSame cover the sets,
 * and copyFrom also copies the keyword.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Which support sessions the list shows: states (0 active, 1 in queue, 2 waiting, 3 expired,
 * 4 closed), session features (kept for the popup), device platforms (0 none, 1 iOS, 2 Android,
 * 3 Windows, 4 macOS), channel ids, and a name keyword. An empty set means no restriction.
 */
public class SessionFilter {
    public final Set<Integer> statuses = new HashSet<>();
    public final Set<Integer> features = new HashSet<>();
    public final Set<Integer> platforms = new HashSet<>();
    public final Set<Integer> channels = new HashSet<>();
    @Nullable
    private String keyword;

    /**
     * Adding a value that is already there, or removing one that is absent, leaves the set
     * unchanged.
     */
    private static void set(Set<Integer> set, int value, boolean on) {
        if (on) {
            set.add(value);
        } else {
            set.remove(value);
        }
    }

    public void setStatus(int status, boolean on) {
        set(statuses, status, on);
    }

    public void setFeature(int feature, boolean on) {
        set(features, feature, on);
    }

    public void setPlatform(int platform, boolean on) {
        set(platforms, platform, on);
    }

    public void setChannel(int channelId, boolean on) {
        set(channels, channelId, on);
    }

    public void setKeyword(@Nullable String keyword) {
        this.keyword = keyword;
    }

    @Nullable
    public String getKeyword() {
        return keyword;
    }

    /** Whether any checkbox restriction is set (the keyword is not counted). */
    public boolean isActive() {
        return !statuses.isEmpty() || !features.isEmpty() || !platforms.isEmpty() || !channels.isEmpty();
    }

    /**
     * The keyword is left as it is.
     */
    public void reset() {
        statuses.clear();
        features.clear();
        platforms.clear();
        channels.clear();
    }

    public void copyFrom(SessionFilter other) {
        // Clearing first makes the copy replace this filter's sets rather than merge into them.
        reset();
        statuses.addAll(other.statuses);
        features.addAll(other.features);
        platforms.addAll(other.platforms);
        channels.addAll(other.channels);
        keyword = other.keyword;
    }

    public boolean matches(SupportSession session) {
        if (!statuses.isEmpty() && !statuses.contains(session.getStateIndex())) {
            return false;
        }
        // The channel kind is reduced modulo 5, so 7 gives 2; a negative kind gives a negative
        // remainder and matches no platform.
        if (!platforms.isEmpty() && !platforms.contains(session.getChannelKind() % 5)) {
            return false;
        }
        if (!channels.isEmpty()) {
            boolean any = false;
            // A session passes if it belongs to any one of the selected channels.
            for (int id : channels) {
                any |= session.isChannel(id);
            }
            if (!any) {
                return false;
            }
        }
        if (keyword != null && !keyword.isEmpty()) {
            String name = session.getName();
            // A case-insensitive substring match in the default locale; a session with no name
            // fails whenever a keyword is set.
            return name != null && name.toLowerCase().contains(keyword.toLowerCase());
        }
        return true;
    }

    /** Same checkbox restrictions (keywords are not compared). */
    public static boolean isSame(@Nullable SessionFilter a, @Nullable SessionFilter b) {
        if (a == null || b == null) {
            // Two nulls are the same; a null and a filter are not.
            return a == b;
        }
        // HashSet equality compares contents, so the order in which values were selected does not
        // matter.
        return a.statuses.equals(b.statuses) && a.features.equals(b.features)
                && a.platforms.equals(b.platforms) && a.channels.equals(b.channels);
    }
}
