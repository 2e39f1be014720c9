/*
 * Four consecutive int request codes, running from 100 to 103, plus a source-only annotation
 * marker.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RequestCodes {

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedCodes {
    }

    int CODE_FIRST = 100;
    int CODE_SECOND = 101;
    int CODE_THIRD = 102;
    int CODE_FOURTH = 103;
}
