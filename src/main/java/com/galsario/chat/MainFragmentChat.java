/*
 * Shows the stored conversation with one remote computer and sends new lines while a session for
 * that computer is running. Between onStart and onStop two bindings are held. The client-service
 * connection reports session starts and stops; these set sessionId, which enables or disables
 * sending. A second binding to ClientService yields a RemoteBinder whose callback stores received
 * lines. Sending hands the line to the client service and the binder, then stores it as sent. The
 * list redraws from LiveData on the history, so new lines reach the screen through the store and
 * not by editing the adapter.
 */
package com.galsario.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.MessageApi;
import com.galsario.remote.service.RemoteBinder;
import com.galsario.remote.session.builder.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import chathistory.ChatHistoryRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The chat with one remote computer: the stored conversation, and a line to send once the chat
 * session of that computer is running. Lines go out through the client service; lines sent and
 * received are kept in the chat history of the signed-in user (chatKey).
 */
public class MainFragmentChat extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Chat");

    /**
     * Read once in onCreate from the fragment arguments. chatKey is the user key and serverId the
     * computer uid used for every history call and for matching session events.
     */
    private ChatArgs args;
    private ChatHistoryRepository history;
    /**
     * Id of the adopted session for this computer, 0 when none; both send paths refuse to send
     * while it is 0.
     */
    private long sessionId;
    /**
     * Set only while the chat-history binding is connected, and cleared on disconnect and in
     * onStop, so every use checks it for null.
     */
    private RemoteBinder chatBinder;
    private final MessageAdapter adapter = new MessageAdapter();
    private RecyclerView listView;
    private EditText input;
    private Button sendButton;

    private final MessageApi.Callback chatCallback = new MessageApi.Callback() {
        @Override
        public void onMessageSent(long sid, String content) {
        }

        @Override
        public void onMessageReceived(long sid, String content) {
            // Only lines for the adopted session are stored; lines for any other session of the
            // service are ignored.
            if (sid == sessionId) {
                // isResumed() sets the read status: while the chat is in the foreground the line
                // is stored read, otherwise it stays unread until onResume marks the conversation
                // read.
                history.addReceived(args.chatKey, args.serverId, content, isResumed());
            }
        }
    };

    private final ServiceConnection chatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type leaves chatBinder null; received lines are then not recorded
            // and send skips the binder.
            if (service instanceof RemoteBinder) {
                chatBinder = (RemoteBinder) service;
                chatBinder.setCallback(chatCallback);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatBinder = null;
        }
    };

    private final ClientService.SessionEventListener sessionListener = new ClientServiceCallbackStub() {
        @Override
        public void onSessionStatusChanged(long sid, Session.SessionStatus status, Session session) {
            // Events for other computers' sessions, or with no server, are ignored; the session
            // type is not checked, so any session of this computer counts.
            if (session == null || session.serverBean == null || !args.serverId.equals(session.serverBean.getMacUid())) {
                return;
            }
            switch (status) {
                // Start and resume both adopt the reported id, replacing any previous one.
                case STATUS_SESSION_START:
                case STATUS_SESSION_RESUME:
                    setSession(sid);
                    break;
                case STATUS_SESSION_STOP:
                    // A stop clears the state only for the adopted session, so stopping an older
                    // session leaves sending enabled for the current one.
                    if (sid == sessionId) {
                        setSession(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final ClientServiceConnection serviceConnection = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            // Registering here and unregistering in both disconnect paths keeps the listener
            // attached only while the service is bound.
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

    private void setSession(long sid) {
        sessionId = sid;
        if (sendButton != null) {
            // Posting runs the update on the UI thread whatever thread calls setSession. The
            // condition matches the text watcher, so the button needs both a session and typed
            // text.
            sendButton.post(() -> sendButton.setEnabled(sessionId != 0 && input.length() > 0));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws IllegalArgumentException when the fragment was opened without ChatArgs in its
        // arguments.
        args = ChatArgs.fromBundle(requireArguments());
        // The application object must implement ChatDependencies, or this cast throws
        // ClassCastException.
        ChatDependencies deps = (ChatDependencies) requireContext().getApplicationContext();
        history = new ChatHistoryRepository(deps.getChatHistoryComponent());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context ctx = requireContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new RecyclerView(ctx);
        LinearLayoutManager lm = new LinearLayoutManager(ctx);
        // Stacking from the end keeps a short conversation at the bottom, next to the input bar.
        lm.setStackFromEnd(true);
        listView.setLayoutManager(lm);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(ctx);
        input = new EditText(ctx);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(ctx);
        sendButton.setText(com.galsario.remote.R.string.chat_send);
        // Starts disabled. Only the text watcher or setSession can enable it, and each one
        // requires a session and text.
        sendButton.setEnabled(false);
        bar.addView(sendButton);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        sendButton.setOnClickListener(v -> send());
        input.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's send action goes through the same send() as the button; returning
            // true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send();
                return true;
            }
            return false;
        });
        input.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Runs on each edit, so clearing the input after a send disables the button again.
                sendButton.setEnabled(sessionId != 0 && s.length() > 0);
            }
        });
        LiveData<List<ChatMessage>> messages = history.observe(args.chatKey, args.serverId);
        if (messages != null) {
            // Observing with the view's lifecycle owner stops updates when the view is destroyed,
            // even if the fragment itself lives on.
            messages.observe(getViewLifecycleOwner(), list -> {
                adapter.setItems(list);
                if (adapter.getItemCount() > 0) {
                    // Each update scrolls to the newest line, at index count minus one: with 5
                    // lines that is position 4.
                    listView.scrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }

    void send() {
        // Surrounding whitespace is stripped, so a line of only spaces is never sent and stored
        // text carries no padding.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text) || sessionId == 0) {
            return;
        }
        // The line goes to the client service and, when bound, to the chat binder; it is stored as
        // sent either way.
        serviceConnection.doSendSessionChatMessage(sessionId, text);
        if (chatBinder != null) {
            chatBinder.sendMessage(sessionId, text);
        }
        // Storing the line updates the observed history, which redraws the list.
        history.addSent(args.chatKey, args.serverId, text);
        input.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both bindings are made on each start and released in onStop, so session events and
        // received lines are handled only while the fragment is started.
        serviceConnection.bindClientService(requireContext());
        Intent intent = new Intent(requireContext(), ClientService.class).setAction(ClientService.ACTION_BIND_CHAT_HISTORY);
        requireContext().bindService(intent, chatConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the chat returns to the foreground, every unread line of this conversation
        // becomes read.
        history.markRead(args.chatKey, args.serverId);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chatBinder != null) {
            // The callback is detached before unbinding, so received lines no longer reach a
            // fragment that has stopped.
            chatBinder.removeCallback(chatCallback);
            chatBinder = null;
        }
        try {
            requireContext().unbindService(chatConnection);
            serviceConnection.unbindClientService(requireContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("unbind:\n", e);
        }
    }

    /**
     * Holds its own copy of the history list and shows each line as a plain TextView aligned by
     * direction.
     */
    private static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ChatMessage> items = new ArrayList<>();

        void setItems(@Nullable List<ChatMessage> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            // setItems receives the whole conversation each time, so every row is rebound.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // Converts 8 dp to pixels: at density 2.0 that gives 16 px vertically, and 32 px
            // horizontally after doubling.
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad * 2, pad, pad * 2, pad);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage message = items.get(position);
            TextView text = (TextView) holder.itemView;
            text.setText(message.content);
            // Sent lines align to the end and all other types to the start.
            text.setGravity(message.type == ChatMessage.TYPE_SENT ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Navigation arguments, stored in the Bundle as one Serializable under the class name.
     */
    public static class ChatArgs implements Serializable {
        private static final String KEY = ChatArgs.class.getName();
        public final ServerBean server;
        public final String serverId;
        public final String chatKey;

        private ChatArgs(ChatArgsBuilder builder) {
            this.server = builder.server;
            this.serverId = builder.serverId;
            this.chatKey = builder.chatKey;
        }

        public static ChatArgs fromBundle(@NonNull Bundle bundle) {
            // A missing entry fails at once, before any null field can reach the history calls.
            ChatArgs args = (ChatArgs) bundle.getSerializable(KEY);
            if (args == null) {
                throw new IllegalArgumentException("chat arguments missing");
            }
            return args;
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(KEY, this);
        }

        public static class ChatArgsBuilder {
            private ServerBean server;
            private String serverId;
            private String chatKey;

            public ChatArgsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public ChatArgsBuilder setServerId(String serverId) {
                this.serverId = serverId;
                return this;
            }

            public ChatArgsBuilder setChatKey(String chatKey) {
                this.chatKey = chatKey;
                return this;
            }

            /**
             * Unset fields stay null, so serverId must be set: the session listener calls equals
             * on it.
             */
            public ChatArgs build() {
                return new ChatArgs(this);
            }
        }
    }
}
