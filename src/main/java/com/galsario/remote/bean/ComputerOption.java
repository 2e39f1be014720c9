package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/**
 * What to connect to or add, handed from an app link or the SOS form to the SOS and service
 * tabs: an SOS meeting code or a support server id, with the session's input and clipboard
 * choices, or the instruction/address details of an add-computer link.
 */
public class ComputerOption {
    public final String meetingCode;
    public final boolean saveMeetingCode;
    /** Set when connecting as admin; 1 also enables the clipboard. */
    public final Integer credentialType;
    public final Integer category;
    /** Set for an admin session from the service desk; 1 also enables the clipboard. */
    public final Integer clipboardMode;
    public final String serverId;
    public final String instructionCode;
    public final String address;
    public final String lastIp;
    public final boolean scriptingInstall;
    public final String shortUrlCode;

    private ComputerOption(Builder b) {
        meetingCode = b.meetingCode;
        saveMeetingCode = b.saveMeetingCode;
        credentialType = b.credentialType;
        category = b.category;
        clipboardMode = b.clipboardMode;
        serverId = b.serverId;
        instructionCode = b.instructionCode;
        address = b.address;
        lastIp = b.lastIp;
        scriptingInstall = b.scriptingInstall;
        shortUrlCode = b.shortUrlCode;
    }

    /** Something to connect to: a meeting code or a server id. */
    public boolean isValid() {
        return (meetingCode != null && !meetingCode.trim().isEmpty()) || (serverId != null && !serverId.trim().isEmpty());
    }

    public boolean isConnectAsAdmin() {
        return credentialType != null;
    }

    public boolean isInputEnabled() {
        return clipboardMode != null;
    }

    @NonNull
    @Override
    public String toString() {
        return "ComputerOption{category=" + category + ", serverId=" + serverId + ", credentialType=" + credentialType
                + ", clipboardMode=" + clipboardMode + ", hasCode=" + (meetingCode != null) + ", instruction=" + instructionCode + "}";
    }

    public static class Builder {
        private String meetingCode;
        private boolean saveMeetingCode;
        private Integer credentialType;
        private Integer category;
        private Integer clipboardMode;
        private String serverId;
        private String instructionCode;
        private String address;
        private String lastIp;
        private boolean scriptingInstall;
        private String shortUrlCode;

        public Builder setMeetingCode(String meetingCode) {
            this.meetingCode = meetingCode;
            return this;
        }

        public Builder setSaveMeetingCode(boolean save) {
            this.saveMeetingCode = save;
            return this;
        }

        public Builder setCredentialType(Integer credentialType) {
            this.credentialType = credentialType;
            return this;
        }

        public Builder setCategory(Integer category) {
            this.category = category;
            return this;
        }

        public Builder setClipboardMode(Integer clipboardMode) {
            this.clipboardMode = clipboardMode;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setInstructionCode(String instructionCode) {
            this.instructionCode = instructionCode;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLastIp(String lastIp) {
            this.lastIp = lastIp;
            return this;
        }

        public Builder setScriptingInstall(boolean scriptingInstall) {
            this.scriptingInstall = scriptingInstall;
            return this;
        }

        public Builder setShortUrlCode(String shortUrlCode) {
            this.shortUrlCode = shortUrlCode;
            return this;
        }

        public ComputerOption build() {
            return new ComputerOption(this);
        }
    }
}
