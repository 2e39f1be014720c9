/*
 * Shows the support sessions of one service-desk channel, started with a channel id, name,
 * calling-card flag and channel bean in its intent. ServiceDeskViewModel polls the list into
 * ssListLiveData. Each success replaces mSessionList, which refreshSessionList filters into the
 * adapter, while event-bus events and action results patch mSessionList in place through
 * addOrUpdateSession, updateSession and removeSession. Row taps open an action dialog whose
 * choices go to SessionActionHandler, which calls back into the package-visible fields and show
 * methods here. Session actions, permission requests and permission results each have an observer
 * that drives a shared progress dialog and error tip, and connecting builds a SessionConfig before
 * starting the matching session activity.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.SessionListBinding;
import refresh.RefreshGate;

import com.galsario.fulong.auth.AuthManager;
import com.galsario.fulong.json.FulongActionSSJson;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongPermissionResultJson;
import com.galsario.fulong.json.FulongRequestPermissionJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.servicedesk.BaseSupportSessionDialog;
import com.galsario.remote.dialog.servicedesk.CallingCardListDialog;
import com.galsario.remote.dialog.servicedesk.CreateSupportSessionDialog;
import com.galsario.remote.dialog.servicedesk.FilterPopupWindow;
import com.galsario.remote.dialog.servicedesk.SessionActionFlags;
import com.galsario.remote.dialog.servicedesk.SessionDetailDialog;
import com.galsario.remote.dialog.servicedesk.SortPopupWindow;
import com.galsario.remote.dialog.servicedesk.SupportSessionActionDialog;
import com.galsario.remote.dialog.servicedesk.SupportSessionAssignDialog;
import com.galsario.remote.dialog.servicedesk.SupportSessionTransferDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.LoginCallbackAdapter;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.AcquiredPermission;
import com.galsario.remote.servicedesk.CallingCardModel;
import com.galsario.remote.servicedesk.CallingCardSessionViewModel;
import com.galsario.remote.servicedesk.Capability;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.ChannelViewModelFactory;
import com.galsario.remote.servicedesk.LiveResource;
import com.galsario.remote.servicedesk.ModelConverter;
import com.galsario.remote.servicedesk.PermissionDialogFragment;
import com.galsario.remote.servicedesk.ServiceDeskEventBus;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionFilter;
import com.galsario.remote.servicedesk.SessionListObservable;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.work.PeriodicConditions;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.SessionType;
import com.galsario.remote.utils.DateFormatter;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers with ServiceDeskEventBus while started, so channel and session events reach it. As
 * ActionCallback it receives action results, loaded sessions and errors from the session dialogs
 * it shows.
 */
public class SupportSessionListActivity extends BaseActivity
        implements ServiceDeskEventBus.ServiceDeskEventListener,
        AppMarker,
        BaseSupportSessionDialog.ActionCallback {
    private final Logger mLogger = LoggerFactory.getLogger("ST-ServiceDesk");
    private AppPreferences mPreferences = null;
    private UserPrefs mServiceDeskPreferences = null;

    private static final String TIP_DIALOG_TAG = "tip_dialog";
    /**
     * Each show method looks its tag up first, so at most one tip and one error tip exist at a
     * time. A second error raised while one is shown is dropped.
     */
    private static final String ERROR_TIP_DIALOG_TAG = "error_tip_dialog";

    public static final String DEFAULT_CHANNEL_ID = "0";
    public static final String CHANNEL_HOME = "home";
    /**
     * Channel id from the intent, kept as a string. Outside calling-card and special channels it
     * is parsed with Integer.parseInt to look the channel up in mSessionList, and event handlers
     * compare it with String.valueOf of numeric ids.
     */
    private String mChannelId;
    private String mChannelName;
    /**
     * Bean from the intent. Only its special and calling-card flags and its session count are
     * read, and it is never replaced here; refreshSessionList posts the fresher bean to
     * mChannelViewModel instead.
     */
    private com.galsario.remote.servicedesk.ChannelBean mChannelBean;
    /**
     * Drives the calling-card menu item. It is updated from channel events and from the fresh
     * channel bean, and each change is followed by invalidateOptionsMenu so onCreateMenu runs
     * again.
     */
    private boolean mCallingCard;
    /**
     * Latest polled model, null until the first successful poll, so readers check it or return
     * early. Session events and action results change its sessions list directly between polls.
     */
    private com.galsario.remote.servicedesk.CallingCardModel mSessionList;

    private SortPopupWindow mOverflowPopup;
    private FilterPopupWindow mFilterPopup;

    /**
     * Shared with the sort popup and with applyFilter. When it notifies, the observer set up in
     * initData re-sorts the adapter's items in place.
     */
    private SessionListObservable mSessionObservable;
    /**
     * Filter state edited by the search box (keyword) and the filter popup. It is applied to a
     * fresh copy of mSessionList.sessions every time the adapter is refilled.
     */
    private SessionFilter mSessionFilter;

    private ServiceDeskAdapter mSessionAdapter;

    private SearchView mSearchView;
    /**
     * Points at the create item. Its visibility follows capability bit 1 of this channel, as does
     * the empty view's create button.
     */
    private MenuItem mRefreshMenuItem;

    private PageState mStateView;

    /**
     * Package-visible so SessionActionHandler can set it before a permission flow. The permission
     * observers and handlePermissionResult read it later and call its methods without a null
     * check.
     */
    SupportSession mSelectedSession;

    private SessionListBinding mBinding;

    /**
     * mViewModel, mTokenProvider, mChannelType and mCategory are package-visible because
     * SessionActionHandler reads them to send requests.
     */
    com.galsario.remote.servicedesk.ServiceDeskViewModel mViewModel;

    private com.galsario.remote.servicedesk.CallingCardSessionViewModel mChannelViewModel;
    SessionSupplier mTokenProvider;
    private LoginManager2 mLoginManager;
    private FeatureSet mFeatureSet;
    int mChannelType;
    int mCategory;
    /**
     * Background and websocket flags handed to the view model in initData; the lifecycle and
     * websocket callbacks below update them.
     */
    private final com.galsario.remote.servicedesk.work.PeriodicConditions mSyncState =
            new com.galsario.remote.servicedesk.work.PeriodicConditions();

    /**
     * Marked after each successful poll and consulted in onStart and on network regain to decide
     * whether another poll is needed.
     */
    private final RefreshGate mRefreshGate = new RefreshGate();

    /**
     * Added in onCreate bound to RESUMED, so these items are shown and handled only while the
     * activity is resumed.
     */
    private final MenuProvider mMenuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            mLogger.trace("");

            final int menuId = menuItem.getItemId();
            final int homeId = android.R.id.home;

            if (menuId == R.id.menu_create) {
                // No session and tab 0, the same call as the empty view's create button.
                showCreateSessionDialog(null, 0);
                return true;

            } else if (menuId == R.id.menu_calling_card) {
                showCallingCardDialog();
                return true;

            } else if (menuId == R.id.menu_search) {
                // Consumed without further action; typing into the SearchView is handled by its
                // own listeners.
                return true;

            } else if (menuId == homeId) {
                // When the detail dialog is open, its pending action is applied to the list before
                // dismiss() is called on it. Otherwise the calling-card dialog is handled, then the
                // search view, and only then the default path.
                final Fragment fragment =
                        getSupportFragmentManager().findFragmentByTag("SupportSessionDetailDialog");
                // When the detail dialog is open, the up button only closes it.
                if (fragment != null) {
                    SessionDetailDialog dialog = (SessionDetailDialog) fragment;
                    if (dialog.getActionJson() != null) {
                        handleAction(dialog.getActionJson());
                    }

                    ((DialogFragment) fragment).dismiss();

                } else {
                    final Fragment callingCardDialog =
                            getSupportFragmentManager().findFragmentByTag("CallingCardListDialog");

                    if (callingCardDialog != null) {
                        ((DialogFragment) callingCardDialog).dismiss();

                    } else {
                        // With search open, up closes it: the empty query runs onQueryTextChange,
                        // which refills the list with every session, then the view is iconified
                        // and the menu rebuilt.
                        if (mSearchView != null && !mSearchView.isIconified()) {
                            mSearchView.setQuery("", false);
                            mSearchView.setIconified(true);
                            invalidateOptionsMenu();
                            return true;

                        } else {
                            // Up behaves as back only when no dialog or open search is left.
                            getOnBackPressedDispatcher().onBackPressed();
                            return true;
                        }
                    }
                }
            }

            // Items not matched here are left to other handlers.
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Runs again after each invalidateOptionsMenu, so all visibility below is recomputed
            // from the current mCallingCard, channel flags and mSessionList.
            menuInflater.inflate(R.menu.support_session_list, menu);

            final MenuItem searchBtn = menu.findItem(R.id.menu_search);

            if (searchBtn != null) {
                searchBtn.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        mLogger.trace("");
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        mLogger.trace("");
                        return true;
                    }
                });
                mSearchView = (SearchView) searchBtn.getActionView();
                // A failure to attach searchable info is only logged, so the menu still builds and
                // the text listener below still filters.
                try {
                    final SearchManager searchManager =
                            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    mSearchView.setSearchableInfo(
                            searchManager.getSearchableInfo(getComponentName()));
                } catch (Exception e) {
                    mLogger.error("mSearchView setSearchableInfo error:\n", e);
                }
                mSearchView.setIconifiedByDefault(true);
                mSearchView.setOnQueryTextListener(
                        new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextChange(String newText) {
                                mLogger.trace("{}", newText);
                                // Before the first poll there is nothing to filter, so keystrokes
                                // are ignored.
                                if (mSessionList == null) {
                                    return true;
                                }

                                mSessionFilter.setKeyword(newText);
                                // Filtering works on a copy so mSessionList.sessions keeps every
                                // session for the next keystroke. The adapter also receives the
                                // raw query text along with the filtered items.
                                final LinkedList<SupportSession> intermediateList =
                                        new LinkedList<>(mSessionList.sessions);
                                ModelConverter.applyFilter(
                                        intermediateList,
                                        mSessionFilter,
                                        mLoginManager.getAccount(),
                                        mSessionObservable);
                                mSessionAdapter.setSearchString(newText);
                                mSessionAdapter.setItems(intermediateList);
                                return true;
                            }

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                // Submitting only hides the keyboard; the list already follows
                                // each keystroke.
                                mSearchView.clearFocus();
                                return true;
                            }
                        });
                // While search is expanded, create and calling-card are hidden. Collapsing shows
                // both and invalidates the menu so onCreateMenu reapplies the real rules below.
                searchBtn.setOnActionExpandListener(
                        new MenuItem.OnActionExpandListener() {
                            @Override
                            public boolean onMenuItemActionExpand(MenuItem item) {
                                menu.findItem(R.id.menu_create).setVisible(false);
                                menu.findItem(R.id.menu_calling_card).setVisible(false);
                                return true;
                            }

                            @Override
                            public boolean onMenuItemActionCollapse(MenuItem item) {
                                mLogger.trace("");
                                menu.findItem(R.id.menu_create).setVisible(true);
                                menu.findItem(R.id.menu_calling_card).setVisible(true);
                                invalidateOptionsMenu();
                                return true;
                            }
                        });
            }

            final MenuItem callingCardItem = menu.findItem(R.id.menu_calling_card);
            // The calling-card item follows mCallingCard, which starts from the intent's card
            // extra.
            callingCardItem.setVisible(mCallingCard);
            mRefreshMenuItem = menu.findItem(R.id.menu_create);

            final boolean specialChannel = isSpecialChannel();
            final boolean channelCard = isChannelCard();

            // Special and calling-card channels always show create. Other channels show it only
            // when their capability in the latest list has bit 1 set, so before the first poll it
            // stays hidden.
            boolean canRefresh = specialChannel || channelCard;

            if (!canRefresh && mSessionList != null) {
                // Any exception from parsing the channel id or reading the capability is logged,
                // and create then stays hidden.
                try {
                    Capability capability =
                            mSessionList.getCapability(Integer.parseInt(mChannelId));

                    if (capability.isSet(1)) {
                        canRefresh = true;
                    }
                } catch (Exception e) {
                    mLogger.error("SupportSessionListActivity, onCreateMenu exception:\n", e);
                }
            }

            mRefreshMenuItem.setVisible(canRefresh);
            // Here the empty view's button is hidden with GONE; refreshSessionList hides it with
            // INVISIBLE.
            mBinding.emptyView.createButton.setVisibility(canRefresh ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * One handler per activity, attached to every action dialog that showSessionActionDialog
     * opens.
     */
    private final SupportSessionActionDialog.SessionActionListener mSessionActionListener =
            new SessionActionHandler(this);

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the activity is
     * visible.
     */
    private final BroadcastReceiver mConnectivityReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    mLogger.trace("intent.action:{}", action);

                    if (action == null) {
                        return;
                    }

                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // Offline: the spinner stops and the page moves to state 3.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            mBinding.swipeRefresh.setRefreshing(false);
                            mStateView.setState(3);
                        } else {
                            // Back online, the page state is rebuilt from the last value of
                            // ssListLiveData. LOADING keeps the spinner and uses state 0 for an
                            // empty list. Any other status stops the spinner and uses state 2 for
                            // an empty list. A non-empty list, or no data at all, gives state 1.
                            final LiveResource<CallingCardModel> resource =
                                    mViewModel.ssListLiveData.getValue();
                            if (resource != null) {
                                switch (resource.status) {
                                    default:
                                        {
                                            mBinding.swipeRefresh.setRefreshing(false);
                                            if (resource.data != null
                                                    && resource.data.sessions.isEmpty()) {
                                                mStateView.setState(2);
                                            } else {
                                                mStateView.setState(1);
                                            }
                                            break;
                                        }
                                    case LOADING:
                                        {
                                            mBinding.swipeRefresh.setRefreshing(true);
                                            if (resource.data != null
                                                    && resource.data.sessions.isEmpty()) {
                                                mStateView.setState(0);
                                            } else {
                                                mStateView.setState(1);
                                            }
                                            break;
                                        }
                                }
                            }

                            // A poll is scheduled only when the gate allows it, with 30
                            // milliseconds as the timing argument.
                            if (mRefreshGate.shouldRefresh()) {
                                mViewModel.scheduleSsListPolling(
                                        mTokenProvider.get(),
                                        mChannelType,
                                        mChannelId,
                                        30L,
                                        TimeUnit.MILLISECONDS);
                            }
                        }
                    }
                }
            };

    /**
     * Set in onResume and removed in onPause. A successful login schedules polling with 30 minutes
     * as the timing argument, where the other callers pass 30 milliseconds.
     */
    private final AuthManager.LoginListener mLoginListener =
            new LoginCallbackAdapter() {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    mViewModel.scheduleSsListPolling(
                            mTokenProvider.get(),
                            mChannelType,
                            mChannelId,
                            30L,
                            TimeUnit.MINUTES);
                }
            };

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are forced to portrait; tablets keep the orientation they have.
        if (!ViewUtils.isTablet(this)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        mBinding = SessionListBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // Without an app config the screen cannot work. It asks the app to log out and log back in
        // automatically, then finishes before any view model, listener or menu is set up;
        // onDestroy's null check on mViewModel covers this path.
        if (((AppContext) getApplication()).getAppConfig() == null) {
            ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }

        // initViews must run before initData, because the observers registered in initData use
        // mStateView and the bindings that initViews sets up.
        addMenuProvider(mMenuProvider, this, Lifecycle.State.RESUMED);
        initViews();
        initData();
    }

    private void initData() {
        mLoginManager = ((AppContext) getApplication()).getLoginInfo();
        mPreferences = ((RemoteApp) getApplicationContext()).getAppPreferences();
        // Service-desk preferences are scoped by the current login option and are later passed
        // into every SessionConfig.
        mServiceDeskPreferences =
                new UserPrefs(getApplicationContext(), mLoginManager.getLoginOption());
        mTokenProvider = ((AppContext) getApplication()).getPolicyStore();
        mFeatureSet = FeatureManager.getInstance().getFeatureSet();

        {
            mSessionObservable = new SessionListObservable();
            // Re-sorts only when at least two items are shown, then redraws the whole list.
            mSessionObservable.addObserver(
                    (observable, o) -> {
                        if (mSessionAdapter != null) {
                            if (mSessionAdapter.getItemCount() > 1) {
                                ModelConverter.sort(
                                        mSessionAdapter.getItems(), mSessionObservable);
                                mSessionAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            mSessionFilter = new SessionFilter();
        }

        {
            final Intent intent = getIntent();
            // Channel type and category come from the feature set, not from the intent.
            mChannelType = ModelConverter.getChannelType(mFeatureSet);
            mCategory = ModelConverter.getCategory(mFeatureSet);
            mChannelId = intent.getStringExtra("channel");
            mChannelName = intent.getStringExtra("name");
            mCallingCard = intent.getBooleanExtra("card", false);
            // A missing extra gives null, which isSpecialChannel and isChannelCard both treat as
            // false.
            mChannelBean =
                    (ChannelBean)
                            intent.getSerializableExtra("channelBean");

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            }
            // Called before any data exists, so the first title shows the bean's session count
            // alone.
            updateTitle();
        }

        {
            // The adapter is told at creation whether this is a calling-card view and which
            // account is logged in. Row taps go to showSessionActionDialog.
            mSessionAdapter = new ServiceDeskAdapter(this, isChannelCard(), mLoginManager.getAccount());
            mSessionAdapter.setListener(this::showSessionActionDialog);
            mSessionAdapter.registerAdapterDataObserver(
                    new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            // On every full data change, exactly one of the list and its empty
                            // placeholder is visible.
                            if (mSessionAdapter.getItemCount() > 0) {
                                mBinding.sessionList.setVisibility(View.VISIBLE);
                                mBinding.emptyListView.setVisibility(View.GONE);

                            } else {
                                mBinding.sessionList.setVisibility(View.GONE);
                                mBinding.emptyListView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            mBinding.sessionList.setAdapter(mSessionAdapter);
            // Both view models are scoped to this activity through ViewModelProvider. The channel
            // view model is initialised with the same type, id and category that the polling calls
            // use.
            mChannelViewModel =
                    new ViewModelProvider(
                                    SupportSessionListActivity.this,
                                    new ChannelViewModelFactory())
                            .get(CallingCardSessionViewModel.class);
            mChannelViewModel.init(
                    mChannelType,
                    mChannelId,
                    mCategory);
            mViewModel =
                    new ViewModelProvider(
                                    SupportSessionListActivity.this,
                                    new SessionViewModelFactory(
                                            getResources(), getApplicationContext()))
                            .get(ServiceDeskViewModel.class);
            // Lets the view model read the background and websocket flags that the lifecycle and
            // websocket callbacks update.
            mViewModel.setPeriodicConditions(mSyncState);
            mViewModel.ssListLiveData.observe(
                    this,
                    new Observer<LiveResource<CallingCardModel>>() {
                        @Override
                        public void onChanged(LiveResource<CallingCardModel> resource) {
                            // Polling results. SUCCESS replaces the model, refreshes the list and
                            // marks the refresh gate. mChannelId is parsed as an int only for
                            // views that are not calling-card or special channel views.
                            if (resource == null) {
                                return;
                            }

                            switch (resource.status) {
                                case SUCCESS:
                                    {
                                        mBinding.swipeRefresh.setRefreshing(false);

                                        // The whole model is replaced, so changes made by events
                                        // since the last poll are dropped in favour of the
                                        // server's list.
                                        mSessionList = resource.data;
                                        if (mSessionList != null && !isChannelCard()
                                                && !isSpecialChannel()) {
                                            mChannelName =
                                                    mSessionList.getChannelName(
                                                            Integer.parseInt(mChannelId));
                                        }

                                        refreshSessionList();
                                        // Marked even when refreshSessionList stopped early at the
                                        // removed-channel tip.
                                        mRefreshGate.markRefreshed();
                                        break;
                                    }
                                case LOADING:
                                    {
                                        // Offline, the spinner is stopped even though a load is
                                        // reported.
                                        if (NetworkUtils.isNetworkAvailable(SupportSessionListActivity.this)) {
                                            mBinding.swipeRefresh.setRefreshing(true);
                                        } else {
                                            mBinding.swipeRefresh.setRefreshing(false);
                                        }

                                        break;
                                    }
                                case ERROR:
                                    {
                                        if (NetworkUtils.isNetworkAvailable(SupportSessionListActivity.this)) {
                                            mStateView.setState(1);
                                        } else {
                                            mStateView.setState(3);
                                        }

                                        mBinding.swipeRefresh.setRefreshing(false);

                                        // Code 41406 gets a long toast instead of a dialog. Codes
                                        // 41416 and 43404 get an OK button that asks the channel
                                        // list to refresh and finishes this screen; other codes
                                        // get a tip with no listener.
                                        if (resource.code != 41406) {
                                            DialogInterface.OnClickListener retryListener = null;

                                            if (resource.code == 41416 || resource.code == 43404) {
                                                retryListener =
                                                        (dialog, which) -> {
                                                            ServiceDeskFragment.sendChannelRefresh(
                                                                    SupportSessionListActivity
                                                                            .this);
                                                            finish();
                                                        };
                                            }

                                            showErrorTip(resource.message, retryListener);
                                        } else {
                                            Toast.makeText(
                                                            SupportSessionListActivity
                                                                    .this,
                                                            resource.message,
                                                            Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                        break;
                                    }
                                default:
                                    {
                                        mBinding.swipeRefresh.setRefreshing(false);
                                        break;
                                    }
                            }
                        }
                    });

            // LOADING, SUCCESS and ERROR values of sessionActionLiveData; SUCCESS applies the
            // returned action through handleAction, the same path used by the up button and by
            // onActionSuccess.
            mViewModel.sessionActionLiveData.observe(
                    SupportSessionListActivity.this,
                    actionSSJsonLiveResource -> {
                        if (actionSSJsonLiveResource == null) return;

                        switch (actionSSJsonLiveResource.status) {
                            case LOADING:
                                {
                                    // showProgressDialog does nothing when one is already present,
                                    // so repeated LOADING values do not stack dialogs.
                                    showProgressDialog(
                                            getString(
                                                    R.string.loading));
                                    break;
                                }

                            case SUCCESS:
                                {
                                    dismissProgressDialog();
                                    handleAction(actionSSJsonLiveResource.data);
                                    break;
                                }

                            case ERROR:
                                {
                                    dismissProgressDialog();

                                    DialogInterface.OnClickListener retryListener = null;

                                    // Only 41416 and 43404 get a listener, which polls again when
                                    // online; every error still requests the error tip.
                                    switch (actionSSJsonLiveResource.code) {
                                        case 41416:
                                        case 43404:
                                            {
                                                retryListener =
                                                        (dialog, which) -> {
                                                            if (NetworkUtils.isNetworkAvailable(
                                                                    SupportSessionListActivity
                                                                            .this)) {
                                                                mViewModel
                                                                        .scheduleSsListPolling(
                                                                                mTokenProvider
                                                                                        .get(),
                                                                                mChannelType,
                                                                                mChannelId,
                                                                                30,
                                                                                TimeUnit
                                                                                        .MILLISECONDS);
                                                            }
                                                        };
                                                break;
                                            }
                                    }

                                    showErrorTip(actionSSJsonLiveResource.message, retryListener);
                                    break;
                                }
                        }
                    });

            // If any of these three LiveData values is still null, any progress dialog found at
            // this point is dismissed.
            if (mViewModel.sessionActionLiveData.getValue() == null
                    || mViewModel.permissionResultLiveData.getValue() == null
                    || mViewModel.requestPermissionLiveData.getValue() == null) {
                dismissProgressDialog();
            }

            // Replies to permission requests from SessionActionHandler and handlePermissionResult.
            mViewModel.requestPermissionLiveData.observe(
                    this,
                    actionSSJsonLiveResource -> {
                        if (actionSSJsonLiveResource == null) return;

                        switch (actionSSJsonLiveResource.status) {
                            case LOADING:
                                {
                                    showProgressDialog(
                                            getString(
                                                    R.string.loading));
                                    break;
                                }

                            case SUCCESS:
                                {
                                    dismissProgressDialog();
                                    FulongRequestPermissionJson result =
                                            actionSSJsonLiveResource.data;
                                    if (result != null) {
                                        // Storing the id makes the next connect tap call
                                        // requestPermissionResult instead of offering a new
                                        // request.
                                        mSelectedSession.setRequestingPermissionId(
                                                result.getRequestPermissionId());
                                    }
                                    break;
                                }

                            case ERROR:
                                {
                                    dismissProgressDialog();

                                    DialogInterface.OnClickListener retryListener = null;

                                    switch (actionSSJsonLiveResource.code) {
                                        case 41416:
                                        case 43404:
                                            {
                                                retryListener =
                                                        (dialog, which) -> {
                                                            if (NetworkUtils.isNetworkAvailable(
                                                                    SupportSessionListActivity
                                                                            .this)) {
                                                                mViewModel
                                                                        .scheduleSsListPolling(
                                                                                mTokenProvider
                                                                                        .get(),
                                                                                mChannelType,
                                                                                mChannelId,
                                                                                30,
                                                                                TimeUnit
                                                                                        .MILLISECONDS);
                                                            }
                                                        };
                                                break;
                                            }
                                    }

                                    showErrorTip(actionSSJsonLiveResource.message, retryListener);
                                    break;
                                }
                        }
                    });

            // verify permission
            mViewModel.permissionResultLiveData.observe(
                    this,
                    permissionResultLiveResource -> {
                        if (permissionResultLiveResource == null) return;

                        switch (permissionResultLiveResource.status) {
                            case LOADING:
                                {
                                    showProgressDialog(
                                            getString(
                                                    R.string.loading));
                                    break;
                                }

                            case SUCCESS:
                                {
                                    dismissProgressDialog();
                                    // The result is turned into a connection or a new prompt for
                                    // mSelectedSession.
                                    handlePermissionResult(permissionResultLiveResource.data);
                                    break;
                                }

                            case ERROR:
                                {
                                    dismissProgressDialog();

                                    DialogInterface.OnClickListener retryListener = null;

                                    // Same retry rule as the other two observers: only 41416 and
                                    // 43404 re-poll, and only when online.
                                    switch (permissionResultLiveResource.code) {
                                        case 41416:
                                        case 43404:
                                            {
                                                retryListener =
                                                        (dialog, which) -> {
                                                            if (NetworkUtils.isNetworkAvailable(
                                                                    SupportSessionListActivity
                                                                            .this)) {
                                                                mViewModel
                                                                        .scheduleSsListPolling(
                                                                                mTokenProvider
                                                                                        .get(),
                                                                                mChannelType,
                                                                                mChannelId,
                                                                                30,
                                                                                TimeUnit
                                                                                        .MILLISECONDS);
                                                            }
                                                        };
                                                break;
                                            }
                                    }

                                    showErrorTip(
                                            permissionResultLiveResource.message, retryListener);
                                    break;
                                }
                        }
                    });
        }
    }

    private void initViews() {
        // The toolbar must be the action bar before initData reads getSupportActionBar to set the
        // title.
        setSupportActionBar(mBinding.toolbar);

        // PageState switches among these four views according to the numeric states set throughout
        // this class.
        mStateView =
                new PageState(
                        new PageState.EmptyStateViewProvider() {

                            @Override
                            public View getEmptyView() {
                                return mBinding.emptyView.getRoot();
                            }

                            @Override
                            public View getContentView() {
                                return mBinding.contentView;
                            }

                            @Override
                            public View getLoadingView() {
                                return mBinding.loadingView;
                            }

                            @Override
                            public View getErrorView() {
                                return mBinding.errorView.getRoot();
                            }
                        });

        {
            mBinding.sessionList.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }

        mBinding.filterButton.setOnClickListener(v -> toggleFilterPopup());
        mBinding.sortButton.setOnClickListener(v -> toggleMorePopup());

        // The refresh button, swipe, error retries and onError all schedule a poll with 30
        // milliseconds as the timing argument, and only when online.
        mBinding.refreshButton.setOnClickListener(
                v -> {
                    if (NetworkUtils.isNetworkAvailable(SupportSessionListActivity.this)) {
                        mViewModel.scheduleSsListPolling(
                                mTokenProvider.get(),
                                mChannelType,
                                mChannelId,
                                30,
                                TimeUnit.MILLISECONDS);
                    }
                });

        mBinding.emptyView.createButton.setOnClickListener(v -> showCreateSessionDialog(null, 0));

        {
            mBinding.swipeRefresh.setColorSchemeResources(
                    R.color.refresh_color, R.color.refresh_color);
            mBinding.swipeRefresh.setOnRefreshListener(
                    () -> {
                        if (NetworkUtils.isNetworkAvailable(SupportSessionListActivity.this)) {
                            mViewModel.scheduleSsListPolling(
                                    mTokenProvider.get(),
                                    mChannelType,
                                    mChannelId,
                                    30,
                                    TimeUnit.MILLISECONDS);
                        } else {
                            // Offline no poll starts, so nothing else would clear the spinner the
                            // swipe gesture started.
                            mBinding.swipeRefresh.setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * A missing channel bean counts as neither special nor calling-card, so such views take the
     * numeric channel id path.
     */
    private boolean isSpecialChannel() {
        return mChannelBean != null ? mChannelBean.isSpecialChannel() : false;
    }

    private boolean isChannelCard() {
        return mChannelBean != null ? mChannelBean.isCallingCardChannel() : false;
    }

    /**
     * Case-insensitive match against CHANNEL_HOME; a null id gives false.
     */
    public static boolean isHomeChannel(@Nullable String channelId) {
        return SupportSessionListActivity.CHANNEL_HOME.equalsIgnoreCase(channelId);
    }

    /**
     * Rebuilds what is shown from mSessionList: channel existence and capability checks for
     * numbered channels, the title, the page state and the filtered adapter items.
     */
    private void refreshSessionList() {
        if (mSessionList == null) {
            mLogger.warn("support session list is null");
            // No list yet is shown as state 2.
            mStateView.setState(2);
            return;
        }

        final boolean specialChannel = isSpecialChannel();
        final boolean channelCard = isChannelCard();

        boolean canRefresh = specialChannel || channelCard;

        // Calling-card and special channels skip every per-channel lookup and leave create
        // visibility as onCreateMenu set it.
        if (!canRefresh) {
            // the channel no longer exists in the latest list
            if (mSessionList.getChannelCount(Integer.parseInt(mChannelId)) == 0) {
                // Its OK button asks the channel list to refresh and finishes; the rest of this
                // refresh is skipped.
                showErrorTip(
                        getString(R.string.channel_removed_tip, mChannelName),
                        (dialog, which) -> {
                            ServiceDeskFragment.sendChannelRefresh(SupportSessionListActivity.this);
                            finish();
                        });
                return;
            }

            Capability capability = mSessionList.getCapability(Integer.parseInt(mChannelId));
            ChannelBean channelBean = mSessionList.getChannel(Integer.parseInt(mChannelId));

            // A changed calling-card flag on the fresh bean rebuilds the menu so the calling-card
            // item follows it.
            if (channelBean != null && mCallingCard != channelBean.hasCallingCard()) {
                mCallingCard = channelBean.hasCallingCard();
                mLogger.trace("apply latest channel changed");
                invalidateOptionsMenu();
            }

            // postValue delivers the bean to the channel view model's observers asynchronously on
            // the main thread.
            mChannelViewModel.channelLiveData.postValue(channelBean);
            canRefresh = capability.isSet(1);

            if (mRefreshMenuItem != null) {
                // Left alone while search is expanded, because the expand listener hid it and
                // collapsing recomputes it.
                if (mSearchView == null || mSearchView.isIconified()) {
                    mRefreshMenuItem.setVisible(canRefresh);
                }
            }

            mBinding.emptyView.createButton.setVisibility(canRefresh ? View.VISIBLE : View.INVISIBLE);
        }

        updateTitle();

        // A non-empty list shows state 1 and refills the adapter from a filtered copy; the filter
        // popup, if already built, gets the latest channels.
        if (!mSessionList.sessions.isEmpty()) {
            mStateView.setState(1);

            final LinkedList<SupportSession> intermediateList =
                    new LinkedList<>(mSessionList.sessions);
            ModelConverter.applyFilter(
                    intermediateList,
                    mSessionFilter,
                    mLoginManager.getAccount(),
                    mSessionObservable);
            mSessionAdapter.setItems(intermediateList);
            if (mFilterPopup != null) {
                mFilterPopup.updateChannels(isChannelCard(), mSessionList.channels);
            }
        } else {
            // Also reached when mSessionList has zero sessions, for example after the last one was
            // removed.
            mStateView.setState(2);
        }
    }

    /**
     * With channel name "Team", a bean count of 7 and 3 sessions in the list, the title is "Team
     * (7/3)"; with an empty or missing list it is "Team (7)". The bean count comes from the
     * intent's bean and does not change here.
     */
    private void updateTitle() {
        final int numSessionInList =
                mSessionList != null ? mSessionList.sessions.size() : 0;
        final int numSession =
                mChannelBean != null ? mChannelBean.getSessionCount() : 0;

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (numSessionInList == 0) {
                actionBar.setTitle(String.format(Locale.getDefault(), "%s (%d)", mChannelName, numSession));
            } else {
                actionBar.setTitle(
                        String.format(Locale.getDefault(), "%s (%d/%d)",
                                mChannelName, numSession, numSessionInList));
            }
        }
    }

    /**
     * Finds the session by id, copies the JSON into it and, when a non-empty channel name is
     * given, overwrites its channel name. It returns false when there is no list or no match, so
     * callers can fall back to addOrUpdateSession. After a match, the filtered list is pushed to
     * the adapter again.
     */
    private boolean updateSession(@NonNull FulongSupportSessionJson bean, @Nullable String channelName) {
        if (mSessionList == null) {
            return false;
        }

        boolean hasUpdate = false;

        for (SupportSession session : mSessionList.sessions) {
            if (session.getId() == bean.getId()) {
                session.updateFrom(bean);
                if (!StringUtils.isEmpty(channelName)) {
                    session.setChannelName(channelName);
                }
                hasUpdate = true;
                break;
            }
        }

        if (hasUpdate) {
            final ArrayList<SupportSession> intermediateList =
                    new ArrayList<>(mSessionList.sessions);
            ModelConverter.applyFilter(
                    intermediateList,
                    mSessionFilter,
                    mLoginManager.getAccount(),
                    mSessionObservable);
            mSessionAdapter.setItems(intermediateList);
        }

        return hasUpdate;
    }

    /**
     * A known session is updated only if isUpdatedSince reports that the local copy is not newer
     * than the incoming updatedAt, so late events cannot undo fresher data. An unknown session is
     * converted, given its channel name from the list, appended, and the whole view refreshed.
     */
    private void addOrUpdateSession(FulongSupportSessionJson bean) {
        mLogger.trace("");
        if (mSessionList == null) {
            return;
        }

        for (SupportSession session : mSessionList.sessions) {
            if (session.getId() == bean.getId()) {
                if (session.isUpdatedSince(bean.getUpdatedAt())) {
                    mLogger.trace("local data is latest, skip the addOrUpdate");
                    return;
                }

                mLogger.trace("local data is outdated, perform update");

                session.updateFrom(bean);

                final ArrayList<SupportSession> intermediateList =
                        new ArrayList<>(mSessionList.sessions);
                ModelConverter.applyFilter(
                        intermediateList,
                        mSessionFilter,
                        mLoginManager.getAccount(),
                        mSessionObservable);
                mSessionAdapter.setItems(intermediateList);
                return;
            }
        }

        SupportSession session = ModelConverter.toSession(bean);
        session.setChannelName(mSessionList.getChannelName(session.getChannelId()));
        mSessionList.addSession(session);
        refreshSessionList();
        updateTitle();
    }

    /**
     * The adapter item is removed first, even while mSessionList is still null.
     */
    private void removeSession(int id) {
        mLogger.trace("");
        mSessionAdapter.removeItem(id);

        if (mSessionList == null) {
            return;
        }

        for (SupportSession session : mSessionList.sessions) {
            // The loop breaks straight after remove, so the for-each iterator is never advanced
            // over the changed list, which would throw ConcurrentModificationException.
            if (session.getId() == id) {
                mSessionList.sessions.remove(session);
                break;
            }
        }

        // Only an emptied list triggers a full refresh, which moves the page to state 2.
        if (mSessionList.sessions.isEmpty()) {
            refreshSessionList();
        }

        updateTitle();
    }

    /**
     * "update" and "permission" apply the event's calling-card flag and poll again when the event
     * is for this channel. "remove" for this channel shows the removed-channel tip that closes the
     * screen. Other event names do nothing.
     */
    @Override
    public void onChannelEvent(int id, String event, @Nullable FulongChannelJson channel) {
        switch (event) {
            case "update":
            case "permission":
                {
                    if (channel != null) {
                        // A missing card value counts as false.
                        final boolean card =
                                channel.getCard() != null ? channel.getCard() : false;

                        if (mCallingCard != card) {
                            mCallingCard = card;
                            mLogger.trace("channel updated, apply calling card change");
                            invalidateOptionsMenu();
                        }
                    }

                    // The numeric id is turned into text to match mChannelId: id 12 matches only
                    // "12".
                    if (mChannelId.equals(String.valueOf(id))) {
                        final long intervalTime = 30L;
                        mViewModel.scheduleSsListPolling(
                                mTokenProvider.get(),
                                mChannelType,
                                mChannelId,
                                intervalTime,
                                TimeUnit.MILLISECONDS);
                    }
                    break;
                }
            case "remove":
                {
                    if (mChannelId.equals(String.valueOf(id))) {
                        showErrorTip(
                                getString(R.string.channel_removed_tip, mChannelName),
                                (dialog, which) -> {
                                    ServiceDeskFragment.sendChannelRefresh(SupportSessionListActivity.this);
                                    finish();
                                });
                    }
                    break;
                }
        }
    }

    /**
     * Type 0 adds or updates and type 1 removes; both act only in calling-card views or when
     * newCId is this channel. Type 2 updates for the same condition, removes when only oldCId is
     * this channel, and otherwise is logged. Any other type is logged and skipped.
     */
    @Override
    public void onSessionEvent(
            int id,
            int type,
            int newCId,
            int oldCId,
            @Nullable FulongSupportSessionJson session) {
        switch (type) {
            case 0:
                {
                    if (isChannelCard() || mChannelId.equals(String.valueOf(newCId))) {
                        addOrUpdateSession(session);
                    } else {
                        mLogger.trace(
                                "Skip the EVENT_TYPE_SESSION_CREATE, due to mismatch channelId");
                    }
                    break;
                }
            case 1:
                {
                    if (isChannelCard() || mChannelId.equals(String.valueOf(newCId))) {
                        removeSession(id);
                    } else {
                        mLogger.trace(
                                "Skip the EVENT_TYPE_SESSION_CREATE, due to mismatch channelId");
                    }
                    break;
                }
            case 2:
                {
                    if (isChannelCard() || mChannelId.equals(String.valueOf(newCId))) {
                        if (session != null && mSessionList != null) {
                            // When the id is not yet in the list, the update falls back to adding
                            // it; the channel name comes from mSessionList.
                            if (!updateSession(session, mSessionList.getChannelName(session.getChannelId()))) {
                                addOrUpdateSession(session);
                            }
                        } else {
                            mLogger.warn(
                                    "Skip the EVENT_TYPE_SESSION_UPDATE, null ssList");
                        }

                    } else if (mChannelId.equals(String.valueOf(oldCId))) {
                        // The session has left this channel, so it is dropped from this view.
                        removeSession(id);
                    } else {
                        mLogger.warn(
                                "Skip the EVENT_TYPE_SESSION_UPDATE, mChannelId:{} vs newCId:{}",
                                mChannelId,
                                newCId);
                    }

                    break;
                }
            default:
                {
                    mLogger.warn("Skip the unknown type:{}", type);
                    break;
                }
        }
    }

    @Override
    public void onTimeChanged(int id, String time) {
    }

    @Override
    public void onWssConnected() {
        mLogger.debug("serviceDesk wss connected");
        // Recorded in mSyncState, which the view model reads.
        mSyncState.setWssConnected(true);
    }

    @Override
    public void onWssDisconnected() {
        mLogger.warn("serviceDesk wss disconnected");
        // A poll, with 3 minutes as the timing argument, is scheduled only when
        // setWssConnected(false) returns true.
        final boolean stateChanged = mSyncState.setWssConnected(false);
        if (stateChanged) {
            mViewModel.scheduleSsListPolling(
                    mTokenProvider.get(), mChannelType, mChannelId, 3, TimeUnit.MINUTES);
        }
    }

    /**
     * Dialogs report successful actions here, and they go through the same handleAction as
     * observer results.
     */
    @Override
    public void onActionSuccess(FulongActionSSJson action) {
        handleAction(action);
    }

    @Override
    public void onSessionLoaded(FulongSupportSessionJson support) {
        addOrUpdateSession(support);
    }

    /**
     * Applies an action result to the local list without polling. Status actions update the
     * session in place; transfer keeps it with its new channel name in calling-card views or when
     * it landed in this channel, and removes it otherwise; create adds it; delete removes it.
     * Unknown actions change nothing.
     */
    private void handleAction(@Nullable FulongActionSSJson actionSSJson) {
        if (actionSSJson == null) return;

        final String action = actionSSJson.getAction();
        if (action == null || actionSSJson.getSupportSession() == null) {
            mLogger.error("action is null or support session is null");
            return;
        }
        final int ssId = actionSSJson.getSupportSession().getId();
        final int ssChannelId = actionSSJson.getSupportSession().getChannelId();

        switch (action) {
            case "assist":
            case "release":
            case "update":
            case "take":
            case "close":
                // A null channel name leaves the session's channel name as it was.
                updateSession(actionSSJson.getSupportSession(), null);
                break;
            case "transfer":
                {
                    if (isChannelCard() || mChannelId.equals(String.valueOf(ssChannelId))) {
                        String transferChannelName = mSessionList.getChannelName(ssChannelId);
                        updateSession(actionSSJson.getSupportSession(), transferChannelName);

                    } else {
                        removeSession(ssId);
                    }
                    break;
                }
            case "create":
                addOrUpdateSession(actionSSJson.getSupportSession());
                break;

            case "delete":
                removeSession(ssId);
                break;
        }
    }

    /**
     * Wraps target, product and type into a ServerInfo and a ServerItem, then goes through
     * doConnectToServer with a session config built for the given os.
     */
    private void startConnection(String target, int product, int os, int type) {
        final ServerInfo info = new ServerInfo();
        info.setCategory(target, product);
        info.setType(type);
        doConnectToServer(new ServerItem(info), buildSessionOption(os));
    }

    /**
     * Package-visible for SessionActionHandler. Always passes os 0, with the session's code as
     * target, its category as product and its channel kind as type.
     */
    final void connectSession(SupportSession session) {
        int product = session.getCategory();
        String target = session.getCode();
        startConnection(target, product, 0, session.getChannelKind());
    }

    /**
     * At most one error tip at a time: a call made while one is shown drops its message and
     * listener. Exceptions from show, such as those thrown after the activity's state was saved,
     * are ignored.
     */
    private void showErrorTip(String msg, DialogInterface.OnClickListener retryListener) {
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(ERROR_TIP_DIALOG_TAG);
        if (dialog == null) {
            final DialogFragment errorDialog =
                    new CommonDialog.Builder()
                            .setTitle(getString(R.string.error_title))
                            .setMessage(msg)
                            .setPositiveButton(
                                    getString(
                                            R.string.ok),
                                    retryListener)
                            .create();
            try {
                errorDialog.show(getSupportFragmentManager(), ERROR_TIP_DIALOG_TAG);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same tag as showErrorTip, so the two share one slot. OK calls dismissDialog with
     * fragmentTag when isUnregisterWss is set, then finishes when needFinish is set.
     */
    public void showTipWithFinish(
            String msg,
            final boolean needFinish,
            final boolean isUnregisterWss,
            final String fragmentTag) {
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(ERROR_TIP_DIALOG_TAG);
        if (dialog == null) {
            final DialogFragment errorDialog =
                    new CommonDialog.Builder()
                            .setTitle(getString(R.string.error_title))
                            .setMessage(msg)
                            .setPositiveButton(
                                    getString(
                                            R.string.ok),
                                    (dialog1, which) -> {
                                        if (isUnregisterWss) {
                                            dismissDialog(fragmentTag);
                                        }

                                        if (needFinish) {
                                            finish();
                                        }
                                    })
                            .create();
            try {
                errorDialog.show(getSupportFragmentManager(), ERROR_TIP_DIALOG_TAG);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Taps are ignored while an action dialog is already shown. The capability is looked up by the
     * tapped session's own channel id, not mChannelId, and mSessionList is expected to be set
     * because rows come from it.
     */
    private void showSessionActionDialog(View v, SupportSession session) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("SupportSessionActionDialog");
        if (fragment != null) {
            mLogger.warn("dialog has shown");
            return;
        }

        final Capability capability = mSessionList.getCapability(session.getChannelId());
        final boolean isCallingCard = isChannelCard();
        final DialogFragment dialog =
                SupportSessionActionDialog.newInstance(session, capability, mCategory, isCallingCard);

        ((SupportSessionActionDialog) dialog).setActionListener(mSessionActionListener);
        dialog.show(getSupportFragmentManager(), "SupportSessionActionDialog");
    }

    /**
     * Clears the unsolved-event count on the matching local session before the duplicate check, so
     * it is cleared even when the dialog is already open. SessionActionHandler passes mCategory as
     * os.
     */
    final void showSessionDetailDialog(SupportSession session, int os, int tabPosition) {
        for (SupportSession localSession : mSessionList.sessions) {
            if (localSession.getId() == session.getId()) {
                localSession.setUnsolvedEvents(0L);
                break;
            }
        }

        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("SupportSessionDetailDialog");

        if (fragment != null) {
            mLogger.warn("dialog has shown");
            return;
        }

        final Capability capability = mSessionList.getCapability(session.getChannelId());
        final DialogFragment dialog =
                SessionDetailDialog.newInstance(
                        mChannelType, capability, session, os, tabPosition);
        ((SessionDetailDialog) dialog).setCallback(this);
        // The up button finds this dialog by the same tag to apply its pending action before
        // closing it, so the tag must match there.
        dialog.show(getSupportFragmentManager(), "SupportSessionDetailDialog");
    }

    /**
     * executePendingTransactions makes the new fragment findable by tag at once, so a LOADING
     * value that follows right away does not add a second dialog.
     */
    public void showProgressDialog(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment progressDialog =
                (DialogFragment)
                        fm.findFragmentByTag("ProgressDialogFragment");
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(msg, null);
            try {
                progressDialog.show(fm, "ProgressDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                mLogger.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Both the dismiss and the explicit remove allow state loss, so the dialog is taken down even
     * after onSaveInstanceState.
     */
    public void dismissProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment progressDialog =
                (DialogFragment)
                        fm.findFragmentByTag("ProgressDialogFragment");
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(progressDialog).commitAllowingStateLoss();
        }
    }

    /**
     * Errors inside the calling-card dialog come back through onError; the up button dismisses it
     * by the same tag.
     */
    private void showCallingCardDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CallingCardListDialog");
        if (fragment != null) {
            return;
        }

        final CallingCardListDialog dialog = new CallingCardListDialog();
        dialog.setErrorHandler(this);
        dialog.show(getSupportFragmentManager(), "CallingCardListDialog");
    }

    /**
     * A null session is used for create from the menu or empty view. SessionActionHandler uses tab
     * 0 for new and 1 for edit, and the dialog reports back through this activity's ActionCallback
     * methods.
     */
    final void showCreateSessionDialog(SupportSession session, int showType) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("CreateSupportSessionDialog");

        if (fragment != null) {
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putInt("tab", showType);

        final DialogFragment dialog = new CreateSupportSessionDialog();
        dialog.setArguments(args);
        ((CreateSupportSessionDialog) dialog).setCallback(this);
        dialog.show(fm, "CreateSupportSessionDialog");
    }

    /**
     * Same dialog and tag as showSessionAssignDialog, so only one assign dialog can be open
     * whichever action opened it.
     */
    final void showAssignTargetDialog(SupportSession session) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SupportSessionAssignDialog");

        if (fragment != null) {
            return;
        }

        final DialogFragment dialog =
                com.galsario.remote.dialog.servicedesk.SupportSessionAssignDialog.
                        newInstance(mChannelType, session);
        ((SupportSessionAssignDialog) dialog).setActionCallback(this);
        dialog.show(fm, "SupportSessionAssignDialog");
    }

    /**
     * Reached from the file-transfer action; it builds the same assign dialog as
     * showAssignTargetDialog.
     */
    final void showSessionAssignDialog(SupportSession session) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SupportSessionAssignDialog");

        if (fragment != null) {
            return;
        }

        final DialogFragment dialog = SupportSessionAssignDialog.newInstance(mChannelType, session);
        ((SupportSessionAssignDialog) dialog).setActionCallback(this);
        dialog.show(fm, "SupportSessionAssignDialog");
    }

    final void showTransferDialog(SupportSession session) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SupportSessionTransferDialog");

        if (fragment != null) {
            return;
        }

        // Transfer needs the category as well as the channel type; its results come back through
        // this activity's callbacks.
        final DialogFragment dialog =
                SupportSessionTransferDialog.newInstance(mChannelType, mCategory, session);
        ((SupportSessionTransferDialog) dialog).setActionCallback(this);
        dialog.show(fm, "SupportSessionTransferDialog");
    }

    /**
     * Listens for the CONNECTIVITY_ACTION broadcast; the receiver field decides what to do with
     * each change.
     */
    private void registerConnectivityReceiver() {
        mLogger.trace("");
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Joins the event bus and marks foreground before deciding on a poll, then registers the
     * receiver; onStop undoes the same three steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ServiceDeskEventBus.getInstance().addListener(this);
        mSyncState.setInBackground(false);

        // Polls on return only when the gate allows it and the network is up.
        if (mRefreshGate.shouldRefresh()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                mViewModel.scheduleSsListPolling(
                        mTokenProvider.get(),
                        mChannelType,
                        mChannelId,
                        30L,
                        TimeUnit.MILLISECONDS);
            }
        }

        registerConnectivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSupportActionBar(mBinding.toolbar);
        // The auth callback is active only between resume and pause.
        if (mLoginManager != null) {
            mLoginManager.setAuthCallback(mLoginListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoginManager != null) {
            mLoginManager.removeAuthCallback(mLoginListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ServiceDeskEventBus.getInstance().removeListener(this);
        mSyncState.setInBackground(true);
        unregisterConnectivityReceiver();
    }

    @Override
    protected void onDestroy() {
        // mViewModel is null when onCreate finished early for a missing app config.
        super.onDestroy();
        if (mViewModel != null) {
            mViewModel.release();
        }
    }

    private void unregisterConnectivityReceiver() {
        mLogger.trace("");
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is ignored.
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Stops with a warning when the item or its server info is missing; otherwise opens the server
     * with the given option.
     */
    public void doConnectToServer(final ServerItem item, @NonNull SessionConfig option) {
        if (item == null) {
            mLogger.warn("doConnectToServer with an empty ServerListItem");
            return;
        }

        final ServerInfo serverInfo = item.getServerInfo();
        if (serverInfo == null) {
            mLogger.warn("doConnectToServer with an empty serverBean");
            return;
        }

        openServer(serverInfo, option);
    }

    private void openServer(@NonNull ServerInfo serverInfo, @NonNull SessionConfig option) {
        mLogger.trace("");
        if (serverInfo == null) {
            mLogger.error("No target ServerBean to start connecting");
            return;
        }

        if (option == null) {
            mLogger.error("No BuilderOption to start connecting");
            return;
        }
        // With reuseTask, an existing task for the same site name, server text and session type is
        // brought to the front instead of starting a new activity. Otherwise the session type
        // picks the activity, with SessionSingleActivity as the default.
        final ServerBean serverBean = ServerBeanConverter.toServerBean(serverInfo);

        Integer taskId = null;
        if (option.reuseTask) {
            final RemoteApp remoteApp = (RemoteApp) getApplicationContext();
            taskId =
                    remoteApp
                            .getFileModule()
                            .findTaskId(
                                    serverInfo.getSiteName(),
                                    ServerTextSupplier.fromServerBean(serverBean).get(),
                                    option.sessionType);
        }

        if (taskId != null) {
            final ActivityManager am =
                    (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            mLogger.trace("moveTaskToFront, id:{}", taskId);
            am.moveTaskToFront(taskId, 0);

        } else {
            switch (option.sessionType) {
                case SessionType.CHAT:
                    {
                        ChatActivity.start(this, serverBean, option);
                        break;
                    }

                case SessionType.FILE:
                    {
                        FileTransfer2Activity.start(this, serverBean, option);
                        break;
                    }

                case SessionType.CMPT:
                    {
                        CmptActivity.start(this, serverBean, option);
                        break;
                    }

                default:
                    {
                        SessionSingleActivity.startSessionActivity(this, serverBean, option);
                        break;
                    }
            }
        }
    }

    /**
     * The display name is the user's getSosAlias with the support_team feature, else getStbAlias;
     * when that is empty or there is no user, the login account is used. For example, a user whose
     * alias is empty ends up with getAccount(). Meeting support picks strategy 0, otherwise 1, and
     * the policy body is passed only when a policy bean exists.
     */
    SessionConfig buildSessionOption(int os) {
        final FulongVerifyJson.FulongUserJson user = mLoginManager.getUser();
        final FeatureSet feature = FeatureManager.getInstance().getFeatureSet();

        String mAccountEmail = null;
        if (user != null) {
            if (feature.hasFeature("support_team")) {
                mAccountEmail = user.getSosAlias();
            } else {
                mAccountEmail = user.getStbAlias();
            }
        }

        if (TextUtils.isEmpty(mAccountEmail)) {
            mAccountEmail = mLoginManager.getAccount();
        }
        final boolean supportMeeting = feature.isMeetingEnabled();
        final SessionBuilder.Builder builder =
                new SessionBuilder.Builder(os)
                        .setFeature(feature)
                        .setAppPrefs(mPreferences)
                        .setUserPrefs(mServiceDeskPreferences)
                        .setPolicy(
                                PolicyManager.getInstance().getPolicyBean() != null
                                        ? PolicyManager.getInstance().getPolicyBean().body
                                        : null)
                        .setDisplayName(mAccountEmail)
                        .setOffline(false)
                        .setSos(true)
                        .setStrategy(supportMeeting ? 0 : 1);
        return builder.build().createSessionInfo(getApplicationContext());
    }

    /**
     * Checks every touch against the focused view and hides the keyboard for a touch outside a
     * focused EditText; the event is still dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && isEventOutsideView(v, ev)) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares window coordinates with strict bounds, so a touch exactly on an edge counts as
     * outside. Example: an EditText at (10, 100) sized 200 by 50 keeps touches with 10 < x < 210
     * and 100 < y < 150. Views that are not an EditText always give false.
     */
    public boolean isEventOutsideView(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if ((event.getX() > left && event.getX() < right)
                    && event.getY() > top
                    && event.getY() < bottom) {
                return false;

            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * setIntent keeps getIntent current; only search intents are acted on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLogger.trace("");
        setIntent(intent);

        handleSearchIntent(intent);
    }

    /**
     * An ACTION_SEARCH query is put into the search view and submitted. Before the menu has
     * created mSearchView the query is dropped.
     */
    private void handleSearchIntent(Intent intent) {
        mLogger.trace("intent:{}", intent != null ? intent.getAction() : null);
        if (intent == null || intent.getAction() == null) {
            return;
        }

        final String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SEARCH:
                final String query = intent.getStringExtra(SearchManager.QUERY);
                mLogger.trace("voice query:{}", query);
                if (mSearchView != null) {
                    mSearchView.setQuery(query, true);
                }
                break;
        }
    }

    /**
     * If a tip is already shown, only its title and message are replaced; its button and listener
     * stay from the first call. A cancel button is added only when a confirm listener exists.
     */
    public void showTipDialog(
            String title, CharSequence msg, String buttonText, DialogInterface.OnClickListener listener) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TIP_DIALOG_TAG);
        if (fragment != null) {
            mLogger.warn("dialog has show");
            ((CommonDialog) fragment).setTitle(title);
            ((CommonDialog) fragment).setMessage(msg);
        } else {
            CommonDialog.Builder builder =
                    new CommonDialog.Builder()
                            .setCancelable(true)
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton(buttonText, listener);
            if (listener != null) {
                builder.setNegativeButton(
                        getString(
                                R.string.cancel),
                        null);
            }

            DialogFragment dialog = builder.create();
            dialog.show(getSupportFragmentManager(), TIP_DIALOG_TAG);
        }
    }

    /**
     * Same rules as showTipDialog, but built as a PermissionDialogFragment under its own tag, so
     * it can be open alongside a tip.
     */
    public void showPermissionDialog(
            String title, CharSequence msg, String buttonText, DialogInterface.OnClickListener listener) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("SSPermissionDialogFragment");
        if (fragment != null) {
            mLogger.warn("dialog has show");
            ((PermissionDialogFragment) fragment).setTitle(title);
            ((PermissionDialogFragment) fragment).setMessage(msg);
        } else {
            CommonDialog.Builder builder =
                    new CommonDialog.Builder()
                            .setCancelable(true)
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton(buttonText, listener);

            if (listener != null) {
                builder.setNegativeButton(
                        getString(R.string.cancel),
                        null);
            }

            builder.build(PermissionDialogFragment.class).show(getSupportFragmentManager(), "SSPermissionDialogFragment");
        }
    }

    /**
     * An empty message falls back to the default error text. When OK is pressed the three flags
     * act in the order dismiss, retry, finish: action 5 dismisses the tagged dialog and then
     * finishes without polling, and action 2 polls only when online.
     */
    @Override
    public void onError(String msg, int action, String tag) {
        String respMessage =
                StringUtils.isEmpty(msg) ? getString(R.string.default_error_message) : msg;
        // return result dismiss dialog specified by tag, retry request or finish activity

        boolean dismiss = SessionActionFlags.has(action, 1);
        boolean retry = SessionActionFlags.has(action, 2);
        boolean finish = SessionActionFlags.has(action, 4);

        showErrorTip(
                respMessage,
                (dialog, which) -> {
                    if (dismiss) {
                        dismissDialog(tag);
                    }

                    if (retry && NetworkUtils.isNetworkAvailable(this)) {
                        mViewModel.scheduleSsListPolling(
                                mTokenProvider.get(),
                                mChannelType,
                                mChannelId,
                                30L,
                                TimeUnit.MILLISECONDS);
                    }

                    if (finish) {
                        ServiceDeskFragment.sendChannelRefresh(SupportSessionListActivity.this);
                        finish();
                    }
                });
    }

    /**
     * Result 1 connects mSelectedSession. Results -1 and 0 reopen the permission prompt, and -1
     * adds the formatted time of the pending request to the tip. Any other value does nothing.
     */
    private void handlePermissionResult(FulongPermissionResultJson resultJson) {
        if (resultJson == null) {
            mLogger.error("result is null");
            return;
        }

        final int result = resultJson.getResult();

        switch (result) {
            case -1:
            case 0:
                {
                    final String userAlias = mSelectedSession.getName();
                    String tip = null;
                    if (result == -1) {
                        final String time =
                                DateFormatter.format(resultJson.getRequestedAt());
                        tip = getString(R.string.permission_pending_tip, userAlias, time);
                    } else {
                        tip =
                                getString(
                                        R.string.permission_request_tip,
                                        userAlias);
                    }
                    final SpannableStringBuilder style = new SpannableStringBuilder(tip);
                    // Bolds the name inside the tip the same way SessionActionHandler does.
                    int start = tip.indexOf(userAlias);
                    int end = start + userAlias.length();
                    style.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showPermissionDialog(
                            getString(R.string.permission_title), style,
                            getString(R.string.permission_request_button),
                            (dialog, which) -> {
                                // Starts from 0L and adds bit 2, then requests it for
                                // mSelectedSession; the reply returns through
                                // requestPermissionLiveData.
                                AcquiredPermission permission =
                                        new AcquiredPermission(0L).add(2);
                                mViewModel.requestPermission(
                                        mTokenProvider.get(),
                                        mChannelType,
                                        mSelectedSession.getId(),
                                        permission.getValue());
                            });
                    break;
                }
            case 1:
                connectSession(mSelectedSession);
                break;
        }
    }

    /**
     * Built on first use with the current channels, or null before the first poll; later lists
     * reach it through updateChannels in refreshSessionList. Its height is the content view minus
     * the filter bar, measured at that first open.
     */
    private void toggleFilterPopup() {
        if (mFilterPopup == null) {
            final int popupHeight =
                    (mBinding.contentView.getHeight() - mBinding.filterBar.getHeight());
            mFilterPopup =
                    new FilterPopupWindow(
                            this,
                            mSessionFilter,
                            isChannelCard(),
                            mSessionList == null ? null : mSessionList.channels,
                            popupHeight);
            mFilterPopup.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                            this,
                            R.drawable.filter_popup_background));
            mFilterPopup.setElevation(0.0f);
            mFilterPopup.setFilterListener(
                    (hasChange) -> {
                        // Refilters only when something changed, but always updates the icon to
                        // show whether any filter is active.
                        if (hasChange && mSessionList != null) {
                            final LinkedList<SupportSession> intermediateList =
                                    new LinkedList<>(mSessionList.sessions);
                            ModelConverter.applyFilter(
                                    intermediateList,
                                    mSessionFilter,
                                    mLoginManager.getAccount(),
                                    mSessionObservable);
                            mSessionAdapter.setItems(intermediateList);
                        }

                        mBinding.filterButton.setImageResource(
                                mSessionFilter.isActive()
                                        ? R.drawable.ic_filter_active
                                        : R.drawable.ic_filter_inactive);
                    });
        }

        if (mFilterPopup.isShowing()) {
            mFilterPopup.dismiss();
        } else {
            mFilterPopup.showAt(mBinding.filterButton);
        }
    }

    /**
     * The sort popup shares mSessionObservable, so a sort choice triggers the re-sort observer set
     * up in initData.
     */
    private void toggleMorePopup() {
        if (mOverflowPopup == null) {
            mOverflowPopup = new SortPopupWindow(this, mSessionObservable);
            mOverflowPopup.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                            this,
                            R.drawable.popup_background));
            mOverflowPopup.setElevation(40.0f);
        }

        if (mOverflowPopup.isShowing()) {
            mOverflowPopup.dismiss();
            return;
        }
        int[] location = new int[] {0, 0};
        mBinding.sortButton.getLocationInWindow(location);
        // The x offset is counted from the window's right edge: window width minus button width
        // minus the button's left. Example: a 1080 wide window and a 96 wide button at x 960 give
        // 24; y is the button's top plus its height.
        mOverflowPopup.showAtLocation(
                mBinding.sortButton,
                Gravity.TOP | Gravity.END,
                getWindow().getDecorView().getWidth()
                        - mBinding.sortButton.getWidth()
                        - location[0],
                mBinding.sortButton.getHeight() + location[1]);

        mOverflowPopup.showAsDropDown(mBinding.sortButton);
    }

    /**
     * The extras written here are exactly the ones initData reads: channel, name, card and
     * channelBean.
     */
    public static void start(
            @NonNull Context context,
            @NonNull String channelId,
            String channelName,
            boolean isCallingCard,
            ChannelBean channelBean) {
        final Intent intent = new Intent(context, SupportSessionListActivity.class);
        intent.putExtra("channel", channelId);
        intent.putExtra("name", channelName);
        intent.putExtra("card", isCallingCard);
        intent.putExtra("channelBean", channelBean);
        context.startActivity(intent);
    }
}
