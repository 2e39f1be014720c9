package com.galsario.remote.database;

/**
 * A region the lookup associated with a user's account.
 */
public class AccountRegionRecord {
    public final String userId;
    public final String regionCode;
    public final String regionName;

    public AccountRegionRecord(String userId, String regionCode, String regionName) {
        this.userId = userId;
        this.regionCode = regionCode;
        this.regionName = regionName;
    }
}
