/*
 * A serializable value holding the credentials the user gave for one computer: account, password,
 * domain, personal code bytes and extra authentication text. Every field is final and set once by
 * the constructor.
 */
package com.galsario.remote.session.builder;

import java.io.Serializable;

/**
 * Credentials the user gave for a computer: OS account, password, domain, personal code and any
 * extra authentication.
 */
public class AuthArguments implements Serializable {
    private final String account;
    private final String password;
    private final String domain;
    private final byte[] personalCode;
    private final String extraAuth;

    public AuthArguments(String account, String password, String domain, byte[] personalCode, String extraAuth) {
        this.account = account;
        this.password = password;
        this.domain = domain;
        this.personalCode = personalCode;
        this.extraAuth = extraAuth;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * This returns the stored array itself, not a copy, so any change a caller makes to it also
     * changes these arguments.
     */
    public byte[] getPersonalCode() {
        return personalCode;
    }

    public String getExtraAuth() {
        return extraAuth;
    }
}
