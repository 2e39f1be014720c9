package com.galsario.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import chat.ChatViewModel;
import chat.ChatViewModelFactory;

import app.ui.binding.LiveListBinding;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.adapters.RecyclerViewAdapters.RecentServerListAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.UnreadInfo;
import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.database.TaskQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.MacViewModelFactory;
import com.galsario.remote.database.viewmodel.repository.ChatRepositoryImpl;
import com.galsario.remote.dialog.QuitDialog;
import com.galsario.remote.dialog.SshSessionListDialog;
import com.galsario.remote.dialog.WindowsCmdTypeDialog;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerClient;
import com.galsario.remote.serverlist.RefreshScheduler;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.service.ServiceNotifier;
import com.galsario.remote.session.builder.SessionType;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SelectionHelper;
import com.galsario.remote.utils.ServiceHelper;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentServerFragment extends Fragment implements RecentServerListAdapter.OnItemCheckedListener {
    public static final String FRAGMENT_TAG = "MAIN_FRAGMENT_RECENT";

    public static final String ACTION_INVALID_SOS_CODE = "com.galsario.remote.action.INVALID_SOS_CODE";

    private boolean editMode = false;// 编辑模式

    private UserPrefs mPreferences = null;
    private boolean mIgnoreCheckEvent = false;

    private LiveListBinding binding;
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private ServerConnectListener connectListener;

    private ActionMode actionMode;
    private RecentActionModeCallback actionModeCallback;

    private ViewStateHolder viewState;

    private RecentServerListAdapter serverAdapter;
    private final RecentServerListAdapter.OnEmptyStateListener adapterListener = new RecentServerListAdapter.OnEmptyStateListener() {
        private Boolean lastEmpty = null;
        @Override
        public void onEmptyStateChanged(boolean empty) {
            if (getActivity() == null) {
                // Host activity unavailable
                return;
            }
            if (lastEmpty == null) {
                lastEmpty = empty;
                viewState.setEmpty(lastEmpty);
            } else if (lastEmpty != empty) {
                lastEmpty = empty;
                viewState.setEmpty(lastEmpty);
            }
            getActivity().invalidateOptionsMenu();
            if (actionMode != null) {
                actionMode.invalidate(); // Invalidate
            }
        }
    };

    private MacViewModel recentViewModel;                   // 管理当前最近连线记录的viewModel
    private String ownerId;
    private final List<RecentRecord> servers = new ArrayList<>();
    private final Observer<Collection<ServerItem>> serversObserver = new Observer<Collection<ServerItem>>() {
        @Override
        public void onChanged(Collection<ServerItem> servers) {
            serverAdapter.setRemoteList(servers);
        }
    };

    private ServerListViewModel refreshAgent;               // refresh do the refresh
                                                            // provide serverList,
                                                            // provide refreshResourcePayload

    private final Observer<List<RecentRecord>> recentServersObserver = new Observer<List<RecentRecord>>() {
        @Override
        public void onChanged(List<RecentRecord> recordList) {
        if (recordList != null) {
            ServiceHelper mServiceHelper = ServiceHelper.getInstance(getContext());
            for (RecentRecord item : recordList) {
                if (item == null) continue;
                String address = item.address;
                if (item.isEncoded()) {
                    address = ServiceHelper.decodeAddress(item.address);
                }
                item.setServerInfo(mServiceHelper.resolveServer(address, item.type));
            }
        }
        servers.clear();
        servers.addAll(recordList);
        serverAdapter.setRecentList(recordList);
        }
    };
    private ServiceNotifier serviceController;          // refresh的时候控制service

    private ChatViewModel chatViewModel;             // message

    private final Observer<List<ChatMessage>> chatObserver = new Observer<List<ChatMessage>>() {
        @Override
        public void onChanged(List<ChatMessage> chatMessages) {
        if (chatMessages != null) {
            Map<String, UnreadInfo> unreadMessages = new ConcurrentHashMap<>();
            for (ChatMessage message : chatMessages) {
                String uuid = message.uuid;
                if (!unreadMessages.containsKey(uuid)) {
                    unreadMessages.put(uuid, new UnreadInfo(0, message));
                } else {
                    unreadMessages.get(uuid).lastMessage = message;
                }
                if (message.status == 1) {
                    unreadMessages.get(uuid).count += 1;
                }
            }
            serverAdapter.setUnreadMessages(unreadMessages);
        }
        }
    };
    private RecentServer selectedItem;

    private final Observer<Resource<ServerClient.Result>> refreshObserver = new Observer<Resource<ServerClient.Result>>() {
        @Override
        public void onChanged(Resource<ServerClient.Result> resource) {
            logger.trace("refreshResourceObs, resource:{}", resource);
            if (resource == null) {
                return;
            }
            viewState.setSyncing(resource.data.isSyncing());
            switch (resource.status) {
                case SUCCESS: {
                    viewState.setRefreshing(false)
                            .setSearchError(false);
                }
                break;
                case ERROR: {
                    viewState.setRefreshing(false);
                    if (resource.data.errorCode == 1) {
                        viewState.setSearchError(true);
                    }
                }
                break;
                case CANCEL: {
                    viewState.setRefreshing(false);
                }
                break;
                case LOADING: {
                    viewState.setRefreshing(true);
                }
                break;
                default:
                    break;
            }
            viewState.refreshState();
        }
    };

    private final Observer<RefreshScheduler.RefreshSchedule> scheduleObserver = new Observer<RefreshScheduler.RefreshSchedule>() {
        @Override
        public void onChanged(RefreshScheduler.RefreshSchedule resource) {
        if (resource == null) {
            return;
        }
        if (resource.background) {
            return;
        }
        logger.trace("RefreshSchedule, resource:{}", resource.state);
        switch (resource.state) {
            case PENDING: {
                viewState.setPending(true);
            }
            break;
            default:
            {
                viewState.setPending(false);
            }
            break;
        }
        viewState.refreshState();
        }
    };

    private class ConnectivityReceiver extends BroadcastReceiver {
        private final static long minRefreshInterval = 5; // 5 minutes
        private Boolean lastOnline = null;
        @Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.trace("intent.action:{}", action);
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
            {
                boolean online = NetworkUtils.isNetworkAvailable(context);
                if (online) {
                    viewState.setHasNoServers(false);
                    long elapsed = refreshAgent.getRefreshElapsed();
                    boolean outdated = elapsed != 0 && elapsed > TimeUnit.MINUTES.toMillis(minRefreshInterval);
                    if (lastOnline == Boolean.FALSE) {
                        logger.trace("switch from OFFLINE mode, resume foreground refresh after some delay to avoid Network status jitter");
                        refreshAgent.refresh(3, TimeUnit.SECONDS);
                    } else if (outdated) {
                        logger.trace("serverList outdated too long, try to refresh");
                        refreshAgent.refresh(0, TimeUnit.MILLISECONDS);
                    } else {
                        logger.trace("refreshElapsed:{} milliseconds too short", elapsed);
                    }
                    lastOnline = Boolean.TRUE;
                } else {
                    logger.warn("network is not available, flush serverlist and abort refresh agent");
                    viewState.setHasNoServers(true);
                    refreshAgent.stop();
                    refreshAgent.clear();
                    lastOnline = Boolean.FALSE;
                }
            }
            break;
        }
        }
    }

    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    private void connectServer(@NonNull RecentServer item) {
        if (item.isGroup() && item.getType() == SessionType.SSH) {
            showSshSessionDialog(item.getServerInfo());
            return;
        }
        SessionConfig option = ((MainActivity) getActivity()).buildConnectOption(item.getType(), item.isSecure());
        if (item.isConnected()) {
            connectListener.connectToRecent(selectedItem, option);//连接已有会话
        } else {
            if (item.getType() == SessionType.CMPT_ALT) {
                if (SelectionHelper.isSpecial(item.kind)) {
                    showWindowsCmdDialog(item, option);
                    // callback connectListener later
                    return;
                }
                SessionConfig newOption = SessionConfig.Builder.fromSession(option)
                        .setConnectionId(0)
                        .build();
                connectListener.connectToRecent(selectedItem, newOption);
                return;
            }
            connectListener.connectToRecent(selectedItem, option);
        }
    }

    private void onItemClicked(RecentServer item, View itemView) {
        if (!isEditMode()) {
            connectServer(item);
            return;
        }
        toggleItemCheck(item, itemView);
    }

    private void openSessionFromItem(RecentServer item) {
        if (!item.isConnected()) {
            return;
        }
        if (item.isGroup()) {
            showQuitDialog(item);
            return;
        }
        if (item.isEncoded()) {
            item.setAddress(ServiceHelper.decodeAddress(item.getEncodedAddress()));
        }
        List<Long> session = ServiceHelper.getInstance(getContext()).findServerIds(item.getHost(), item.getType());
        if (!session.isEmpty()) {
            ((MainActivity) getActivity()).showQuitDialog(session.get(0), item.getName());
        }
    }

    private void pauseRefreshing() {
        logger.trace("");
        unregisterConnectivityReceiver();
        // refresh Agent
        refreshAgent.stop();
        // update service notifier
        if (serviceController != null) {
            serviceController.pause();
        }
    }

    private void resumeRefreshing() {
        logger.trace("");
        // listen Network status
        registerConnectivityReceiver();
        // service pending on recent server picker
        if (serviceController != null) {
            serviceController.init();
        }
    }

    private void registerConnectivityReceiver() {
        logger.trace("");
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, filter);
        }
    }

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        private void updateRecordSynced(ServerBean serverBean) {
            logger.trace("");
            if (serverBean == null || recentViewModel == null) {
                return;
            }

            for (RecentRecord item: servers) {
                if (item.isActive() && item.address.equals(serverBean.getMacUid())) {
                    if (!item.isSynced()) {
                        item.setSynced(true);
                        recentViewModel.write(item);
                    }
                    break;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        logger.trace("Local receiver, action:{}", intent.getAction());
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_INVALID_SOS_CODE: {
                ServerBean serverBean = (ServerBean) intent.getSerializableExtra(ServerBean.class.getCanonicalName());
                updateRecordSynced(serverBean);
            }
            break;
            default:
                logger.warn("Unhandled Local Broadcast action:{}", action);
                break;
        }
        }
    };

    private void registerLocalReceiver() {
        logger.trace("");
        if (getActivity() == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INVALID_SOS_CODE);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(localReceiver, filter);
    }

    private void unregisterLocalReceiver() {
        logger.trace("");
        try {
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(localReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    public static void broadcastServer(Context context, ServerBean serverBean) {
        Intent intent = new Intent(ACTION_INVALID_SOS_CODE);
        intent.putExtra(ServerBean.class.getCanonicalName(), serverBean);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void unregisterConnectivityReceiver() {
        logger.trace("");
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    public RecentServerFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ServerConnectListener) {
            connectListener = (ServerConnectListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");

        // init service controller
        serviceController = ((RemoteApp) getContext().getApplicationContext()).getServiceState();

        // chat observer
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(getContext().getApplicationContext());
        ChatRepositoryImpl cDao = new ChatRepositoryImpl(db.chatDao());
        ViewModelProvider provider = new ViewModelProvider(this, new ChatViewModelFactory(cDao));
        chatViewModel = provider.get(ChatViewModel.class);

        // account
        if (BaseActivity.checkAccountContext(getActivity())) {
            return;
        }
        AccountItem info = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        mPreferences = new UserPrefs(getContext(), info);
        ownerId = AccountUtils.buildKey(info.isSpecialAccount, info.accountId, info.normalizedEmail);

        // context mode
        actionModeCallback = new RecentActionModeCallback();

        // view model
        refreshAgent = new ViewModelProvider(getActivity(), new ServerListViewModelFactory(getActivity().getApplicationContext())).get(ServerListViewModel.class);
        recentViewModel = new ViewModelProvider(getActivity(), new MacViewModelFactory(getActivity().getApplicationContext())).get(MacViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        if (getActivity().isFinishing()) {
            return null;
        }

        binding = LiveListBinding.inflate(inflater, container, false);

        // init adapter
        serverAdapter = new RecentServerListAdapter(getContext());
        serverAdapter.setCheckedListener(this);
        serverAdapter.setShowDeviceName(mPreferences.isShowDeviceNameMode());
        serverAdapter.setShowLogonUser(mPreferences.isShowLogonUserMode());
        serverAdapter.setShowDomain(mPreferences.isShowDomain() && mPreferences.isShowLogonUserMode());
        serverAdapter.setEmptyStateListener(adapterListener);
        binding.liveRecyclerView.setAdapter(serverAdapter);
        binding.liveRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        serverAdapter.setClickListener(new RecentServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecentServer item) {
                int id = itemView.getId();
                selectedItem = item;
                if (selectedItem == null) {
                    logger.warn("item is null");
                    return;
                }

                if (id == R.id.item_main_layout) {
                    onItemClicked(item, itemView);
                } else if (id == R.id.disconnect_btn) {
                    openSessionFromItem(item);
                }
            }
        });

        // init view model, payload
        refreshAgent.getRefreshResult().observe(getViewLifecycleOwner(), refreshObserver);
        refreshAgent.getServers().observe(getViewLifecycleOwner(), serversObserver);
        refreshAgent.getRefreshSchedule().observe(getViewLifecycleOwner(), scheduleObserver);

        recentViewModel.getListLiveByQuery(new TaskQuery(ownerId, null, 0)).observe(getViewLifecycleOwner(), recentServersObserver);

        chatViewModel.observeChats(ownerId).observe(getViewLifecycleOwner(), chatObserver);

        // init view state
        viewState = new ViewStateHolder(binding);

        // init refresh View
        binding.refreshLayout.setColorSchemeResources(R.color.progress_color, R.color.progress_color);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAgent.refresh(0, TimeUnit.MILLISECONDS);
            }
        });
        // init refresh agent
        refreshAgent.refresh(0, TimeUnit.MILLISECONDS);

        // ServerBean invalid state except no session
        registerLocalReceiver();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
        unregisterLocalReceiver();
    }

    @Override
    public void onItemChecked(boolean isChecked) {
        if (!isChecked) {
            actionModeCallback.uncheckSelectAll();
        }
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    @Override
    public void onDetach() {
        connectListener = null;
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logger.trace("is hidden =" + hidden);
        super.onHiddenChanged(hidden);

        if (hidden) {
            pauseRefreshing();
        } else {
            resumeRefreshing();
        }

        if (serviceController != null) {
            serviceController.setVisible(!hidden);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    class RecentActionModeCallback implements ActionMode.Callback, CompoundButton.OnCheckedChangeListener {
        private CheckBox selectAllCheckBox;
        private MenuItem selectAllItem;
        private Integer savedStatusBarColor = null;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            logger.trace("");
            setEditMode(true);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                Window window = getActivity().getWindow();
                if (window != null && getContext() != null) {
                    savedStatusBarColor = window.getStatusBarColor();
                    window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.action_mode_status_bar_color));
                }
            }
            serverAdapter.setShowCheckbox(true);
            serverAdapter.notifyDataSetChanged();

            mode.getMenuInflater().inflate(R.menu.action_mode, menu);
            selectAllItem = menu.findItem(R.id.action_select_all);
            selectAllCheckBox = (CheckBox) selectAllItem.getActionView();
            selectAllCheckBox.setOnCheckedChangeListener(this);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.findItem(R.id.action_delete_item);
            if (item != null) {
                item.setEnabled(serverAdapter.hasCheckedItems());
            }
            MenuItem sallItem = menu.findItem(R.id.action_select_all);
            if (sallItem != null) {
                boolean enabled = serverAdapter.getItemCount() > 0;
                sallItem.setEnabled(enabled);
                selectAllCheckBox.setEnabled(enabled);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.action_delete_item) {
                return false;
            }
            for (RecentServer server : serverAdapter.getCurrentList()) {
                if (server.isChecked()) {
                    RecentRecord record = new RecentRecord(ownerId, server.getHost(), server.getType());
                    recentViewModel.delete(record);
                }
            }
            uncheckSelectAll();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            setEditMode(false);
            serverAdapter.setShowCheckbox(false);
            serverAdapter.notifyDataSetChanged();
            serverAdapter.setAllChecked(false);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM && savedStatusBarColor != null) {
                Window window = getActivity().getWindow();
                if (window != null) {
                    window.setStatusBarColor(savedStatusBarColor);
                    savedStatusBarColor = null;
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mIgnoreCheckEvent) {
                mIgnoreCheckEvent = false;
                return;
            }
            serverAdapter.setAllChecked(isChecked);
            serverAdapter.notifyDataSetChanged();
            mIgnoreCheckEvent = false;
            actionMode.invalidate();
        }

        public void uncheckSelectAll() {
            if (selectAllCheckBox.isChecked()) {
                mIgnoreCheckEvent = true;
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();

        pauseRefreshing();
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
        logger.trace("isHidden:{}", isHidden());

        if (!isHidden()) {
            resumeRefreshing();
        }
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();

        serviceController.setEnabled(true);
        serviceController.init();
        serviceController.setVisible(true);
    }

    @Override
    public void onStop() {
        logger.trace("");
        super.onStop();

        if (serviceController != null) {
            serviceController.pause();
        }
    }

    private class ViewStateHolder {
        private final TextView emptyText;
        private final View emptyView;
        private final View contentView;
        private final View errorView;
        private final TextView statusText;
        private final SwipeRefreshLayout swipeRefresh;

        ViewState state;

        private boolean isEmpty = true;
        private boolean hasNoServers;
        private boolean isSyncing;
        private boolean isRefreshing;
        private boolean hasSearchError;
        private boolean isPending;

        public ViewStateHolder setSyncing(boolean syncing) {
            if (isSyncing != syncing) {
                isSyncing = syncing;
                state.apply(this);
            }
            return this;
        }

        public ViewStateHolder setEmpty(boolean empty) {
            if (isEmpty != empty) {
                isEmpty = empty;
                state.apply(this);
            }
            return this;
        }

        public ViewStateHolder setHasNoServers(boolean noServers) {
            if (hasNoServers != noServers) {
                hasNoServers = noServers;
                state.apply(this);
            }
            return this;
        }

        public ViewStateHolder setPending(boolean pending) {
            if (isPending != pending) {
                isPending = pending;
                state.apply(this);
            }
            return this;
        }

        public ViewStateHolder setRefreshing(boolean refreshing) {
            if (isRefreshing != refreshing) {
                isRefreshing = refreshing;
                applyRefreshState(refreshing);
            }
            return this;
        }

        public ViewStateHolder setSearchError(boolean searchError) {
            if (hasSearchError != searchError) {
                hasSearchError = searchError;
                state.apply(this);
            }
            return this;
        }

        private void applyRefreshState(boolean refreshing) {
            setState(refreshing ?
                    new RefreshingState() :
                    new IdleState());
        }

        private ViewStateHolder(@NonNull LiveListBinding binding) {
            contentView = binding.recentEmpty;
            statusText = binding.refreshingHint;
            errorView = binding.liveRecyclerView;
            emptyView = binding.errorView.contentLayout;
            emptyText = binding.errorView.icon;
            swipeRefresh = binding.refreshLayout;

            setState(new IdleState());
        }

        private void setState(@NonNull ViewState newState) {
            if (state != newState) {
                state = newState;
                state.apply(this);
            }
        }

        private void showContent() {
            contentView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        private void showError() {
            contentView.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        private void showLoading() {
            contentView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        private void showNoServers() {
            contentView.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyText.setText(R.string.network_unavailable);
        }

        private void showNoSearchResults() {
            contentView.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyText.setText(R.string.search_error);
        }

        private void updateSwipeRefresh(boolean pending, boolean refreshing) {
            swipeRefresh.setEnabled(!pending);
            swipeRefresh.setRefreshing(refreshing);
        }

        public void refreshState() {
            if (state != null) {
                state.apply(this);
            }
        }
    }

    private abstract static class ViewState {
        public void apply(ViewStateHolder binding) {
        }
    }

    private static class IdleState extends ViewState {

        @Override
        public void apply(ViewStateHolder binding) {
            super.apply(binding);
            if (!binding.isEmpty) {
                binding.showError();
            } else if (binding.hasNoServers) {
                binding.showNoServers();
            } else if (binding.hasSearchError) {
                binding.showNoSearchResults();
            } else {
                binding.showContent();
            }
            binding.updateSwipeRefresh(binding.isPending, false);
        }
    }

    private static class RefreshingState extends ViewState {
        @Override
        public void apply(ViewStateHolder binding) {
            super.apply(binding);
            if (binding.isSyncing) {
                if (!binding.isEmpty) {
                    binding.showError();
                }
                binding.updateSwipeRefresh(binding.isPending, true);
            } else {
                if (!binding.isEmpty) {
                    binding.showError();
                } else {
                    binding.showLoading();
                }
                binding.updateSwipeRefresh(false, true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Execute lifecycle logic only while RESUMED.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
                MenuProvider.super.onMenuClosed(menu);

                MenuItem item = menu.findItem(R.id.action_start_edit);
                if (item != null && serverAdapter != null) {
                    item.setVisible(serverAdapter.getItemCount() > 0);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                logger.trace("");
                int id = menuItem.getItemId();
                if (id == R.id.action_start_edit) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                    return true;
                }

                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(R.menu.main, menu);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    public interface ServerConnectListener {
        void connectToRecent(RecentServer server, SessionConfig option);
    }


    private void showWindowsCmdDialog(RecentServer item, SessionConfig option) {
        FragmentManager fm = getParentFragmentManager();
        WindowsCmdTypeDialog dialog = (WindowsCmdTypeDialog) fm.findFragmentByTag("WindowsCmdTypeDialog");
        if (dialog != null) {
            logger.warn("dialog is showing");
            return;
        }
        dialog = WindowsCmdTypeDialog.newInstance(new WindowsCmdTypeDialog.CmdTypeArgs.CmdTypeArgsBuilder()
                .setRecentServer(item)
                .setOption(option)
                .build());
        dialog.setListener(new WindowsCmdTypeDialog.CmdTypeListener() {
            @Override
            public void onCommandSelected(ServerItem item, RecentServer recentItem, SessionConfig option) {
                connectListener.connectToRecent(recentItem, option);
            }
        });
        dialog.show(fm, "WindowsCmdTypeDialog");
    }

    private final String quitDialogTag = "QuitDialogFragment";

    /**
     * Show quit dialog for 1 session or multiple sessions
     *
     * @param item      - recent server whose sessions are quit
     */
    private void showQuitDialog(@NonNull RecentServer item) {
        FragmentManager fm = getParentFragmentManager();
        QuitDialog dialog = (QuitDialog) fm.findFragmentByTag(quitDialogTag);
        if (dialog != null) return;

        String host = item.getHost();
        if (item.isEncoded()) {
            host = ServiceHelper.decodeAddress(item.getEncodedAddress());
        }
        List<Long> sessions = ServiceHelper.getInstance(getContext()).findServerIds(host, item.getType());
        String message = sessions.size() == 1 ?
                getString(com.galsario.remote.R.string.quit_session_message) :
                getString(com.galsario.remote.R.string.quit_sessions_message, sessions.size());
        dialog = new QuitDialog.QuitDialogBuilder()
                .setTitle(getString(com.galsario.remote.R.string.quit_session_title))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(com.galsario.remote.R.string.quit_session_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < sessions.size(); i++) {
                            ((MainActivity) requireActivity()).sessionManager.stopSession(sessions.get(i));
                        }
                    }
                })
                .setNegativeButton(getString(com.galsario.remote.R.string.quit_session_cancel), null)
                .instantiate(QuitDialog.class);
        dialog.show(fm, quitDialogTag);
    }

    private void showSshSessionDialog(ServerInfo item) {
        FragmentManager fm = getParentFragmentManager();
        SshSessionListDialog dialog = (SshSessionListDialog) fm.findFragmentByTag("SSHSessionListDialog");
        if (dialog != null) {
            logger.warn("dialog is showing");
            return;
        }

        dialog = SshSessionListDialog.newInstance(new SshSessionListDialog.SessionArgs.SessionArgsBuilder()
                .setSession(item)
                .build());
        dialog.setListener(new SshSessionListDialog.SessionSelectListener() {
            @Override
            public void onSessionSelected(ServerInfo item, String sessionName) {
                SessionConfig option = ((MainActivity) getActivity()).buildConnectOption(SessionType.SSH, false);
                if (!StringUtils.isEmpty(sessionName)) {
                    option = SessionConfig.Builder.fromSession(option).setSessionName(sessionName).build();
                }
                connectListener.connectToRecent(selectedItem, option);

            }
        });
        dialog.show(fm, "SSHSessionListDialog");
    }

    private void toggleItemCheck(RecentServer item, View itemView) {
        CheckBox serverCheckBox = itemView.findViewById(R.id.item_select_checkbox);
        if (serverCheckBox == null || item.isConnected()) {
            return;
        }
        serverCheckBox.setChecked(!serverCheckBox.isChecked());
    }
}
