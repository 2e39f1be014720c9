package com.galsario.remote.tracking;

/**
 * The streamer of a session, nothing more. toString() writes "t=11" and then each value as key=value.
 */
public class SimpleTrackingEntry extends BaseEntry {
    private Integer connType;
    private String streamerUid;
    private String streamerVersion;
    private String streamerOsVersion;

    public SimpleTrackingEntry() {
        super(false);
    }

    public SimpleTrackingEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public SimpleTrackingEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public SimpleTrackingEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public SimpleTrackingEntry setStreamerOsVersion(String value) {
        this.streamerOsVersion = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=11"
                + ",ct=" + TrackingUtil.format(connType)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",so=" + TrackingUtil.format(streamerOsVersion)
                + super.toString();
    }
}
