/*
 * Shows the remote-connection settings screen and decides which entries are visible from server
 * features, DeviceUtils vendor checks and the Android version. onCreate first needs an account;
 * without one it applies LOGOUT_AND_AUTO_LOGIN, finishes the activity and returns. The device
 * option and the device switch use the same vendor check with opposite outcomes, so at most one of
 * them is visible on a given device. onResume syncs the notification switch with the system
 * setting, but only while that switch is visible.
 */
package com.galsario.remote.preference;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.fulong.ServerFeatures;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.utils.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentRemoteConnection extends PreferenceFragmentCompat {

    public static final String TAG = "FragmentRemoteConnection";
    final private static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * App-wide preferences taken from RemoteApp in onCreate. They supply the device switch's
     * checked state.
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

        ServerFeatures featureSet = FeatureManager.getInstance().getServerFeatures();
        Preference preference = getPreferenceScreen().findPreference(getString(R.string.pref_key_server_feature));
        if (preference != null) {
            // Hidden when the server features are null or do not report feature 28.
            preference.setVisible(featureSet != null && featureSet.hasFeature(28));
        }

        preference = getPreferenceScreen().findPreference(getString(R.string.pref_key_device_option));
        if (preference != null) {
            boolean isSamsungDeviceOrHuaWeiDevice = DeviceUtils.isSamsungDevice(getContext()) || DeviceUtils.isHuaweiDevice(getContext());
            boolean androidVersionAbove8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            // Example: a device matching neither vendor check on API 26 shows the option. The same
            // device on API 25 hides it.
            preference.setVisible(!isSamsungDeviceOrHuaWeiDevice && androidVersionAbove8);
        }

        // There is no null check after this cast, so pref_remote_connection must define this key.
        SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_device_switch));
        boolean shouldShowSwitch = DeviceUtils.isSamsungDevice(getContext()) || DeviceUtils.isHuaweiDevice(getContext());
        boolean androidVersionAbove8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        // The switch is shown only when a vendor check matches and the device runs API 24 (N) or
        // later. It is then checked from session.isDeviceSwitchEnabled().
        if (!shouldShowSwitch || !androidVersionAbove8) {
            switchPreference.setVisible(false);
        } else {
            switchPreference.setVisible(true);
            switchPreference.setChecked(session.isDeviceSwitchEnabled());
        }

        switchPreference = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_key_notification_switch));
        if (switchPreference != null) {
            // The notification switch always receives false here. onResume() refreshes its state only
            // when it is visible.
            switchPreference.setVisible(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_remote_connection, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();

        LOG.trace("");

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.pref_screen_remote_connection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh the switch from the current NotificationManagerCompat state
        SwitchPreferenceCompat switchPreference = getPreferenceScreen().findPreference(getString(R.string.pref_key_notification_switch));
        // This runs on every return to the screen, so a change made in the system settings shows
        // up here.
        if (switchPreference != null && switchPreference.isVisible()) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
            switchPreference.setChecked(notificationManager.areNotificationsEnabled());
        }
    }
}
