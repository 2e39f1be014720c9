/*
 * Portal flavor of the default policy: it opens PortalActivity and enables features only for
 * business or support team sets. It also hands out one lazily built HubFeatureCheck.
 */
package com.galsario.remote.policy;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.galsario.remote.PortalActivity;
import com.galsario.remote.bean.feature.FeatureSet;

public class PortalFlavorPolicy extends DefaultFlavorPolicy {
    private HubFeatureCheck linkPolicy;

    PortalFlavorPolicy() {
    }

    @Override
    public Intent buildContextIntent(Context context) {
        return new Intent(context, PortalActivity.class);
    }

    /** The portal graph of this flavor has no sign-up destination: 0, and the login screen stays. */
    public int getSignupActionId() {
        return 0;
    }

    @Override
    public boolean isFeatureEnabled(@Nullable FeatureSet featureSet) {
        // A null set yields false, unlike the default; a set with either team feature yields true.
        return featureSet == null
                ? false
                : featureSet.hasFeature("business_team")
                || featureSet.hasFeature("support_team");
    }

    @Override
    public synchronized FeatureCheck getPolicyCheck() {
        // Synchronized, so every caller gets the same check, created on the first request.
        if (linkPolicy == null) {
            linkPolicy = new HubFeatureCheck();
        }
        return linkPolicy;
    }
}
