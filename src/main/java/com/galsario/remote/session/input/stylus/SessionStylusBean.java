package com.galsario.remote.session.input.stylus;

import androidx.annotation.Keep;

/**
 * One stylus sample as native code reads it: position, pressure, tilt, buttons and action.
 */
@Keep
public class SessionStylusBean {
    public int x;
    public int y;
    public float pressure;
    public float tiltX;
    public float tiltY;
    public int buttons;
    public int action;
}
