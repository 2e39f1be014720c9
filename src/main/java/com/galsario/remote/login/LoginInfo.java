/*
 * Carries one sign-in request, built through Builder. Every field is final except fqdnBean, which
 * stays null until code in the login package fills it through the package-private setter. When the
 * builder is never given a LoginOption, a default-built one is used.
 */
package com.galsario.remote.login;

import com.galsario.fulong.keystore.KeyStoreProvider;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.FqdnBean;

/**
 * One sign-in request: the account with its credentials, the options, and what the lookup found.
 */
public class LoginInfo {
    private final AccountItem account;
    private final LoginOption loginOption;
    private final String messageVersion;
    private final String credential;
    private final KeyStoreProvider keyStore;
    /**
     * The only mutable field; it is null until setFqdnBean runs.
     */
    private FqdnBean fqdnBean;

    /**
     * Values are copied at build time, so later builder calls do not change an instance already
     * built, and one builder can build several instances.
     */
    private LoginInfo(Builder builder) {
        account = builder.account;
        loginOption = builder.loginOption;
        messageVersion = builder.messageVersion;
        credential = builder.credential;
        keyStore = builder.keyStore;
    }

    public AccountItem getAccountItem() {
        return account;
    }

    public LoginOption getLoginOption() {
        return loginOption;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getCredential() {
        return credential;
    }

    public KeyStoreProvider getKeyStore() {
        return keyStore;
    }

    public FqdnBean getFqdnBean() {
        return fqdnBean;
    }

    /**
     * Package-private, so only classes in this package can set it.
     */
    void setFqdnBean(FqdnBean fqdnBean) {
        this.fqdnBean = fqdnBean;
    }

    public static class Builder {
        private AccountItem account;
        /**
         * Default options, so the option is not null unless setLoginOption(null) is called.
         */
        private LoginOption loginOption = new LoginOption.Builder().build();
        private String messageVersion;
        private String credential;
        private KeyStoreProvider keyStore;

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder setLoginOption(LoginOption loginOption) {
            this.loginOption = loginOption;
            return this;
        }

        public Builder setMessageVersion(String messageVersion) {
            this.messageVersion = messageVersion;
            return this;
        }

        public Builder setCredential(String credential) {
            this.credential = credential;
            return this;
        }

        public Builder setKeyStore(KeyStoreProvider keyStore) {
            this.keyStore = keyStore;
            return this;
        }

        /**
         * No field is checked; account, credential and key store may be null.
         */
        public LoginInfo build() {
            return new LoginInfo(this);
        }
    }
}
