/*
 * Allows links only when the feature set currently held by FeatureManager has feature 51.
 */
package com.galsario.remote.policy;

public class HubFeatureCheck implements FlavorPolicy.FeatureCheck {
    @Override
    public boolean isAllowed() {
        return com.galsario.remote.feature.FeatureManager.getInstance().getFeatureSet().hasFeature(51);
    }
}
