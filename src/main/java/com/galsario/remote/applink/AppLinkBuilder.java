package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import com.galsario.remote.applink.AppLinkMode.AppLinkModeValue;

/**
 * Works out how a launch opens the portal from the signed-in state and the links involved.
 */
public class AppLinkBuilder {
    private final AppLinkModeValue mode;

    private AppLinkBuilder(AppLinkModeValue mode) {
        this.mode = mode;
    }

    public AppLinkModeValue getMode() {
        return mode;
    }

    public static class Builder {
        private String userId;
        private Uri appLinkUri;
        private Integer portalType;
        private Uri portalUri;
        private boolean loggedIn;
        private boolean policyAllowed;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppLinkUri(Uri appLinkUri) {
            this.appLinkUri = appLinkUri;
            return this;
        }

        public Builder setPortalType(Integer portalType) {
            this.portalType = portalType;
            return this;
        }

        public Builder setPortalUri(Uri portalUri) {
            this.portalUri = portalUri;
            return this;
        }

        public Builder setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
            return this;
        }

        public Builder setPolicyAllowed(boolean policyAllowed) {
            this.policyAllowed = policyAllowed;
            return this;
        }

        /**
         * A new link opens a fresh task; it keeps the signed-in account only when the account is
         * known and policy allows links. Without a new link a signed-in user (or a pending link)
         * brings the portal to the top, and anyone else starts fresh.
         */
        public AppLinkBuilder build() {
            final boolean signedIn = loggedIn && !TextUtils.isEmpty(userId);
            if (portalUri != null && portalType != null) {
                return new AppLinkBuilder(signedIn && policyAllowed ? AppLinkModeValue.TASK_NEW_SKIP_LOGIN : AppLinkModeValue.TASK_NEW);
            }
            if (signedIn || appLinkUri != null) {
                return new AppLinkBuilder(AppLinkModeValue.TASK_DEFAULT);
            }
            return new AppLinkBuilder(AppLinkModeValue.TASK_NEW);
        }
    }
}
