/*
 * Maps an auth verification failure code to a logout decision for subclasses. Codes 41401, 41402
 * and 41404 force a logout, 41403 and 41405 do not, and any other code is only logged.
 */
package com.galsario.remote;

import com.galsario.fulong.auth.AuthManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthVerifyFailureHandler implements AuthManager.AuthListener {
    private final Logger LOG = LoggerFactory.getLogger("ST-AuthProvider");

    @Override
    public final void onVerifyFailed(String action, int error) {
        LOG.warn("AuthManager onVerifyFailed, error:{} ({})", action, error);

        boolean forceLogout = true;
        // Any code not listed here returns from the default branch before onAuthRejected, so
        // subclasses never see it.
        switch (error) {
            case 41401:
            case 41402:
            case 41404:
                break;
            case 41403:
            case 41405:
                forceLogout = false;
                break;
            default:
                return;
        }

        onAuthRejected(action, forceLogout);
    }

    public abstract void onAuthRejected(String action, boolean forceLogout);
}
