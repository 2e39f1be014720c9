/*
 * Carries the sign-in preferences for one login, among them account, lookup settings and whether
 * new accounts may be added. Instances are built through Builder; the constructor rejects global
 * lookup without a non-empty lookup version. Some fields stay mutable after build through setters
 * that do not repeat that check. equals and hashCode cover all eight fields, and the class is
 * Serializable.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

public class LoginOption implements Serializable {

    private boolean rememberAccount;

    private boolean autoSignIn;

    private String account;

    private boolean secure;

    private boolean ssoEnabled;

    private boolean globalLookup;

    /**
     * Has no setter after build; only Builder can supply it.
     */
    private String lookupVersion;

    /**
     * LoginDataManager.onLoginResult reads this to decide whether the account item passed to its
     * callback keeps its credentials.
     */
    private boolean newAccountAllowed;

    /**
     * Fields are copied before validation. Example: globalLookup true with lookupVersion ""
     * throws; globalLookup false with a null version is accepted.
     */
    private LoginOption(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");
        }

        this.rememberAccount = builder.rememberAccount;
        this.autoSignIn = builder.autoSignIn;
        this.account = builder.account;
        this.secure = builder.secure;
        this.ssoEnabled = builder.ssoEnabled;
        this.globalLookup = builder.globalLookup;
        this.lookupVersion = builder.lookupVersion;
        this.newAccountAllowed = builder.newAccountAllowed;
        if (globalLookup && TextUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");
        }
    }

    public boolean isGlobalLookup() {
        return globalLookup;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public boolean isRememberAccount() {
        return rememberAccount;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    public void setSsoEnabled(boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Unlike the constructor, this does not check that a lookup version is present.
     */
    public void setGlobalLookup(boolean globalLookup) {
        this.globalLookup = globalLookup;
    }

    public String getAccount() {
        return account;
    }

    public String getLookupVersion() {
        return lookupVersion;
    }

    public boolean isNewAccountAllowed() {
        return newAccountAllowed;
    }

    /**
     * Requires the exact same class, so subclass instances never match. Primitive flags are boxed
     * for ObjectUtils.isEqual.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginOption that = (LoginOption) o;
        return ObjectUtils.isEqual(rememberAccount, that.rememberAccount) &&
                ObjectUtils.isEqual(autoSignIn, that.autoSignIn) &&
                ObjectUtils.isEqual(account, that.account) &&
                ObjectUtils.isEqual(secure, that.secure) &&
                ObjectUtils.isEqual(ssoEnabled, that.ssoEnabled) &&
                ObjectUtils.isEqual(globalLookup, that.globalLookup) &&
                ObjectUtils.isEqual(lookupVersion, that.lookupVersion) &&
                ObjectUtils.isEqual(newAccountAllowed, that.newAccountAllowed);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields equals compares.
        return ObjectUtils.hash(rememberAccount, autoSignIn, account, secure, ssoEnabled, globalLookup, lookupVersion, newAccountAllowed);
    }

    /**
     * Starts with every flag false and strings null, except ssoEnabled, which starts true.
     */
    public static class Builder {
        boolean rememberAccount;

        boolean autoSignIn;

        String account;

        boolean secure;

        private boolean ssoEnabled = true;

        // Enabled GlobalLookUp flag
        private boolean globalLookup;

        // version for LookUp
        private String lookupVersion;

        private boolean newAccountAllowed;

        public Builder() {

        }

        public Builder setGlobalLookup(boolean globalLookup) {
            this.globalLookup = globalLookup;
            return this;
        }

        public Builder setRememberAccount(boolean rememberAccount) {
            this.rememberAccount = rememberAccount;
            return this;
        }

        public Builder setAutoSignIn(boolean autoSignIn) {
            this.autoSignIn = autoSignIn;
            return this;
        }

        public Builder setLookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public Builder setSsoEnabled(boolean ssoEnabled) {
            this.ssoEnabled = ssoEnabled;
            return this;
        }

        public Builder setNewAccountAllowed(boolean newAccountAllowed) {
            this.newAccountAllowed = newAccountAllowed;
            return this;
        }

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        /**
         * A null option leaves the builder unchanged. Seven fields are copied, but
         * newAccountAllowed keeps the builder's current value.
         */
        public Builder copyFrom(LoginOption option) {
            if (option == null) return this;

            this.rememberAccount = option.rememberAccount;
            this.autoSignIn = option.autoSignIn;
            this.account = option.account;
            this.secure = option.secure;
            this.ssoEnabled = option.ssoEnabled;
            this.globalLookup = option.globalLookup;
            this.lookupVersion = option.lookupVersion;
            return this;
        }

        /**
         * Can throw IllegalArgumentException from the constructor's global-lookup check.
         */
        public LoginOption build() {
            return new LoginOption(this);
        }
    }
}
