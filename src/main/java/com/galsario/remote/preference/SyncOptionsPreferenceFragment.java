/*
 * Settings screen with push and copy sync switches for the logged-in account. onCreate shows each
 * switch only when the feature set has its numbered feature, seeds its default and checked state
 * from UserPrefs with true as the fallback, and writes every change back to UserPrefs. Without a
 * logged-in account it applies LOGOUT_AND_AUTO_LOGIN and finishes the activity.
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
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SyncOptionsPreferenceFragment extends PreferenceFragmentCompat {

    private final static Logger log = LoggerFactory.getLogger("ST-Remote");

    public static final String FRAGMENT_TAG = "FragmentEnableClipboardSync";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");

        // Returns before any preference work, since UserPrefs is built from this account.
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        final FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
        final UserPrefs prefs = new UserPrefs(getActivity().getApplicationContext(), account);

        final Preference pushPref = findPreference(getString(R.string.pref_key_sync_push));
        // Each preference is null-checked, so an XML lacking one of the keys simply skips that
        // switch's setup.
        if (pushPref != null) {
            pushPref.setVisible(featureSet.hasFeature(20));
            // setDefaultValue and setChecked both use the stored value; setChecked, applied only
            // to a two-state preference, is what the switch shows now.
            pushPref.setDefaultValue(prefs.getSyncPush(true));
            if (pushPref instanceof TwoStatePreference) {
                ((TwoStatePreference) pushPref).setChecked(prefs.getSyncPush(true));
            }
            pushPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // The cast unboxes newValue, so it has to be a non-null Boolean; returning
                    // true lets the preference accept the change.
                    prefs.setSyncPush((boolean) newValue);
                    return true;
                }
            });
        }

        final Preference copyPref = findPreference(getString(R.string.pref_key_sync_copy));
        if (copyPref != null) {
            // The copy switch repeats the push pattern with its own feature number and UserPrefs
            // accessors.
            copyPref.setVisible(featureSet.hasFeature(21));
            copyPref.setDefaultValue(prefs.getSyncCopy(true));
            if (copyPref instanceof TwoStatePreference) {
                ((TwoStatePreference) copyPref).setChecked(prefs.getSyncCopy(true));
            }

            copyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    prefs.setSyncCopy((boolean) newValue);
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Runs from super.onCreate, so the keys looked up in onCreate already exist.
        setPreferencesFromResource(R.xml.sync_options_setting, rootKey);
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
            actionBar.setTitle(R.string.title_sync_options);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
