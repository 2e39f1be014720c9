package com.galsario.remote.database;

/**
 * Stored accounts to read: one by id, or all when id is null; filterFlag null takes every auth
 * type, false standard sign-in (0) and true remote mode (1).
 */
public class ServerQuery implements Query {
    public final String id;
    public final Boolean filterFlag;

    public ServerQuery(String id, Boolean filterFlag) {
        this.id = id;
        this.filterFlag = filterFlag;
    }

    public boolean accepts(AccountRecord record) {
        return filterFlag == null || record.getAuthTypes().contains(filterFlag ? 1 : 0);
    }
}
