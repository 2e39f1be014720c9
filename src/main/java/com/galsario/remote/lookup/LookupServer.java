/*
 * Records which lookup server address is cached for an account, tagged with the endpoint version
 * and infrastructure generation in force at the time. isValid decides whether a cached entry can
 * still serve the current version and generation, while isEqual and equals compare all four
 * fields. Each rejection in isValid and isEqual is logged with its reason. Instances come only
 * from LookupServerBuilder, and edit wraps an existing instance rather than copying it.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class LookupServer implements Serializable {

    private static final Logger sLogger = LoggerFactory.getLogger("ST-Lookup");

    private String account;
    private String version;
    /**
     * Compared exactly rather than as a range, and printed in hex by toString; 0 until set.
     */
    private int infraGen;
    private String server;

    public static class LookupServerBuilder {
        private LookupServer server;

        public LookupServerBuilder() {
            server = new LookupServer();
        }

        /**
         * Keeps the given instance, so each setter changes that object in place.
         */
        public LookupServerBuilder(LookupServer server) {
            this.server = server;
        }

        public LookupServerBuilder setAccount(String account) {
            server.account = account;
            return this;
        }

        public LookupServerBuilder setVersion(String version) {
            server.version = version;
            return this;
        }

        public LookupServerBuilder setInfraGen(int infraGen) {
            server.infraGen = infraGen;
            return this;
        }

        public LookupServerBuilder setServer(String serverAddress) {
            server.server = serverAddress;
            return this;
        }

        public LookupServer build() {
            return server;
        }
    }

    /**
     * Changes made through the returned builder appear on server itself, including in any
     * reference a cache still holds.
     */
    public static LookupServerBuilder edit(LookupServer server) {
        return new LookupServerBuilder(server);
    }

    private LookupServer() {

    }

    /**
     * Checks run in order; the first failure is logged and returns false. An empty or null version
     * fails first, even for a null entry. Account and server address are not compared, so only
     * version and generation decide the result.
     */
    public static boolean isValid(@Nullable final LookupServer lookupServer,
                                  @Nullable final String version,
                                  final int infraGen) {
        if (TextUtils.isEmpty(version)) {
            sLogger.warn("cache invalid, Null or empty version is not allowed");
            return false;
        }
        if (lookupServer == null) {
            sLogger.warn("cache invalid, Failed to get the cache server");
            return false;
        }
        if (!version.equals(lookupServer.version)) {
            sLogger.warn("cache invalid, Endpoint version mismatched");
            return false;
        }
        if (infraGen != lookupServer.infraGen) {
            sLogger.warn("cache invalid, Infrastructure generation mismatched");
            return false;
        }
        return true;
    }

    /** Checks whether this entry matches the given values
     * @param account the account to compare
     * @param server the server address to compare
     * @param version the version to compare
     * @param infraGen the infrastructure generation to compare, exactly match is checked
     * @return false if any of the values differs, otherwise true
     */
    public boolean isEqual(final String account,
                           final String server,
                           final String version,
                           final int infraGen) {
        // The generation is checked first, so its mismatch is the one logged even when other
        // fields also differ.
        if (infraGen != this.infraGen) {
            sLogger.warn("NE, Infrastructure generation mismatched");
            return false;
        }
        // Objects.equals treats two nulls as equal, so a null account matches a null stored
        // account.
        if (!Objects.equals(account, this.account)) {
            sLogger.warn("NE, Account mismatched");
            return false;
        }
        if (!Objects.equals(version, this.version)) {
            sLogger.warn("NE, Endpoint version mismatched");
            return false;
        }
        if (!Objects.equals(server, this.server)) {
            sLogger.warn("NE, Server address mismatched");
            return false;
        }
        return true;
    }

    public String getAccount() {
        return account;
    }

    public int getInfraGen() {
        return infraGen;
    }

    public String getServer() {
        return server;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        // Also false for null, since instanceof fails. Uses the same four fields as isEqual, but
        // without logging.
        if (!(obj instanceof LookupServer)) return false;
        LookupServer server = (LookupServer) obj;
        return infraGen == server.infraGen &&
                Objects.equals(account, server.account) &&
                Objects.equals(version, server.version) &&
                Objects.equals(this.server, server.server);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal entries hash alike.
        return Objects.hash(account, version, infraGen, server);
    }

    @Override
    public String toString() {
        // infraGen appears in hex; 18, for example, prints as 0x12.
        return "LookupServer{" +
                "account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", infraGen=0x" + Integer.toHexString(infraGen) +
                ", server='" + server + '\'' +
                '}';
    }
}
