/*
 * Builds the help preference screen from an XML resource and wires its entries. The debug-log
 * switch changes the level of the root logback logger. The log entry opens a log destination,
 * flagged for anonymous upload when no account id is logged in, and the version entry opens a
 * feature comparison destination. The superclass onCreate runs onCreatePreferences, so the screen
 * exists before onCreate looks up its entries. When the host activity's intent carries the help
 * prefs code, onViewCreated adds a back handler that finishes the whole activity.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentHelp extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentHelp";
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Casts the SLF4J factory to a logback LoggerContext, so this works only while logback is the
     * bound backend. Enabling sets DEBUG and disabling sets INFO, so the trace calls in this class
     * stay filtered in both states.
     */
    private static void setDebugLogging(boolean enable) {
        String loggerName = "ROOT";
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger root = lc.getLogger(loggerName);
        root.setLevel(enable ? Level.DEBUG : Level.INFO);
    }

    private void handlePrefsIntent(Intent mIntent) {
        logger.trace("");
        if (mIntent != null) {
            Bundle extras = mIntent.getExtras();
            if (extras != null) {
                // A missing key reads as PREFS_CODE_NONE, so an intent without it leaves back
                // navigation unchanged.
                if (extras.getInt("ARG_KEY_PREFS_CODE", FragmentGeneral.PREFS_CODE_NONE) == FragmentGeneral.PREFS_CODE_HELP) {
                    // The callback is tied to the view lifecycle owner, which exists only after
                    // the view is created; that is why this runs from onViewCreated. The callback
                    // is dropped when the view is destroyed.
                    requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            requireActivity().finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the superclass call inflates the preference screen that every
        // findPreference below searches.
        super.onCreate(savedInstanceState);
        logger.trace("");

        RemoteApp ra = (RemoteApp) getActivity().getApplication();
        // The account is captured once here, and the log click listener uses this copy, so a login
        // change made later is not seen until the fragment is created again.
        AccountItem accountInfo = ra.getLoginInfo().getLoginOption();
        AppPreferences appPreferences = ra.getAppPreferences();

        Preference version = getPreferenceScreen().findPreference(getString(R.string.version_key));
        if (version != null) {
            version.setVisible(true);
        }
        Preference copyright = getPreferenceScreen().findPreference(getString(R.string.copyright_key));
        if (copyright != null) {
            copyright.setTitle(String.format(getString(R.string.copyright), getString(R.string.copyright_year)));
        }
        SwitchPreferenceCompat logcat = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.debug_log_key));
        if (logcat != null) {
            // The switch starts from the stored flag. Its listener only changes the logger level,
            // and returning true lets the switch take the new checked state.
            logcat.setChecked(appPreferences.isDebugLogEnabled());
            logcat.setOnPreferenceChangeListener((preference, newValue) -> {
                setDebugLogging((Boolean) newValue);
                return true;
            });
        }
        // Unlike the guarded lookups, this lookup and the version-key lookup below assume both
        // entries exist in preferences_help.
        getPreferenceScreen().findPreference(getString(R.string.logcat_key)).setOnPreferenceClickListener(preference -> {
            Bundle extras = null;

            // upload anonymously when no account is logged in
            if (accountInfo == null || StringUtils.isEmpty(accountInfo.accountId)) {
                extras = new Bundle();
                extras.putBoolean("ARGUMENT_KEY_ANONYMOUS_UPLOAD", true);
            }
            // With a logged-in account id, extras stays null and the log destination gets no
            // arguments.
            Navigation.findNavController(getView()).navigate(R.id.dest_log, extras);
            return true;
        });
        getPreferenceScreen().findPreference(getString(R.string.version_key)).setOnPreferenceClickListener(preference -> {
            Navigation.findNavController(getView()).navigate(R.id.dest_feature_comparison);
            return true;
        });
        Preference privacypolicy = getPreferenceScreen().findPreference(getString(R.string.privacy_policy_key));
        if (privacypolicy != null) {
            privacypolicy.setVisible(true);
        }
        Preference termsofuse = getPreferenceScreen().findPreference(getString(R.string.terms_of_use_key));
        if (termsofuse != null) {
            termsofuse.setVisible(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_help, rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public void onDestroyView() {
        logger.trace("");
        if (getListView() != null) {
            // Detaching the adapter before the superclass tears down the view stops the list from
            // holding on to preference views.
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
        // Assumes an AppCompatActivity host; a missing action bar only skips the title.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.help_title);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);

        // The intent is read only when getActivity() is non-null.
        if (getActivity() != null) {
            handlePrefsIntent(getActivity().getIntent());
        }
    }
}
