/*
 * Shows a preference screen built from an XML resource, makes its feedback entry selectable, and
 * sets the action bar title each time it resumes. On creation it also stores the device's UI mode
 * type in a static field.
 */
package com.galsario.remote.preference;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentContact extends PreferenceFragmentCompat {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String TAG     = "FragmentContact";
    /**
     * Static, so every instance shares it; it stays undefined until the first onCreate runs.
     */
    private static int         uiModeType = Configuration.UI_MODE_TYPE_UNDEFINED;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LOG.trace("");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");

        final UiModeManager uiManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        uiModeType = uiManager.getCurrentModeType();

        // This works only after super.onCreate, because that call runs onCreatePreferences and so
        // fills the preference screen.
        final Preference feedbackPreference = getPreferenceScreen().findPreference(getString(R.string.prefs_screen_feedback));
        // The lookup returns null if the XML has no entry with this key.
        if (null != feedbackPreference) {
            feedbackPreference.setSelectable(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preference_contact_us, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("");

        // Title
        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Setting the title on every resume reapplies it whenever this fragment becomes visible
        // again.
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.settings_contact_us_title);
        }
    }

    @Override
    public void onDestroyView() {
        LOG.trace("");
        // Detaching the adapter before super.onDestroyView lets the list drop its reference to it
        // while the view still exists.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }
}
