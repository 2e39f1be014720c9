/*
 * Declares three int remote mode values, 0 to 2, and an IntDef annotation that limits annotated
 * parameters to them.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RemoteModes {
    int MODE_0 = 0;
    int MODE_1 = 1;
    int MODE_2 = 2;

    @IntDef(value = {
            MODE_0, MODE_1, MODE_2
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface RemoteModeDef {
    }
}
