package com.galsario.recorder;

/**
 * Shifts timestamps so that basePts becomes 0; a timestamp before the last one mapped is refused.
 */
public class LinearPtsMapper implements PtsMapper {
    private final long basePts;
    private long lastPts;

    public LinearPtsMapper(long basePts) {
        this.basePts = basePts;
    }

    @Override
    public long get(long pts) throws IllegalArgumentException {
        long mapped = pts - basePts;
        if (mapped < lastPts) {
            throw new IllegalArgumentException("outdated pts:" + pts + ", last:" + (lastPts + basePts));
        }
        lastPts = mapped;
        return mapped;
    }

    @Override
    public long getStartPts() {
        return 0L;
    }

    @Override
    public long getBasePts() {
        return basePts;
    }
}
