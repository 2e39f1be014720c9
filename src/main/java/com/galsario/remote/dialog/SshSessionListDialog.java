/*
 * Lists the running sessions of one server, newest first, in a bottom dialog. From there the user
 * can reopen a session, start a new one, or stop one after confirming. The server arrives as a
 * serialized SessionArgs in the fragment arguments and is read in onViewCreated, before onStart
 * binds the client service. Once the service connects, the status listener is registered and
 * loadSessions fills the adapter. onStop unbinds the service. While it is bound, stop events
 * remove matching rows. Picking a row or the create button reports back through
 * SessionSelectListener before the dialog dismisses itself.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import app.ui.binding.SrsListBinding;

import com.galsario.remote.adapters.RecyclerViewAdapters.SessionListAdapter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SshSession;
import com.galsario.remote.utils.ViewUtils;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshSessionListDialog extends DialogFragment implements SessionListAdapter.SessionItemListener {
    /**
     * Tag of the confirmation dialog in the child fragment manager. It is used both to show that
     * dialog and to find an instance that is already open.
     */
    private final String dialogTag = "QuitDialogFragment";

    public static final String TAG = "SSHSessionListDialog";

    final Logger LOG = LoggerFactory.getLogger("ST-SSH");
    private SessionSelectListener listener;
    private SessionArgs arguments;

    SrsListBinding binding;
    SessionListAdapter adapter;

    /**
     * Packs the arguments into the fragment's Bundle rather than a field, so they are restored
     * when the fragment is recreated.
     */
    public static SshSessionListDialog newInstance(SessionArgs arguments) {
        SshSessionListDialog f = new SshSessionListDialog();

        Bundle args = new Bundle();
        arguments.toBundle(args);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SrsListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDisconnect(SessionListAdapter.SessionItem item) {
        showQuitDialog(item.id);
    }

    @Override
    public void onItemClick(SessionListAdapter.SessionItem item) {
        // The chosen item's key identifies the session to the listener. The dialog closes whether
        // or not a listener is set.
        if (listener != null)
            listener.onSessionSelected(arguments.session, item.key);

        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        // The height leaves 300 dp of the screen uncovered. On a 2400 px tall screen at density 3,
        // that gives 2400 - 900 = 1500 px. The transparent background replaces the window's
        // default one, so only the layout draws.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewUtils.getScreenHeight(getContext())
                - ViewUtils.dpToPx(requireContext(), 300);

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.dialogAnimation);
        // Binding here and unbinding in onStop keeps the two paired. The session listener is added
        // only once the API is bound.
        sessionService.bindClientService(requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        sessionService.unbindClientService(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");

        // Without arguments there is no server to list, so the dialog closes at once and skips the
        // setup below.
        Bundle args = getArguments();
        if (args == null) {
            LOG.warn("no arguments!");
            dismiss();
            return;
        }

        arguments = SessionArgs.fromBundle(args);

        binding.srsNameText.setText(arguments.session.getName());

        adapter = new SessionListAdapter(requireContext());
        adapter.setListener(this);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter);

        // Only the full-change notification onChanged is handled. It shows the empty tip when the
        // adapter has zero items and shows the list otherwise.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                int count = adapter.getItemCount();
                boolean hasNoItem = count == 0;
                binding.emptyTipText.setVisibility(hasNoItem ? View.VISIBLE : View.GONE);
                binding.recyclerView.setVisibility(hasNoItem ? View.GONE : View.VISIBLE);
            }
        });

        // The create button passes an empty string as the id. This sets it apart from onItemClick,
        // which passes the chosen item's key.
        binding.createButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onSessionSelected(this.arguments.session, "");
            dismiss();
        });
    }

    public void setListener(SessionSelectListener listener) {
        this.listener = listener;
    }

    private void showQuitDialog(long sessionId) {
        LOG.trace("");
        // Looking up the tag first keeps a second disconnect tap from stacking another
        // confirmation dialog on top of an open one.
        FragmentManager fragmentManager = getChildFragmentManager();
        QuitDialog dialog = (QuitDialog) fragmentManager.findFragmentByTag(dialogTag);
        if (dialog != null)
            return;

        new QuitDialog.QuitDialogBuilder()
                .setTitle(getString(R.string.quitSessionTitle))
                .setMessage(getString(R.string.quitSessionMessage))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming stops the session by its id and also closes this list
                                // dialog. The negative button is given no listener.
                                sessionService.stopSession(sessionId);
                                dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null)
                .build(QuitDialog.class)
                .show(fragmentManager, dialogTag);
    }

    private final SessionServiceHandler sessionService = new SessionServiceHandler();

    /**
     * Connection callbacks for the client service. The status listener is registered only once the
     * API is available. Both disconnection and explicit unbinding remove it, and each checks the
     * API for null first.
     */
    private class SessionServiceHandler extends ClientServiceConnection {
        @Override
        public void onClientServiceConnected(ClientServiceApi clientServiceApi) {
            LOG.trace("");
            clientServiceApi.registerSessionListener(sessionStatusListener);
            // init
            loadSessions();
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientServiceApi) {
            LOG.trace("");
            if (clientServiceApi != null) {
                clientServiceApi.unregisterSessionListener(sessionStatusListener);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientServiceApi) {
            LOG.trace("");
            if (clientServiceApi != null) {
                clientServiceApi.unregisterSessionListener(sessionStatusListener);
            }
        }
    }

    /**
     * Fetches the sessions for the server's site name with the arguments shown and sorts them by
     * last active time, descending. For example, times 100, 300, 200 become 300, 200, 100. Each
     * session is cast to SshSession and turned into an item of display name, host name and session
     * id. The full list is then handed to the adapter.
     */
    private void loadSessions() {
        String guid = arguments.session.getSiteName();
        List sessions = sessionService.getSessionList(guid, "", 8);

        Collections.sort(sessions, new Comparator<Session>() {
            @Override
            public int compare(Session o1, Session o2) {
                return Long.compare(o2.getLastActiveTime(), o1.getLastActiveTime());
            }
        });

        List<SessionListAdapter.SessionItem> items = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i++) {
            SshSession session = (SshSession) sessions.get(i);
            String title = session.getDisplayName();
            items.add(new SessionListAdapter.SessionItem(title, session.hostName, session.sessionId));
        }

        adapter.setItems(items);
    }

    /**
     * Reacts only to stop events of sessions whose sessionType is 8 and finds the row by host
     * name. A null position means the session is not listed, and nothing changes. The removal is
     * posted to the root view so the adapter is changed on the UI thread.
     */
    private final ClientService.SessionEventListener sessionStatusListener =
            new ClientServiceCallbackStub() {

                @Override
                public void onSessionStatusChanged(final long sessionId, Session.SessionStatus status, Session session) {
                    super.onSessionStatusChanged(sessionId, status, session);
                    if (session != null && session.sessionType == 8) {
                        if (status == Session.SessionStatus.STATUS_SESSION_STOP) {
                            Integer position = adapter.findPosition(((SshSession) session).hostName);
                            if (position != null) {
                                binding.getRoot().post(() -> {
                                    adapter.removeItem(position);
                                    LOG.debug("ssh session<{}> was removed!", sessionId);
                                });
                            }
                        }
                    }
                }
            };

    /**
     * id is the chosen item's key, or an empty string when the create button was pressed.
     */
    public interface SessionSelectListener {
        void onSessionSelected(ServerInfo session, String id);
    }

    /**
     * Serializable holder for the server passed through the fragment arguments. fromBundle and
     * toBundle both use the class's canonical name as the key, so the two sides agree.
     * Bundle.getSerializable returns null when that key is absent.
     */
    public static class SessionArgs implements Serializable {
        private final ServerInfo session;

        public static SessionArgs fromBundle(@NonNull Bundle bundle) {
            return (SessionArgs) bundle.getSerializable(SessionArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionArgs.class.getCanonicalName(), this);
        }

        private SessionArgs(SessionArgsBuilder builder) {
            this.session = builder.session;
        }

        /**
         * Only the server can be set. build stores its current value in a SessionArgs whose field
         * is final.
         */
        public static class SessionArgsBuilder {
            private ServerInfo session;

            public SessionArgs build() {
                return new SessionArgs(this);
            }

            public SessionArgsBuilder setSession(ServerInfo session) {
                this.session = session;
                return this;
            }
        }
    }
}
