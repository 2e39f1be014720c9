/*
 * Immutable settings for a policy fetch: an initial delay, passed up to WorkConfig, and the cloud
 * service the worker should use. It is built through Builder, and any field left unset stays 0 or
 * null.
 */
package com.galsario.remote.work;

import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.utils.work.WorkConfig;

/**
 * Schedule of a policy fetch and the cloud service it runs on.
 */
public class PolicyWorkConfig extends WorkConfig {
    private final CloudServiceApi cloudService;

    private PolicyWorkConfig(Builder builder) {
        super(builder.initDelay);
        this.cloudService = builder.cloudService;
    }

    public CloudServiceApi getCloudService() {
        return cloudService;
    }

    public static class Builder {
        private long initDelay;
        private CloudServiceApi cloudService;

        public Builder setInitDelay(long initDelay) {
            this.initDelay = initDelay;
            return this;
        }

        public Builder setCloudService(CloudServiceApi cloudService) {
            this.cloudService = cloudService;
            return this;
        }

        public PolicyWorkConfig build() {
            return new PolicyWorkConfig(this);
        }
    }
}
