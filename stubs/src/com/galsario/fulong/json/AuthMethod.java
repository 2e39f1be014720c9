// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

/** How an account signs in: 1 password, 2 password and second factor, 3 single sign-on. */
public final class AuthMethod {
    public static final int PASSWORD = 1, TWO_STEP = 2, SSO = 3;

    private AuthMethod() {
    }

    /** Whether the account's password may be remembered: not for single sign-on accounts. */
    public static boolean parse(Integer method) {
        return method == null || method != SSO;
    }
}
