/*
 * Holds the duration limit, warning time and messages copied from a token's SessionControl,
 * stamped with the uptime clock at creation so elapsed time can be measured from that moment. The
 * warnShown and timeoutShown flags start false and are public and mutable for other code to set.
 */
package com.galsario.remote.session.builder;

import android.os.SystemClock;

import com.galsario.fulong.json.FulongServiceTokenJson;

import java.io.Serializable;

public class SessionLimits implements Serializable {

    public final int maxDuration;
    public final String initMsg;
    public final int warnTime;
    public final String warnMsg;
    public final long startTime;

    public boolean warnShown = false;
    public boolean timeoutShown = false;

    private SessionLimits(int maxDuration, String initMsg, int warnTime, String warnMsg) {
        this.maxDuration = maxDuration;
        this.initMsg = initMsg;
        this.warnTime = warnTime;
        this.warnMsg = warnMsg;

        // The start moment is when this object is built, not when the token was issued.
        // uptimeMillis does not advance during deep sleep.
        startTime = SystemClock.uptimeMillis();
    }

    public static SessionLimits fromSessionControl(FulongServiceTokenJson.SessionControl srcControl) {
        return new SessionLimits(
                srcControl.maxDuration,
                srcControl.initMsg,
                srcControl.warnTime,
                srcControl.warnMsg);
    }
}
