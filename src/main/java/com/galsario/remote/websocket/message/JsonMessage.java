/*
 * Gson target for one whole websocket text frame: device id and user to check the sender against,
 * a free-text messages string, a nested Commands object and an untyped data payload. Each field is
 * null when its key is missing from the frame.
 */
package com.galsario.remote.websocket.message;

import com.google.gson.annotations.SerializedName;

public class JsonMessage {
    @SerializedName("user")
    private String user;
    @SerializedName("dev_uuid")
    private String devUuid;
    @SerializedName("messages")
    private String messages;
    @SerializedName("commands")
    private Commands commands;
    @SerializedName("data")
    private Object data;

    public Commands getCommands() {
        return commands;
    }

    public Object getData() {
        return data;
    }

    public String getDevUuid() {
        return devUuid;
    }

    public String getMessages() {
        return messages;
    }

    public String getUser() {
        return user;
    }

    /**
     * Implementations take a message through setMessage and then answer these getters from the
     * message they hold.
     */
    public interface JsonDelegate {

        String getMessages();

        Object getData();

        void setMessage(JsonMessage json);

        Commands getCommands();
    }

}
