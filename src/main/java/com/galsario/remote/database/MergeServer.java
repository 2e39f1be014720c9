/*
 * Combines one computer's saved Credential and UserSettings behind one set of getters; either part
 * may be null, and every getter then returns null instead of throwing.
 */
package com.galsario.remote.database;

/**
 * What a session starts from for one computer: its saved sign-in and its settings together.
 */
public class MergeServer {
    private final Credential credential;
    private final UserSettings settings;

    public MergeServer(Credential credential, UserSettings settings) {
        this.credential = credential;
        this.settings = settings;
    }

    public String getAccount() { return credential != null ? credential.getAccount() : null; }
    public String getPassword() { return credential != null ? credential.getPassword() : null; }
    public String getDomain() { return credential != null ? credential.getDomain() : null; }
    public String getPasswordHash() { return credential != null ? credential.getPasswordHash() : null; }

    /**
     * True whenever a password string is stored, an empty one included; a missing credential gives
     * false.
     */
    public boolean isSavePassword() {
        return getPassword() != null;
    }

    /**
     * These return boxed Booleans that are null when nothing is set; unboxing them straight into
     * boolean would throw NullPointerException.
     */
    public Boolean getQuicFlag() { return settings != null ? settings.getQuic() : null; }
    public Boolean getPowerPlan() { return settings != null ? settings.getPowerPlan() : null; }
    public String getResolution() { return settings != null ? settings.getResolution() : null; }
    public String getEncryptionName() { return settings != null ? settings.getEncryptionName() : null; }
    public Boolean getShowRetry() { return settings != null ? settings.getShowRetry() : null; }
}
