/*
 * Declares per-command-id checks plus pop-up, command and update handling; CloudService holds one,
 * which FulongCallbackAdapter hands to FulongHelper.
 */
package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

public interface CloudCommandChecker {
    boolean isSupported(int commandId);

    boolean isBlocked(int commandId);

    boolean isAllowed(int commandId);

    boolean isReady();

    boolean isRunning();

    boolean handlePopUp(FulongCommandJson.FulongCommandPopUp popUp);

    boolean handleCommand(FulongCommandJson command, String callerId);

    boolean checkUpdate(String callerId, boolean showUiNow);
}
