/*
 * Builds the app-wide general settings page: onCreate wires links to two sub-pages, a proxy
 * switch, development options, a dark-mode list and an update-interval list. The proxy switch is
 * inverted against the stored flag, and a change pushes the new proxy host and port to each
 * network client in turn. The development-backend switch stores the flag, refreshes updates, logs
 * out to switch account and finishes the activity. Dark-mode choices other than the follow-system
 * value go through a confirmation dialog whose Cancel restores the old value. onResume re-applies
 * the visibility of the development group from AppPreferences, so onCreate must have set
 * appSettings first.
 */
package com.galsario.remote.preference;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.fulong.tracking.TrackingClient;
import com.galsario.http.HttpClient;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.preference.dialog.FulongTimeLimitDialogFragment;
import com.galsario.remote.preference.dialog.PriceChangeTimeDialogFragment;
import com.galsario.remote.preference.widget.WidgetListPreference;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * This is a {@link androidx.fragment.app.Fragment} page of portal general settings
 * <p>
 * It is an instance of {@link PreferenceFragmentCompat}.
 * It is a preference-based Fragment It means it consists of a list of setting items
 */
public class FragmentPortalGeneral extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentPortalGeneral";
    /**
     * Tag for the dark-mode confirmation dialog, used both to show it and to detect a copy already
     * showing.
     */
    private static final String TAG_DARK_MODE_DIALOG = "DARK_MODE_DIALOG";

    private final Logger LOGGER = LoggerFactory.getLogger("ST-Main");

    /**
     * Set in onCreate from the application's login info, and used later by the development-backend
     * listener.
     */
    private LoginManager2 accountManager;
    /**
     * App-level preferences set in onCreate and read by several listeners and by onResume, which
     * therefore depends on onCreate having run.
     */
    private AppPreferences appSettings;

    /**
     * Set visibility of the current {@link Preference} and its descendants.
     * A {@link Preference} is {@link PreferenceScreen}, {@link androidx.preference.PreferenceCategory}, {@link androidx.preference.SwitchPreference},...
     *
     * @param preference The {@link Preference} to be applied.
     * @param visible    The visibility {@code true} or {@code false}
     */
    private static void setPreferenceVisible(Preference preference, boolean visible) {
        preference.setVisible(visible);
        // Recursion gives every descendant of a group the same visibility as the group itself.
        if (preference instanceof PreferenceGroup) {
            final PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            final int preferencesCount = preferenceGroup.getPreferenceCount();
            for (int i = 0; i < preferencesCount; i++) {
                setPreferenceVisible(preferenceGroup.getPreference(i), visible);
            }
        }
    }

    /**
     * An dark mode warning dialog
     *
     * @param oldMode The original mode
     * @param newMode The new mode
     */
    private void showDarkModeDialog(String oldMode, String newMode) {
        final FragmentManager fm = getParentFragmentManager();

        // Returning early when a dialog with this tag exists keeps repeated changes from opening
        // several dialogs.
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(TAG_DARK_MODE_DIALOG);
        if (dialog != null) {
            LOGGER.trace("already shown showDarkModeDialog dialog");
            return;
        }
        // Not cancelable, so the list value is settled only by Cancel or OK.
        new CommonDialog.Builder().setCancelable(false)
                .setTitle(getString(R.string.dark_mode_dialog_title))
                .setMessage(getString(R.string.dark_mode_dialog_message))
                .setNegativeButton(getString(R.string.cancel), (_dialog, _which) -> {
                    // Cancel writes oldMode back into the list; setValue does not go through the
                    // change listener, so no second dialog opens.
                    final Preference prefMode = getPreferenceScreen().findPreference(getString(R.string.pref_key_dark_mode));
                    if (prefMode != null) {
                        ((WidgetListPreference) prefMode).setValue(oldMode);
                    }
                })
                .setPositiveButton(getString(R.string.ok), (_dialog, _which) -> {
                    // Only "0" and "1" are handled. Each sets the matching night mode and then
                    // logs out with auto-login, and any other value does nothing.
                    switch (newMode) {
                        case "0":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            ((RemoteApp) getContext().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                            break;
                        case "1":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            ((RemoteApp) getContext().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                            break;
                    }
                })
                .create()
                .show(fm, TAG_DARK_MODE_DIALOG);
    }

    /**
     * Shows the Fulong time limit dialog.
     */
    private void showFulongTimeDialog() {
        final FragmentManager fm = getParentFragmentManager();

        // This tag literal must match the one passed to show below, or the duplicate check will
        // never find the dialog.
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DialogFragmentFulongTimeLimit");
        if (dialog != null) {
            LOGGER.trace("already shown DialogFragmentFulongTimeLimit dialog");
            return;
        }
        // Errors from showing the dialog are logged and dropped instead of crashing the settings
        // page.
        try {
            new FulongTimeLimitDialogFragment().show(fm, "DialogFragmentFulongTimeLimit");
        } catch (Exception e) {
            LOGGER.error("showFulongTimeDialog error\n", e);
        }
    }

    /**
     * Shows the price change time dialog.
     */
    private void showPriceChangeDialog() {
        final FragmentManager fm = getParentFragmentManager();

        // Same duplicate check as the time-limit dialog, using its own tag that must match the
        // show call.
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DialogFragmentPriceChangeTime");
        if (dialog != null) {
            LOGGER.trace("already shown DialogFragmentPriceChangeTime dialog");
            return;
        }
        try {
            new PriceChangeTimeDialogFragment().show(fm, "DialogFragmentPriceChangeTime");
        } catch (Exception e) {
            LOGGER.error("showPriceChangeTime error\n", e);
        }
    }

    /**
     * This method is called when the {@link androidx.fragment.app.Fragment} is being created.
     *
     * @param savedInstanceState The saved state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        // The screen is already inflated here, because super.onCreate runs onCreatePreferences.
        final PreferenceScreen preferenceScreen = getPreferenceScreen();

        /* A preference when user clicks on it leads to portal sub settings page */
        {
            Preference prefNotifications = preferenceScreen.findPreference(getString(R.string.pref_key_notifications));
            prefNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getView is read at click time, when the view exists, and the nav controller
                    // is found from it.
                    Navigation.findNavController(getView()).navigate(R.id.notifications_fragment);
                    return true;
                }
            });

            Preference prefRemoteShortcut = preferenceScreen.findPreference(getString(R.string.pref_key_remote_shortcut));
            prefRemoteShortcut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Navigation.findNavController(getView()).navigate(R.id.remote_shortcut_fragment);
                    return true;
                }
            });
        }

        // Must be set before the sections below, which read it while seeding values and inside
        // their listeners.
        appSettings = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        /* General */
        {
            final SwitchPreferenceCompat prefProxyEnable = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_proxy_enable));
            // The switch is inverted against the stored flag: a stored proxy-enabled value of true
            // shows the switch unchecked.
            prefProxyEnable.setChecked(!appSettings.isEnableProxy());
            prefProxyEnable.setOnPreferenceChangeListener((preference, newValue) -> {
                // Negates the switch value back into the stored sense, so checking the switch
                // disables the proxy.
                final boolean isProxyEnabled = !(Boolean) newValue;
                appSettings.setEnableProxy(isProxyEnabled);

                // Host and port become null when the proxy is off, so every client below receives
                // a cleared proxy.
                final String proxyHost = (!isProxyEnabled) ? null : appSettings.getProxyConfig().getHost();
                final String proxyPort = (!isProxyEnabled) ? null : appSettings.getProxyConfig().getPort();
                // LoginManager, TrackingClient, the session HttpClient and LookupClient are each
                // updated, so they all use the same proxy state.
                LoginManager.getInstance(null).setProxyEnabled(isProxyEnabled);
                LoginManager.getInstance(null).setProxy(proxyHost, proxyPort);
                TrackingClient.getInstance().setProxy(isProxyEnabled, proxyHost, proxyPort);
                final HttpClient httpClient = ((RemoteApp) getContext().getApplicationContext()).getSession();
                // The HTTP config is rebuilt from the current one with only the proxy fields
                // changed, then set back on the session client.
                httpClient.setConfig(httpClient.getConfig().newBuilder().setProxyEnabled(isProxyEnabled).setProxy(proxyHost, proxyPort).build());
                LookupClient.getInstance().setProxy(isProxyEnabled, proxyHost, proxyPort);
                return true;
            });
        }
        /* Development */
        {
            /* Enable/disable the development backend */
            final SwitchPreferenceCompat prefDevBackend = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_dev_backend));
            prefDevBackend.setChecked(appSettings.isDevBackendEnabled());
            prefDevBackend.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LOGGER.trace("KEY_ENABLE_DEV_BACKEND newValue:" + newValue);
                    final Boolean enableDevBackend = (Boolean) newValue;
                    // Any failure in the backend switch is swallowed, but the listener still
                    // returns true so the switch keeps its new value.
                    try {
                        // Stores the backend flag, refreshes the update manager, logs out to
                        // switch account and finishes the activity, in that order.
                        accountManager.setDevBackendEnabled(enableDevBackend);
                        ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager().refresh();
                        ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                        getActivity().finish();
                    } catch (Exception ignored) {

                    }
                    return true;
                }
            });

            final SwitchPreferenceCompat prefEnableHostNameVerify = (SwitchPreferenceCompat) preferenceScreen.findPreference(getString(R.string.pref_key_host_name_verify));
            prefEnableHostNameVerify.setChecked(appSettings.isEnableHostNameVerify());

            // A preference screen is used as a clickable row; the click opens the time-limit
            // dialog instead of navigating.
            final PreferenceScreen prefUpdateTime = (PreferenceScreen) preferenceScreen.findPreference(getString(R.string.pref_key_fulong_time_limit));
            prefUpdateTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showFulongTimeDialog();
                    return true;
                }
            });
            final PreferenceScreen prefPriceChangeTime = (PreferenceScreen) preferenceScreen.findPreference(getString(R.string.pref_key_price_change_time));
            prefPriceChangeTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showPriceChangeDialog();
                    return true;
                }
            });
        }
        /* Options */
        {
            /* Dark mode setting, older Android versions use another entry list */
            if (getPreferenceScreen().findPreference(getString(R.string.pref_key_dark_mode_group)) != null) {
                final WidgetListPreference prefDarkMode = (WidgetListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_dark_mode));
                // Below Android Q only the displayed entries are replaced, while the values stay
                // the same, so stored values still match.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    prefDarkMode.setEntries(R.array.dark_mode_entries_legacy);
                }
                prefDarkMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                        final String modeLocal = (String) newValue;
                        // Values other than "2" go through confirmation. The listener runs before
                        // the new value is stored, so getValue still returns the old mode for
                        // Cancel to restore.
                        if (!modeLocal.equals("2")) {
                            showDarkModeDialog(((WidgetListPreference) preference).getValue(), modeLocal);
                        } else if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
                                || (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                                && getActivity() != null) {
                            // get actual setting of system dark mode status
                            ((RemoteApp) getActivity().getApplicationContext()).getAppPreferences().setDisplayMode(getResources().getStringArray(R.array.dark_mode_values)[2]);
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        }
                        return true;
                    }
                });
            }
            /* Set update interval time */
            final WidgetListPreference prefUpdateInterval = (WidgetListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_update_interval));
            prefUpdateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // The list value is parsed as an index into an int array from appSettings. A
                    // looked-up value of 15 is scheduled as 900000 ms and 15 minutes.
                    int intervalId = Integer.parseInt((String) newValue);
                    final int updateIntervalMinute = appSettings.getIntArrayValue(intervalId);
                    ((RemoteApp) getContext().getApplicationContext()).getUpdateManager().schedule(TimeUnit.MINUTES.toMillis(updateIntervalMinute), updateIntervalMinute, false);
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
        // Inflates the general settings XML, which must define every key that onCreate looks up.
        setPreferencesFromResource(R.xml.pref_portal_general, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * This method is called when the view previously created by {@code onCreateView()} has been detached from the fragment.
     * The next time the fragment needs to be displayed, a new view will be created.
     */
    @Override
    public void onDestroyView() {
        // Detach the adapter before the list view is destroyed
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Sets the page title on every resume; the cast assumes an AppCompatActivity host.
            actionBar.setTitle(R.string.general_title);
        }

        /* Set visibility of the development setting */
        setPreferenceVisible(getPreferenceScreen().findPreference(getString(R.string.pref_key_development)), appSettings.isEnableDevelopment());

        /* Set visibility of the development backend setting */
        if (appSettings.isEnableDevelopment()) {
            // When development is enabled, the backend switch is made visible again explicitly
            // after the group-wide call above.
            setPreferenceVisible(getPreferenceScreen().findPreference(getString(R.string.pref_key_dev_backend)), true);
        }
    }
}
