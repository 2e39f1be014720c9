package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * Which connection bubbles are shown; flag, when set, says the security check runs before a
 * connection.
 */
public class PolicyConfig {
    @SerializedName("showRemoteBubble")
    public Boolean showRemoteBubble;
    @SerializedName("showFileBubble")
    public Boolean showFileBubble;
    @SerializedName("showCmptBubble")
    public Boolean showCmptBubble;
    @SerializedName("showChatBubble")
    public Boolean showChatBubble;
    @SerializedName("showVoiceBubble")
    public Boolean showVoiceBubble;
    @SerializedName("securityCheck")
    public Boolean flag;
}
