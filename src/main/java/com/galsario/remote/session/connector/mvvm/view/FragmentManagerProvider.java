package com.galsario.remote.session.connector.mvvm.view;

import androidx.fragment.app.FragmentManager;

/**
 * Provides a fragment manager.
 */
public interface FragmentManagerProvider {

    /**
     * @return the fragment manager.
     */
    FragmentManager getFragmentManager();
}
