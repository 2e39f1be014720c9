package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One region associated with a user's account by the lookup.
 */
@Entity(tableName = "account_region", primaryKeys = {"userId", "code"})
public class SshKeyEntity {
    @NonNull
    public String userId = "";
    @NonNull
    public String code = "";
    public String name;
}
