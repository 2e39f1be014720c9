/*
 * Settings screen with two clipboard switches, push and pull, for the logged-in account. onCreate
 * shows each switch only when the feature set allows it, seeds its checked state from UserPrefs
 * with true as the fallback, and saves every change back to UserPrefs. Without a logged-in account
 * it applies LOGOUT_AND_AUTO_LOGIN and finishes the activity instead.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.feature.FeatureManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ClipboardSyncPreferenceFragment extends PreferenceFragmentCompat {
    private final static Logger log = LoggerFactory.getLogger("ST-Remote");

    public static final String FRAGMENT_TAG = "FragmentEnableClipboardSync";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, which inflates the XML, so findPreference below
        // can see both switches.
        super.onCreate(savedInstanceState);
        log.trace("");
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        // Returns before any preference is touched, since every switch is tied to this account's
        // UserPrefs.
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        final UserPrefs prefs = new UserPrefs(getActivity().getApplicationContext(), account);
        final Preference pushPref = findPreference(getString(R.string.pref_key_clipboard_push));
        // Push is shown only when the feature set has the "business_team" feature; pull visibility
        // comes from isClipboardPullAllowed instead.
        pushPref.setVisible(FeatureManager.getInstance().getFeatureSet().hasFeature("business_team"));
        // The checked state is set only for a two-state preference, but the change listener is
        // attached either way.
        if (pushPref instanceof TwoStatePreference) {
            ((TwoStatePreference) pushPref).setChecked(prefs.getClipboardPush(true));
        }
        pushPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // newValue is cast to Boolean; returning true lets the preference accept the
                // change as well.
                prefs.setClipboardPush((Boolean) newValue);
                return true;
            }
        });

        final Preference pullPref = findPreference(getString(R.string.pref_key_clipboard_pull));
        pullPref.setVisible(FeatureManager.getInstance().getFeatureSet().isClipboardPullAllowed());
        if (pullPref instanceof TwoStatePreference) {
            ((TwoStatePreference) pullPref).setChecked(prefs.getClipboardPull(true));
        }
        pullPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                prefs.setClipboardPull((Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.clipboard_sync_setting, rootKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        log.trace("");
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_clipboard_sync);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
