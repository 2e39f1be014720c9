/*
 * Collects one record's values through chained setters and renders them with toString: its own
 * keys come first, then the BaseEntry suffix starting at ",av=".
 */
package com.galsario.remote.tracking;

/**
 * A service message shown to the user and its state. toString() writes "t=8" and then each value as key=value.
 */
public class AppEntry extends BaseEntry {
    private String packageName;
    private String versionName;
    private Integer phase;
    private Integer state;
    private Integer timestamp;
    private String accountId;

    public AppEntry() {
        // Not a team record, so validate accepts it without a feature code unless setTeam(true) is
        // called later.
        super(false);
    }

    /**
     * These setters return AppEntry, but BaseEntry's setters return BaseEntry. In a chain, set
     * these fields before setAppVersion or the other BaseEntry setters.
     */
    public AppEntry setPackageName(String value) {
        this.packageName = value;
        return this;
    }

    public AppEntry setVersionName(String value) {
        this.versionName = value;
        return this;
    }

    public AppEntry setPhase(Integer value) {
        this.phase = value;
        return this;
    }

    public AppEntry setState(Integer value) {
        this.state = value;
        return this;
    }

    public AppEntry setTimestamp(Integer value) {
        this.timestamp = value;
        return this;
    }

    public AppEntry setAccountId(String value) {
        this.accountId = value;
        return this;
    }

    @Override
    public String toString() {
        // Every key is written even when its value was never set; what appears then depends on
        // TrackingUtil.format.
        return "t=8"
                + ",pn=" + TrackingUtil.format(packageName)
                + ",vn=" + TrackingUtil.format(versionName)
                + ",ph=" + TrackingUtil.format(phase)
                + ",st=" + TrackingUtil.format(state)
                + ",ts=" + TrackingUtil.format(timestamp)
                + ",aid=" + TrackingUtil.format(accountId)
                + super.toString();
    }
}
