/*
 * Holds one remembered account per uniqueId; authTypes holds integers joined by commas, such as
 * "1,3", and updated is the write time that orders the account lists.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A remembered account; authTypes is a comma-separated list.
 */
@Entity(tableName = "users")
public class UserEntity {
    @PrimaryKey
    @NonNull
    public String uniqueId = "";
    public String accountId;
    public String email;
    public String name;
    public String region;
    public String gateway;
    public boolean special;
    public String authTypes;
    public String teamId;
    public String ssoTeamId;
    public boolean sso;
    public String passwordHash;
    public String credential;
    public String encryptedField;
    public long updated;
}
