/*
 * Carries one user's settings for one computer, keyed by the final userId and serverId.
 * Resolution, power plan and QUIC come from the constructor; the encryption name and retry flag
 * start null and are set afterwards through chained setters.
 */
package com.galsario.remote.database;

/**
 * Per-computer session settings of a user; a null value keeps what is stored.
 */
public class UserSettings {
    public final String userId;
    public final String serverId;
    private String resolution;
    /**
     * Boxed so null can mean "not set", apart from an explicit false.
     */
    private Boolean powerPlan;
    private Boolean quic;
    private String encryptionName;
    private Boolean showRetry;

    public UserSettings(String userId, String serverId, String resolution, Boolean powerPlan, Boolean quic) {
        this.userId = userId;
        this.serverId = serverId;
        this.resolution = resolution;
        this.powerPlan = powerPlan;
        this.quic = quic;
    }

    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public Boolean getPowerPlan() { return powerPlan; }
    public void setPowerPlan(Boolean powerPlan) { this.powerPlan = powerPlan; }
    public Boolean getQuic() { return quic; }
    public void setQuic(Boolean quic) { this.quic = quic; }
    /** Name of the encryption preset chosen for the computer. */
    public String getEncryptionName() { return encryptionName; }
    /**
     * Returns this, unlike the three void setters above, so it can chain straight after the
     * constructor.
     */
    public UserSettings setEncryptionName(String encryptionName) { this.encryptionName = encryptionName; return this; }
    public Boolean getShowRetry() { return showRetry; }
    public UserSettings setShowRetry(Boolean showRetry) { this.showRetry = showRetry; return this; }
}
