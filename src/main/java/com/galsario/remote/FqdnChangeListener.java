/*
 * Receives FQDN changes from the MDM restriction receiver and, on the main thread, stores the new
 * FQDN; only when setCustomFqdn returns true does it reset the update manager and log out with
 * LOGOUT_AND_SWITCH_ACCOUNT.
 */
package com.galsario.remote;

import android.os.Handler;
import android.os.Looper;

class FqdnChangeListener implements com.galsario.remote.mdm.AppRestrictionReceiver.FqdnCallback {
    final RemoteApp remoteApp;

    FqdnChangeListener(final RemoteApp remoteApp) {
        this.remoteApp = remoteApp;
    }

    @Override
    public void onFqdnChanged(final String fqdn) {
        RemoteApp.LOG.trace("OnRestrictionFqdnChanged fqdn:{}", fqdn);
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ret = remoteApp.accountManager.setCustomFqdn(fqdn);
            if (ret) {
                remoteApp.getUpdateManager().reset();
                remoteApp.applyLoginMode(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
            }
        });

    }

}
