package com.galsario.remote.bean;

/** Where a session's QUIC endpoint listens. */
public class QuicInfoBean {
    public String host;
    public int port;
}
