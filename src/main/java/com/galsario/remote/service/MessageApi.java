/*
 * Defines the chat channel between the screen and sessions identified by a long session id:
 * sending, and callbacks for sent and received messages. Message is an immutable value whose only
 * way in is its Builder. The Builder's fields start at 0, null and false, and build copies them
 * into the final fields, so changing the Builder afterwards does not change a Message already
 * built.
 */
package com.galsario.remote.service;

/** Chat between the screen and the sessions: send, and hear about sent and received messages. */
public interface MessageApi {
    /**
     * Both callbacks name the session by id together with the text.
     */
    interface Callback {
        void onMessageSent(long sessionId, String content);

        void onMessageReceived(long sessionId, String content);
    }

    void setCallback(Callback cb);

    void removeCallback(Callback cb);

    void sendMessage(long sessionId, String content);

    /** One chat message; the sequence orders sent and received messages together. */
    final class Message {
        public final long sessionId;
        public final int sequence;
        public final String content;
        public final long timestamp;
        /**
         * Tells incoming messages apart from outgoing ones.
         */
        public final boolean received;

        /**
         * Private, so a Message can only come from Builder.build.
         */
        private Message(Builder b) {
            sessionId = b.sessionId;
            sequence = b.sequence;
            content = b.content;
            timestamp = b.timestamp;
            received = b.received;
        }

        public static final class Builder {
            private long sessionId;
            private int sequence;
            private String content;
            private long timestamp;
            private boolean received;

            public Builder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public Builder setSequence(int sequence) {
                this.sequence = sequence;
                return this;
            }

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public Builder setReceived(boolean received) {
                this.received = received;
                return this;
            }

            /**
             * Each call returns a new Message, so one Builder can produce several.
             */
            public Message build() {
                return new Message(this);
            }
        }
    }
}
