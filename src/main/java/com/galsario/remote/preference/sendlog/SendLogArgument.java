/*
 * Holds the immutable parameters of one log upload, filled in through the nested Builder and
 * checked by the private constructor. The reason, username, password, lookup version and log
 * folder are required; the address is optional. A non-empty address makes SendLogAgentImpl.start
 * choose the lookup path.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.fulong.api.UploadLogApi;

import java.io.File;

import com.galsario.remote.utils.StringUtils;

public class SendLogArgument {

    public final String username;
    public final String password;
    public final String lookupVersion;
    public final File logFolder;
    public final UploadLogApi.UploadReason reason;
    public final String address;

    /**
     * Fields are copied first and then checked in the order reason, username, password, lookup
     * version, log folder. The first failing check throws IllegalArgumentException, so build never
     * returns a partly valid argument.
     */
    private SendLogArgument(Builder builder) {
        username = builder.username;
        password = builder.password;
        lookupVersion = builder.lookupVersion;
        logFolder = builder.logFolder;
        reason = builder.reason;
        address = builder.address;
        if (reason == null) {
            throw new IllegalArgumentException("reason is null");
        }
        if (StringUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username is null");
        }
        if (StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is null");
        }
        if (StringUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("lookup version is null");
        }
        if (logFolder == null) {
            throw new IllegalArgumentException("log folder is null");
        }
    }


    /**
     * The password is left out, so the trace log of the arguments in SendLogAgentImpl.start does
     * not contain it.
     */
    @Override
    public String toString() {
        return "SendLogArgument{" +
                "username='" + username + '\'' +
                ", lookupVersion='" + lookupVersion + '\'' +
                ", logFolder=" + logFolder +
                ", address='" + address + '\'' +
                ", reason=" + reason +
                '}';
    }

    public static class Builder {
        private String username;
        private String password;
        private String lookupVersion;
        private File logFolder;
        private String address;
        private UploadLogApi.UploadReason reason;

        /**
         * The reason is only set here, since the builder has no setter for it.
         */
        public Builder(UploadLogApi.UploadReason reason) {
            this.reason = reason;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String pwd) {
            this.password = pwd;
            return this;
        }

        public Builder setLookupVersion(String version) {
            lookupVersion = version;
            return this;
        }

        public Builder setLogFolder(File logFolder) {
            this.logFolder = logFolder;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Each call builds a new argument from the builder's current values, so one builder can be
         * changed and built again.
         */
        public SendLogArgument build() {
            return new SendLogArgument(this);
        }
    }


}
