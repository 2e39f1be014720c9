package com.galsario.remote.filemanager;

import android.os.SystemClock;

import com.galsario.remote.utils.CommonUtils;

import util.RandomUtil;

public class RequestIdGenerator {
    private Long timestamp = null;
    private Integer randomPart = null;

    /**
     * Both parts are set on the first call and then kept, so repeated calls return the same id
     * until a setter changes one.
     */
    public final String nextId() {
        if (null == timestamp)
            timestamp = SystemClock.uptimeMillis();
        if (null == randomPart)
            randomPart = RandomUtil.nextInt(0, 9999);
        // The int shift is widened to long by the OR. randomPart 1 and timestamp 5 give 65541.
        // Only the low 16 timestamp bits are kept, so they do not overlap the shifted part.
        return String.valueOf(CommonUtils.convert(randomPart << 16 | (timestamp & 0xFFFFL)));
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setRandomPart(int randomPart) {
        this.randomPart = randomPart;
    }
}
