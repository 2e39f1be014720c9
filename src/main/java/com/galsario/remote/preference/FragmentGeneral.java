/*
 * Builds the general settings screen from the preferences_general XML and connects its entries to
 * handlers. Many entries open another settings page through Navigation, while others apply proxy,
 * HTTPS, dark-mode or update-interval changes at once, or open dialogs for time limits, the USB
 * white list and device renaming. The wiring runs in onCreate after the superclass has inflated
 * the screen, and only when BaseActivity.checkAccountContext returns false; onStart then reapplies
 * the visibility of the development and experimental groups from AppPreferences. A rename goes
 * from the rename dialog through renameListener into the activity-scoped FulongTaskViewModel, and
 * resultObserver turns its results into a progress dialog, an updated summary or a reopened rename
 * dialog. An integer extra in the activity intent, read once in onViewCreated, can jump straight
 * to a sub-page or trigger the biometric lock switch.
 */
package com.galsario.remote.preference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.tracking.TrackingManager;
import com.galsario.http.HttpClient;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.database.viewmodel.MainViewModelFactory;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.dialog.ServerListActionProgressDialog;
import com.galsario.remote.dialog.UsbWhiteListDialogFragment;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.preference.dialog.FulongTimeLimitDialogFragment;
import com.galsario.remote.preference.dialog.QuicTimeLimitDialogFragment;
import com.galsario.remote.preference.widget.InterceptSwitchPreference;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.utils.SystemInfo;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment shows the general preferences.
 */
public class FragmentGeneral extends PreferenceFragmentCompat {
    /**
     * Tag that marks the dark-mode confirmation dialog in the parent fragment manager, so a second
     * change while the dialog is open does not stack another one.
     */
    private static final String DARK_MODE_DIALOG_TAG = "DARK_MODE_DIALOG";

    /**
     * Launch codes, read from the intent extra under PREFS_CODE_KEY, and request codes checked in
     * onActivityResult. PREFS_CODE_NONE is the default when the extra is absent and causes no
     * navigation.
     */
    public static final int PREFS_CODE_NONE = 0;
    public static final int PREFS_CODE_ACCOUNT = 1;
    public static final int PREFS_CODE_ABOUT = 2;
    public static final int PREFS_CODE_HELP = 3;
    public static final int PREFS_CODE_BIOMETRIC_LOCK = 4;

    /**
     * Source-retained marker annotation with no members; it is discarded at compile time and
     * affects nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrefsCodeDef {
    }

    /**
     * Intent extra key whose integer value navigateToPrefsCode maps to a destination.
     */
    public static final String PREFS_CODE_KEY = "ARG_KEY_PREFS_CODE";

    /**
     * Logger shared under the "ST-Remote" name; most lifecycle methods log an empty trace message
     * through it.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger("ST-Remote");
    /**
     * Application-wide preferences taken from RemoteApp in onCreate; the listeners and onStart
     * read and write through this instance.
     */
    private AppPreferences settings;
    /**
     * Set in onViewCreated from this fragment's view; navigateToPrefsCode returns early while it
     * is null.
     */
    private NavController navController;
    /**
     * Set once the launch code has been acted on, so a recreated view does not act on it again.
     * The extra itself stays in the intent, because the pages opened read it too.
     */
    private boolean prefsCodeHandled;

    /**
     * Activity-scoped user view model, handed to the biometric lock controller only.
     */
    private UserViewModel viewModel;
    /**
     * Activity-scoped, so a rename request and its result outlive a recreation of this fragment;
     * its result LiveData feeds resultObserver.
     */
    private FulongTaskViewModel nameViewModel;
    /**
     * Login option of the current account; when non-null it replaces the user-name entry's title
     * and sets the email as its summary.
     */
    private AccountItem account;
    /**
     * Drives the biometric lock switch; it is bound to its preference in onCreate.
     */
    private BiometricLockPreferenceController switchController;
    /**
     * Kept only so onDestroyView can drop the reference when the view goes away.
     */
    private WidgetPreference userNamePreference;

    /**
     * Finds the progress dialog by tag and dismisses it. If it is still attached after dismiss, it
     * is removed with commitAllowingStateLoss, so this also works after the state has been saved.
     * Any exception is logged and swallowed.
     */
    private void dismissProgressDialog() {
        try {
            DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(
                    "ServerListActionProgressDialog");
            if (fragment != null) {
                fragment.dismiss();
                if (fragment.isAdded()) {
                    getChildFragmentManager().beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            LOGGER.error("dismissProgressDialog exception:\n", e);
        }
    }

    /**
     * Shows the progress dialog unless one with the same tag exists. executePendingTransactions
     * makes the new dialog findable by tag at once, so a quick second LOADING result does not add
     * a duplicate.
     */
    private void showProgressDialog() {
        DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(
                "ServerListActionProgressDialog");
        if (fragment == null) {
            fragment = new ServerListActionProgressDialog();
            try {
                fragment.show(getChildFragmentManager(),
                        "ServerListActionProgressDialog");
                getChildFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                LOGGER.error("showProgressDialog exception:\n", e);
            }
        }
    }

    /**
     * Opens the rename dialog seeded with defaultName and an empty error text. If a dialog with
     * the tag is already showing, only its name is replaced. The dialog reports the chosen name
     * through renameListener.
     */
    private void showRenameDialog(String defaultName) {
        final FragmentManager fm = getChildFragmentManager();
        RenameDialogFragment dialog = (RenameDialogFragment) fm.findFragmentByTag(
                "RenameDialogFragment");
        if (dialog == null) {
            dialog =
                    RenameDialogFragment.createWithLimit(defaultName, getString(R.string.rename_dialog_title),
                            getString(R.string.rename_dialog_title), "", renameListener, true, true);
            try {
                dialog.show(fm, "RenameDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                LOGGER.warn("Exception:\n", e);
            }
        } else {
            dialog.setName(defaultName);
        }
    }

    /**
     * Same as showRenameDialog but passes an error text to a newly created dialog. When a rename
     * dialog is already showing, only the name is updated and the error text is not applied to it.
     */
    private void showRenameDialogWithError(String defaultName, String error) {
        final FragmentManager fm = getChildFragmentManager();
        RenameDialogFragment dialog = (RenameDialogFragment) fm.findFragmentByTag(
                "RenameDialogFragment");
        if (dialog == null) {
            dialog =
                    RenameDialogFragment.createWithLimit(defaultName, getString(R.string.rename_dialog_title),
                            getString(R.string.rename_dialog_title), error, renameListener, true, true);
            try {
                dialog.show(fm, "RenameDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                LOGGER.warn("Exception:\n", e);
            }
        } else {
            dialog.setName(defaultName);
        }
    }

    /**
     * The superclass onCreate runs onCreatePreferences, which inflates the screen, so every
     * findPreference call below needs super.onCreate to run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment is being recreated and the launch code was already
        // acted on the first time, so onViewCreated must not navigate again.
        prefsCodeHandled = savedInstanceState != null;
        LOGGER.trace("");
        settings = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
        // All wiring below happens only when the account-context check returns false; otherwise
        // the inflated preferences keep no listeners and the view models stay unset.
        if (!BaseActivity.checkAccountContext(getActivity())) {
            LoginManager2 loginManager =
                    ((RemoteApp) getActivity().getApplication()).getLoginInfo();
            account = loginManager.getLoginOption();

            viewModel = new ViewModelProvider(getActivity(),
                    new MainViewModelFactory(
                            getContext())).get(UserViewModel.class);
            switchController = new BiometricLockPreferenceController(getActivity(), account);
            switchController.withViewModel(viewModel);

            // The temporary-disable entry and any children are always made visible here;
            // setVisibleRecursive requires the preference to exist.
            Preference tempDisableFulong =
                    getPreferenceScreen().findPreference(getString(R.string.pref_key_temp_disable_fulong));
            setVisibleRecursive(tempDisableFulong,
                    true);

            // Title starts as the user's name, or "--" when the name is empty; if there is an
            // account, it then becomes the account label with the normalized email as summary.
            userNamePreference =
                    (WidgetPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_user_name));
            if (userNamePreference != null) {
                userNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.account_info);
                        return true;
                    }
                });

                FulongVerifyJson.FulongUserJson user = loginManager.getUser();
                if (user != null) {
                    if (TextUtils.isEmpty(user.getName())) {
                        userNamePreference.setTitle("--");
                    } else {
                        userNamePreference.setTitle(user.getName());
                    }
                }


                if (account != null) {
                    userNamePreference.setTitle(getString(R.string.account_label));
                    userNamePreference.setSummary(account.normalizedEmail);
                }
            }

            PreferenceGroup rootGroup = getPreferenceScreen();

            rootGroup.findPreference(getString(R.string.pref_key_second_page)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.second_page);
                            return true;
                        }
                    });

            rootGroup.findPreference(getString(R.string.pref_key_third_page)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.third_page);
                            return true;
                        }
                    });

            // The switch shows the inverse of the stored proxy flag: checked means use the system
            // proxy, so the app's own proxy is disabled.
            final SwitchPreferenceCompat useSystemProxy = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(
                    getString(R.string.pref_key_use_system_proxy));
            useSystemProxy.setChecked(!settings.isEnableProxyDefault());
            // Turning the switch on stores enableProxy=false and clears host and port (both null).
            // Turning it off stores true and pushes the configured host and port. The same pair
            // goes to LoginManager, TrackingManager and the shared HttpClient config, and a
            // broadcast then tells ClientService.
            useSystemProxy.setOnPreferenceChangeListener((preference, newValue) -> {
                Boolean enable = (Boolean) newValue;

                settings.setEnableProxy(!enable);

                String proxyServer = enable ? null : settings.getProxyConfig().getHost();
                String proxyPort = enable ? null : settings.getProxyConfig().getPort();

                LoginManager.getInstance(null).setProxyEnabled(!enable);
                LoginManager.getInstance(null).setProxy(proxyServer, proxyPort);

                TrackingManager.getInstance().setProxy(!enable, proxyServer, proxyPort);

                final HttpClient httpClient =
                        ((RemoteApp) getContext().getApplicationContext()).getSession();
                // HttpClient configs are rebuilt through newBuilder rather than changed in place,
                // so the new proxy settings take effect by replacing the whole config.
                httpClient.setConfig(httpClient.getConfig().newBuilder().setProxyEnabled(!enable).setProxy(proxyServer, proxyPort).build());

                if (getContext() != null) {
                    ClientService.sendProxyChangedBroadcast(getContext());
                }
                return true;
            });

            final SwitchPreferenceCompat enableNativeHttp = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_enable_native_http));

            SwitchPreferenceCompat useHttpsConn = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(
                    getString(R.string.pref_key_use_https_conn));
            useHttpsConn.setChecked(settings.isUseHttpsConn());
            // Changing the HTTPS setting stores it, stops the update manager, logs out with the
            // switch-account mode and finishes the activity. Exceptions from these steps are
            // ignored and the change is still accepted by returning true.
            useHttpsConn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean enabled = (Boolean) newValue;
                    try {
                        loginManager.setUseHttpsConn(enabled);
                        ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager().stop();
                        ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                        getActivity().finish();
                    } catch (Exception e) {

                    }

                    return true;
                }
            });

            // Only initialised from settings; no change listener is attached, so toggling it here
            // is not written back by this fragment.
            SwitchPreferenceCompat some_flag =
                    (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_some_flag));
            some_flag.setChecked(settings.isSomeFlagEnabled());

            final SwitchPreferenceCompat hostNameVerify =
                    (SwitchPreferenceCompat) rootGroup.findPreference(getString(R.string.pref_key_host_name_verify));
            hostNameVerify.setChecked(settings.isEnableHostNameVerify());

            // Opens the Fulong time-limit dialog instead of a sub-screen; returning true marks the
            // click as handled.
            final PreferenceScreen timeLimitCategory =
                    (PreferenceScreen) rootGroup.findPreference(getString(R.string.pref_key_fulong_time_limit));
            timeLimitCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    showFulongTimeDialog();
                    return true;
                }
            });

            final PreferenceScreen quicTimeLimitCategory = (PreferenceScreen) rootGroup.findPreference(getString(
                    R.string.pref_key_quic_time_limit));
            quicTimeLimitCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showQuicTimeDialog();
                    return true;
                }
            });

            // Keyboard and mouse entries are hidden here; their click listeners navigate only if
            // they are made visible.
            Preference keyboardCategory =
                    getPreferenceScreen().findPreference(getString(R.string.pref_key_keyboard));
            if (keyboardCategory != null) {
                keyboardCategory.setVisible(false);
                keyboardCategory.setOnPreferenceClickListener(preference -> {
                    androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.keyboard_settings);
                    return true;
                });
            }

            Preference mouseCategory =
                    rootGroup.findPreference(getString(R.string.pref_key_mouse));
            if (mouseCategory != null) {
                mouseCategory.setVisible(false);
                mouseCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.mouse_settings);
                        return true;
                    }
                });
            }

            Preference hidConnectionSettings =
                    rootGroup.findPreference(getString(R.string.pref_key_hid_connection));
            // The header is made visible, but the click listener goes on a separate detail
            // preference, which must exist whenever the header does.
            if (hidConnectionSettings != null) {
                hidConnectionSettings.setVisible(true);
                rootGroup.findPreference(getString(R.string.pref_key_hid_connection_detail)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(@NonNull Preference preference) {
                        androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.hid_connection_settings);
                        return true;
                    }
                });
            }

            Preference account_preference_header =
                    rootGroup.findPreference(getString(R.string.pref_key_account_header));
            if (account_preference_header != null) {
                setVisibleRecursive(account_preference_header, true);
                account_preference_header.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.account_settings);
                        return true;
                    }
                });
            }

            // The user's feature set decides the QUIC header's visibility through hasQuicFeature
            // and is also read for the about entry below.
            FeatureSet feature_set = FeatureManager.getInstance().getUserFeature();
            Preference quicHeader = rootGroup.findPreference(getString(R.string.pref_key_quic));
            if (quicHeader != null) {
                quicHeader.setVisible(hasQuicFeature(feature_set));
                quicHeader.setOnPreferenceClickListener(preference -> {
                    androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.quic_settings);
                    return true;
                });
            }

            rootGroup.findPreference(getString(R.string.pref_key_extra_settings)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.extra_settings);
                    return true;
                }
            });

            // The controller attaches its own handling to the biometric switch; onCreate must bind
            // it before navigateToPrefsCode can simulate a click on it.
            InterceptSwitchPreference biometricLock =
                    (InterceptSwitchPreference) rootGroup.findPreference(getString(R.string.pref_key_biometric_lock));
            switchController.bind(biometricLock);

            // The dark-mode list is wired only when its category is in the XML.
            if (getPreferenceScreen().findPreference(getString(R.string.pref_key_dark_mode_category)) != null) {
                final WidgetListPreference darkModeSetting =
                        (WidgetListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_dark_mode));
                // Before Android Q the entry labels come from the legacy array; the stored values
                // are not changed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    darkModeSetting.setEntries(R.array.dark_mode_entries_legacy);
                }
                // In this listener getValue still returns the old mode, which is passed to the
                // dialog so "cancel" can restore it. Values "0", "1" and any other non-"2" value
                // ask for confirmation; "2" switches to follow-system only when the current
                // configuration reports night mode as yes or no. Returning true lets the list
                // store the new value at once.
                darkModeSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                        final String newMode = (String) newValue;
                        switch (newMode) {
                            case "0":
                                // fall through
                            case "1":
                                // fall through
                            default:
                                showDarkModeDialog(((WidgetListPreference) preference).getValue(),
                                        newMode);
                                break;
                            case "2":
                                // The uiMode night bits are compared with YES and NO; when they
                                // are undefined, choosing "2" stores nothing here and leaves the
                                // night mode unchanged.
                                if ((getResources().getConfiguration().uiMode
                                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                                        || (getResources().getConfiguration().uiMode
                                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                                    if (getActivity() != null) {
                                        ((RemoteApp) getActivity().getApplicationContext()).getAppPreferences().setDisplayMode(
                                                getResources().getStringArray(
                                                        R.array.dark_mode_values)[2]);
                                        AppCompatDelegate.setDefaultNightMode(
                                                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                    }
                                    ((RemoteApp) getActivity().getApplicationContext()).getAppPreferences().setDisplayMode(
                                            getResources().getStringArray(
                                                    R.array.dark_mode_values)[2]);
                                    AppCompatDelegate.setDefaultNightMode(
                                            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                }
                                break;
                        }
                        return true;
                    }
                });
            }

            // The about entry is always made visible when it exists; the feature checks on 20 and
            // 21 before it do not affect it.
            final PreferenceScreen aboutCategory =
                    (PreferenceScreen) getPreferenceScreen().findPreference(getString(R.string.pref_key_about));
            if (!feature_set.hasFeature(20)) {
                feature_set.hasFunction(21);
            }
            if (aboutCategory != null) {
                aboutCategory.setVisible(true);
                aboutCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(@NonNull Preference preference) {
                        androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.about);
                        return true;
                    }
                });
            }

            rootGroup.findPreference(getString(R.string.pref_key_more_settings)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.more_settings);
                    return true;
                }
            });

            // The summary holds the current device name and also seeds the rename dialog, so the
            // click handler reads it back with getSummary.
            final Preference deviceNamePreference = rootGroup.findPreference(getString(R.string.pref_key_device_name));
            deviceNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    showRenameDialog(deviceNamePreference.getSummary().toString());
                    return true;
                }
            });
            deviceNamePreference.setSummary(SystemInfo.getDeviceName(getContext()));

            rootGroup.findPreference(getString(R.string.pref_key_other_settings)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    androidx.navigation.Navigation.findNavController(getView()).navigate(R.id.other_settings);
                    return true;
                }
            });

            final WidgetListPreference checkUpdateInterval =
                    (WidgetListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_check_update_interval));
            // The new list value is an index string: it is parsed and mapped to minutes through
            // settings.getIntArrayValue, then the update manager is rescheduled. Example: if the
            // lookup yields 30, the delay is TimeUnit.MINUTES.toMillis(30) = 1,800,000 ms. A value
            // that is not a number throws NumberFormatException.
            checkUpdateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    Integer interval = Integer.parseInt((String) newValue);
                    final int minutes = settings.getIntArrayValue(interval);
                    final UpdateManager updateManager = ((RemoteApp) getContext().getApplicationContext()).getUpdateManager();
                    updateManager.schedule(TimeUnit.MINUTES.toMillis(minutes), minutes, false);
                    return true;
                }
            });
            // Observed with the fragment as lifecycle owner rather than the view's, so results
            // keep arriving between onDestroyView and onDestroy.
            nameViewModel = new ViewModelProvider(getActivity()).get(FulongTaskViewModel.class);
            nameViewModel.getResult().observe(this, resultObserver);

            Preference usbWhiteListPreference = rootGroup.findPreference(getString(R.string.pref_key_usb_white_list));
            if (usbWhiteListPreference != null) {
                usbWhiteListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(@NonNull Preference preference) {
                        showUsbWhiteListDialog();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Grants QUIC when feature number 52 is present, otherwise when the "quic" feature is enabled,
     * otherwise when the portal flavor policy check allows it. An exception in the second or third
     * step counts as not granted; with a null set, the second step throws and is caught, so only
     * the policy check decides.
     */
    private boolean hasQuicFeature(FeatureSet featureSet) {
        if (featureSet != null && featureSet.hasFeature(52)) return true;

        try {
            if (featureSet.getFeature("quic").isEnabled()) return true;
        } catch (Exception e) {
            // do nothing
        }

        try {
            return FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class)
                    .getPolicyCheck()
                    .isAllowed();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Called by the superclass onCreate; rootKey lets a sub-screen of the same XML be shown as the
     * root.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_general,
                rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGGER.trace("");
    }

    /**
     * Drops the user-name reference and detaches the list adapter before the view is destroyed, so
     * the adapter no longer refers to the old RecyclerView.
     */
    @Override
    public void onDestroyView() {
        userNamePreference = null;

        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on every start, including a return from a sub-page, so changes to the development or
     * experimental flags made elsewhere show up here without recreating the fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        LOGGER.trace("");
        setVisibleRecursive(getPreferenceScreen().findPreference(getString(R.string.pref_key_development)),
                settings.isEnableDevelopment());
        // With development on, the HTTPS entry is also made visible explicitly, whether or not it
        // sits inside the development group.
        if (settings.isEnableDevelopment()) {
            setVisibleRecursive(getPreferenceScreen().findPreference(getString(R.string.pref_key_use_https_conn)),
                    true);
        }

        setVisibleRecursive(getPreferenceScreen().findPreference(getString(R.string.pref_key_experimental)),
                settings.isEnableExperimental());

        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_title);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        LOGGER.trace("");
    }

    /**
     * Applies the visibility to the preference and, depth first, to every descendant when it is a
     * group. The preference must be non-null; a missing key passed to findPreference makes this
     * throw.
     */
    private static void setVisibleRecursive(Preference preference, boolean visible) {
        preference.setVisible(visible);
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0, count = group.getPreferenceCount(); i < count; i++) {
                Preference child = group.getPreference(i);
                setVisibleRecursive(child, visible);
            }
        }
    }

    /**
     * The nav controller must be set before navigateToPrefsCode, which returns early without it;
     * the flag is set before navigating so this view never handles the code twice.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get nav controller from this fragment's view
        navController = androidx.navigation.Navigation.findNavController(getView());
        if (!prefsCodeHandled) {
            prefsCodeHandled = true;
            navigateToPrefsCode(getActivity().getIntent());
        }
    }

    /**
     * For request codes 1 to 4 the hosting activity is finished whatever the result code; any
     * other request code is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOGGER.trace("requestCode:{}, resultCode:{}",
                requestCode,
                resultCode);

        switch (requestCode) {
            case PREFS_CODE_ACCOUNT:
                // fall through
            case PREFS_CODE_ABOUT:
                // fall through
            case PREFS_CODE_HELP:
                // fall through
            case PREFS_CODE_BIOMETRIC_LOCK:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Maps the launch code to a destination: 1 opens account_info, 2 second_page, 3 third_page,
     * and 4 clicks the biometric lock switch. Code 0 or any other value does nothing. The extra is
     * not removed, so pages opened from here can read it too.
     */
    @SuppressLint("RestrictedApi")
    private void navigateToPrefsCode(Intent intent) {
        if (intent == null || navController == null) {
            return;
        }

        // With no extras, or a missing key (which defaults to PREFS_CODE_NONE), no navigation
        // happens.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int code = bundle.getInt(PREFS_CODE_KEY,
                    FragmentGeneral.PREFS_CODE_NONE);

            switch (code) {
                case PREFS_CODE_ACCOUNT:
                    navController.navigate(R.id.account_info);
                    break;

                case PREFS_CODE_ABOUT:
                    navController.navigate(R.id.second_page);
                    break;

                case PREFS_CODE_HELP:
                    navController.navigate(R.id.third_page);
                    break;

                // The click is posted to the current thread's looper so it runs after
                // onViewCreated returns and the screen is laid out, instead of during view setup.
                case PREFS_CODE_BIOMETRIC_LOCK: {
                    final InterceptSwitchPreference interceptPreference =
                            (InterceptSwitchPreference) getPreferenceScreen().findPreference(getString(
                                    R.string.pref_key_biometric_lock));
                    if (interceptPreference != null) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                interceptPreference.performInterceptClick();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Receives the name chosen in the rename dialog and starts the rename task with the policy
     * store value, that name and the device credential value as key. The outcome returns through
     * the view model's result LiveData to resultObserver, not here.
     */
    private final RenameDialogFragment.OnRenameListener renameListener = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onRename(String name) {
            final String deviceKey = ((RemoteApp) getActivity().getApplicationContext()).getCryptoHelper()
                    .getCredential(getContext()).getValue();
            nameViewModel.requestFulongTask(
                    ((RemoteApp) getActivity().getApplicationContext()).getPolicyStore().get(),
                    name,
                    null,
                    deviceKey,
                    null);
        }
    };

    /**
     * Turns rename task results into UI: LOADING shows the progress dialog; SUCCESS stores the
     * name, updates the device-name summary and dismisses the progress dialog. ERROR reopens the
     * rename dialog with the returned name and message, then falls through to default, which
     * dismisses the progress dialog. A null resource is ignored.
     */
    private final Observer<Resource<String>> resultObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> jsonResource) {
            if (jsonResource == null) return;

            switch (jsonResource.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    settings.setDeviceName(jsonResource.data);
                    // The screen can be null when a result arrives without a view; the name is
                    // still stored in settings first.
                    if (getPreferenceScreen() != null) {
                        final Preference deviceNamePreference = getPreferenceScreen().findPreference(
                                getString(R.string.pref_key_device_name));
                        deviceNamePreference.setSummary(jsonResource.data);
                    }
                    dismissProgressDialog();
                    break;
                case ERROR:
                    showRenameDialogWithError(jsonResource.data, jsonResource.message);
                default:
                    dismissProgressDialog();
            }
        }
    };

    /**
     * Uses the parent fragment manager, unlike the progress and rename dialogs, which use the
     * child manager. The dialog cannot be cancelled, so a button must be pressed.
     */
    private void showDarkModeDialog(String oldMode, String newMode) {
        final FragmentManager fm = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(
                DARK_MODE_DIALOG_TAG);
        if (dialog != null) {
            LOGGER.trace("already shown showDarkModeDialog dialog");
            return;
        }

        CommonDialog darkModeDialog =
                new CommonDialog.Builder().setCancelable(false)
                        .setTitle(getString(R.string.dark_mode_dialog_title))
                        .setMessage(getString(R.string.dark_mode_dialog_message))
                        .setNegativeButton(getString(R.string.dialog_negative),
                                (_dialog, which) -> {
                                    // Cancelling puts the old value back into the list, undoing
                                    // the value it stored when the change listener returned true.
                                    final WidgetListPreference darkModeSetting =
                                            (WidgetListPreference) getPreferenceScreen().findPreference(
                                                    getString(R.string.pref_key_dark_mode));
                                    if (darkModeSetting != null) {
                                        darkModeSetting.setValue(oldMode);
                                    }
                                })
                        .setPositiveButton(getString(R.string.dialog_positive),
                                (_dialog,
                                 which) -> {
                                    // "0" sets night mode off and falls through; "1" sets it on.
                                    // Both then stop the server and log out with auto-login. Any
                                    // other value does nothing on confirm.
                                    switch (newMode) {
                                        case "0":
                                            AppCompatDelegate.setDefaultNightMode(
                                                    AppCompatDelegate.MODE_NIGHT_NO);
                                            // fall through
                                        case "1":
                                            if (newMode.equals("1")) {
                                                AppCompatDelegate.setDefaultNightMode(
                                                        AppCompatDelegate.MODE_NIGHT_YES);
                                            }
                                            ClientService.sendStopServerBroadcast(getContext());
                                            final RemoteApp app = (RemoteApp) getContext().getApplicationContext();
                                            // The logout is posted with a zero delay, so it runs
                                            // after the click handler and the dialog dismissal
                                            // finish rather than inside them.
                                            new Handler().postDelayed(
                                                    () -> app.applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN),
                                                    0);
                                            break;
                                    }
                                })
                        .create();
        darkModeDialog.show(fm, DARK_MODE_DIALOG_TAG);
    }

    /**
     * Shows the Fulong time-limit dialog unless one with the same tag is already in the parent
     * fragment manager; errors from show are logged only.
     */
    private void showFulongTimeDialog() {
        final FragmentManager manager = getParentFragmentManager();
        final String dialogTag = "DialogFragmentFulongTimeLimit";
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(
                dialogTag);
        if (fragment != null) {
            LOGGER.trace("already shown " + dialogTag + " dialog");
            return;
        }

        try {
            fragment = new FulongTimeLimitDialogFragment();
            fragment.show(manager, dialogTag);
        } catch (Exception e) {
            LOGGER.error("showFulongTimeDialog error\n", e);
        }
    }

    /**
     * Same pattern as the Fulong dialog, for the QUIC time limit under its own tag.
     */
    private void showQuicTimeDialog() {
        final FragmentManager manager = getParentFragmentManager();
        final String dialogTag = "DialogFragmentQuicTimeLimit";
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(
                dialogTag);
        if (fragment != null) {
            LOGGER.trace("already shown " + dialogTag + " dialog");
            return;
        }

        try {
            fragment = new QuicTimeLimitDialogFragment();
            fragment.show(manager, dialogTag);
        } catch (Exception e) {
            LOGGER.error("showQuicTimeDialog error\n", e);
        }
    }

    /**
     * Shows the USB white-list dialog once, using the child fragment manager and executing pending
     * transactions so a repeat click sees the tag at once.
     */
    private void showUsbWhiteListDialog() {
        LOGGER.trace("");
        final FragmentManager fm = getChildFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(
                "UsbWhiteListDialogFragment");
        if (fragment == null) {
            fragment = new UsbWhiteListDialogFragment();
            try {
                fragment.show(fm, "UsbWhiteListDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                LOGGER.warn("Exception:\n", e);
            }
        }
    }

}
