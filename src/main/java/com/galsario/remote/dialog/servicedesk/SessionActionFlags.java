package com.galsario.remote.dialog.servicedesk;

/**
 * Bits of the action sent with a service-desk error: 1 dismiss the dialog, 2 retry, 4 finish.
 */
public final class SessionActionFlags {
    private SessionActionFlags() {
    }

    public static boolean has(int mask, int flag) {
        return (mask & flag) == flag;
    }
}
