/*
 * Reinstalls CloudService's command checker into FulongHelper whenever FulongHelper reports a
 * refresh.
 */
package com.galsario.remote.service;

import com.galsario.remote.fulong.FulongHelper;

class FulongCallbackAdapter implements FulongHelper.Callback {
    final CloudService cloudService;

    FulongCallbackAdapter(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    @Override
    public void onRefresh() {
        // Posted to CloudService's worker handler, which start creates before registering this
        // adapter.
        cloudService.handler.post(() -> FulongHelper.getInstance().setCommandChecker(cloudService.commandChecker));
    }
}
