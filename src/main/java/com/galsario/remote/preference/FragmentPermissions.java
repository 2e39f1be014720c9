/*
 * Builds the per-account permissions page, where four switches are each shown or hidden by a
 * FeatureSet check and seeded from UserPrefs. onCreate first requires a logged-in account; with
 * none it logs out with auto-login and finishes the activity before touching any preference. Each
 * switch's change listener casts the new value to Boolean, writes it to UserPrefs through the
 * matching setter and returns true so the switch accepts it. onResume only sets the action bar
 * title.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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

/**
 * This is a {@link androidx.fragment.app.Fragment} page of Permissions settings
 *
 * It is an instance of {@link PreferenceFragmentCompat}.
 * It is a preference-based Fragment It means it consists of a list of setting items
 */
public class FragmentPermissions extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentPermissions";
    
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Remote");

    /**
     * This method is called when the {@link androidx.fragment.app.Fragment} is being created.
     *
     * @param savedInstanceState The saved state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the preference XML through onCreatePreferences, so the
        // findPreference calls below can find their items.
        super.onCreate(savedInstanceState);
        LOGGER.trace("");

        // A missing account means there is no UserPrefs to read, so the page logs out with
        // auto-login and closes.
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        final FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
        // All four listeners capture this one UserPrefs instance, tied to the account read above.
        final UserPrefs userPrefs = new UserPrefs(getActivity().getApplicationContext(), account);
        {
            final Preference prefPermissionOption = findPreference(getString(R.string.pref_key_permission_option));
            if (prefPermissionOption != null) {
                // Visibility follows feature 20 of the current feature set; the value is seeded
                // whether or not the switch is shown.
                prefPermissionOption.setVisible(featureSet.hasFeature(20));
                // The switch shows this account's value, not the one stored for the device.
                ((TwoStatePreference) prefPermissionOption).setChecked(userPrefs.isPermissionOptionEnabled(true));
                prefPermissionOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                        // Two-state preferences report their new value as a Boolean, so this cast
                        // holds for every switch on this page.
                        final boolean isChecked = (Boolean) newValue;
                        userPrefs.setPermissionOptionEnabled(isChecked);
                        return true;
                    }
                });
            }
            final Preference prefMeetingPermissionHint = findPreference(getString(R.string.pref_key_meeting_permission_hint));
            if (prefMeetingPermissionHint != null) {
                // The meeting hint is shown only when feature 21 is present.
                final boolean isAskPermForMeetingEnabled = featureSet.hasFeature(21);
                prefMeetingPermissionHint.setVisible(isAskPermForMeetingEnabled);
                ((TwoStatePreference) prefMeetingPermissionHint).setChecked(userPrefs.isMeetingPermissionHintEnabled(true));
                prefMeetingPermissionHint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                        final boolean isChecked = (Boolean) newValue;
                        userPrefs.setMeetingPermissionHintEnabled(isChecked);
                        return true;
                    }
                });
            }
            final Preference prefAudioOption = findPreference(getString(R.string.pref_key_audio_option));
            // The audio switch is shown only when the "business_team" feature is present; unlike
            // the two switches above, it is used without a null check.
            prefAudioOption.setVisible(FeatureManager.getInstance().getFeatureSet().hasFeature("business_team"));
            ((TwoStatePreference) prefAudioOption).setChecked(userPrefs.isAudioOptionEnabled(true));
            prefAudioOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    final boolean isChecked = (Boolean) newValue;
                    userPrefs.setAudioOptionEnabled(isChecked);
                    return true;
                }
            });

            final Preference prefConfigureAllMonitors = findPreference(getString(R.string.pref_key_configure_all_monitors));
            // Shown only when the feature set reports SOS support.
            final boolean featureMultiMonEnabled = FeatureManager.getInstance().getFeatureSet().isSosSupported();
            prefConfigureAllMonitors.setVisible(featureMultiMonEnabled);
            ((TwoStatePreference) prefConfigureAllMonitors).setChecked(userPrefs.isConfigureAllMonitorsEnabled(true));
            prefConfigureAllMonitors.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    final boolean isChecked = (Boolean) newValue;
                    userPrefs.setConfigureAllMonitorsEnabled(isChecked);
                    return true;
                }
            });
        }
    }

    /**
     * This method will be called for crating preference(s) from XML resource.
     *
     * @param savedInstanceState the saved state of the fragment
     * @param rootKey            if non-null, this preference fragment should be rooted at the {@link androidx.preference.PreferenceScreen}
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the permissions XML, which must define every key looked up in onCreate.
        setPreferencesFromResource(R.xml.pref_permissions, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.trace("");

        // Sets the page title each time it resumes; the cast assumes an AppCompatActivity host.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.permissions_title);
        }
    }
}
