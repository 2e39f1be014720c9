/*
 * Holds four optional feedback levels, set through chained setters and written by toString ahead
 * of BaseEntry's suffix.
 */
package com.galsario.remote.tracking;

/**
 * User feedback levels (null for an unanswered question). toString() writes "t=12" and then each value as key=value.
 */
public class EmptyEntry extends BaseEntry {
    private Integer overallLevel;
    private Integer performanceLevel;
    private Integer connectionLevel;
    private Integer audioLevel;

    public EmptyEntry() {
        // Starts as a non-team record, so validate passes without a feature code.
        super(false);
    }

    /**
     * Boxed Integer, so an unanswered question stays null. In a chain, call these before any
     * BaseEntry setter, because those return BaseEntry.
     */
    public EmptyEntry setOverallLevel(Integer value) {
        this.overallLevel = value;
        return this;
    }

    public EmptyEntry setPerformanceLevel(Integer value) {
        this.performanceLevel = value;
        return this;
    }

    public EmptyEntry setConnectionLevel(Integer value) {
        this.connectionLevel = value;
        return this;
    }

    public EmptyEntry setAudioLevel(Integer value) {
        this.audioLevel = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=12"
                + ",ol=" + TrackingUtil.format(overallLevel)
                + ",pl=" + TrackingUtil.format(performanceLevel)
                + ",cl=" + TrackingUtil.format(connectionLevel)
                + ",al=" + TrackingUtil.format(audioLevel)
                + super.toString();
    }
}
