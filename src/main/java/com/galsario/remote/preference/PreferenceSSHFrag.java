/*
 * Preference screen for SSH server settings, loaded from the ssh_server XML and mirrored into an
 * SshConfig over the app's shared preferences. super.onCreate of PreferenceFragmentCompat runs
 * onCreatePreferences, so the screen exists before the lookups here. The switch starts from the
 * config, and each change is written back. The type list shows the stored type number as summary
 * and parses the chosen value to an int.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.session.ssh.SshConfig;

public class PreferenceSSHFrag extends PreferenceFragmentCompat {
    public static final String TAG = "PreferenceFragmentCompat";
    private SshConfig sshSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the app preferences so enabled and type are read from and written to the same
        // store the rest of the app uses.
        sshSettings = new SshConfig(((RemoteApp) requireActivity().getApplication()).getAppPreferences().getPreferences());
        SwitchPreferenceCompat enabledSwitch = getPreferenceScreen().findPreference(getString(R.string.ssh_server_conf_s));
        enabledSwitch.setChecked(sshSettings.isEnabled());
        enabledSwitch.setOnPreferenceChangeListener((preference, o) -> {
            // Returning true lets the preference persist the new value as well.
            sshSettings.setEnabled((Boolean) o);
            return true;
        });
        WidgetListPreference typePref = getPreferenceScreen().findPreference(getString(R.string.ssh_server_type_s));
        typePref.setSummary(String.valueOf(this.sshSettings.getType()));
        typePref.setOnPreferenceChangeListener((preference, o) -> {
            // List entry values must be integer strings, since they are parsed with
            // Integer.parseInt.
            sshSettings.setType(Integer.parseInt((String)o));
            return true;
        });
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle bundle, @Nullable String s) {
        setPreferencesFromResource(R.xml.ssh_server, s);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
