package com.galsario.remote.preference;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the contact entry from the shared preferences XML.
 */
public class ContactPreferenceFragment extends PreferenceFragmentCompat {
    private final static Logger log = LoggerFactory.getLogger("ST-Remote");

    public static final String FRAGMENT_TAG = "FragmentContact";

    private static int uiModeType = Configuration.UI_MODE_TYPE_UNDEFINED;

    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        log.trace("");
        UiModeManager uiModeManager = (UiModeManager) k0().getSystemService(Context.UI_MODE_SERVICE);
        uiModeType = uiModeManager.getCurrentModeType();

        // findPreference returns null when the key is absent, hence the guard.
        Preference pref = C3().findPreference(W0(R.string.pref_key_contact_entry));
        if (null != pref)
            pref.j1(true);

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // rootKey selects the subtree of the shared resource that this screen shows.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void J1() {
        super.J1();
        log.trace("");
    }

    @Override
    public void L1() {
        log.trace("");
        if (A3() != null)
            A3().setAdapter(null);
        super.L1();
    }

    @Override
    public void b2() {
        super.b2();
        log.trace("");
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) k0()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.z0(R.string.title_contact);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onViewCreated(view, savedInstanceState);
    }
}
