/*
 * Wraps the outcome of a message-center poll. fromJson builds a success from the backend's JSON
 * object with Gson, and the constructor also serves failures with their code and text. The payload
 * is never null after construction, so callers and getMessages can read its fields without a
 * check.
 */
package com.galsario.remote.service.message;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a message-center poll: code 0 with the payload (message version, subscribed category
 * and messages), or a non-zero code with its error message.
 */
public class MessageResponse {
    public final int code;
    private final String errorMessage;
    private final Payload payload;

    public static class Payload {
        @SerializedName("msgVersion")
        private String msgVersion;
        @SerializedName("subscribedCategory")
        private Integer subscribedCategory;
        @SerializedName("messages")
        private List<ServiceMessage> messages;

        public String getMsgVersion() {
            return msgVersion;
        }

        public Integer getSubscribedCategory() {
            return subscribedCategory;
        }
    }

    public MessageResponse(int code, String errorMessage, Payload payload) {
        this.code = code;
        this.errorMessage = errorMessage;
        // A missing payload becomes an empty one, which lets getMessages read
        // response.payload.messages without a null check.
        this.payload = payload == null ? new Payload() : payload;
    }

    /** A successful poll's data as the backend sends it. */
    public static MessageResponse fromJson(JsonObject data) {
        // Code 0 marks success; a null data object ends up as the empty payload through the
        // constructor.
        return new MessageResponse(0, null, data == null ? null : new Gson().fromJson(data, Payload.class));
    }

    public Payload getPayload() {
        return payload;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @NonNull
    public static List<ServiceMessage> getMessages(MessageResponse response) {
        // A null response, or a payload without messages, yields a fresh empty list; otherwise the
        // payload's own list is returned.
        final List<ServiceMessage> list = response == null ? null : response.payload.messages;
        return list == null ? new ArrayList<>() : list;
    }
}
