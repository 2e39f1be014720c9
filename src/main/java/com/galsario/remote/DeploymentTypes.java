/*
 * Declares the on-prem and cloud deployment type strings and an empty, source-retained marker
 * annotation.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DeploymentTypes {
    String ON_PREM_TYPE = "on-prem";

    String CLOUD_TYPE = "cloud";

    @Retention(RetentionPolicy.SOURCE)
    @interface DeploymentTypeAnnotation {
    }
}
