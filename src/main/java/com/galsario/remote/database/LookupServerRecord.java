/*
 * Carries, for one userId, the version, infraGen number and server of a lookup answer; all four
 * are public and set once.
 */
package com.galsario.remote.database;

/**
 * The lookup server that answered for a user.
 */
public class LookupServerRecord {
    public final String userId;
    public final String version;
    public final int infraGen;
    public final String server;

    public LookupServerRecord(String userId, String version, int infraGen, String server) {
        this.userId = userId;
        this.version = version;
        this.infraGen = infraGen;
        this.server = server;
    }
}
