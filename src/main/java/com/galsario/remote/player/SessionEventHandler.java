package com.galsario.remote.player;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * The main-thread handler of a session screen: its messages go to the screen's callback.
 */
public class SessionEventHandler extends Handler {
    public SessionEventHandler(@NonNull Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
