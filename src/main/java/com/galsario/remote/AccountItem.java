/*
 * Holds one signed-in account's identity, tokens, region and two slots of team ids, built through
 * a nested Builder whose setters lowercase email, host and accountId with Locale.US so later
 * comparisons ignore case. The isTrial flag is fixed at construction and picks the active TeamIds
 * slot: secondaryInfo for trial, primaryInfo otherwise, and every team-id getter reads through
 * that choice. Identity is decided by isSameAccount and getAccountKey, which use accountId alone
 * or accountId plus email depending on isSpecialAccount, while equals compares nearly every stored
 * field. toBuilder copies an item into a Builder so a changed copy can be built.
 */
package com.galsario.remote;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.NameMatcher;
import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Locale;

final public class AccountItem implements Serializable, Cloneable {

    /**
     * Compares the argument with the composite key from getAccountKey, not with normalizedEmail,
     * so it is true only when the argument already equals that key.
     */
    public boolean isEmail(@Nullable String email) {
        return getAccountKey().equals(email);
    }

    /**
     * A null email returns false before any key is built; otherwise a key is built from the given
     * flag, email and host and compared with this item's own key.
     */
    public boolean isEmailMatch(boolean isSpecialAccount, @Nullable String email, @Nullable String host) {
        if (email == null) {
            return false;
        }
        return getAccountKey().equals(AccountUtils.buildKey(isSpecialAccount, email, host));
    }

    /**
     * Clears the same slot that activeInfo reads for that flag value; the other slot is left
     * alone.
     */
    public void clearInfo(boolean isTrial) {
        if (isTrial) {
            secondaryInfo = null;
        } else {
            primaryInfo = null;
        }
    }

    public AccountItem setRemembered(boolean remembered) {
        isRemembered = remembered;
        return this;
    }

    /**
     * Lowercasing with Locale.US keeps the stored value independent of the device locale; null
     * stays null. Unlike most setters here it returns void, so it cannot be chained.
     */
    public void setEmail(String email) {
        this.normalizedEmail = (email != null) ? email.toLowerCase(Locale.US) : email;
    }

    public AccountItem setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public AccountItem setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public void setHost(String host) {
        this.normalizedHost = (host != null) ? host.toLowerCase(Locale.US) : host;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public AccountItem setPrimaryInfo(TeamIds primaryInfo) {
        this.primaryInfo = primaryInfo;
        return this;
    }

    public AccountItem setSecondaryInfo(TeamIds secondaryInfo) {
        this.secondaryInfo = secondaryInfo;
        return this;
    }

    /**
     * The slot is chosen by the isTrial argument, not by this item's own isTrial field, so a flag
     * that differs from the field fills the slot activeInfo does not read.
     */
    public AccountItem setInfo(TeamIds info, boolean isTrial) {
        if (isTrial) {
            secondaryInfo = info;
        } else {
            primaryInfo = info;
        }
        return this;
    }

    /**
     * A Builder from the no-argument constructor starts with null strings and both flags false. It
     * has no field for isRemembered, sessionToken or teamName, so every built item starts with
     * isRemembered false and those two strings null.
     */
    public static class Builder {

        private String accountId;
        private String accessToken;
        private String refreshToken;
        private String displayName;
        private String normalizedEmail;
        private String region;
        private boolean isTrial;
        private boolean isSpecialAccount;
        private String normalizedHost;
        private TeamIds primaryInfo;
        private TeamIds secondaryInfo;

        public Builder() {

        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder credentials(String displayName, String refreshToken) {
            this.displayName = displayName;
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder email(String email) {
            normalizedEmail = (email != null) ? email.toLowerCase(Locale.US) : email;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder trial(boolean isTrial) {
            this.isTrial = isTrial;
            return this;
        }

        public Builder specialAccount(boolean isSpecialAccount) {
            this.isSpecialAccount = isSpecialAccount;
            return this;
        }

        public Builder host(String normalizedHost) {
            this.normalizedHost = (normalizedHost != null) ? normalizedHost.toLowerCase(Locale.US) : normalizedHost;
            return this;
        }

        public Builder primaryInfo(TeamIds primaryInfo) {
            this.primaryInfo = primaryInfo;
            return this;
        }

        public Builder secondaryInfo(TeamIds secondaryInfo) {
            this.secondaryInfo = secondaryInfo;
            return this;
        }

        public Builder info(TeamIds info, boolean isTrial) {
            if (isTrial) {
                secondaryInfo = info;
            } else {
                primaryInfo = info;
            }
            return this;
        }

        /**
         * Lowercased like email and host, so isSameAccount and getAccountKey see one spelling
         * whatever the input case.
         */
        public Builder accountId(String accountId) {
            this.accountId = (accountId != null) ? accountId.toLowerCase(Locale.US) : accountId;
            return this;
        }

        public AccountItem build() {
            return new AccountItem(this);
        }

        /**
         * A null item leaves the Builder empty instead of throwing. The TeamIds references
         * themselves are copied, so the source and any item built from this Builder point at the
         * same TeamIds objects.
         */
        public Builder(AccountItem accountItem) {
            if (accountItem == null) {
                return;
            }

            accountId = accountItem.accountId;
            accessToken = accountItem.accessToken;
            displayName = accountItem.displayName;
            normalizedEmail = accountItem.normalizedEmail;
            region = accountItem.region;
            isTrial = accountItem.isTrial;
            isSpecialAccount = accountItem.isSpecialAccount;
            normalizedHost = accountItem.normalizedHost;
            primaryInfo = accountItem.primaryInfo;
            secondaryInfo = accountItem.secondaryInfo;
            refreshToken = accountItem.refreshToken;
        }
    }

    /**
     * Reached only through Builder.build(), which always passes its own instance.
     */
    private AccountItem(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, AccountItem Builder should not be null");
        }
        accountId = builder.accountId;
        accessToken = builder.accessToken;
        displayName = builder.displayName;
        normalizedEmail = builder.normalizedEmail;
        region = builder.region;
        isTrial = builder.isTrial;
        isSpecialAccount = builder.isSpecialAccount;
        normalizedHost = builder.normalizedHost;
        primaryInfo = builder.primaryInfo;
        secondaryInfo = builder.secondaryInfo;
        refreshToken = builder.refreshToken;
    }

    /**
     * Example: two normal items with accountId "a1" and different emails are the same account,
     * while two special items with accountId "a1" and emails "x@y" and "z@y" are not, because
     * special accounts also need equal normalizedEmail. Items whose isSpecialAccount values differ
     * never match, and tokens, region and team ids play no part.
     */
    public boolean isSameAccount(Object accountObject) {
        if (!(accountObject instanceof AccountItem)) {
            return false;
        }

        AccountItem that = (AccountItem) accountObject;

        if (!ObjectUtils.isEqual(isSpecialAccount, that.isSpecialAccount)) {
            return false;
        }

        if (isSpecialAccount) {
            // special account uses accountId and email to identify account
            return ObjectUtils.isEqual(accountId, that.accountId) &&
                    ObjectUtils.isEqual(normalizedEmail, that.normalizedEmail);
        } else {
            // normal account uses accountId to identify account
            return ObjectUtils.isEqual(accountId, that.accountId);
        }
    }

    /**
     * Compares every stored field except sessionToken and teamName, so two items for one account
     * with different tokens are not equal; isSameAccount tests identity alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;

        if (!(o instanceof AccountItem)) return false;

        AccountItem that = (AccountItem) o;
        return ObjectUtils.isEqual(this.accountId, that.accountId) &&
                ObjectUtils.isEqual(this.accessToken, that.accessToken) &&
                ObjectUtils.isEqual(this.displayName, that.displayName) &&
                ObjectUtils.isEqual(this.refreshToken, that.refreshToken) &&
                ObjectUtils.isEqual(this.normalizedEmail, that.normalizedEmail) &&
                ObjectUtils.isEqual(this.region, that.region) &&
                ObjectUtils.isEqual(this.isTrial, that.isTrial) &&
                ObjectUtils.isEqual(this.isRemembered, that.isRemembered) &&
                ObjectUtils.isEqual(this.isSpecialAccount, that.isSpecialAccount) &&
                ObjectUtils.isEqual(this.normalizedHost, that.normalizedHost) &&
                ObjectUtils.isEqual(this.secondaryInfo, that.secondaryInfo) &&
                ObjectUtils.isEqual(this.primaryInfo, that.primaryInfo);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(accountId, accessToken, displayName, refreshToken, normalizedEmail, region, isTrial, isRemembered, isSpecialAccount, normalizedHost, secondaryInfo, primaryInfo, sessionToken);
    }

    public boolean matchesAccount(String accountId) {
        return NameMatcher.matches(this.accountId, accountId);
    }

    public static AccountItem.Builder newBuilder(AccountItem accountItem) {
        return new AccountItem.Builder(accountItem);
    }

    public AccountItem.Builder toBuilder() {
        return new AccountItem.Builder(this);
    }

    /**
     * Built by AccountUtils.buildKey from isSpecialAccount, accountId and normalizedEmail;
     * isEmailMatch compares against a key from the same helper.
     */
    public String getAccountKey() {
        return AccountUtils.buildKey(isSpecialAccount, accountId, normalizedEmail);
    }

    public String accountId;
    private String accessToken;
    private String refreshToken;

    public String displayName;
    public String normalizedEmail;

    public String region;
    private boolean isRemembered;

    /**
     * Final, so the slot activeInfo picks cannot change after construction; a different choice
     * needs a new item built through toBuilder.
     */
    public final boolean isTrial;
    public final boolean isSpecialAccount;

    public String normalizedHost;
    private TeamIds primaryInfo;
    private TeamIds secondaryInfo;
    public String sessionToken;
    /** The name of the account's team, looked up after sign-in for the drawer. */
    public String teamName;


    public String getAccessToken() {
        return accessToken;
    }


    public String getRefreshToken() {
        return refreshToken;
    }


    /**
     * This getter, getStaTeamId and getStbTeamId read only the slot picked by activeInfo and
     * return null when that slot is unset, so a trial item never reports ids from primaryInfo.
     */
    public Integer getSosTeamId() {
        TeamIds info = activeInfo();
        if (info == null) return null;

        return info.sosTeamId;

    }

    public TeamIds getPrimaryInfo() {
        return primaryInfo;
    }

    public TeamIds getSecondaryInfo() {
        return secondaryInfo;
    }

    public Integer getStaTeamId() {
        TeamIds info = activeInfo();
        if (info == null) return null;

        return info.staTeamId;
    }

    public Integer getStbTeamId() {
        TeamIds info = activeInfo();
        if (info == null) return null;

        return info.stbTeamId;
    }

    /**
     * True only when the active slot is present and its hasAnyTeamId returns true.
     */
    public boolean isActiveInfoValid() {
        TeamIds info = activeInfo();

        return (info != null && info.hasAnyTeamId());
    }

    /**
     * The single mapping from isTrial to a slot; clearInfo, setInfo and Builder.info apply the
     * same mapping with a flag passed in.
     */
    private TeamIds activeInfo() {
        return isTrial ? secondaryInfo : primaryInfo;
    }


    public boolean hasRefreshToken() {
        return !TextUtils.isEmpty(refreshToken);
    }

    public boolean isRemembered() {
        return isRemembered;
    }


    /**
     * Case-insensitive, so "eu" also matches; a null region gives false because equalsIgnoreCase
     * returns false for null.
     */
    public boolean isEuRegion() {
        return "EU".equalsIgnoreCase(region);
    }

    /**
     * True when accountId or normalizedEmail is null or empty, the two values that account
     * identity depends on.
     */
    public boolean isIncomplete() {
        return (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(normalizedEmail));
    }

}
