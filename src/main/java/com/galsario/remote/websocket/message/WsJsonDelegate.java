/*
 * Holds the latest parsed JsonMessage and hands out its commands only when the message's device id
 * and user agree with the ones the delegate was built with. setMessage replaces the held message.
 * getCommands runs verify on every call, while getMessages and getData return the message's fields
 * without any check. Instances come only from Builder, and the device id and user must both be
 * non-null.
 */
package com.galsario.remote.websocket.message;

import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsJsonDelegate implements JsonMessage.JsonDelegate {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WSS");
    private final String devUuid;
    private final String user;
    private JsonMessage message;

    /**
     * A message that leaves out dev_uuid or user passes that part of the check; only a value that
     * is present and differs fails. dev_uuid is compared ignoring case, and user goes through
     * StringUtils.isEqual.
     */
    private boolean verify() {
        if (message == null) {
            LOG.warn("WsJsonDelegate verify failed due to null json string");
            return false;
        }

        // verify uuid and account (user)
        if (message.getDevUuid() != null && !devUuid.equalsIgnoreCase(message.getDevUuid())) {
            LOG.warn("WsJsonDelegate verify failed due to mismatch \"dev_uuid\"");
            return false;
        }

        if (message.getUser() != null && !StringUtils.isEqual(user, message.getUser())) {
            LOG.warn("WsJsonDelegate verify failed due to mismatch \"user\"");
            return false;
        }

        return true;
    }

    @Override
    public String getMessages() {
        return message != null ? message.getMessages() : null;
    }

    @Override
    public Object getData() {
        return message != null ? message.getData() : null;
    }

    @Override
    public void setMessage(JsonMessage json) {
        this.message = json;
    }

    @Override
    public Commands getCommands() {
        // A failed check is logged and then turned into a null return, which callers treat the
        // same as a frame with no commands.
        boolean isVerified = verify();
        if (!isVerified) {
            LOG.warn("WsJsonDelegate verify failed, discard the commands");
        }
        return isVerified && message != null ? message.getCommands() : null;
    }

    /**
     * The checks run after the fields are copied, so build() throws IllegalArgumentException if
     * setDevUuid or setUser was skipped or given null. The message may be left null and supplied
     * later through setMessage.
     */
    private WsJsonDelegate(Builder builder) {
        this.message = builder.message;
        this.devUuid = builder.devUuid;
        this.user = builder.user;

        if (devUuid == null) {
            throw new IllegalArgumentException("uuid should not null");
        }
        if (user == null) {
            throw new IllegalArgumentException("account should not null");
        }
    }

    public static class Builder {
        private String user;
        private String devUuid;
        private JsonMessage message;

        public WsJsonDelegate build() {
            return new WsJsonDelegate(this);
        }

        public Builder setUser(String account) {
            this.user = account;
            return this;
        }

        public Builder setMessage(JsonMessage message) {
            this.message = message;
            return this;
        }

        public Builder setDevUuid(String uuid) {
            this.devUuid = uuid;
            return this;
        }
    }
}
