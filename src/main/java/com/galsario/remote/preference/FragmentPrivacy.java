/*
 * Shows the privacy preference screen inflated from preferences_privacy and seeds its list option
 * from the app-wide preferences. super.onCreate runs onCreatePreferences, so the screen exists by
 * the time onCreate looks the list up. Without a logged-in account, onCreate applies
 * LOGOUT_AND_AUTO_LOGIN, finishes the activity and skips the setup. onStart sets the action-bar
 * title.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.widget.WidgetListPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPrivacy extends PreferenceFragmentCompat {

    public static final String TAG = "FragmentPrivacy";
    final private static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * App-wide preferences taken from RemoteApp in onCreate. Here they only supply the list's
     * initial value.
     */
    private AppPreferences session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.trace("");

        session = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        if (((RemoteApp) getActivity().getApplication()).getLoginInfo().getAccount() == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        WidgetListPreference pref = getPreferenceScreen().findPreference(getString(R.string.pref_key_privacy_option));
        if (pref != null) {
            pref.setValue(session.getPrivacyOption());
            // The listener accepts every change and writes nothing back to session itself.
            pref.setOnPreferenceChangeListener((preference, newValue) -> true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_privacy, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();

        LOG.trace("");

        // The host activity must be an AppCompatActivity, because of this cast.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.privacy_title);
        }
    }
}
