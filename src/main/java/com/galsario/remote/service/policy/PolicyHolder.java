/*
 * Holds the app's merged policy. Gson fills each field from its serialized name, and each getter
 * reaches into body for one section, returning null when body or that section is absent. merge
 * folds a newer policy into this one section by section, so every getter result must be treated as
 * nullable.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The app's copy of the cloud policy (same JSON shape as the SDK's policy document), merged from
 * every policy the cloud sends.
 */
public class PolicyHolder {
    @SerializedName("readonly")
    public boolean readonly;
    @SerializedName("devUid")
    public String devUid;
    @SerializedName("policy")
    public PolicyBody body;
    @SerializedName("source")
    public PolicySource source;
    @SerializedName("liveFeedback")
    public LiveFeedback liveFeedback;

    public static class LiveFeedback {
        @SerializedName("level")
        public int level;
    }

    @Nullable
    public PolicyInfo getPolicyInfo() {
        return body != null ? body.info : null;
    }

    /**
     * The WebSocket section: address and ping interval.
     */
    @Nullable
    public PolicyInfo getWebSocketPolicy() {
        // Returns the same section as getPolicyInfo; the two names are interchangeable.
        return getPolicyInfo();
    }

    /** The UI-control section. */
    @Nullable
    public PolicyFlag getPolicy() {
        return body != null ? body.flag : null;
    }

    @Nullable
    public PolicyUpdate.RecordingRule getBusinessRule() {
        return getPolicyUpdate() != null ? getPolicyUpdate().businessRule : null;
    }

    @Nullable
    public PolicyUpdate.RecordingRule getTeamRule() {
        return getPolicyUpdate() != null ? getPolicyUpdate().teamRule : null;
    }

    @Nullable
    public PolicyUpdate getPolicyUpdate() {
        return body != null ? body.update : null;
    }

    @Nullable
    public PolicyConfig getConfig() {
        return body != null && body.flag != null ? body.flag.config : null;
    }

    @Nullable
    public LiveFeedback getLiveFeedback() {
        return liveFeedback;
    }

    /**
     * Takes every section the other policy carries; sections it leaves out stay as they are.
     */
    public void merge(@Nullable PolicyHolder other) {
        if (other == null) {
            return;
        }
        // readonly is a primitive, so it is always taken from the other policy, even when that
        // policy leaves it out and it reads false.
        readonly = other.readonly;
        if (other.devUid != null) {
            devUid = other.devUid;
        }
        if (other.source != null) {
            source = other.source;
        }
        if (other.liveFeedback != null) {
            liveFeedback = other.liveFeedback;
        }
        if (other.body == null) {
            return;
        }
        if (body == null) {
            // With no body yet, the other policy's body object is adopted as it is, so later
            // merges write into that same object.
            body = other.body;
            return;
        }
        // Each section is replaced whole, not field by field: a new flag section carrying only
        // showOsLogon drops the old connBubble config.
        if (other.body.flag != null) {
            body.flag = other.body.flag;
        }
        if (other.body.update != null) {
            body.update = other.body.update;
        }
        if (other.body.info != null) {
            body.info = other.body.info;
        }
        if (other.body.value != null) {
            body.value = other.body.value;
        }
    }
}
