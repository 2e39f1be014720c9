/*
 * Declares two bit-flag constants, 1 and 2, and a marker annotation kept only in source.
 */
package com.galsario.media.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IntFlags {
    int FLAG_1 = 0x00000001;
    int FLAG_2 = 0x00000002;

    @Retention(RetentionPolicy.SOURCE)
    @interface IntFlagDef {}
}
