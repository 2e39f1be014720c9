package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The lookup server that answered for one user, with the lookup version and infrastructure
 * generation.
 */
@Entity(tableName = "lookup_server")
public class AccountEntity {
    @PrimaryKey
    @NonNull
    public String userId = "";
    public String version;
    public int infraGen;
    public String server;
}
