package com.galsario.remote.jni;

import androidx.annotation.Keep;

/**
 * Stream-level error filled in by native code: the socket/stream error code and its text.
 */
@Keep
public class StreamError {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "StreamError{code=" + code + ", message='" + message + "'}";
    }
}
