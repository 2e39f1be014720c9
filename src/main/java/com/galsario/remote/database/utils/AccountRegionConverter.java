/*
 * Maps account regions field by field: userId stays, regionCode becomes code and regionName
 * becomes name, and back again.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.database.AccountRegionRecord;
import com.galsario.remote.database.room.SshKeyEntity;

public class AccountRegionConverter {
    /**
     * Needs a non-null record; only toRecord handles null.
     */
    public SshKeyEntity toEntity(AccountRegionRecord r) {
        SshKeyEntity e = new SshKeyEntity();
        e.userId = r.userId;
        e.code = r.regionCode;
        e.name = r.regionName;
        return e;
    }

    /** Null for a null row. */
    public AccountRegionRecord toRecord(SshKeyEntity e) {
        return e == null ? null : new AccountRegionRecord(e.userId, e.code, e.name);
    }
}
