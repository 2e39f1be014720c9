/*
 * Holds two string key constants, each equal to its own name.
 */
package com.galsario.remote.login;

public @interface LoginKeys {
    String AUTO_SIGNIN = "AUTO_SIGNIN";
    String EMPTY_EMAIL_TEXT = "EMPTY_EMAIL_TEXT";
}
