package com.galsario.remote.database;

/**
 * Per-computer session settings of a user; a null value keeps what is stored.
 */
public class UserSettings {
    public final String userId;
    public final String serverId;
    private String resolution;
    private Boolean powerPlan;
    private Boolean quic;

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
}
