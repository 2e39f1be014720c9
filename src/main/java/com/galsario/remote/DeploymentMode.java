/*
 * Reports whether a deployment string equals the on-prem type, ignoring case, treating null as
 * false.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

public final class DeploymentMode {
    public static boolean isOnPrem(@Nullable String appDeployment) {
        if (appDeployment == null) return false;
        return DeploymentTypes.ON_PREM_TYPE.equalsIgnoreCase(appDeployment);
    }
}
