/*
 * Provides the file transfer settings screen: it loads the preference XML, fills the
 * background-run list from the app's file settings, and sends each change of that list to the
 * client service. The inner connection class stores the service reference when the service
 * connects and clears it when the service disconnects or is unbound. Binding follows onStart and
 * onStop, so a change made while no service is connected is accepted by the preference but not
 * forwarded. Back handling goes through the activity-scoped view model and leaves edit mode.
 */
package com.galsario.file.preference;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.file.BackHandledFragment;
import com.galsario.file.FileApplication;
import com.galsario.file.datalist.FileListViewModel;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.R;

public class FileTransferSettingsFragment extends PreferenceFragmentCompat implements BackHandledFragment {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Setting");
    public final static String SETTING_TAG = "SETTING";
    private final FileSettingsServiceCallback serviceCallback = new FileSettingsServiceCallback();
    private ClientServiceApi clientService;
    private FileListViewModel viewModel;
    private ConflictPolicyPreference settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so editMode is the same LiveData that the activity's other
        // fragments observe.
        viewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
        settings = ((FileApplication) requireContext().getApplicationContext()).getFileSettings();

        // The screen can be looked up here because PreferenceFragmentCompat runs
        // onCreatePreferences inside super.onCreate. A missing key gives null, and the listener is
        // then skipped.
        WidgetListPreference file_ttrt_preference = (WidgetListPreference) getPreferenceScreen().findPreference("SP_KEY_RUN_BACKGROUND_FILE");
        if (file_ttrt_preference != null) {
            // The shown value comes from the app's file settings, not only from what the
            // preference stored, so the two start out in agreement.
            file_ttrt_preference.setValue(settings.getRunBackgroundFile());
            file_ttrt_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LOG.trace("key:{} value:{}", preference.getKey(), newValue);
                    // Null between onStop and the next connect; the new value is then accepted but
                    // the service is not told.
                    if (clientService != null) {
                        try {
                            // A list preference delivers its value as a String, e.g. "30" becomes
                            // 30. A non-numeric value throws NumberFormatException, which is
                            // logged below.
                            clientService.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_FILE, Integer.parseInt((String) newValue));
                        } catch (Exception e) {
                            LOG.error("ParseInt background filetransfer timeout exception:\n", e);
                        }
                    }
                    // Always true, so the preference keeps the new value even when it was not sent
                    // or could not be parsed.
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
    public boolean onBackPressed() {
        // Returning true consumes the back press; leaving edit mode shows the tabs and the selected
        // tab's page again.
        viewModel.editMode.setValue(false);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unbind in onStop, so the service is connected only while the fragment is
        // started.
        serviceCallback.bindClientService(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // An IllegalArgumentException from the unbind is logged as a warning, so onStop still
            // finishes.
            serviceCallback.unbindClientService(getContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    @Override
    public boolean onBackKey() {
        // Has the same effect as onBackPressed: it consumes the key and leaves edit mode.
        viewModel.editMode.setValue(false);
        return true;
    }

    /**
     * Keeps the fragment's clientService field in step with the connection; each callback either
     * sets the field or clears it to null.
     */
    private class FileSettingsServiceCallback extends ClientServiceConnection {

        @Override
        public void onClientServiceConnected(ClientServiceApi clientService) {
            LOG.trace("");
            FileTransferSettingsFragment.this.clientService = clientService;
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientService) {
            FileTransferSettingsFragment.this.clientService = null;
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientServiceApi) {
            FileTransferSettingsFragment.this.clientService = null;
        }
    }
}
