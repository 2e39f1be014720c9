package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * The WebSocket section: address, ping interval in seconds, the accept token and the service-desk
 * polling setting.
 */
public class PolicyInfo {
    @SerializedName("address")
    public String webSocketAddress;
    @SerializedName("pingPong")
    public Long pingPong;
    @SerializedName("acceptToken")
    public String acceptToken;
    @SerializedName("polling")
    public PollingPolicy polling;
}
