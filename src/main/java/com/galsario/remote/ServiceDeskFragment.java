/*
 * Shows the service-desk channel list and keeps it fresh by asking the activity-scoped
 * ServiceDeskViewModel to poll, then rendering what its channelListLiveData emits into the swipe
 * refresher, page state, home card and device adapter. Polls come from pull-to-refresh, the local
 * ACTION_CHANNEL_REFRESH broadcast, regained connectivity, login success and ServiceDeskEventBus
 * channel, session and disconnect events. pauseWork, run on resume or show, marks the shared
 * PeriodicConditions foreground and registers the bus, connectivity and login listeners;
 * resumeWork, run on pause or hide, undoes that. It also watches AddComputerViewModel for a
 * pending SOS option and hands a built session to the activity's ServerActionListener.
 */
package com.galsario.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.fulong.auth.FulongAuth;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.adapters.RecyclerViewAdapters.DeviceAdapter;
import com.galsario.remote.bean.ComputerOption;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.LoginCallbackAdapter;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.LiveResource;
import com.galsario.remote.servicedesk.ModelConverter;
import com.galsario.remote.servicedesk.ServiceDeskEventBus;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.work.PeriodicConditions;
import com.galsario.remote.session.builder.SessionType;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;

import refresh.RefreshGate;
import app.ui.binding.ChannelListBinding;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskFragment extends Fragment implements ServiceDeskEventBus.ServiceDeskEventListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_SERVICE";

    /**
     * Action of the app-local broadcast that asks a live instance to re-poll; other code sends it
     * through sendChannelRefresh and localReceiver handles it.
     */
    public static final String ACTION_CHANNEL_REFRESH = "com.galsario.remote.action.SS_CHANNEL_REFRESH";
    /**
     * Tag that showErrorDialog looks up so a second error dialog is not stacked over one already
     * showing.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG";

    private ChannelListBinding binding;

    /**
     * Switches among the content, loading and error views given by the provider built in
     * onCreateView; the LiveData observer and connectivityReceiver drive it with numeric states.
     */
    private PageState stateHelper;

    /**
     * Stays null unless the host activity implements the interface; connectSos calls it to start
     * the connection.
     */
    private ServerListFragment.ServerActionListener connectListener;

    private SessionSupplier sessionSupplier;
    private FeatureSet feature;
    /**
     * Handed to the view model in onViewCreated; this fragment sets its background flag on
     * foreground changes and its websocket flag on bus connect and disconnect.
     */
    private final PeriodicConditions wssState = new PeriodicConditions();
    /**
     * Marked on each successful load; pauseWork and connectivityReceiver ask shouldRefresh before
     * scheduling a poll.
     */
    private final RefreshGate refreshGate = new RefreshGate();

    private ServiceDeskViewModel serviceDeskViewModel;
    private AddComputerViewModel sosViewModel;
    private DeviceAdapter channelAdapter;
    /**
     * First channel of the latest list as delivered, before sorting, shown on the home card and
     * opened when it is tapped; stays null until a non-empty list arrives.
     */
    private ChannelBean selectedDevice;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logger.trace("");
        // The cast is done only when the activity implements ServerActionListener, leaving
        // connectListener null otherwise.
        if (context instanceof ServerListFragment.ServerActionListener) {
            this.connectListener = (ServerListFragment.ServerActionListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");

        binding = ChannelListBinding.inflate(inflater, container, false);

        stateHelper = new PageState(new PageState.EmptyStateViewProvider() {
            @Override
            public View getContentView() {
                return binding.pageSuccess;
            }

            @Override
            public View getLoadingView() {
                return binding.refreshingHint;
            }

            @Override
            public View getErrorView() {
                return binding.noNetwork.getRoot();
            }
        });

        binding.channelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        channelAdapter = new DeviceAdapter(getContext());
        binding.channelList.setAdapter(channelAdapter);

        // Tapping any row or the home card goes through openDevice, which ignores a null device,
        // so a tap before the first list arrives does nothing.
        channelAdapter.setListener((v, d) -> openDevice(d));

        binding.homeLayout.getRoot().setOnClickListener(v -> openDevice(selectedDevice));

        binding.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh, R.color.swipe_refresh);
        // Offline pulls stop the spinner at once; online pulls schedule a poll 30 ms out, and the
        // observer's LOADING, SUCCESS or ERROR state then drives the spinner. serviceDeskViewModel
        // is assigned in onViewCreated, so this relies on the view having been created.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
            } else {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Scoped to the activity so an option set by another screen of the same activity reaches
        // this fragment.
        sosViewModel = new ViewModelProvider(requireActivity()).get(AddComputerViewModel.class);
        sosViewModel.getOptionLiveData().observe(getViewLifecycleOwner(), sosOption -> {
            if (sosOption != null) {
                // Options with an unsupported category are left in place unconsumed; otherwise the
                // option is cleared after connecting, because LiveData redelivers its last value
                // to a new observer and would reconnect on view recreation.
                if (sosOption.category == null || CategoryUtils.isSupported(sosOption.category)) {
                    connectSos(sosOption);
                    sosViewModel.setOption(null);
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.trace("");

        if (getActivity() == null) {
            return;
        }

        // These three fields are read by every refresh path, so they must be set before any poll
        // can be scheduled.
        sessionSupplier = ((AppContext) getActivity().getApplication()).getPolicyStore();
        feature = FeatureManager.getInstance().getFeatureSet();

        ViewModelProvider.Factory factory = new SessionViewModelFactory(getResources(), getContext());
        // Activity-scoped, so the channel list and its pending work outlive this view;
        // onDestroyView stops that work.
        serviceDeskViewModel = new ViewModelProvider(getActivity(), factory).get(ServiceDeskViewModel.class);
        serviceDeskViewModel.setPeriodicConditions(wssState);
        serviceDeskViewModel.channelListLiveData.observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }

            switch (resource.status) {
                // The spinner shows for LOADING only while the network is up, so an offline load
                // cannot leave it spinning.
                case LOADING:
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        binding.swipeRefreshLayout.setRefreshing(true);
                    } else {
                        binding.swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                case SUCCESS:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    // Success shows the content state, renders the list, then marks the gate so
                    // later foreground or connectivity events can decide whether another poll is
                    // needed.
                    stateHelper.setState(1);
                    showChannels(resource.data);
                    refreshGate.markRefreshed();
                    break;
                case ERROR:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        // Online errors keep the content visible and report the message; an empty
                        // message produces no dialog.
                        stateHelper.setState(1);

                        // This error code is reported with a toast instead of a dialog
                        if (resource.code == 41406) {
                            Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG).show();
                        } else {
                            if (!StringUtils.isEmpty(resource.message)) {
                                showErrorDialog(resource.message);
                            }
                        }
                    } else {
                        // Offline errors switch to state 3, the same state connectivityReceiver
                        // sets when the network drops.
                        stateHelper.setState(3);
                    }
                    break;
                default:
                    binding.swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        });

        // The bus connects here and disconnects in onDestroyView under the same policy check,
        // pairing the two across the view's lifetime.
        if (ModelConverter.isWssEnabled(PolicyManager.getInstance().getPolicyBean())) {
            ServiceDeskEventBus.getInstance().connect(getContext());
        }

        // Unlike the connectivity receiver, the local receiver lives from view creation to
        // onDestroyView, so refresh requests are handled even while hidden or paused.
        registerLocalReceiver();

        // Bound to the view lifecycle at RESUMED, so the menu appears only while this view is
        // resumed and goes away with it.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public boolean onMenuItemSelected(@androidx.annotation.NonNull MenuItem menuItem) {

                logger.trace("");
                if (menuItem.getItemId() == R.id.menu_web_link) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String language = LocaleUtils.getLanguageCode(Locale.getDefault());
                    // The URL resource is a format string that receives the current locale's
                    // language code; Locale.US fixes the formatting rules regardless of device
                    // locale.
                    intent.setData(Uri.parse(String.format(Locale.US, getString(R.string.web_link_url), language)));
                    // Failures such as no activity able to handle the VIEW intent are logged
                    // rather than thrown.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        logger.error("startActivity error :\n", e);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(@androidx.annotation.NonNull Menu menu, @androidx.annotation.NonNull MenuInflater menuInflater) {
                // Clearing first leaves only the service_desk items in the menu.
                menu.clear();
                menuInflater.inflate(R.menu.service_desk, menu);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.trace("");
        // The extra root-visibility check lets foreground work start even when isVisible reports
        // false for this fragment.
        if (isVisible() || (binding != null && binding.getRoot().getVisibility() == View.VISIBLE)) {
            pauseWork();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding runs the background path and showing runs the foreground path, mirroring onPause
        // and onResume for fragments swapped by hide and show.
        if (hidden) {
            resumeWork();
        } else {
            pauseWork();
        }
    }

    /**
     * Background path: stops bus callbacks, marks PeriodicConditions as background, drops the
     * connectivity receiver and removes the login callback added by pauseWork.
     */
    private void resumeWork() {
        logger.trace("");
        ServiceDeskEventBus.getInstance().removeListener(this);
        wssState.setInBackground(true);
        unregisterConnectivityReceiver();

        if (getActivity() != null) {
            RemoteApp remoteApp = (RemoteApp) getActivity().getApplication();
            LoginManager2 loginManager = remoteApp.getLoginInfo();
            if (loginManager != null) {
                loginManager.removeAuthCallback(loginListener);
            }
        }
    }

    /**
     * Foreground path: marks PeriodicConditions as foreground, polls only if the gate allows and
     * the network is up, then registers the bus, connectivity and login listeners that resumeWork
     * removes.
     */
    private void pauseWork() {
        logger.trace("");
        wssState.setInBackground(false);
        if (refreshGate.shouldRefresh() && NetworkUtils.isNetworkAvailable(getContext())) {
            serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
        }

        ServiceDeskEventBus.getInstance().addListener(this);
        registerConnectivityReceiver();
        if (getActivity() != null) {
            RemoteApp remoteApp = (RemoteApp) getActivity().getApplication();
            LoginManager2 loginManager = remoteApp.getLoginInfo();
            if (loginManager != null) {
                loginManager.setAuthCallback(loginListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.trace("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");

        // Stops the view model's channel-list work together with the bus connection and local
        // receiver set up in onViewCreated, so no poll outlives the view.
        serviceDeskViewModel.stopChannelListWork(false);

        if (ModelConverter.isWssEnabled(PolicyManager.getInstance().getPolicyBean())) {
            ServiceDeskEventBus.getInstance().disconnect(getContext());
        }

        unregisterLocalReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.trace("");
        resumeWork();
    }

    @Override
    public void onWssConnected() {
        logger.debug("serviceDesk wss connected");
        wssState.setWssConnected(true);
    }

    @Override
    public void onWssDisconnected() {
        logger.warn("serviceDesk wss disconnected");
        // A poll is scheduled only when setWssConnected reports true, with a three-minute delay
        // instead of the 30 ms used by the other triggers.
        if (wssState.setWssConnected(false)) {
            serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 3L, TimeUnit.MINUTES);
        }
    }

    /**
     * Time updates from the bus are ignored.
     */
    @Override
    public void onTimeChanged(int id, String time) {
    }

    /**
     * Any channel or session event, whatever its kind or payload, re-polls the whole list 30 ms
     * later rather than patching single rows.
     */
    @Override
    public void onChannelEvent(int id, String kind, @Nullable FulongChannelJson data) {
        serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onSessionEvent(int id, int type, int newCId, int oldCId, @Nullable FulongSupportSessionJson data) {
        serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
    }

    private void showChannels(List<ChannelBean> datas) {
        // A null list leaves the screen unchanged; an empty list clears selectedDevice but leaves
        // the home card's last text in place.
        if (datas == null) {
            return;
        }

        // The home card is filled from the list before sorting, so it shows the first channel in
        // the order the server returned.
        selectedDevice = datas.isEmpty() ? null : datas.get(0);

        if (selectedDevice != null) {
            binding.homeLayout.title.setText(selectedDevice.getName());
            binding.homeLayout.count.setVisibility(View.VISIBLE);
            binding.homeLayout.count.setText(String.valueOf(selectedDevice.getSessionCount()));
            binding.homeLayout.icon.setVisibility(selectedDevice.isIconVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        // Sorts in place, so the adapter receives the same list object, now ordered by
        // ChannelBean.COMPARATOR.
        Collections.sort(datas, ChannelBean.COMPARATOR);

        channelAdapter.setDevices(datas);
    }

    private void registerConnectivityReceiver() {
        logger.trace("");

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    private void registerLocalReceiver() {
        logger.trace("");
        if (getActivity() != null) {
            IntentFilter localIntent = new IntentFilter();
            localIntent.addAction(ACTION_CHANNEL_REFRESH);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(localReceiver, localIntent);
        }
    }

    private void unregisterConnectivityReceiver() {
        logger.trace("");
        // unregisterReceiver throws if the receiver is not registered, which can happen when pause
        // and hide both run resumeWork; the exception is swallowed.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ignored) {
        }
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

    private void openDevice(ChannelBean device) {
        if (device == null) {
            return;
        }

        // Special channels open under the fixed id "home"; others use their numeric id as text,
        // for example id 42 becomes "42".
        String channelId = device.isSpecialChannel() ? "home" : String.valueOf(device.getId());
        SupportSessionListActivity.start(getActivity(), channelId, device.getName(), device.hasCallingCard(), device);
    }

    /**
     * Lets other components ask any fragment with a live view to re-poll, through the app-local
     * broadcast handled by localReceiver.
     */
    public static void sendChannelRefresh(Context context) {
        logger.trace("");
        Intent localIntent = new Intent(ACTION_CHANNEL_REFRESH);

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }


    private void connectSos(@Nullable final ComputerOption sosOption) {
        logger.trace("SosConnectOption:{}", sosOption);
        // Null or invalid options are logged and dropped without connecting.
        if (sosOption == null || !sosOption.isValid()) {
            logger.warn("Illegal SOS connect option, abort");
            return;
        }
        try {
            // Starts from the activity's REMOTE connect option and turns on clipboard only when
            // clipboardMode is exactly 1; the MainActivity cast and any failure while building end
            // in the catch below.
            SessionConfig sessionConfig = SessionConfig.Builder
                    .fromSession(((MainActivity) getActivity()).buildConnectOption(SessionType.REMOTE, true))
                    .setInputEnabledFlag(sosOption.isInputEnabled())
                    .setClipboardEnabledFlag(sosOption.clipboardMode != null && sosOption.clipboardMode == 1)
                    .build();
            if (sosOption.clipboardMode != null) {
                sessionConfig.setConnectTimeout(sosOption.clipboardMode);
            }

            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setType(2);
            // A missing category falls back to 8 before being stored with the server id.
            int category = sosOption.category != null ? sosOption.category : 8;
            serverInfo.setCategory(sosOption.serverId, category);
            ServerItem serverItem = new ServerItem(serverInfo);
            connectListener.connectServer(serverItem, sessionConfig);
        } catch (Exception e) {
            logger.error("doConnectSos exception:\n", e);
        }
    }

    private void showErrorDialog(String msg) {
        FragmentManager fm = getParentFragmentManager();
        // An existing dialog under the tag means one is already shown, so this message is dropped.
        DialogFragment prev = (DialogFragment) fm.findFragmentByTag(ERROR_DIALOG_TAG);
        if (prev != null) {
            return;
        }

        DialogFragment newFragment = new CommonDialog.Builder()
                .setMessage(msg)
                .setPositiveButton(getString(com.galsario.remote.R.string.ok), null)
                .create();
        newFragment.show(fm, ERROR_DIALOG_TAG);
    }

    /**
     * Registered only while in the foreground; when the network returns it restores the view state
     * and may poll, and when it drops it stops the spinner and shows state 3.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.trace("intent.action:{}", action);
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    LiveResource<List<ChannelBean>> resource = serviceDeskViewModel.channelListLiveData.getValue();
                    if (resource != null) {
                        // With an in-flight load the spinner keeps turning; any other status stops
                        // it, and both show state 1.
                        switch (resource.status) {
                            case LOADING:
                                binding.swipeRefreshLayout.setRefreshing(true);
                                stateHelper.setState(1);
                                break;
                            default:
                                binding.swipeRefreshLayout.setRefreshing(false);
                                stateHelper.setState(1);
                        }
                    } else {
                        // No result yet, so state 2 is shown until the first load reports.
                        stateHelper.setState(2);
                    }
                    // The same gate as pauseWork keeps a reconnect from polling when shouldRefresh
                    // is false.
                    if (refreshGate.shouldRefresh()) {
                        serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
                    }
                } else {
                    binding.swipeRefreshLayout.setRefreshing(false);
                    stateHelper.setState(3);
                }
            }
        }
    };


    /**
     * Handles ACTION_CHANNEL_REFRESH by polling when the network is up; other actions are only
     * logged.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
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
                case ACTION_CHANNEL_REFRESH:
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
                    }
                    break;
                default:
                    logger.warn("Unhandled Local Broadcast action:{}", action);
                    break;
            }
        }
    };

    /**
     * Added in pauseWork and removed in resumeWork, so a login that succeeds while in the
     * foreground reloads the list with the new session.
     */
    private final FulongAuth.LoginListener loginListener = new LoginCallbackAdapter() {

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            serviceDeskViewModel.schedulePollChannelList(sessionSupplier.get(), ModelConverter.toQuery(feature), 30L, TimeUnit.MILLISECONDS);
        }
    };
}
