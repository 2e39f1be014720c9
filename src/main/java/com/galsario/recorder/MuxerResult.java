/*
 * Three int result codes with their names for logs; describe returns "UNKNOWN" for any other
 * value, e.g. 5.
 */
package com.galsario.recorder;

final class MuxerResult {
    static final int NONE = 0;
    static final int FINISHED = 1;
    static final int FORMAT_CHANGED = 2;

    private MuxerResult() {
    }

    static String describe(int result) {
        switch (result) {
            case NONE:
                return "NONE";
            case FINISHED:
                return "FINISHED";
            case FORMAT_CHANGED:
                return "FORMAT_CHANGED";
            default:
                return "UNKNOWN";
        }
    }
}
