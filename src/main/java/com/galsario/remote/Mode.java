/*
 * Int constants for a pane's state: closed, open or animating. ModeSource marks ints restricted to
 * these values, and flag = true lets lint accept them combined with |.
 */
package com.galsario.remote;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mode: current pane shown or not
 */
public interface Mode {
    int CLOSED = 0;
    int OPEN = 1;
    int ANIMATING = 2;

    @IntDef(flag = true, value = {
            CLOSED,
            OPEN,
            ANIMATING
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ModeSource {

    }
}
