/*
 * Provides a settings screen shown under a support action mode. onCreate starts the action mode,
 * closes the activity when no login option is set, and otherwise fills the background-run list
 * from the app settings, forwarding changes to the client service while it is bound. When the
 * action mode is destroyed, the target fragment gets onActivityResult with RESULT_CODE and
 * RESULT_OK and the back stack is popped, so dismissing the action bar also closes this screen.
 * The service is bound in onStart and unbound in onStop through the inner connection class.
 */
package com.galsario.file.preference;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.file.FileApplication;
import com.galsario.remote.AppContext;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.R;

public class RemoteSettingsFragment extends PreferenceFragmentCompat {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Remote");
    /**
     * Passed as the request code to the target fragment's onActivityResult when the action mode
     * ends.
     */
    public final static int RESULT_CODE = 100;
    public final static String SETTING_TAG = "SETTING";
    private final RemoteSettingsServiceCallback serviceCallback = new RemoteSettingsServiceCallback();
    private ConflictPolicyPreference settings;
    private ClientServiceApi clientService;
    /**
     * Set by ActionModeCallback when the mode is created.
     */
    private ActionMode actionMode;

    public static RemoteSettingsFragment newInstance() {
        return new RemoteSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback holds the fragment only through a WeakReference, so the action mode does
        // not keep a destroyed fragment reachable.
        ActionMode.Callback callback = new ActionModeCallback(this);
        ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
        // Requires the application object to be a FileApplication; any other type throws
        // ClassCastException here.
        settings = ((FileApplication) getContext().getApplicationContext()).getSettings();

        AppContext appContext = (AppContext) requireContext().getApplicationContext();
        if (appContext.getLoginInfo().getLoginOption() == null) {
            // No signed-in account: close the screen
            getActivity().finish();
            // Returning stops the rest of onCreate, so the preference listener is never set up
            // without an account.
            return;
        }

        // The preference screen already exists because super.onCreate has run onCreatePreferences;
        // a null result skips the listener.
        WidgetListPreference file_ttrt_preference = (WidgetListPreference) getPreferenceScreen().findPreference("SP_KEY_RUN_BACKGROUND_FILE");
        if (file_ttrt_preference != null) {
            // The shown value is taken from the app settings' background-run value.
            file_ttrt_preference.setValue(settings.getRunBackground());
            file_ttrt_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LOG.trace("key:{} value:{}", preference.getKey(), newValue);
                    // With no bound service the value is kept by the preference but not sent.
                    if (clientService != null) {
                        try {
                            // "45" becomes 45. A non-numeric value is caught and logged, and the
                            // change is still accepted.
                            clientService.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_FILE, Integer.parseInt((String) newValue));
                        } catch (Exception e) {
                            LOG.error("ParseInt background filetransfer timeout exception:\n", e);
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.file_transfer_preferences, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unbind in onStop.
        serviceCallback.bindClientService(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // An IllegalArgumentException from the unbind is logged, so onStop completes.
            serviceCallback.unbindClientService(getContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    private class RemoteSettingsServiceCallback extends ClientServiceConnection {

        @Override
        public void onClientServiceConnected(ClientServiceApi clientService) {
            LOG.trace("");
            RemoteSettingsFragment.this.clientService = clientService;
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientService) {
            RemoteSettingsFragment.this.clientService = null;
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientServiceApi) {
            RemoteSettingsFragment.this.clientService = null;
        }
    }

    /**
     * A static nested class with a weak reference: it does not hold an implicit reference to the
     * fragment, and each callback checks for null.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        private final WeakReference<RemoteSettingsFragment> fragmentRef;

        public ActionModeCallback(RemoteSettingsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        // Called when the action mode is created; startSupportActionMode() was called.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            RemoteSettingsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.actionMode = mode;
                // The title is set only while the fragment is still reachable; the mode is created
                // either way.
                mode.setTitle(R.string.MENU_RES);
            }
            // Returning true lets the action mode start; false would abort it.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No menu items are handled, so each click is reported as not consumed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs when the action mode ends, for example when the user taps its close button;
            // that is how this screen closes.
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                try {
                    if (fragment.getTargetFragment() != null) {
                        // Tells the target fragment, if one was set, that settings were closed
                        // with RESULT_OK under RESULT_CODE.
                        fragment.getTargetFragment().onActivityResult(RESULT_CODE, Activity.RESULT_OK, null);
                    }
                    // Removes this screen from the parent's back stack. Failures from the target's
                    // handler or from the fragment manager are caught and logged.
                    fragment.getParentFragmentManager().popBackStack();
                } catch (Exception e) {
                    LOG.error("onDestroyActionMode remove fragment exception:\n", e);
                }
            }
        }

    }
}
