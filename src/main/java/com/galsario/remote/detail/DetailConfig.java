package com.galsario.remote.detail;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Which rows and actions of the computer-detail screen show, from the computer's kind and state
 * and the screen's options. Values are View visibilities; the note has its own codes (17
 * editable with a hint, 16 read-only, 0 hidden). Actions the server marks read-only are hidden.
 * Listeners are told on registration and on apply.
 */
public class DetailConfig {
    public interface PolicyListener {
        void onPolicyChanged(DetailConfig policy);
    }

    private final List<PolicyListener> listeners = new ArrayList<>();
    private final boolean specialType;
    private final boolean directAccess;
    private final boolean showHeader;
    private final boolean showRefresh;
    private final int licenseLevel;
    private final boolean showStatus;
    private final boolean showOs;
    private final boolean showNotes;
    private final boolean showVault;
    private final boolean showShortcut;
    private final boolean showWol;
    private final boolean sessionActive;
    private final boolean secondary;
    private boolean encrypted;
    private boolean online;
    private boolean expanded;
    private boolean deleteReadOnly;
    private boolean restartReadOnly;
    private boolean rebootReadOnly;
    private boolean safeRebootReadOnly;
    private boolean disconnectReadOnly;
    private boolean wakeupReadOnly;
    private boolean renameReadOnly;
    private boolean noteReadOnly;

    private DetailConfig(Builder b) {
        specialType = b.specialType;
        directAccess = b.directAccess;
        showHeader = b.showHeader;
        showRefresh = b.showRefresh;
        licenseLevel = b.licenseLevel;
        showStatus = b.showStatus;
        showOs = b.showOs;
        showNotes = b.showNotes;
        showVault = b.showVault;
        showShortcut = b.showShortcut;
        showWol = b.showWol;
        sessionActive = b.sessionActive;
        secondary = b.secondary;
        encrypted = b.encrypted;
        online = b.online;
    }

    public static void applyValue(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private static int visible(boolean show) {
        return show ? View.VISIBLE : View.GONE;
    }

    public DetailConfig setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public DetailConfig setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public DetailConfig setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public DetailConfig setDeleteReadOnly(boolean readOnly) {
        deleteReadOnly = readOnly;
        return this;
    }

    /** readOnly: the server marks the restart-streamer option read-only. */
    public DetailConfig setRestartReadOnly(boolean readOnly) {
        restartReadOnly = readOnly;
        return this;
    }

    /** readOnly: the server marks the reboot option read-only. */
    public DetailConfig setRebootReadOnly(boolean readOnly) {
        rebootReadOnly = readOnly;
        return this;
    }

    /** readOnly: the server marks the safe-mode reboot option read-only. */
    public DetailConfig setSafeRebootReadOnly(boolean readOnly) {
        safeRebootReadOnly = readOnly;
        return this;
    }

    public DetailConfig setDisconnectReadOnly(boolean readOnly) {
        disconnectReadOnly = readOnly;
        return this;
    }

    public DetailConfig setWakeupReadOnly(boolean readOnly) {
        wakeupReadOnly = readOnly;
        return this;
    }

    public DetailConfig setRenameReadOnly(boolean readOnly) {
        renameReadOnly = readOnly;
        return this;
    }

    public DetailConfig setNoteReadOnly(boolean readOnly) {
        noteReadOnly = readOnly;
        return this;
    }

    public void addListener(PolicyListener listener) {
        listeners.add(listener);
        listener.onPolicyChanged(this);
    }

    public void apply() {
        for (PolicyListener listener : new ArrayList<>(listeners)) {
            listener.onPolicyChanged(this);
        }
    }

    /** OS version row: detail section. */
    public int getOsVersionVisibility() {
        return visible(expanded && showOs);
    }

    /** Account row. */
    public int getAccountVisibility() {
        return visible(expanded && showHeader);
    }

    /** Public and LAN address rows; a direct or proxied computer has none of its own. */
    public int getAddressVisibility() {
        return visible(expanded && !directAccess);
    }

    /** Signed-in user row. */
    public int getUserVisibility() {
        return visible(expanded);
    }

    /** Activity and history rows. */
    public int getActivityVisibility() {
        return visible(expanded && showStatus);
    }

    /** Status row. */
    public int getStatusVisibility() {
        return visible(showStatus);
    }

    /** The show-more line and button. */
    public int getShowMoreVisibility() {
        return visible(showHeader);
    }

    /** Group row. */
    public int getGroupVisibility() {
        return visible(showHeader);
    }

    /** Delete action. */
    public int getDeleteVisibility() {
        return visible(!specialType && !secondary && !deleteReadOnly);
    }

    /** Restart-streamer action. */
    public int getRestartVisibility() {
        return visible(online && !specialType && !restartReadOnly);
    }

    /** Reboot action. */
    public int getRebootVisibility() {
        return visible(online && !specialType && !rebootReadOnly);
    }

    /** Safe-mode reboot action; not for encrypted disks, which would ask for their key. */
    public int getSafeRebootVisibility() {
        return visible(online && !specialType && !encrypted && !safeRebootReadOnly);
    }

    /** Disconnect action, while a session runs. */
    public int getDisconnectVisibility() {
        return visible(sessionActive && !disconnectReadOnly);
    }

    /** Wake-on-LAN action, for an offline computer. */
    public int getWakeupVisibility() {
        return visible(showWol && !online && !specialType && !wakeupReadOnly);
    }

    /** Home-screen shortcut action (allowed by policy and launcher). */
    public int getShortcutVisibility() {
        return visible(showShortcut && showRefresh);
    }

    /** Password vault action, licensed plans only. */
    public int getVaultVisibility() {
        return visible(showVault && licenseLevel > 0);
    }

    public int getNoteVisibility() {
        if (!showNotes) {
            return 0;
        }
        return secondary || noteReadOnly ? 16 : 17;
    }

    /** 0 hides the rename control. */
    public int getRenameState() {
        return renameReadOnly || specialType ? 0 : 1;
    }

    /** The basic-information block. */
    public int getBasicInfoValue() {
        return visible(showHeader);
    }

    public static class Builder {
        private boolean specialType;
        private boolean directAccess;
        private boolean showHeader;
        private boolean showRefresh;
        private int licenseLevel;
        private boolean showStatus;
        private boolean showOs;
        private boolean showNotes;
        private boolean showVault;
        private boolean showShortcut;
        private boolean showWol;
        private boolean encrypted;
        private boolean online;
        private boolean sessionActive;
        private boolean secondary;

        public Builder setSpecialType(boolean v) {
            specialType = v;
            return this;
        }

        public Builder setDirectAccess(boolean v) {
            directAccess = v;
            return this;
        }

        public Builder setShowHeader(boolean v) {
            showHeader = v;
            return this;
        }

        public Builder setShowRefresh(boolean v) {
            showRefresh = v;
            return this;
        }

        public Builder setLicenseLevel(int v) {
            licenseLevel = v;
            return this;
        }

        public Builder setShowStatus(boolean v) {
            showStatus = v;
            return this;
        }

        /** QUIC row: the screen always shows it. */
        public Builder setShowQuic(boolean v) {
            return this;
        }

        /** Power-plan row: the screen always shows it. */
        public Builder setShowLegacy(boolean v) {
            return this;
        }

        public Builder setShowOs(boolean v) {
            showOs = v;
            return this;
        }

        public Builder setShowNotes(boolean v) {
            showNotes = v;
            return this;
        }

        public Builder setShowVault(boolean v) {
            showVault = v;
            return this;
        }

        public Builder setShowShortcut(boolean v) {
            showShortcut = v;
            return this;
        }

        /** Upgrade action: shown by UpgradeController. */
        public Builder setShowUpgrade(boolean v) {
            return this;
        }

        /** Backup row: the screen always shows it. */
        public Builder setShowBackup(boolean v) {
            return this;
        }

        public Builder setShowWol(boolean v) {
            showWol = v;
            return this;
        }

        public Builder setEncrypted(boolean v) {
            encrypted = v;
            return this;
        }

        public Builder setOnline(boolean v) {
            online = v;
            return this;
        }

        public Builder setSessionActive(boolean v) {
            sessionActive = v;
            return this;
        }

        public Builder setSecondary(boolean v) {
            secondary = v;
            return this;
        }

        public DetailConfig build() {
            return new DetailConfig(this);
        }
    }
}
