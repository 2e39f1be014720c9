package com.galsario.remote.session.channel;

import com.galsario.remote.bean.SessionCmdBean;

/**
 * Session commands sent to the remote computer while a session runs: frame rate, features,
 * hiding, input enabling, monitor switching and raw commands.
 */
public interface SessionChannel {
    void applyOrQueue(int value);

    void setFrameRate(int val);

    void setFeatureSeven(boolean status);

    void setFeatureSix(boolean status);

    void setFeatureThirteen(boolean status);

    void setRdpSessionId(int id);

    void setHidden(boolean hide);

    void setEnabled(boolean enable);

    void switchVideoMonitor(int mode);

    void requestThirteen();

    void requestFourteen();

    void sendCommand(SessionCmdBean cmdBean);

    /** The user chose to log in from the session's login banner. */
    void setLoginRequested(boolean requested);

    boolean isLoginRequested();
}
