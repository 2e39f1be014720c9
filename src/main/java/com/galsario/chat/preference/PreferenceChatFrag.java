/*
 * Settings screen for one chat whose userId and chatId arrive as a serialized ChatArgs in the
 * fragment arguments. onCreate reads the ids and gets ChatPreferences and a chat history source
 * from the application context. It then seeds the background-run list and wires the clear-history
 * preference to a confirmation dialog whose positive button deletes the history. A client service
 * is bound in onStart and unbound in onStop, and while it is connected a background-run change is
 * sent to it as a timeout. onViewCreated routes back presses to navigate-up and pads the view for
 * system bar, cutout and keyboard insets.
 */
package com.galsario.chat.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.chat.ChatDependencies;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;

import com.galsario.remote.R;


import chathistory.ChatHistoryRepository;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceChatFrag extends PreferenceFragmentCompat {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");
    public static final String SETTING_KEY = "CHAT_PREFERENCE_SETTING";
    /**
     * Both ids stay null when the fragment has no arguments; clearHistoryListener passes them on
     * as they are.
     */
    private String userId;
    private String chatId;
    /**
     * Created in onCreate, so clearChatHistory only works after onCreate has run.
     */
    private ChatHistoryRepository historyRepository;

    private ChatPreferences chatPreferences;
    /**
     * Non-null only between onClientServiceConnected and a disconnect or unbind callback; the
     * background-run listener skips forwarding while it is null.
     */
    private ClientServiceApi clientService;

    /**
     * Stores args under ChatArgs' canonical class name, the key fromBundle reads in onCreate;
     * Fragment arguments are kept across recreation, so the ids are too.
     */
    public static PreferenceChatFrag newInstance(@NonNull final ChatArgs args) {
        PreferenceChatFrag frag = new PreferenceChatFrag();
        Bundle bundle = new Bundle();
        args.writeToBundle(bundle);
        frag.setArguments(bundle);
        return frag;
    }

    ///////////////////////////////////////////////
    //
    // Dialog
    //
    ///////////////////////////////////////////////

    private final DialogInterface.OnClickListener clearHistoryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the fields at click time, so it clears the chat named by the arguments read in
            // onCreate.
            clearChatHistory(userId, chatId);
        }
    };

    /**
     * Both showClearHistoryDialog and showDialog look this tag up in the child fragment manager to
     * tell whether the dialog is already attached.
     */
    private final String dialogTag = "ClearChatHistoryDialogTagTag";

    private void showClearHistoryDialog() {
        // protect show function duplicated
        final DialogFragment dialog = (DialogFragment) this.getChildFragmentManager().findFragmentByTag(dialogTag);
        // Returning here skips building another CommonDialog while one under the tag is still
        // attached.
        if (dialog != null) {
            return;
        }

        showDialog(new CommonDialog.Builder()
                .setTitle(getString(R.string.CLEAR_HISTORY_TITLE))
                .setMessage(getString(R.string.CLEAR_HISTORY_MESSAGE))
                .setPositiveButton(getString(R.string.POSITIVE_BUTTON), clearHistoryListener)
                .setNegativeButton(getString(R.string.NEGATIVE_BUTTON), null)
                .setCancelable(false)
                .create(), dialogTag);
    }

    /**
     * Shows dialog under tag unless a fragment with that tag exists; any exception from show, such
     * as the IllegalStateException a commit raises after state is saved, is logged and dropped.
     */
    private void showDialog(DialogFragment dialog, String tag) {
        final FragmentManager fm = this.getChildFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment == null) {
            try {
                dialog.show(fm, tag);
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    ///////////////////////////////////////////////
    //
    // Preference Fragment
    //
    ///////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: PreferenceFragmentCompat calls onCreatePreferences from here, so
        // getPreferenceScreen() below returns the inflated screen only after this call.
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            ChatArgs chatArgs = ChatArgs.fromBundle(arg);
            userId = chatArgs.userId;
            chatId = chatArgs.chatId;
        }

        // The application object must implement ChatDependencies, otherwise this cast throws
        // ClassCastException.
        ChatDependencies chatDeps = (ChatDependencies) requireContext().getApplicationContext();
        chatPreferences = chatDeps.getChatPreferences();

        // set run in background timeout listener
        WidgetListPreference _runStoredPrefs = (WidgetListPreference)
                getPreferenceScreen().findPreference("SP_KEY_RUN_BACKGROUND_CHAT");
        if (_runStoredPrefs != null) {
            _runStoredPrefs.setValue(chatPreferences.getRunBackgroundChat());
            _runStoredPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    logger.trace("key:{} value:{}", preference.getKey(), newValue);
                    if (clientService != null) {
                        try {
                            // A list entry value arrives as a String, for example "300", which
                            // becomes 300 for OPT_BACKGROUND_TIMEOUT_CHAT; a non-numeric or
                            // non-String value lands in the catch and is only logged.
                            final int timeout = Integer.parseInt((String) newValue);
                            clientService.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_CHAT, timeout);
                        } catch (Exception e) {
                            logger.error("ParseInt background off-session chat timeout exception:\n", e);
                        }
                    }
                    // Returns true whether or not the value reached the service, so the preference
                    // accepts the change either way.
                    return true;
                }
            });
        }

        // setup clear history preference behavior
        final Preference preferenceClearHistory = getPreferenceScreen().findPreference(getString(R.string.CLEAR_HISTORY_PREFERENCE_KEY));
        // The key comes from the string resource CLEAR_HISTORY_PREFERENCE_KEY and has to match a
        // preference in chat_preferences.
        preferenceClearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                showClearHistoryDialog();
                return true;
            }
        });

        ChatDependencies chatDependencies = (ChatDependencies) requireContext().getApplicationContext();
        historyRepository = new ChatHistoryRepository(chatDependencies.getChatHistoryComponent());

        // The host activity must be an AppCompatActivity for this cast; onStart sets the same
        // title again each time the fragment starts.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.CHAT_TITLE);
        }
    }

    /**
     * Passing the root key s loads only the subtree under that key, or the whole chat_preferences
     * file when it is null.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // load preference from resource
        setPreferencesFromResource(R.xml.chat_preferences, s);
    }

    void clearChatHistory(String userId, String chatId) {
        historyRepository.clearHistory(userId, chatId);
    }

    private final ServiceConnectionListener serviceConnection = new ServiceConnectionListener();

    /**
     * Keeps clientService in step with the connection: set on connect, cleared on both disconnect
     * and unbind, so the preference listener stops forwarding after either.
     */
    private class ServiceConnectionListener extends ClientServiceConnection {
        @Override
        public void onClientServiceConnected(ClientServiceApi clientServiceApi) {
            logger.trace("");
            clientService = clientServiceApi;
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientServiceApi) {
            clientService = null;
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientServiceApi) {
            clientService = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound on each start and unbound in onStop, so timeout changes reach the service only
        // while the fragment is started and connected.
        serviceConnection.bindClientService(requireContext());
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.CHAT_TITLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            serviceConnection.unbindClientService(requireContext());
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner, so it is removed when the view is destroyed; while
        // enabled it handles back presses by calling navigateUp on this view's NavController.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                NavController navController = Navigation.findNavController(requireView());
                navController.navigateUp();
            }
        });

        // apply window insets to support edge to edge
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                // Union of system bar, display cutout and keyboard insets; with the keyboard open
                // the bottom value includes its height, so the content is padded above it.
                Insets navigationBarStatusBarPadding = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() |
                                WindowInsetsCompat.Type.displayCutout() |
                                WindowInsetsCompat.Type.ime());

                try {
                    // Top padding is fixed at 0; only left, right and bottom follow the insets.
                    view.setPadding(
                            navigationBarStatusBarPadding.left,
                            0,
                            navigationBarStatusBarPadding.right,
                            navigationBarStatusBarPadding.bottom
                    );
                } catch (Exception e) {
                    logger.error("edge to edge error:", e);
                }
                return insets;
            }
        });
    }

    /**
     * Serializable so the whole object can go into a Bundle; instances come only from
     * ChatArgsBuilder because the constructor is private.
     */
    public static class ChatArgs implements Serializable {

        public static ChatArgs fromBundle(@NonNull Bundle argument) {
            return (ChatArgs) argument.getSerializable(ChatArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle argument) {
            argument.putSerializable(ChatArgs.class.getCanonicalName(), this);
        }

        private final String chatId;
        private final String userId;

        private ChatArgs(ChatArgsBuilder builder) {
            chatId = builder.chatId;
            userId = builder.userId;

            // Only a null userId is rejected, when build() runs; an empty string passes and chatId
            // may be null.
            if (userId == null) {
                throw new IllegalArgumentException("userId should not be empty");
            }
        }

        /**
         * Setters return the builder for chaining, e.g. new
         * ChatArgsBuilder().setUserId("u1").setChatId("c1").build() gives args that newInstance
         * then stores.
         */
        public static class ChatArgsBuilder {
            private String chatId;
            private String userId;

            public ChatArgsBuilder setUserId(String userId) {
                this.userId = userId;
                return this;
            }

            public ChatArgsBuilder setChatId(String chatId) {
                this.chatId = chatId;
                return this;
            }

            public ChatArgs build() {
                return new ChatArgs(this);
            }
        }
    }
}
