/*
 * Handles service commands on behalf of a ServerListFragment. Version-required messages go to the
 * fragment's favorites view model along with the app's current policy. Pop-up commands become
 * ServiceMessages shown through MainActivity's tab controller. Both handlers return false when the
 * fragment has no activity.
 */
package com.galsario.remote;

import android.app.Activity;
import android.os.Looper;

import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.remote.service.DefaultFulongCommandHandler;
import com.galsario.remote.service.message.PopUpCommandFactory;
import com.galsario.remote.service.message.ServiceMessage;

class ServiceCommandHandler extends DefaultFulongCommandHandler {
    final ServerListFragment fragment;

    ServiceCommandHandler(ServerListFragment serverListFragment) {
        fragment = serverListFragment;
    }

    @Override
    public boolean onVersionRequired(int required) {
        ServerListFragment.LOG.trace("version:{}", required);
        // getActivity() is null while the fragment is detached; then nothing is handled and false
        // is returned.
        if (fragment.getActivity() != null) {
            fragment.favoritesViewModel.handleVersionRequired(((RemoteApp) fragment.getActivity().getApplicationContext()).getPolicyStore().get(), required);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onPopUpCommand(FulongCommandJson.FulongCommandPopUp popUpMessage) {
        ServerListFragment.LOG.trace("");
        Activity activity = fragment.getActivity();
        if (activity == null) return false;
        // A null pop-up is ignored, but the method still returns true.
        if (popUpMessage != null) {
            final ServiceMessage popUpServiceMessage = PopUpCommandFactory.create(popUpMessage);
            // On the main thread the message is shown at once. Otherwise it is posted to the UI
            // thread, where the activity is checked again because the fragment may detach or the
            // activity may finish before the runnable runs.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ((MainActivity) activity).getTabController().showMessage(popUpServiceMessage);
            } else {
                activity.runOnUiThread(() -> {
                    Activity activityInUi = fragment.getActivity();
                    // fragment not show
                    if (activityInUi == null || activityInUi.isFinishing())
                        return;
                    ((MainActivity) activityInUi).getTabController().showMessage(popUpServiceMessage);
                });
            }
        }
        return true;
    }
}
