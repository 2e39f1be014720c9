/*
 * Declares two int flag indexes and an IntDef annotation that limits annotated values to them at
 * lint time.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FlagConstants {
    int FLAG_INDEX_0 = 0;
    int FLAG_INDEX_1 = 1;

    @IntDef(value = {FLAG_INDEX_0, FLAG_INDEX_1})
    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {
    }
}
