/*
 * Holds client and device details in immutable fields, filled once from a Builder. Two extra
 * values, trialTeam and srcPubIp, stay mutable and are set through chained setters after build.
 * The builder's accountId and deviceUuid are stored as spid and udid.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/**
 * Who connects: this app and device, sent with a session request. spid and udid are the account
 * id and device uuid the command relay authenticates with.
 */
public class ClientInfoBean {
    public final String appVersion;
    public final int displayIndex;
    public final String packageName;
    public final String clientVersion;
    public final String spid;
    public final String udid;
    public final String deviceName;
    public final String macAddress;
    public final String ipAddress;
    public final String region;
    public final String timezone;
    /**
     * These two are outside the builder; they stay false and null until their setters are called.
     */
    private boolean trialTeam;
    private String srcPubIp;

    /**
     * Any builder field never set stays null, and displayIndex stays 0.
     */
    private ClientInfoBean(Builder b) {
        appVersion = b.appVersion;
        displayIndex = b.displayIndex;
        packageName = b.packageName;
        clientVersion = b.clientVersion;
        spid = b.accountId;
        udid = b.deviceUuid;
        deviceName = b.deviceName;
        macAddress = b.macAddress;
        ipAddress = b.ipAddress;
        region = b.region;
        timezone = b.timezone;
    }

    public boolean isTrialTeam() {
        return trialTeam;
    }

    /**
     * Changes this same instance and returns it, so the call can be chained right after build().
     */
    public ClientInfoBean setTrialTeam(boolean trialTeam) {
        this.trialTeam = trialTeam;
        return this;
    }

    public String getSrcPubIp() {
        return srcPubIp;
    }

    public ClientInfoBean setSrcPubIp(String srcPubIp) {
        this.srcPubIp = srcPubIp;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the account id, device uuid, MAC, IP, region and timezone.
        return "ClientInfo{app=" + appVersion + ", client=" + clientVersion + ", display=" + displayIndex + ", device=" + deviceName + "}";
    }

    /**
     * Reusable: build reads the current values each time, so two builds share the settings made
     * before each.
     */
    public static class Builder {
        private String appVersion;
        private int displayIndex;
        private String packageName;
        private String clientVersion;
        private String accountId;
        private String deviceUuid;
        private String deviceName;
        private String macAddress;
        private String ipAddress;
        private String region;
        private String timezone;

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setDisplayIndex(int displayIndex) {
            this.displayIndex = displayIndex;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * The new object copies the builder's values, so later setter calls on the builder do not
         * reach it.
         */
        public ClientInfoBean build() {
            return new ClientInfoBean(this);
        }
    }
}
