/*
 * Shows the compatible-mode switch, set from the stored compatible-mode flag, or sends the user
 * back to login and closes when no account is signed in.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCompatible extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentPrivacy";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    private AppPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates prefs_compatible through onCreatePreferences, so the switch
        // lookup below can find it; a missing or differently typed entry would throw there.
        super.onCreate(savedInstanceState);
        LOG.trace("");
        prefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
        // Without a logged-in account, force a re-login and leave
        if (((RemoteApp) getActivity().getApplication()).getLoginInfo().getAccount() == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            // finish does not end this method, so the return is needed to skip the switch setup on
            // a page that is closing.
            getActivity().finish();
            return;
        }
        ((SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode)))
                .setChecked(prefs.isCompatibleModeEnabled());
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_compatible, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("");
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_compatible);
        }
    }
}
