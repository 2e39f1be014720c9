/*
 * Plain int connection states from IDLE through CONNECTING and CONNECTED to CLOSED.
 */
package com.galsario.remote.session.builder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface StatusConstants {

    @Retention(RetentionPolicy.SOURCE)
    @interface StatusDef {
    }

    int IDLE = 0;
    int CONNECTING = 1;
    int CONNECTED = 2;
    int CLOSED = 3;


}
