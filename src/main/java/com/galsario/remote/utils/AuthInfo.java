package com.galsario.remote.utils;

/**
 * A server's forced-authentication mode (ServerBean.macForceAuth), read as bit flags: which
 * credentials the connection must carry and which other ways to log in it allows.
 */
public final class AuthInfo {
    /** The security code (password) is required. */
    public static final int FLAG_PASSWORD = 1;
    /** OS credentials (OSC) are required. */
    public static final int FLAG_OSC = 1 << 1;
    /** The OS login happens on the remote side (passive RDP). */
    public static final int FLAG_PASSIVE_RDP = 1 << 2;
    /** The user's own (local) account may log in. */
    public static final int FLAG_LOCAL_AUTH = 1 << 3;

    private final int code;

    private AuthInfo(int code) {
        this.code = code;
    }

    public static AuthInfo of(int code) {
        return new AuthInfo(code);
    }

    public int getCode() {
        return code;
    }

    public boolean isNoAuth() {
        return code == 0;
    }

    public boolean isPasswordRequired() {
        return (code & FLAG_PASSWORD) != 0;
    }

    public boolean isOscRequired() {
        return (code & FLAG_OSC) != 0;
    }

    public boolean isPassiveRdp() {
        return (code & FLAG_PASSIVE_RDP) != 0;
    }

    public boolean isLocalAuthAllowed() {
        return (code & FLAG_LOCAL_AUTH) != 0;
    }

    /** The OS login may be offered again (OS credentials or the own account). */
    public boolean isOscAllowed() {
        return (code & (FLAG_OSC | FLAG_LOCAL_AUTH)) != 0;
    }

    /** A mode that lets the user log in through the OS login dialog. */
    public boolean isValid() {
        return isOscAllowed();
    }

    /** The account to log in with is the user's own one. */
    public boolean isSelfUser() {
        return isLocalAuthAllowed();
    }

    @Override
    public String toString() {
        return "AuthInfo{" + code + '}';
    }
}
