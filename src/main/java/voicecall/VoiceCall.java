package voicecall;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionCmdBean;

/**
 * A voice call on a desktop session: started once, ended by release, its state shown through
 * getContext.
 */
public interface VoiceCall {
    void start();

    void release();

    /** Takes a session command meant for the call; false when it is not one. */
    boolean handleCommand(@NonNull SessionCmdBean cmd);

    @NonNull
    VoiceState getContext();
}
