/*
 * Turns a stored AccountRecord into the two item types the sign-in screens use, copying account
 * id, email and gateway into both.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.TeamIds;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.AccountRecord;

/**
 * A remembered account as the sign-in screens use it. The stored password travels in the
 * account item's display name, as the sign-in code expects.
 */
public class AccountRecordMapper {
    /**
     * The team id comes from ssoTeamId when the account uses SSO and from teamId otherwise, parsed
     * by TeamIds; the stored credential is passed with a null second part.
     */
    public static AccountItem toAccountItem(@NonNull AccountRecord r) {
        return new AccountItem.Builder()
                .accountId(r.getAccountId())
                .email(r.getEmail())
                .region(r.getRegion())
                .host(r.getGateway())
                .specialAccount(r.isSpecial())
                .credentials(r.getCredential(), null)
                .primaryInfo(TeamIds.parse(r.isSso() ? r.getSsoTeamId() : r.getTeamId()))
                .build();
    }

    /**
     * The account key is the record's uniqueId, and the login modes are the record's authTypes
     * list.
     */
    public static UserAccountItem toUserAccountItem(@NonNull AccountRecord r) {
        return new UserAccountItem.Builder()
                .setUserId(r.getAccountId())
                .setEmail(r.getEmail())
                .setDisplayName(r.getName())
                .setAccountKey(r.uniqueId)
                .setLoginModes(r.getAuthTypes())
                .setPassword(r.getPassword())
                .setGateway(r.getGateway())
                .build();
    }
}
