/*
 * Runs a command prompt against one remote computer through its command session. While the
 * fragment is started, the client-service connection reports session changes. A SessionCmpt for
 * this computer sets sessionId, which enables Run, and that session's data events are decoded as
 * UTF-8 and appended to the console. Run echoes the line, looks the session up by id and sends the
 * line to it. The console keeps at most the newest 65536 characters and scrolls to the bottom
 * after each append. A menu entry opens the command-prompt preferences.
 */
package com.galsario.cmpt;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.R;
import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionCmpt;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command prompt of a remote computer: command lines go to the computer's command session,
 * its output is appended to the console. Settings open the command-prompt preferences.
 */
public class MainFragmentCMD extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Cmpt");
    /**
     * Upper limit of 65536 characters kept in the console; older output is cut from the front.
     */
    private static final int MAX_CONSOLE_CHARS = 64 * 1024;

    private Args args;
    /**
     * volatile, so a write from any thread is visible to the thread that reads it next, such as
     * run() on the UI thread.
     */
    private volatile long sessionId;
    private TextView console;
    private ScrollView scroll;
    private EditText input;
    private Button runButton;

    private final ClientService.SessionEventListener sessionListener = new ClientServiceCallbackStub() {
        @Override
        public void onSessionStatusChanged(long sid, Session.SessionStatus status, Session session) {
            // Only command sessions for this computer's uid count; other session types for the
            // same computer are ignored.
            if (!(session instanceof SessionCmpt) || session.serverBean == null
                    || !args.uid.equals(session.serverBean.getMacUid())) {
                return;
            }
            switch (status) {
                case STATUS_SESSION_START:
                case STATUS_SESSION_RESUME:
                    setSession(sid);
                    break;
                case STATUS_SESSION_STOP:
                    // A stop clears the state only for the adopted session, so an older session's
                    // stop does not disable Run.
                    if (sid == sessionId) {
                        setSession(0);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSessionDataEvent(Session session, AccountBeans.SessionOption option) {
            // Output from any session other than the adopted one, or an event without data, is
            // dropped.
            if (session != null && session.sessionId == sessionId && option != null && option.data != null) {
                // The bytes are decoded before posting, so only the finished string goes to the UI
                // thread.
                final String text = new String(option.data, StandardCharsets.UTF_8);
                if (console != null) {
                    console.post(() -> append(text));
                }
            }
        }
    };

    private final ClientServiceConnection serviceConnection = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            api.registerSessionListener(sessionListener);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi api) {
            if (api != null) {
                api.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi api) {
            if (api != null) {
                api.unregisterSessionListener(sessionListener);
            }
        }
    };

    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // The lookup stops a second entry from being added when the menu is rebuilt while the
            // item is already present.
            if (menu.findItem(R.id.cmptPreferenceFragment) == null) {
                menu.add(Menu.NONE, R.id.cmptPreferenceFragment, Menu.CATEGORY_SECONDARY, R.string.cmd_settings);
            }
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.cmptPreferenceFragment) {
                // Navigates to the preferences destination, which uses the same id as the menu
                // item.
                NavHostFragment.findNavController(MainFragmentCMD.this).navigate(R.id.cmptPreferenceFragment);
                return true;
            }
            return false;
        }
    };

    private void setSession(long sid) {
        sessionId = sid;
        if (runButton != null) {
            // Run is enabled by the session alone; run() itself rejects blank lines.
            runButton.post(() -> runButton.setEnabled(sessionId != 0));
        }
    }

    void append(String text) {
        console.append(text);
        CharSequence all = console.getText();
        // Example: after an append gives 70000 characters, the subsequence from 4464 to 70000
        // keeps the newest 65536.
        if (all.length() > MAX_CONSOLE_CHARS) {
            console.setText(all.subSequence(all.length() - MAX_CONSOLE_CHARS, all.length()));
        }
        // Posted so the scroll runs after the current update is processed and can reach the
        // appended text.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    void run() {
        String line = input.getText().toString();
        // Blank lines are rejected, but the line is sent untrimmed and keeps any leading or
        // trailing spaces.
        if (TextUtils.isEmpty(line.trim()) || sessionId == 0) {
            return;
        }
        // The session is looked up by id on each run instead of being kept from the event;
        // anything that is not a SessionCmpt is logged, and nothing is sent.
        Session session = serviceConnection.getSession(sessionId);
        if (!(session instanceof SessionCmpt)) {
            LOG.warn("no command session for id:{}", sessionId);
            return;
        }
        // The command is echoed with a "> " prefix before it is sent, so it appears in the console
        // ahead of the output it produces.
        append("> " + line + "\n");
        ((SessionCmpt) session).sendRemoteCmd(sessionId, line);
        input.setText("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws IllegalArgumentException when the fragment has no Args in its arguments.
        args = Args.fromBundle(requireArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context ctx = requireContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(ctx);
        console = new TextView(ctx);
        console.setTypeface(Typeface.MONOSPACE);
        console.setTextIsSelectable(true);
        // 8 dp in pixels, for example 16 px at density 2.0.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        console.setPadding(pad, pad, pad, pad);
        scroll.addView(console);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(ctx);
        input = new EditText(ctx);
        input.setSingleLine(true);
        input.setTypeface(Typeface.MONOSPACE);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        runButton = new Button(ctx);
        runButton.setText(R.string.cmd_run);
        // sessionId outlives the view, so a recreated view starts with Run enabled while a session
        // is still adopted.
        runButton.setEnabled(sessionId != 0);
        bar.addView(runButton);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        runButton.setOnClickListener(v -> run());
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                run();
                return true;
            }
            return false;
        });
        // Because the provider is tied to the view lifecycle at RESUMED, the settings item shows
        // only while this page is resumed and is removed when its view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding on start and unbinding on stop keeps the session listener registered only while
        // the fragment is started.
        serviceConnection.bindClientService(requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            serviceConnection.unbindClientService(requireContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("unbind:\n", e);
        }
    }

    /**
     * Navigation arguments, stored in the Bundle as one Serializable under the class name. uid
     * must be set because the session listener calls equals on it.
     */
    public static class Args implements Serializable {
        private static final String KEY = Args.class.getName();
        public final ServerBean server;
        public final SessionConfig option;
        public final String uid;
        public final String serverUuid;

        private Args(Builder builder) {
            this.server = builder.server;
            this.option = builder.option;
            this.uid = builder.uid;
            this.serverUuid = builder.serverUuid;
        }

        public static Args fromBundle(@NonNull Bundle bundle) {
            // A missing entry fails at once, before a null uid can reach the session listener.
            Args args = (Args) bundle.getSerializable(KEY);
            if (args == null) {
                throw new IllegalArgumentException("command prompt arguments missing");
            }
            return args;
        }

        public void writeTo(@NonNull Bundle bundle) {
            bundle.putSerializable(KEY, this);
        }

        public static class Builder {
            private ServerBean server;
            private SessionConfig option;
            private String uid;
            private String serverUuid;

            public Builder server(ServerBean server) {
                this.server = server;
                return this;
            }

            public Builder option(SessionConfig option) {
                this.option = option;
                return this;
            }

            public Builder uid(String uid) {
                this.uid = uid;
                return this;
            }

            public Builder serverUuid(String serverUuid) {
                this.serverUuid = serverUuid;
                return this;
            }

            /**
             * Fields that were not set stay null.
             */
            public Args build() {
                return new Args(this);
            }
        }
    }
}
