package com.galsario.remote.service.policy;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Security control: whether credentials and security codes may be saved.
 */
public class PolicyUpdate implements Cloneable {
    @SerializedName("saveCredential")
    public Boolean saveCredential;
    @SerializedName("saveSecurityCode")
    public Boolean saveSecurityCode;
    /** Session-recording rules for business and team accounts. */
    @SerializedName("businessRecording")
    public RecordingRule businessRule;
    @SerializedName("teamRecording")
    public RecordingRule teamRule;

    /** Where recordings go and how large they may grow (MB); null when not set. */
    public static class RecordingRule {
        @SerializedName("sizeLimit")
        public Integer sizeLimit;
        @SerializedName("folder")
        public String folder;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PolicyUpdate)) {
            return false;
        }
        PolicyUpdate that = (PolicyUpdate) o;
        return Objects.equals(saveCredential, that.saveCredential)
                && Objects.equals(saveSecurityCode, that.saveSecurityCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(saveCredential, saveSecurityCode);
    }
}
