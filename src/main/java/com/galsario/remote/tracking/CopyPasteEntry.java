/*
 * Builds one clipboard record with chained setters. toString writes its four streamer and
 * connection keys, then BaseEntry's suffix.
 */
package com.galsario.remote.tracking;

/**
 * Clipboard use in a session. toString() writes "t=9" and then each value as key=value.
 */
public class CopyPasteEntry extends BaseEntry {
    private String streamerVersion;
    private Integer connType;
    private String streamerUid;
    private String streamerOsVersion;

    public CopyPasteEntry() {
        // Constructed as a non-team record, so validate asks for no feature code unless
        // setTeam(true) follows.
        super(false);
    }

    public CopyPasteEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public CopyPasteEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public CopyPasteEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public CopyPasteEntry setStreamerOsVersion(String value) {
        this.streamerOsVersion = value;
        return this;
    }

    @Override
    public String toString() {
        // The keys sv, ct, sid and so match the ones PerformanceEntry uses for the same values.
        return "t=9"
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",ct=" + TrackingUtil.format(connType)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",so=" + TrackingUtil.format(streamerOsVersion)
                + super.toString();
    }
}
