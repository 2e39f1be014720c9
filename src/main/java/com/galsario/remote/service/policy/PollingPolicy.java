package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * How often the service desk polls; 0 leaves the app's default.
 */
public class PollingPolicy {
    @SerializedName("interval")
    public long intervalSeconds;
}
