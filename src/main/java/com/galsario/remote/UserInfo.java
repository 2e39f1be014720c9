/*
 * Holds the email and persist flag of a reset request as immutable fields that Gson writes under
 * the keys "email" and "persistent"; only the chained Builder creates them.
 */
package com.galsario.remote;

import com.google.gson.annotations.SerializedName;

/**
 * The account part of a password-reset request: the email and whether sign-in should persist.
 */
public class UserInfo {
    @SerializedName("email")
    public final String email;
    @SerializedName("persistent")
    public final boolean persistent;

    private UserInfo(Builder builder) {
        this.email = builder.email;
        this.persistent = builder.persistent;
    }

    /**
     * Fields left unset build as a null email and persistent false, and each build call makes a
     * new UserInfo.
     */
    public static class Builder {
        private String email;
        private boolean persistent;

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public UserInfo build() {
            return new UserInfo(this);
        }
    }
}
