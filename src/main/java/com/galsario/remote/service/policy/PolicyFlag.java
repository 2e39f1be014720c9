package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * UI control: whether the OS logon is shown, and which connection bubbles.
 */
public class PolicyFlag {
    @SerializedName("showOSLogon")
    public boolean showOsLogon;
    @SerializedName("connBubble")
    public PolicyConfig config;
}
