package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * Feature control: the notification id the app last received.
 */
public class PolicyValue {
    @SerializedName("notification")
    public String notificationId;
    /** Team sessions allowed for the account's own and for SOS sessions; null when not set. */
    @SerializedName("teamSession")
    public Boolean teamSession;
    @SerializedName("sosTeamSession")
    public Boolean sosTeamSession;

    public Boolean getValue(boolean sos) {
        return sos ? sosTeamSession : teamSession;
    }
}
