/*
 * Maps a cloud command object to one action hook and reports whether the command was handled.
 * handleCommand is final and tests the command's fields in a fixed order, so only the first
 * matching kind runs. In this class every hook returns false and isSupported rejects every id.
 * Overriding a hook is the only way to make a command count as done.
 */
package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

public class DefaultFulongCommandHandler implements CloudCommandChecker {
    public boolean updatePreference(int flags) {
        return false;
    }

    public boolean uploadLog() {
        return false;
    }

    public boolean updateNotification(int count) {
        return false;
    }

    public boolean updateInfraGen(int gen) {
        return false;
    }

    public boolean updatePolicy() {
        return false;
    }

    public boolean forceLogOff(String deviceId, boolean afterExit) {
        return false;
    }

    public boolean showPopUp(FulongCommandJson.FulongCommandPopUp request) {
        return false;
    }

    /** Commands this base handler knows: none until a subclass takes one over. */
    @Override
    public boolean isSupported(int commandId) {
        return false;
    }

    @Override
    public boolean isBlocked(int commandId) {
        return false;
    }

    @Override
    public boolean isAllowed(int commandId) {
        // With the base checks this is always false, because isSupported is false. Overriding
        // either check changes the result.
        return isSupported(commandId) && !isBlocked(commandId);
    }

    @Override
    public boolean isReady() {
        // Reports ready at once, while isRunning stays false.
        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean handlePopUp(FulongCommandJson.FulongCommandPopUp popUp) {
        // Goes through showPopUp, so overriding showPopUp also changes this.
        return showPopUp(popUp);
    }

    /** The service's handler runs no update check of its own. */
    @Override
    public boolean checkUpdate(String callerId, boolean showUiNow) {
        return false;
    }

    /**
     * return true if command is null, skipped or processed successfully
     */
    @Override
    public final boolean handleCommand(FulongCommandJson fulongCmd, String deviceId) {
        if (fulongCmd == null) {
            return true;
        }

        // Only the first matching branch runs. For example, a command carrying both a force-logoff
        // flag and a pop-up triggers only forceLogOff. A forced disconnect needs no action here
        // and counts as handled.
        if (fulongCmd.isForceDisconn()) {
            return true;

        } else if (fulongCmd.isForceLogOff()) {
            return forceLogOff(deviceId, true);

        } else if (fulongCmd.isUpdatePolicy()) {
            return updatePolicy();

        } else if (fulongCmd.isUploadLog()) {
            return uploadLog();

        } else if (fulongCmd.getUpdateInfraGen() != null) {
            // Each boxed value is read only after its null check, so a missing field falls through
            // to the next branch.
            return updateInfraGen(fulongCmd.getUpdateInfraGen());

        } else if (fulongCmd.getUpdateNotification() != null) {
            return updateNotification(fulongCmd.getUpdateNotification());

        } else if (fulongCmd.getPopUp() != null) {
            return showPopUp(fulongCmd.getPopUp());

        } else if (fulongCmd.getUpdatePreference() != null) {
            return updatePreference(fulongCmd.getUpdatePreference());
        }

        // A command with none of the known fields counts as unhandled.
        return false;
    }
}
