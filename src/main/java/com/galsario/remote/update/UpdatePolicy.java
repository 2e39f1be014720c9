package com.galsario.remote.update;

import androidx.annotation.Nullable;

import com.galsario.remote.DeploymentMode;
import com.galsario.remote.service.policy.PolicyHolder;

/** Whether a managed account may update the app itself, by the policy its server pushed. */
public final class UpdatePolicy {
    private UpdatePolicy() {
    }

    /**
     * Without a pushed policy the default applies. An on-premises deployment or a read-only
     * policy leaves updates to the administrator.
     */
    public static boolean isUpdateAllowed(@Nullable PolicyHolder policy, boolean defValue, @Nullable String deploymentMode) {
        if (policy == null) {
            return defValue;
        }
        return !policy.readonly && !DeploymentMode.isOnPrem(deploymentMode);
    }
}
