package com.galsario.remote.tracking;

/**
 * Values every tracking record carries: app version and, when a team feature applies, its code
 * and value. toString() writes them as ",av=..,fc=..,fv=..,tm=.." after the record's own
 * parameters.
 */
public abstract class BaseEntry implements TrackingEvent {
    private String appVersion;
    private Integer featureCode;
    private Integer featureValue;
    private boolean team;

    protected BaseEntry(boolean team) {
        this.team = team;
    }

    public BaseEntry setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public BaseEntry setFeatureCode(Integer code) {
        this.featureCode = code;
        return this;
    }

    public BaseEntry setFeatureValue(Integer value) {
        this.featureValue = value;
        return this;
    }

    public BaseEntry setTeam(boolean team) {
        this.team = team;
        return this;
    }

    /** A team record needs its feature code. */
    @Override
    public boolean validate() throws IllegalArgumentException {
        if (team && featureCode == null) {
            throw new IllegalArgumentException("team entry missing the feature code");
        }
        return true;
    }

    @Override
    public String toString() {
        return ",av=" + TrackingUtil.format(appVersion)
                + ",fc=" + TrackingUtil.format(featureCode)
                + ",fv=" + TrackingUtil.format(featureValue)
                + ",tm=" + (team ? 1 : 0);
    }
}
