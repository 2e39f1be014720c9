/*
 * Declares string mode values "0", "1" and "2" plus a source-only ModeDef annotation.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ModeConstants2 {
    String VALUE_ZERO = "0";
    String VALUE_ONE = "1";
    String VALUE_TWO = "2";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }
}
