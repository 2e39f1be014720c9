package com.galsario.remote.session.connector.mvvm.view;

import androidx.fragment.app.u_2;

/**
 * Provides a fragment manager.
 */
public interface FragmentManagerProvider {

    /**
     * @return the fragment manager.
     */
    u_2 getFragmentManager();
}
