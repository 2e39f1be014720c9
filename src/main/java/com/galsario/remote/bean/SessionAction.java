package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * A user-requested action on the remote computer: 3 reboot, 1 elevate privilege, 2 switch user,
 * with the Windows credentials to use (or the current/saved user).
 */
public class SessionAction implements Serializable {
    public static final int ACTION_ELEVATE = 1;
    public static final int ACTION_SWITCH_USER = 2;
    public static final int ACTION_REBOOT = 3;

    public final int actionType;
    public boolean loginRequired;
    public boolean forceReboot;
    public boolean hasCredential;
    public boolean useCurrentUser;
    public String userName;
    public String password;
    public String domain;

    public SessionAction(int actionType) {
        this.actionType = actionType;
    }

    /** Sets the credentials and marks them present. */
    public SessionAction withCredential(String userName, String password, String domain) {
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.hasCredential = true;
        return this;
    }
}
