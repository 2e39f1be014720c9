package com.galsario.remote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.json.GsonHolder;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * A data event of a remote session (what the native client pushes on the session's data
 * channels), queued on the session for its readers. The nested classes are the event kinds and
 * the parsed payloads.
 */
public abstract class AccountBeans {
    public final long sessionId;

    protected AccountBeans(long sessionId) {
        this.sessionId = sessionId;
    }

    /** Raw bytes of a command-prompt (CMPT) session: console output. */
    public static class SessionOption extends AccountBeans {
        public final byte[] data;

        public SessionOption(long sessionId, byte[] data) {
            super(sessionId);
            this.data = data;
        }
    }

    /** A JSON command on the data channel; command is null when the JSON cannot be read. */
    public static class SessionDataCommandHolder extends AccountBeans {
        @Nullable
        public final SessionDataCommand command;

        public SessionDataCommandHolder(long sessionId, byte[] data) {
            super(sessionId);
            SessionDataCommand parsed = null;
            if (data != null) {
                try {
                    parsed = GsonHolder.get().fromJson(new String(data, StandardCharsets.UTF_8), SessionDataCommand.class);
                } catch (JsonParseException e) {
                    parsed = null;
                }
            }
            this.command = parsed;
        }
    }

    /** A chat message (UTF-8 text). */
    public static class SessionMessage extends AccountBeans {
        public final String text;

        public SessionMessage(long sessionId, byte[] data) {
            super(sessionId);
            this.text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The remote side's profile data. */
    public static class SessionProfile extends AccountBeans {
        public final byte[] data;

        public SessionProfile(long sessionId, byte[] data) {
            super(sessionId);
            this.data = data;
        }
    }

    public enum TransferDirection { DOWNLOAD, UPLOAD }

    /** One chunk of a file moving through the session: header, bytes at pos of total. */
    public static class SessionTransfer extends AccountBeans {
        public final TransferDirection direction;
        public final byte[] header;
        public final byte[] content;
        public final long position;
        public final long total;
        public final int flags;

        public SessionTransfer(long sessionId, TransferDirection direction, byte[] header, byte[] content, long position,
                               long total, int flags) {
            super(sessionId);
            this.direction = direction;
            this.header = header;
            this.content = content;
            this.position = position;
            this.total = total;
            this.flags = flags;
        }
    }

    /** A new pointer shape (image data) with its hot spot. */
    public static class SessionCursor extends AccountBeans {
        public final int position;
        public final int direction;
        public final byte[] data;

        public SessionCursor(long sessionId, int position, int direction, byte[] data) {
            super(sessionId);
            this.position = position;
            this.direction = direction;
            this.data = data;
        }
    }

    /** One remote display as the display-info JSON lists it. */
    public static class DisplayInfo {
        public Long id;
        public Boolean active;
        public Boolean main;

        public boolean isActive() {
            return Boolean.TRUE.equals(active);
        }

        public boolean isMain() {
            return Boolean.TRUE.equals(main);
        }
    }

    /** Why a session failed: a code and the remote side's message. */
    public static class ErrorDetail {
        public final int code;
        @Nullable
        public final String message;

        ErrorDetail(int code, @Nullable String message) {
            this.code = code;
            this.message = message;
        }

        @NonNull
        @Override
        public String toString() {
            return "ErrorDetail{" + code + ", " + message + "}";
        }

        public static class ErrorDetailBuilder {
            private int code;
            private String message;

            public ErrorDetailBuilder setCode(int code) {
                this.code = code;
                return this;
            }

            public ErrorDetailBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public ErrorDetail build() {
                return new ErrorDetail(code, message);
            }
        }
    }
}
