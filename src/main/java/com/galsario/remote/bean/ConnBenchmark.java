package com.galsario.remote.bean;

/** Timings (ms) of a QUIC connection setup as the native client reports them, with its error. */
public class ConnBenchmark {
    public int error;
    public long t_quic_cmd_bindr;
    public long t_quic_cmd_regr;
    public long t_quic_session;
    public long t_quic_relay;
}
