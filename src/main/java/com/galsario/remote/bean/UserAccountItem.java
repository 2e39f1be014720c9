/*
 * Holds one account's data in public final fields: ids, display name, email, access token,
 * password, gateway, team info, auth flags, account key and login modes. Instances come only from
 * Builder, whose build passes itself to the private constructor. Fields never set keep the builder
 * defaults: type 0, an empty login-mode set and AuthFlags.withSpid(). toBuilder goes the other
 * way, seeding an AccountItem.Builder from a subset of these fields.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AuthFlags;
import com.galsario.remote.TeamIds;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is simple object that hold little user data
 */
public class UserAccountItem implements Serializable {
    private static final Logger log = LoggerFactory.getLogger("ST-MAIN");
    private static final long serialVersionUID = 1L;

    /**
     * Values for type; toBuilder marks the account as special only when type is 1.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_DEFAULT = 0;
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_OTHER = 1;

    /**
     * Kept only in source (RetentionPolicy.SOURCE), so it marks setType's parameter for tools and
     * leaves nothing in the compiled class to check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }


    public final String userId;
    public final String displayName;
    public final String email;
    public final String token;
    public final int type;
    public final TeamIds primaryInfo;
    public final TeamIds secondaryInfo;
    public final AuthFlags config;
    public final String accountKey;
    /** The sign-in modes the account has used: 0 standard (password), 1 remote. */
    public final Set<Integer> loginModes;
    /**
     * Passed on by toBuilder as the first credentials argument, with null as the second.
     */
    public final String password;
    public final String gateway;

    @NonNull
    public AccountItem.Builder toBuilder() {
        // Carries over the password, userId, email, token, a special-account flag (true only for
        // type 1) and both TeamIds. displayName, config, accountKey, loginModes and gateway are
        // not copied.
        return new AccountItem.Builder()
                .credentials(password, null)
                .accountId(userId)
                .email(email)
                .accessToken(token)
                .specialAccount(1 == type)
                .primaryInfo(primaryInfo)
                .secondaryInfo(secondaryInfo)
                ;
    }

    @Keep
    private UserAccountItem(UserAccountItem.Builder builder) {
        // build always passes the builder itself, so this check only matters if the constructor is
        // reached another way.
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, UserAccountItem Builder should not be null");
        }
        this.userId = builder.userId;
        this.displayName = builder.displayName;
        this.email = builder.email;
        this.token = builder.token;
        this.type = builder.type;
        this.primaryInfo = builder.primaryInfo;
        this.secondaryInfo = builder.secondaryInfo;
        this.config = builder.config;
        this.accountKey = builder.accountKey;
        // Stores the builder's set reference, not a copy, so later changes to that set show
        // through in this final field.
        this.loginModes = builder.loginModes;
        this.password = builder.password;
        this.gateway = builder.gateway;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static class Builder {
        private String userId, email, token, displayName, accountKey, password, gateway;
        // Each builder starts with its own empty set, but two items built from the same builder
        // share it.
        private Set<Integer> loginModes = new HashSet<>();
        private int type = 0;
        private TeamIds primaryInfo, secondaryInfo;
        // Default applied when setConfig is never called, so config is not null unless a caller
        // passes null despite the annotation.
        @NonNull
        private AuthFlags config = AuthFlags.withSpid();


        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public UserAccountItem build() {
            return new UserAccountItem(this);
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPrimaryInfo(TeamIds primaryInfo) {
            this.primaryInfo = primaryInfo;
            return this;
        }

        public Builder setSecondaryInfo(TeamIds secondaryInfo) {
            this.secondaryInfo = secondaryInfo;
            return this;
        }

        public Builder setConfig(@NonNull AuthFlags config) {
            this.config = config;
            return this;
        }

        public Builder setAccountKey(String accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        // Keeps the caller's set as is; the built item will refer to that same object.
        public Builder setLoginModes(@NonNull Set<Integer> loginModes) {
            this.loginModes = loginModes;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setGateway(String gateway) {
            this.gateway = gateway;
            return this;
        }

        // The marker annotation does not restrict the value; any int is stored, and only 1 changes
        // toBuilder's special-account flag.
        public Builder setType(@SourceOnlyMarker int type) {
            this.type = type;
            return this;
        }
    }
}
