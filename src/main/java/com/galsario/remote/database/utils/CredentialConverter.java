/*
 * Converts saved sign-ins and session settings between their records and rows; each row-to-record
 * method returns null for a null row.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.database.Credential;
import com.galsario.remote.database.UserSettings;
import com.galsario.remote.database.room.CredentialEntity;
import com.galsario.remote.database.room.SettingsEntity;

import java.util.ArrayList;
import java.util.List;

public class CredentialConverter {
    public static CredentialEntity toEntity(Credential c) {
        CredentialEntity e = new CredentialEntity();
        e.userId = c.userId;
        e.serverId = c.serverId;
        e.recordId = c.recordId();
        e.account = c.getAccount();
        e.password = c.getPassword();
        e.domain = c.getDomain();
        e.passwordHash = c.getPasswordHash();
        // The conversion time becomes the row's updated stamp, which orders CredentialDao queries
        // newest first.
        e.updated = System.currentTimeMillis();
        return e;
    }

    public static Credential toCredential(CredentialEntity e) {
        if (e == null) return null;
        // An empty recordId becomes a null host; any other value is passed on as the host.
        return new Credential(e.userId, e.serverId).setHost(e.recordId.isEmpty() ? null : e.recordId)
                .setAccount(e.account).setPassword(e.password).setDomain(e.domain).setPasswordHash(e.passwordHash);
    }

    public static List<Credential> toCredentials(List<CredentialEntity> list) {
        final List<Credential> out = new ArrayList<>();
        // A null list gives an empty list; a null element adds a null entry.
        if (list != null) for (CredentialEntity e : list) out.add(toCredential(e));
        return out;
    }

    public static UserSettings toSettings(SettingsEntity e) {
        // The three Boolean columns pass through as stored, so null stays null.
        return e == null ? null : new UserSettings(e.userId, e.serverId, e.resolution, e.powerPlan, e.quic)
                .setEncryptionName(e.encryptionName).setShowRetry(e.showRetry);
    }
}
