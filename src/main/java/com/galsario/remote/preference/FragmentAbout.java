/*
 * Shows the About preference page: it fills in the version summary, wires each entry to a
 * navigation target or an action, and shows or hides the update entry according to the account and
 * its policy. onCreate works on the preference tree that super.onCreate has already inflated.
 * onViewCreated then adds the parts that need the view: the back handler and an observer that
 * mirrors the update manager's state onto the update entry. The static uiModeType captured in
 * onCreate is passed as the font mode to the terms and privacy pages. Quick taps on the version
 * entry turn on the experimental and development flags in the app preferences.
 */
package com.galsario.remote.preference;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.preference.widget.UpdatePreference;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicySource;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.update.UpdatePolicy;
import com.galsario.remote.utils.NetworkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAbout extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentAbout";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    /**
     * Shared by all instances. Each onCreate sets it from the system UI mode and the web page
     * click handlers read it, so it holds the mode seen by the most recently created instance.
     */
    private static int uiModeType = 0;

    /**
     * Registers a back handler only when the launching intent asked for this page with
     * PREFS_CODE_ABOUT. It uses the view lifecycle owner, so it must run once the view exists, as
     * it does from onViewCreated, and the handler is removed when the view is destroyed.
     */
    private void handleLaunchExtras(Intent intent) {
        LOG.trace("");
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null && extras.getInt("ARG_KEY_PREFS_CODE", FragmentGeneral.PREFS_CODE_NONE) == FragmentGeneral.PREFS_CODE_ABOUT) {
                // Back closes the whole activity when opened directly on this page
                requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                requireActivity().finish();
                            }
                        });
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate inflates prefs_about through onCreatePreferences, so it must run before
        // any findPreference call below.
        super.onCreate(savedInstanceState);
        LOG.trace("");
        final UiModeManager modeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        uiModeType = modeManager.getCurrentModeType();
        final AppPreferences prefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        // If the version entry is missing, the call on it throws and the catch logs it, so the
        // entries after it are still configured.
        try {
            Preference versionPreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_version));
            versionPreference.setSummary("3.8.4.6");
            versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // State of one tap sequence: time of the previous tap, taps counted so far, and
                // the last toast, kept so it can be cancelled before the next one shows.
                private long lastClickTime;
                private int clickCount;
                private Toast toast;

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Counts quick successive taps on the version entry to unlock hidden options
                    if (System.currentTimeMillis() - lastClickTime < ViewConfiguration.getJumpTapTimeout()) {
                        // A tap counts only if it follows the previous tap within the jump-tap
                        // timeout. A slower tap, or the very first one with lastClickTime at 0,
                        // takes the else branch and restarts the count at 1.
                        clickCount++;
                        Toast previous = toast;
                        if (previous != null) {
                            previous.cancel();
                        }
                        // Tracing quick taps from a fresh state: taps 2 to 5 show nothing, and tap
                        // 6 enables experimental options. While experimental is on, each further
                        // quick tap repeats that toast until the count reaches 20, which enables
                        // development mode. From then on, every quick tap shows the advanced-mode
                        // toast.
                        if (clickCount < 20 && !prefs.isEnableDevelopment()) {
                            if (clickCount < 6 && !prefs.isEnableExperimental()) {
                                if (clickCount >= 15) {
                                    (toast = Toast.makeText(getActivity(),
                                            getResources().getString(R.string.about_taps_remaining,
                                                    Integer.valueOf(20 - clickCount)),
                                            Toast.LENGTH_SHORT)).show();
                                }
                            } else {
                                (toast = Toast.makeText(getActivity(),
                                        getResources().getString(R.string.about_extra_options_enabled),
                                        Toast.LENGTH_SHORT)).show();
                                prefs.setExperimentalEnabled(true);
                            }
                        } else {
                            (toast = Toast.makeText(getActivity(),
                                    getResources().getString(R.string.about_advanced_mode_enabled),
                                    Toast.LENGTH_SHORT)).show();
                            prefs.setEnableDevelopment(true);
                        }
                    } else {
                        clickCount = 1;
                    }
                    // Updated on every tap, so the timeout is measured between consecutive taps,
                    // not from the first tap of the sequence.
                    lastClickTime = System.currentTimeMillis();
                    return true;
                }
            });
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }

        Preference acknowledgementPreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_acknowledgement));
        // Read here but used only by the update entry's visibility check further down.
        final LoginDataManager loginManager = (LoginDataManager) ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        if (acknowledgementPreference != null) {
            acknowledgementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Navigation.findNavController(getView()).navigate(R.id.action_to_acknowledgement);
                    return true;
                }
            });
        }

        Preference termsPreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_terms));
        if (termsPreference != null) {
            termsPreference.setVisible(true);
            termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getString(R.string.url_terms);
                    // Both legal pages open in the shared web view destination; the title, URL and
                    // stored UI mode travel in the argument bundle.
                    FragmentPrefsWebView.Args args = new FragmentPrefsWebView.Args()
                            .setTitleResId(R.string.title_terms)
                            .setUrl(url)
                            .setFontMode(uiModeType);
                    Navigation.findNavController(getView()).navigate(R.id.action_to_web_view, args.toBundle());
                    return true;
                }
            });
        }

        Preference privacyPreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_privacy));
        if (privacyPreference != null) {
            privacyPreference.setVisible(true);
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getString(R.string.url_privacy);
                    FragmentPrefsWebView.Args args = new FragmentPrefsWebView.Args()
                            .setTitleResId(R.string.title_privacy)
                            .setUrl(url)
                            .setFontMode(uiModeType);
                    Navigation.findNavController(getView()).navigate(R.id.action_to_web_view, args.toBundle());
                    return true;
                }
            });
        }

        Preference hiddenPreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_hidden));
        if (hiddenPreference != null) {
            // Whenever this entry exists on the screen it is hidden here; the flags set by version
            // taps do not change that in this method.
            hiddenPreference.setVisible(false);
        }

        UpdatePreference updatePreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_update));
        if (updatePreference != null) {
            final UpdateManager updateManager = ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager();
            updatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // A stored update mode of Integer.MAX_VALUE is passed to the check as 0; any
                    // other value is passed unchanged.
                    int mode = prefs.getUpdateMode();
                    if (Integer.MAX_VALUE == mode) {
                        mode = 0;
                    }
                    // Without a network only a snackbar appears and no check starts; the click is
                    // reported as handled either way.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        Snackbar.make(requireView(), R.string.network_unavailable, Snackbar.LENGTH_SHORT)
                                .setTextColor(getResources().getColor(com.galsario.remote.R.color.snackbar_text)).show();
                    } else {
                        updateManager.checkForUpdate(0L, mode, true);
                    }
                    return true;
                }
            });
            // Unmanaged accounts always get the update entry shown.
            if (!loginManager.isManaged()) {
                updatePreference.setVisible(true);
            } else {
                // Managed accounts follow the update policy pushed by the server
                PolicyHolder policy = PolicyManager.getInstance().getPolicyBean();
                // Each step tolerates null, so with no policy or no source the mode passed to
                // isUpdateAllowed is null.
                PolicySource source = policy != null ? policy.source : null;
                String value = source != null ? source.mode : null;
                updatePreference.setVisible(
                        UpdatePolicy.isUpdateAllowed(PolicyManager.getInstance().getPolicyBean(), false, value));
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_about, rootKey);
    }

    @Override
    public void onDestroy() {
        LOG.trace("");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LOG.trace("");
        // Detaching the adapter before the list view is torn down drops the list's reference to
        // it.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("");
        // The title is set on every resume, so it comes back when returning from a page that sets
        // its own, such as the acknowledgement page.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_about);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");
        if (getActivity() != null) {
            handleLaunchExtras(getActivity().getIntent());
            // The observer is attached only if the update entry is visible at this point, which
            // onCreate decided from the account and policy.
            final UpdatePreference updatePreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_update));
            if (updatePreference != null && updatePreference.isVisible()) {
                final UpdateManager updateManager = ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager();
                updateManager.getState().observe(getViewLifecycleOwner(), new Observer<UpdateManager.UpdateState>() {
                    @Override
                    public void onChanged(UpdateManager.UpdateState state) {
                        // Null states are ignored, as are states that arrive after the fragment
                        // has lost its context, since the resource-based updates below need one.
                        if (state == null || getContext() == null) {
                            return;
                        }
                        // While a check runs, the entry is disabled with its progress bar showing,
                        // and the container appears only if an update is already known to be
                        // available.
                        if (state instanceof UpdateManager.UpdateState.InProgress) {
                            updatePreference.setProgressBarVisible(true);
                            updatePreference.setEnabled(false);
                            updatePreference.setContainerVisible(updateManager.isUpdateAvailable());
                            updatePreference.setSummary(null);
                            return;
                        }
                        // Waiting also disables the entry, but it always hides the container and
                        // shows the waiting summary.
                        if (state instanceof UpdateManager.UpdateState.Waiting) {
                            updatePreference.setProgressBarVisible(true);
                            updatePreference.setEnabled(false);
                            updatePreference.setContainerVisible(false);
                            updatePreference.setSummary(R.string.update_summary_waiting);
                            return;
                        }
                        // Any other state hides the progress bar and re-enables the entry; the
                        // container shows exactly when an update is available.
                        updatePreference.setProgressBarVisible(false);
                        updatePreference.setEnabled(true);
                        updatePreference.setContainerVisible(updateManager.isUpdateAvailable());
                        updatePreference.setSummary(null);
                    }
                });
            }
        }
    }
}
