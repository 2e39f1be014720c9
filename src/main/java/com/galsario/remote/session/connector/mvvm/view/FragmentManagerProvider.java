package com.galsario.remote.session.connector.mvvm.view;

import androidx.fragment.app.FragmentActivity;

/**
 * Provides the activity whose fragment manager shows the connection dialogs.
 */
public interface FragmentManagerProvider {

    /**
     * @return the activity, null once the screen is gone.
     */
    FragmentActivity getActivity();
}
