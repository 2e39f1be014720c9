/*
 * Shows the log entries of one support session and keeps them current. onViewCreated reads teamId
 * and sessionId from arguments or saved state and builds the adapter. It observes two models
 * scoped to the parent fragment, ChatViewModel's history and ServiceDeskViewModel's log results,
 * and both feed the same adapter. While started, the fragment is registered on ServiceDeskEventBus
 * and subscribed to the session's log stream. A log-updated event for this session schedules
 * polling from the newest timestamp, and the show-more button schedules polling from the oldest.
 * Tapping an entry opens ShowCommentDialog with that ChatMessage.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.AppContext;
import com.galsario.remote.R;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.servicedesk.ChatListResult;
import com.galsario.remote.servicedesk.ChatMessage;
import com.galsario.remote.servicedesk.ChatMessageList;
import com.galsario.remote.servicedesk.ChatViewModel;
import com.galsario.remote.servicedesk.ChatViewModelFactory;
import com.galsario.remote.servicedesk.LiveResource;
import com.galsario.remote.servicedesk.ServiceDeskEventBus;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;

import app.ui.binding.ScrollListBinding;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionListFragment extends Fragment implements SessionListAdapter.OnSessionClickListener, ServiceDeskEventBus.ServiceDeskEventListener {
    static public String teamIdKey = "TEAM_ID";
    static public String sessionIdKey = "SESSION_ID";

    /**
     * Example: with sessionId 57, Locale.US formatting yields {"action":
     * "subscribe","add_ss_logs": [57]}. The remove format differs only in its key.
     */
    public final static String subscribeAddFormat = "{\"action\": \"subscribe\",\"add_ss_logs\": [%d]}";

    public final static String subscribeRemoveFormat = "{\"action\": \"subscribe\",\"remove_ss_logs\": [%d]}";
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    private ServiceDeskViewModel sessionViewModel;

    private ChatViewModel listViewModel;

    private ScrollListBinding binding;

    /**
     * Both default to 0 when neither arguments nor saved state supply them. They are read in
     * onViewCreated, which runs before onStart formats the subscribe message.
     */
    private int teamId;
    private int sessionId;

    private SessionListAdapter adapter;

    /**
     * Nothing is shown while getActivity() is null. The cast requires getActivity() to be a
     * SupportSessionListActivity and throws ClassCastException otherwise.
     */
    private void showError(String message) {
        if (getActivity() != null)
            ((SupportSessionListActivity) getActivity()).showTipDialog(null, message, getString(R.string.tip_button), null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.binding = ScrollListBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    /**
     * Other bus events need no handling here; only log updates are acted on.
     */
    @Override
    public void onWssConnected() {

    }

    @Override
    public void onWssDisconnected() {

    }

    @Override
    public void onChannelEvent(int channelId, String channelName, @Nullable FulongChannelJson channel) {

    }

    @Override
    public void onSessionEvent(int id, int type, int newCId, int oldCId, @Nullable FulongSupportSessionJson data) {

    }

    /**
     * Updates for other sessions are ignored, and nothing is polled while isAdded() is false.
     */
    @Override
    public void onSessionLogUpdated(int sessionId, String log_info) {
        if (sessionId != this.sessionId)
            return;

        if (!isAdded()) return;

        // With no items yet, the event's log_info is used as the since-id; otherwise the timestamp
        // of the adapter's last, newest item is used. Example: three items whose last timestamp is
        // T give sinceId T.
        String sinceId = log_info;
        if (adapter.getItemCount() > 0) {
            sinceId = adapter.getItem(adapter.getItemCount() - 1).timestamp;
        }
        // The application context must be an AppContext. The since-id goes in the second-to-last
        // argument and the last one stays empty.
        sessionViewModel.scheduleLogInfoPolling(2, ((AppContext) getContext().getApplicationContext()).getPolicyStore().get(), teamId, this.sessionId, 30L, TimeUnit.MILLISECONDS, sinceId, "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved state is read back only when getArguments() is null; arguments always take precedence.
        outState.putInt(teamIdKey, teamId);
        outState.putInt(sessionIdKey, sessionId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must pair with onStop(): both sides format the current sessionId, so sessionId must
        // not change between them or the wrong session is unsubscribed.
        ServiceDeskEventBus.getInstance().addListener(this);
        ServiceDeskEventBus.getInstance().sendSubscribe(String.format(Locale.US, subscribeAddFormat, sessionId));
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceDeskEventBus.getInstance().removeListener(this);
        ServiceDeskEventBus.getInstance().sendUnsubscribe(String.format(Locale.US, subscribeRemoveFormat, sessionId));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keyed on the parent fragment, so sibling fragments under the same parent share this
        // ServiceDeskViewModel and its log LiveData.
        sessionViewModel = new ViewModelProvider(getParentFragment(), new SessionViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);

        // Arguments win over saved state; saved state is consulted only when the fragment has no
        // arguments.
        if (getArguments() != null) {
            teamId = getArguments().getInt(teamIdKey, 0);
            sessionId = getArguments().getInt(sessionIdKey, 0);
        } else {
            if (savedInstanceState != null) {
                teamId = savedInstanceState.getInt(teamIdKey, 0);
                sessionId = savedInstanceState.getInt(sessionIdKey, 0);
            }
        }

        adapter = new SessionListAdapter(getContext(), this);
        binding.recyclerview.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
        binding.recyclerview.addItemDecoration(itemDecoration);

        listViewModel = new ViewModelProvider(getParentFragment(), new ChatViewModelFactory()).get(ChatViewModel.class);

        // History messages are passed in their given order with direction 2, and the list then
        // scrolls to its last data item.
        listViewModel.chatHistoryLiveData.observe(getViewLifecycleOwner(), new Observer<LiveResource<ChatMessageList>>() {
            @Override
            public void onChanged(LiveResource<ChatMessageList> responseData) {
                // Non-success states are ignored here; only the log observer reacts to loading and
                // errors.
                if (responseData == null || responseData.status != LiveResource.Status.SUCCESS)
                    return;

                if (responseData.data.getMessages() == null || responseData.data.getMessages().size() <= 0) {
                    binding.emptyLayout.setVisibility(View.VISIBLE);
                    binding.recyclerview.setVisibility(View.GONE);
                    return;
                }

                binding.emptyLayout.setVisibility(View.GONE);
                binding.recyclerview.setVisibility(View.VISIBLE);

                adapter.setItems(responseData.data.getMessages(), 2);

                binding.recyclerview.scrollToPosition(adapter.getDataCount() - 1);
            }
        });

        sessionViewModel.logInfoLiveData.observe(getViewLifecycleOwner(), new Observer<LiveResource<ChatListResult>>() {
            @Override
            public void onChanged(LiveResource<ChatListResult> responseData) {
                if (responseData == null)
                    return;

                switch (responseData.status) {
                    case SUCCESS: {

                        if (responseData.data == null || responseData.data.history == null)
                            break;

                        // moreLayout follows hasMore. showMore is made visible only here and is
                        // hidden by the loading state or by its own click.
                        if (responseData.data.history.hasMore()) {
                            binding.moreLayout.setVisibility(View.VISIBLE);
                            binding.showMore.setVisibility(View.VISIBLE);
                        } else {
                            binding.moreLayout.setVisibility(View.GONE);
                        }

                        if (responseData.data.history.getMessages() != null) {
                            // A reversed copy is handed to the adapter, so the shared list keeps
                            // its order. The rest of
                            // this class treats the adapter's first item as the oldest and its
                            // last as the newest, as the since-id and show-more requests show.
                            ArrayList<ChatMessage> messages = new ArrayList<>(responseData.data.history.getMessages());
                            Collections.reverse(messages);
                            int beforeCount = adapter.getDataCount();

                            adapter.setItems(messages, responseData.data.direction);

                            // Direction 1 scrolls to the newest end. Direction 2 scrolls to the
                            // old data count, so 10 items before gives position 10. Other
                            // directions leave the scroll position alone.
                            if (responseData.data.direction == 1) {
                                binding.recyclerview.smoothScrollToPosition(adapter.getDataCount() - 1);
                            } else if (responseData.data.direction == 2) {
                                binding.recyclerview.smoothScrollToPosition(beforeCount);
                            }
                        }

                        // Emptiness is judged on the adapter after merging, so an empty batch
                        // keeps the list visible when earlier items exist.
                        if (adapter.getDataCount() == 0) {
                            binding.emptyLayout.setVisibility(View.VISIBLE);
                            binding.recyclerview.setVisibility(View.GONE);
                        } else {
                            binding.emptyLayout.setVisibility(View.GONE);
                            binding.recyclerview.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    case LOADING: {
                        binding.showMore.setVisibility(View.GONE);
                        binding.emptyLayout.setVisibility(View.GONE);
                        break;
                    }

                    case ERROR: {
                        // A null or empty error message falls back to load_log_failed.
                        showError(TextUtils.isEmpty(responseData.message) ? getString(R.string.load_log_failed) : responseData.message);
                        break;
                    }
                }
            }
        });


        binding.showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once so it cannot be tapped again until a successful result with more
                // history shows it.
                binding.showMore.setVisibility(View.GONE);
                // The oldest item's timestamp goes in the last argument, the slot the log-update
                // path leaves empty. An empty adapter sends an empty string.
                sessionViewModel.scheduleLogInfoPolling(0, ((AppContext) getContext().getApplicationContext()).getPolicyStore().get(), teamId, sessionId, 30L, TimeUnit.MILLISECONDS, "", adapter.getItemCount() > 0 ? adapter.getItem(0).timestamp : "");
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // An existing ShowCommentDialog blocks a second one, so rapid taps open at most one.
        androidx.fragment.app.DialogFragment prev = (androidx.fragment.app.DialogFragment) getChildFragmentManager().findFragmentByTag(ShowCommentDialog.TAG);
        if (prev != null) {
            return;
        }

        ShowCommentDialog dialog = new ShowCommentDialog();

        Bundle bundle = new Bundle();

        // The message is stored under the key "ChatMessage", its class's simple name.
        bundle.putSerializable(ChatMessage.class.getSimpleName(), this.adapter.getItem(position));

        dialog.setArguments(bundle);

        // Show the dialog.
        dialog.show(getChildFragmentManager(), ShowCommentDialog.TAG);
    }
}
