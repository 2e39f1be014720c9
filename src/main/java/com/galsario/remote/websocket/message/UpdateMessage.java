package com.galsario.remote.websocket.message;

import com.google.gson.JsonObject;

/**
 * A push command that carries data: its name (e.g. "update_channel") and payload.
 */
public class UpdateMessage {
    public final String name;
    public final JsonObject data;

    public UpdateMessage(String name, JsonObject data) {
        this.name = name;
        this.data = data;
    }
}
