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

/**
 * Privacy settings screen. It needs a logged-in account.
 */
public class FragmentPrivacy extends PreferenceFragmentCompat {

    public static final String TAG = "FragmentPrivacy";
    final private static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    private AppPreferences session;

    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);

        LOG.trace("");

        session = ((RemoteApp) s0().getApplicationContext()).getPreferences2();

        // With no account, the app logs out with auto login and finishes. The rest of the setup is
        // skipped.
        if (((RemoteApp) k0().getApplication()).getLoginInfo().getAccount() == null) {
            ((RemoteApp) k0().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            k0().finish();
            return;
        }

        WidgetListPreference pref = C3().t1(W0(R.string.pref_key_privacy_option));
        if (pref != null) {
            // The initial value comes from AppPrefs rather than from the preference's own storage.
            pref.setValue(session.getPrivacyOption());
            pref.U0((preference, newValue) -> true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_privacy, rootKey);
    }

    @Override
    public void b2() {
        super.b2();

        LOG.trace("");

        AppCompatActivity activity = (AppCompatActivity) k0();
        ActionBar actionBar = activity.c1();
        if (actionBar != null) {
            actionBar.z0(R.string.privacy_title);
        }
    }
}
