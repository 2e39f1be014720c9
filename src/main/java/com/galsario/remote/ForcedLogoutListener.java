/*
 * Reacts to an authentication failure by sending the front activity to ExitActivity with
 * LOGOUT_AND_CLEAR_PWD, unless that activity is a SessionSingleActivity or none is resumed.
 */
package com.galsario.remote;

import android.app.Activity;

import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.session.SessionSingleActivity;

class ForcedLogoutListener implements LoginDataManager.AuthFailedListener {
    final ActivityTracker tracker;

    ForcedLogoutListener(final ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onAuthFailed(final String accountId) {
        final Activity currentActivity = tracker.getCurrentActivity();
        if (currentActivity != null) {
            // nothing is done while a session activity is in front
            if (currentActivity instanceof SessionSingleActivity) {
                return;
            }
            // The activity is fetched again inside the posted task because the front activity can
            // change or finish between posting and running; a finishing or destroyed one is
            // skipped.
            currentActivity.runOnUiThread(() -> {
                final Activity activity = tracker.getCurrentActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ExitActivity.start(activity, accountId, LogoutMode.LOGOUT_AND_CLEAR_PWD);
                }
            });
        } else {
            ActivityTracker.logger.warn("current activity is null");
        }
    }
}
