package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * Feature control: the notification id the app last received.
 */
public class PolicyValue {
    @SerializedName("notification")
    public String notificationId;
}
