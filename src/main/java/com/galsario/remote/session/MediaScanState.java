package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Scan progress codes: idle, scanning and done, as 0 to 2.
 */
public interface MediaScanState {
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedScan {
    }

    int STATE_IDLE = 0;
    int STATE_SCANNING = 1;
    int STATE_DONE = 2;
}
