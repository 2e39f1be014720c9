/*
 * Holds one channel's details, fixed at construction, and the COMPARATOR used to order channel
 * lists. The constructor turns a null permission into an empty Capability and a null technician
 * list into an empty list, so getPermission and getTechnicians never return null. Calling-card
 * support is a nullable Boolean that counts only when it is exactly TRUE.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A service-desk channel: where support sessions arrive, its technicians, whether it hands out
 * calling cards. The special channel is the home entry holding all of the user's sessions.
 */
public class ChannelBean implements Serializable {
    /** Special channel first, then by name. */
    public static final Comparator<ChannelBean> COMPARATOR = (a, b) -> {
        if (a.special != b.special) {
            return a.special ? -1 : 1;
        }
        // String.valueOf turns a null name into the text "null", so it sorts among names starting
        // with n instead of failing. For example, a special "Zeta" still comes before a plain
        // "Alpha".
        return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
    };

    private final int id;
    private final String name;
    @Nullable
    private final Boolean card;
    private final boolean special;
    private final boolean hidden;
    private final int sessionCount;
    private final boolean online;
    private final boolean unread;
    private final Capability permission;
    private final List<Technician> technicians;

    public ChannelBean(int id, String name, @Nullable Boolean card, boolean special, boolean hidden,
                       int sessionCount, boolean online, boolean unread, @Nullable Capability permission,
                       @Nullable List<Technician> technicians) {
        this.id = id;
        this.name = name;
        this.card = card;
        this.special = special;
        this.hidden = hidden;
        this.sessionCount = sessionCount;
        this.online = online;
        this.unread = unread;
        this.permission = permission == null ? new Capability() : permission;
        // A non-null list is kept as passed, not copied.
        this.technicians = technicians == null ? new ArrayList<>() : technicians;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Boolean getCard() {
        return card;
    }

    public boolean hasCallingCard() {
        return Boolean.TRUE.equals(card);
    }

    public boolean isCallingCardChannel() {
        // The special home channel never counts as a calling-card channel, even with card set to
        // TRUE.
        return hasCallingCard() && !special;
    }

    public boolean isSpecialChannel() {
        return special;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public boolean isOnline() {
        return online;
    }

    /** The dot for sessions not yet seen. */
    public boolean isPointVisible() {
        return unread;
    }

    public boolean isIconVisible() {
        // The icon follows the online flag, the same value as isOnline.
        return online;
    }

    public Capability getPermission() {
        return permission;
    }

    public List<Technician> getTechnicians() {
        return technicians;
    }
}
