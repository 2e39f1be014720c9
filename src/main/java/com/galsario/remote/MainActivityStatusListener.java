/*
 * Reacts to streamer status updates that arrive on a worker thread. Once the service reports
 * started, it applies service options to the activity's session manager. On the first start after
 * a fresh launch, it passes either a pending app link or an auto-connect to the UI thread.
 */
package com.galsario.remote;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.galsario.remote.service.NoOpClientServiceStub;
import com.galsario.remote.service.ServiceOptionsApplier;
import com.galsario.remote.service.StreamerInfo;

class MainActivityStatusListener extends NoOpClientServiceStub {
    final MainActivity mainActivity;

    MainActivityStatusListener(final MainActivity _mainActivity) {
        mainActivity = _mainActivity;
    }

    @Override
    @WorkerThread
    public void onStatusChanged(StreamerInfo info) {
        super.onStatusChanged(info);

        // Null or not-started statuses do nothing beyond the base stub handling above.
        if (info != null && info.isStarted()) {
            ServiceOptionsApplier.applyOptions(mainActivity.getApplicationContext(),
                                               mainActivity.sessionManager);

            mainActivity.logger.trace("mAutoConnectModeEnable:{}, mLaunchUri:{}",
                             MainActivity.freshLaunch,
                             mainActivity.pendingLink);
            if (MainActivity.freshLaunch) {
                // Clearing the static flag before acting makes later started updates skip these
                // launch actions until freshLaunch is set true again.
                MainActivity.freshLaunch = false;
                if (mainActivity.pendingLink != null) {
                    mainActivity.runOnUiThread(() -> mainActivity.handleAppLink(mainActivity.pendingLink));
                    // A pending link takes priority, and returning here skips auto-connect for
                    // this launch.
                    return;
                }

                // Auto-connect needs the preference enabled and a non-empty stored UUID. The
                // connect is posted with runOnUiThread because this callback runs on a worker
                // thread.
                if (mainActivity.preferences2.isAutoConnectEnabled() && !TextUtils.isEmpty(
                        mainActivity.tabPreferences.getAutoConnectUuid())) {
                    mainActivity.runOnUiThread(() -> mainActivity.connectByUuid(
                            mainActivity.tabPreferences.getAutoConnectUuid()));
                }
            }
        }
    }

}
