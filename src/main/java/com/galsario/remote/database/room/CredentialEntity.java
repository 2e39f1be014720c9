/*
 * Holds a saved sign-in row whose three key columns are non-null, so a missing host is stored as
 * an empty recordId, which CredentialConverter turns back into null.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "credential", primaryKeys = {"userId", "serverId", "recordId"})
public class CredentialEntity {
    @NonNull
    public String userId = "";
    @NonNull
    public String serverId = "";
    @NonNull
    public String recordId = "";
    public String account;
    public String password;
    public String domain;
    public String passwordHash;
    public long updated;
}
