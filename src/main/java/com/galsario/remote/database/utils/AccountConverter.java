/*
 * Converts remembered accounts between AccountRecord and the users row, stamping the write time on
 * the way in and splitting the auth types on the way out.
 */
package com.galsario.remote.database.utils;

import android.text.TextUtils;

import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.room.UserEntity;

public class AccountConverter {
    public static UserEntity toEntity(AccountRecord r) {
        UserEntity e = new UserEntity();
        e.uniqueId = r.uniqueId;
        e.accountId = r.getAccountId();
        e.email = r.getEmail();
        e.name = r.getName();
        e.region = r.getRegion();
        e.gateway = r.getGateway();
        e.special = r.isSpecial();
        // A type list [1, 3] becomes "1,3"; an empty list becomes "", which toRecord reads back as
        // no types.
        e.authTypes = TextUtils.join(",", r.getAuthTypes());
        e.teamId = r.getTeamId();
        e.ssoTeamId = r.getSsoTeamId();
        e.sso = r.isSso();
        e.passwordHash = r.getPasswordHash();
        e.credential = r.getCredential();
        e.encryptedField = r.getEncryptedValue();
        // The stamp is the conversion time, which orders UserDao lists; toRecord does not copy it
        // back.
        e.updated = System.currentTimeMillis();
        return e;
    }

    public static AccountRecord toRecord(UserEntity e) {
        // A null row gives null, while toEntity needs a non-null record.
        if (e == null) return null;
        AccountRecord r = new AccountRecord(e.uniqueId).setAccountId(e.accountId).setEmail(e.email).setName(e.name)
                .setRegion(e.region).setGateway(e.gateway).setSpecial(e.special).setSso(e.sso);
        if (!TextUtils.isEmpty(e.authTypes)) {
            // Each piece must parse as an integer: "1,3" adds 1 and 3, and a non-numeric piece
            // throws NumberFormatException.
            for (String t : e.authTypes.split(",")) r.getAuthTypes().add(Integer.valueOf(t));
        }
        r.setTeamId(e.teamId);
        r.setSsoTeamId(e.ssoTeamId);
        r.setCredentials(e.passwordHash, e.credential, e.encryptedField);
        return r;
    }
}
