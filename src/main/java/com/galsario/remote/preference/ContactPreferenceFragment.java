/*
 * Settings screen built from the shared preferences XML, with the contact entry made visible and
 * the action bar titled for contact. onCreate also records the device's UI mode type in a static
 * field shared by all instances.
 */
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

public class ContactPreferenceFragment extends PreferenceFragmentCompat {
    private final static Logger log = LoggerFactory.getLogger("ST-Remote");

    public static final String FRAGMENT_TAG = "FragmentContact";

    private static int uiModeType = Configuration.UI_MODE_TYPE_UNDEFINED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Overwritten on each fragment creation, so it holds the mode seen by the most recent one.
        uiModeType = uiModeManager.getCurrentModeType();

        // The screen already exists here because super.onCreate ran onCreatePreferences; if the
        // entry is missing, this step is skipped.
        Preference pref = getPreferenceScreen().findPreference(getString(R.string.pref_key_contact_entry));
        if (null != pref)
            pref.setVisible(true);

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onDestroyView() {
        log.trace("");
        // Clearing the adapter before super.onDestroyView lets the list let go of its item views
        // while the fragment itself may live on.
        if (getListView() != null)
            getListView().setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        log.trace("");
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_contact);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onViewCreated(view, savedInstanceState);
    }
}
