package com.galsario.remote.bean;

/** One packet on a session's data channel: the request it answers (or 0) and its bytes. */
public class SessionDataBean {
    public int requestId;
    public byte[] data;

    public SessionDataBean() {
    }

    public SessionDataBean(int requestId, byte[] data) {
        this.requestId = requestId;
        this.data = data;
    }
}
