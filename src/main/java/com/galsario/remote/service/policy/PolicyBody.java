package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * The sections of a policy: UI flags, security (saving), WebSocket info and feature values.
 */
public class PolicyBody {
    @SerializedName("uiControl")
    public PolicyFlag flag;
    @SerializedName("securityControl")
    public PolicyUpdate update;
    @SerializedName("webSocket")
    public PolicyInfo info;
    @SerializedName("featureControl")
    public PolicyValue value;
}
