/*
 * The app part of a reset request, built through Builder and serialized by Gson under the keys
 * "supported" and "version". A builder left unset yields false and null.
 */
package com.galsario.remote.resetpw;

import com.google.gson.annotations.SerializedName;

/**
 * The app part of a password-reset request: whether this edition is supported, and its version.
 */
public class ResetPwAppInfo {
    @SerializedName("supported")
    public final boolean supported;
    @SerializedName("version")
    public final String version;

    private ResetPwAppInfo(Builder builder) {
        this.supported = builder.supported;
        this.version = builder.version;
    }

    public static class Builder {
        private boolean supported;
        private String version;

        public Builder setSupported(boolean supported) {
            this.supported = supported;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * Each build copies the builder's current fields into a new instance, so one builder can
         * produce several objects.
         */
        public ResetPwAppInfo build() {
            return new ResetPwAppInfo(this);
        }
    }
}
