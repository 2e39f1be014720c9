/*
 * Wraps each SshDataSink callback as a typed event object. The type field records which subclass
 * the event is, and getAction turns that type into a name.
 */
package com.galsario.remote.ssh;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * What an SSH client reports, queued for the screen: credentials wanted (OSC), handshake result
 * (NOTIFY), unknown host key (VERIFY), terminal output (DATA).
 */
public abstract class SshEvent implements Serializable {
    public enum SshEventType {
        OSC,
        NOTIFY,
        VERIFY,
        DATA
    }

    public final SshEventType type;

    protected SshEvent(SshEventType type) {
        this.type = type;
    }

    /** The receiver's channel name of this event. */
    public String getAction() {
        // The enum constant's name, for example "DATA" for an SshDataEvent.
        return type.name();
    }

    public static class OscEvent extends SshEvent {
        public final SshServer[] servers;

        public OscEvent(SshServer[] servers) {
            super(SshEventType.OSC);
            this.servers = servers;
        }
    }

    public static class NotifyEvent extends SshEvent {
        public final boolean success;
        public final int error;
        public final String message;

        /**
         * success, error and message receive the state, status and message of onSshServerNotify,
         * in that order.
         */
        public NotifyEvent(boolean success, int error, String message) {
            super(SshEventType.NOTIFY);
            this.success = success;
            this.error = error;
            this.message = message;
        }
    }

    public static class SshVerifyEvent extends SshEvent {
        public final String fingerprint;

        public SshVerifyEvent(String fingerprint) {
            super(SshEventType.VERIFY);
            this.fingerprint = fingerprint;
        }
    }

    public static class SshDataEvent extends SshEvent {
        /**
         * Transient, so a serialized and restored event has a null buffer, while channel and
         * length survive.
         */
        public final transient ByteBuffer buffer;
        public final int channel;
        public final int length;

        /**
         * Takes channel before length, unlike SshDataSink.onData(buf, len, channel). Swapping the
         * two still compiles, since both are int.
         */
        public SshDataEvent(ByteBuffer buffer, int channel, int length) {
            super(SshEventType.DATA);
            this.buffer = buffer;
            this.channel = channel;
            this.length = length;
        }
    }
}
