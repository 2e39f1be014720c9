package com.galsario.remote.utils;

/**
 * The server's authentication flags (ServerBean.getMacForceAuth), one bit each.
 */
public final class AuthInfo {
    public static final int FLAG_PASSWORD = 1;
    public static final int FLAG_OSC = 1 << 1;
    public static final int FLAG_PASSIVE_RDP = 1 << 2;
    public static final int FLAG_NO_AUTH = 1 << 3;
    public static final int FLAG_OSC_ALLOWED = 1 << 4;
    public static final int FLAG_LOCAL_AUTH = 1 << 5;
    public static final int FLAG_SELF_USER = 1 << 6;

    private final int flags;

    private AuthInfo(int flags) {
        this.flags = flags;
    }

    public static AuthInfo of(int flags) {
        return new AuthInfo(flags);
    }

    public static AuthInfo fromCode(int code) {
        return of(code);
    }

    public static AuthInfo from(int flags) {
        return of(flags);
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /** Some authentication is set for the server. */
    public boolean isValid() {
        return flags != 0 && !isNoAuth();
    }

    public boolean isPasswordRequired() {
        return has(FLAG_PASSWORD);
    }

    public boolean isOscRequired() {
        return has(FLAG_OSC);
    }

    public boolean isPassiveRdp() {
        return has(FLAG_PASSIVE_RDP);
    }

    public boolean isNoAuth() {
        return has(FLAG_NO_AUTH);
    }

    public boolean isOscAllowed() {
        return has(FLAG_OSC_ALLOWED) || isOscRequired();
    }

    public boolean isLocalAuthAllowed() {
        return has(FLAG_LOCAL_AUTH);
    }

    public boolean isSelfUser() {
        return has(FLAG_SELF_USER);
    }

    public int getFlags() {
        return flags;
    }
}
