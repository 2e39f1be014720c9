/*
 * Immutable set of arguments for one lookup request, created through LookupContextBuilder. A new
 * builder starts with the client version taken from LookupClient's endpoint, so
 * LookupClient.setEndpoint has to run before the builder is made if that default is wanted.
 * toBuilder copies an existing context so that one field can be changed and a new context built.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class LookupContext {
    public final String purpose;
    public final String account;
    public final String gluVersion;

    public final String clientVersion;
    public final String regionCode;

    /**
     * Stays 0 when setInfraGen is never called.
     */
    public final int infraGen;

    private LookupContext(LookupContextBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LookUpRequestArgument Builder should not be null");
        }

        purpose = builder.purpose;
        account = builder.account;
        gluVersion = builder.gluVersion;
        clientVersion = builder.clientVersion;
        regionCode = builder.regionCode;
        infraGen = builder.infraGen;

        // TextUtils.isEmpty treats both null and "" as missing, so build throws
        // IllegalArgumentException unless setGluVersion was given a non-empty value. The other
        // fields may be null.
        if (TextUtils.isEmpty(gluVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LookUpRequestArgument LookUp version server should not be null");
        }
    }

    public static class LookupContextBuilder {
        private String purpose;
        private String account;
        private String gluVersion;
        private String clientVersion;
        private String regionCode;
        private int infraGen;

        public LookupContextBuilder() {
            // The endpoint is read when the builder is constructed, so a later
            // LookupClient.setEndpoint does not affect an existing builder.
            clientVersion = LookupClient.getInstance().getEndpoint();
        }

        /**
         * Overwrites every field, including the default client version read in the constructor, so
         * the copy keeps the source context's client version.
         */
        private LookupContextBuilder copyFrom(@NonNull LookupContext context) {
            if (context != null) {
                this.purpose = context.purpose;
                this.account = context.account;
                this.gluVersion = context.gluVersion;
                this.regionCode = context.regionCode;
                this.infraGen = context.infraGen;
                this.clientVersion = context.clientVersion;
            }

            return this;
        }

        public LookupContextBuilder setPurpose(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public LookupContextBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public LookupContextBuilder setGluVersion(String gluVersion) {
            this.gluVersion = gluVersion;
            return this;
        }

        public LookupContextBuilder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public LookupContextBuilder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public LookupContextBuilder setInfraGen(int infraGen) {
            this.infraGen = infraGen;
            return this;
        }

        /**
         * Each call creates a new context from the current builder values, so one builder can
         * produce several contexts.
         */
        public LookupContext build() {
            return new LookupContext(this);
        }

    }

    public LookupContextBuilder toBuilder() {
        return new LookupContextBuilder().copyFrom(this);
    }

    @Override
    public String toString() {
        return "LookupContext{" +
                "purpose='" + purpose + '\'' +
                ", account='" + account + '\'' +
                ", gluVersion='" + gluVersion + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", infraGen=" + infraGen +
                '}';
    }

}
