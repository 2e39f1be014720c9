/*
 * Shows the chat preference screen from an XML resource and sends a changed background timeout to
 * the bound client service. onCreate loads the background-timeout list from the stored
 * CmptPreferences value and installs a change listener. onStart binds the service and onStop
 * unbinds it, and ServiceCallback sets or clears the shared clientService field. The listener only
 * sends a value while the service is connected, because clientService is null at all other times.
 * The view setup makes the back button navigate up and pads the root view for the system bars.
 */
package com.galsario.cmpt.preference;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceCmptFrag extends PreferenceFragmentCompat {
    public static final String PREFERENCE_SETTING_KEY = "CMPT_PREFERENCE_SETTING";
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");
    /**
     * Only ServiceCallback sets or clears this field. It is null before the service connects and
     * after it disconnects or unbinds, which the change listener checks for.
     */
    private ClientServiceApi clientService;
    private CmptPreferences component;
    private final PreferenceCmptFrag.ServiceCallback serviceCallback = new PreferenceCmptFrag.ServiceCallback();

    @Override
    public void onCreate(Bundle bundle) {
        // super.onCreate runs onCreatePreferences, so the preference screen already exists when
        // findPreference is called below.
        super.onCreate(bundle);
        // The application context must implement CmptDependencies, or this cast throws
        // ClassCastException.
        component = ((com.galsario.cmpt.CmptDependencies) getContext().getApplicationContext()).getCmptPreferences();
        // This is null when the XML has no preference with this key; the list is then neither
        // filled from the stored value nor given a change listener.
        WidgetListPreference backgroundTimeout = (WidgetListPreference) getPreferenceScreen().findPreference("SP_KEY_RUN_BACKGROUND_CMPT");
        if (backgroundTimeout != null) {
            backgroundTimeout.setValue(component.getRunBackgroundCmpt());
            backgroundTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    log.trace("key:{} value:{}", preference.getKey(), newValue);
                    if (clientService != null) {
                        try {
                            // newValue is cast to String and parsed, so "30" becomes 30; a value
                            // that is not a string or not numeric goes to the catch, and nothing
                            // is sent.
                            int timeout = Integer.parseInt((String) newValue);
                            clientService.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_CMPT,
                                    timeout
                            );
                        } catch (Exception e_) {
                            log.error("ParseInt background off-session chat timeout exception:\n", e_);
                        }
                    }
                    // Returning true keeps the new value even when no service was bound or parsing
                    // failed, so the stored choice can differ from what the service last received.
                    return true;
                }
            });
        }

        // The host must be an AppCompatActivity, or this cast throws.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(com.galsario.remote.R.string.title_cmpt_preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // super.onCreate calls this method, so the screen is built before onCreate looks up its
        // preferences.
        setPreferencesFromResource(com.galsario.remote.R.xml.cmpt_preference, rootKey);
    }

    /**
     * When args is null, the fragment gets no arguments at all rather than an empty Bundle.
     */
    public static PreferenceCmptFrag newInstance(@Nullable Bundle args) {
        PreferenceCmptFrag instance = new PreferenceCmptFrag();
        if (args != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding on each start and unbinding on each stop limits the connection to the time the
        // fragment is started.
        serviceCallback.bindClientService(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // An IllegalArgumentException from unbinding is logged and swallowed, so onStop always
        // completes.
        try {
            serviceCallback.unbindClientService(getContext());
        } catch (IllegalArgumentException e) {
            log.warn("Exception:\n", e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onViewCreated(view, savedInstanceState);

        // The callback is tied to the view lifecycle owner, so it is removed when this view is
        // destroyed, and a recreated view adds a new one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Navigation.findNavController(requireView()).navigateUp();
            }
        });

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(view, (view_, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            try {
                // Pad the left, right and bottom by the insets; the top stays 0.
                view_.setPadding(insets.left, 0, insets.right, insets.bottom);
            } catch (Exception e) {
                log.error("edge to edge error:", e);
            }
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    /**
     * Keeps clientService in step with the connection: it is set on connect and cleared on
     * disconnect or unbind.
     */
    private class ServiceCallback extends ClientServiceConnection {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            log.trace("");
            clientService = api;
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi api) {
            clientService = null;
        }

        @Override
        public void unbindClientApi(ClientServiceApi api) {
            clientService = null;
        }
    }
}
