package com.galsario.remote.service.policy;

import com.galsario.fulong.FeatureSet;
import com.google.gson.annotations.SerializedName;

/**
 * Where the policy comes from: the deployment type (on-premises or cloud) and the features it
 * allows, for the app and for sub-sessions.
 */
public class PolicySource {
    @SerializedName("mode")
    public String mode;
    @SerializedName("features")
    public FeatureSet featureSet;
    @SerializedName("subFeatures")
    public FeatureSet subFeatureSet;

    public FeatureSet getFeatureSet() {
        return featureSet;
    }

    public FeatureSet getSubFeatureSet() {
        return subFeatureSet;
    }
}
