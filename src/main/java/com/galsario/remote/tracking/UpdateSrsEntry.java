package com.galsario.remote.tracking;

/**
 * A streamer (SRS) upgrade requested from the client. toString() writes "t=10" and then each value as key=value.
 */
public class UpdateSrsEntry extends BaseEntry {
    private String streamerVersion;
    private Integer mode;
    private String srsVersion;
    private Integer result;
    private Integer attempts;
    private String streamerUid;
    private String srsUrl;
    private String endTime;
    private Integer maxRetries;

    public UpdateSrsEntry() {
        super(false);
    }

    public UpdateSrsEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public UpdateSrsEntry setMode(Integer value) {
        this.mode = value;
        return this;
    }

    public UpdateSrsEntry setSrsVersion(String value) {
        this.srsVersion = value;
        return this;
    }

    public UpdateSrsEntry setResult(Integer value) {
        this.result = value;
        return this;
    }

    public UpdateSrsEntry setAttempts(Integer value) {
        this.attempts = value;
        return this;
    }

    public UpdateSrsEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public UpdateSrsEntry setSrsUrl(String value) {
        this.srsUrl = value;
        return this;
    }

    public UpdateSrsEntry setEndTime(String value) {
        this.endTime = value;
        return this;
    }

    public UpdateSrsEntry setMaxRetries(Integer value) {
        this.maxRetries = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=10"
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",md=" + TrackingUtil.format(mode)
                + ",srv=" + TrackingUtil.format(srsVersion)
                + ",s=" + TrackingUtil.format(result)
                + ",at=" + TrackingUtil.format(attempts)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",url=" + TrackingUtil.format(srsUrl)
                + ",te=" + TrackingUtil.format(endTime)
                + ",mr=" + TrackingUtil.format(maxRetries)
                + super.toString();
    }
}
