package com.galsario.remote.session.builder;

/** Command-prompt input of a CMPT session: one line typed at a time. */
public interface SessionCmptListener {
    void sendRemoteCmd(long timestamp, String data);
}
