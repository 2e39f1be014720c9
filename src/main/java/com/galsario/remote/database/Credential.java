package com.galsario.remote.database;

import androidx.annotation.NonNull;

/**
 * A sign-in saved for one computer of a user: the OS account, password and domain, the host it
 * is for (its record; "" for the computer itself) and the hash of a saved security code.
 */
public class Credential {
    @NonNull
    public final String userId;
    @NonNull
    public final String serverId;
    private String host;
    private String account;
    private String password;
    private String domain;
    private String passwordHash;

    public Credential(@NonNull String userId, @NonNull String serverId) {
        this.userId = userId;
        this.serverId = serverId;
    }

    public String getHost() { return host; }
    public Credential setHost(String host) { this.host = host; return this; }
    public String getAccount() { return account; }
    public Credential setAccount(String account) { this.account = account; return this; }
    public String getPassword() { return password; }
    public Credential setPassword(String password) { this.password = password; return this; }
    public String getDomain() { return domain; }
    public Credential setDomain(String domain) { this.domain = domain; return this; }
    public String getPasswordHash() { return passwordHash; }
    public Credential setPasswordHash(String passwordHash) { this.passwordHash = passwordHash; return this; }

    /** The record key: the host, or "" for the computer itself. */
    @NonNull
    public String recordId() {
        return host != null ? host : "";
    }
}
