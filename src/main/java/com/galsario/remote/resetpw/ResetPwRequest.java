/*
 * A reset request assembled through Builder from a UserInfo and a ResetPwAppInfo. toJson converts
 * the whole object to a Gson tree using the SerializedName keys, so the nested objects appear
 * under "user_info" and "app_info".
 */
package com.galsario.remote.resetpw;

import com.galsario.remote.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A password-reset request as the backend takes it: {user_info{email, persistent},
 * app_info{supported, version}}.
 */
public class ResetPwRequest {
    @SerializedName("user_info")
    public final UserInfo userInfo;
    @SerializedName("app_info")
    public final ResetPwAppInfo appInfo;

    private ResetPwRequest(Builder builder) {
        this.userInfo = builder.userInfo;
        this.appInfo = builder.appInfo;
    }

    public JsonObject toJson() {
        // Gson omits null fields by default, so a request built without app info has no "app_info"
        // key.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static class Builder {
        private UserInfo userInfo;
        private ResetPwAppInfo appInfo;

        public Builder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setAppInfo(ResetPwAppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public ResetPwRequest build() {
            return new ResetPwRequest(this);
        }
    }
}
