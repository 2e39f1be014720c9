/*
 * Gson target for the commands object of a server message. Boolean commands use wrapper types, so
 * a missing key stays null and the is accessors turn it into false. The number and JSON-object
 * getters return null when their key is absent, which lets callers test whether a command was sent
 * at all.
 */
package com.galsario.remote.websocket.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

public class Commands {
    @SerializedName("upload_log")
    private Boolean uploadLog;
    @SerializedName("force_logoff")
    private Boolean forceLogoff;
    @SerializedName("update_policy")
    private Boolean updatePolicy;
    @SerializedName("update_notification")
    private Integer updateNotification;
    @SerializedName("update_support_session")
    private JsonObject updateSupportSession;
    @SerializedName("update_channel")
    private JsonObject updateChannel;
    @SerializedName("update_support_session_log")
    private JsonObject updateSupportSessionLog;
    @SerializedName("update_preference")
    private Integer updatePreference;
    @SerializedName("ping_pong")
    private Long pingPong;

    public Long getPingPong() {
        return pingPong;
    }

    public JsonObject getUpdateChannel() {
        return updateChannel;
    }

    public Integer getUpdateNotification() {
        return updateNotification;
    }

    public Integer getUpdatePreference() {
        return updatePreference;
    }

    public JsonObject getUpdateSupportSession() {
        return updateSupportSession;
    }

    public JsonObject getUpdateSupportSessionLog() {
        return updateSupportSessionLog;
    }

    /**
     * A missing or null force_logoff reads as false, so callers can't tell an absent key from an
     * explicit false.
     */
    public boolean isForceLogoff() {
        return forceLogoff != null ? forceLogoff : false;
    }

    public boolean isUpdatePolicy() {
        return updatePolicy != null ? updatePolicy : false;
    }

    public boolean isUploadLog() {
        return uploadLog != null ? uploadLog : false;
    }
}
