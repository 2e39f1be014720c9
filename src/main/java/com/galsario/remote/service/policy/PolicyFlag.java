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
    /** Service-desk display: enterprise mode and which technician details are shown. */
    @SerializedName("enterprise")
    public Boolean enterprise;
    @SerializedName("showDomainName")
    public Boolean showDomainName;
    @SerializedName("showUserName")
    public Boolean showUserName;
    @SerializedName("showName")
    public Boolean showName;
    /** False hides the SOS copy-link button. */
    @SerializedName("allowCopyLink")
    public Boolean allowCopyLink;
    @SerializedName("quic")
    public Boolean quic;
    /** How many notes the policy allows; 0 or less hides notes. */
    @SerializedName("noteLimit")
    public int noteLimit;

    /** QUIC allowed by the pushed policy; def when the policy does not say. */
    public boolean isQuicEnabled(boolean def) {
        return quic != null ? quic : def;
    }
}
