/*
 * Shows the user's remote servers in a RecyclerView and turns taps on list items into connection
 * requests that go to the host activity. Layout, filter, group and search choices are held in a
 * ServerListOptions object. The nested AdapterSwitcher observes it and rebuilds either a grouped
 * adapter (groups or schedules) or a flat adapter (servers), seeding the new adapter from the
 * activity-scoped ServerListViewModel. A second Observable, ServerListState, collects counts and
 * flags, and stateObserver copies them into ServerListViewController. onCreate must build
 * preferences, options and view models before onCreateView builds the switcher and views.
 * Observers added in onStart are removed in onStop. Refresh listeners and the network receiver
 * start on resume or when the fragment is shown, and stop on pause or when it is hidden. Selection
 * mode, popups and dialogs drive group create, rename, delete and move through
 * ServerListActionViewModel.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.fulong.auth.AccessTokenManager;
import com.galsario.fulong.task.ServerListTask;
import com.galsario.remote.adapters.RecyclerViewAdapters.FilterOptions;
import com.galsario.remote.adapters.RecyclerViewAdapters.GroupFilterAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.GroupConditions;
import com.galsario.remote.adapters.RecyclerViewAdapters.OnSelectionChangedListener;
import com.galsario.remote.adapters.RecyclerViewAdapters.SelectableAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerListActionListener;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerListAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServerListAdapter2;
import com.galsario.remote.adapters.RecyclerViewAdapters.ViewSettings;
import com.galsario.remote.adapters.RecyclerViewAdapters.ViewPatternAdapter;
import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.GroupSelectDialog;
import com.galsario.remote.dialog.GroupSelectDialog.GroupSelectListener;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.dialog.ServerListActionProgressDialog;
import com.galsario.remote.dialog.ServerListFilterPopup;
import com.galsario.remote.dialog.SortPopupWindow;
import com.galsario.remote.dialog.SshSessionListDialog;
import com.galsario.remote.dialog.WindowsCmdTypeDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.FulongHelper;
import com.galsario.remote.fulong.LoginCallbackAdapter;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.oobe.OobeActivity;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.FavoriteSyncResult;
import com.galsario.remote.serverlist.FavoriteViewModel;
import com.galsario.remote.serverlist.GroupItem;
import com.galsario.remote.serverlist.InstructionHandler;
import com.galsario.remote.serverlist.RefreshScheduler;
import com.galsario.remote.serverlist.ServerGroups;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerListActionViewModel;
import com.galsario.remote.serverlist.ServerListInstructionView;
import com.galsario.remote.serverlist.ServerListOptions;
import com.galsario.remote.serverlist.ServerClient;
import com.galsario.remote.serverlist.ServerListState;
import com.galsario.remote.serverlist.ServerListViewController;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.service.CloudCommandChecker;
import com.galsario.remote.service.DefaultFulongCommandHandler;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyFlag;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.session.builder.SessionType;
import com.galsario.remote.utils.HighlightUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.PolicyUtils;
import com.galsario.remote.utils.ServiceHelper;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.FilterGroupBinding;
import app.ui.binding.InstructionBinding;
import app.ui.binding.PatternFilterBinding;
import app.ui.binding.ScheduleFilterBinding;
import app.ui.binding.ServersBinding;
import app.ui.binding.ViewSelectorBinding;

import model.ViewPattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the sort, adapter-action, click, selection and group-select callbacks itself, so
 * popups, adapters and dialogs are all wired with this and report straight back here.
 */
public class ServerListFragment extends Fragment implements SortPopupWindow.OnSortSubmitListener, ServerListActionListener, View.OnClickListener, OnSelectionChangedListener, GroupSelectListener {
    public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_REMOTE";
    /**
     * Package-level logger shared with the static AdapterSwitcher and the inner receiver; most
     * lifecycle methods log an empty trace message just to record that they ran.
     */
    static final Logger LOG = LoggerFactory.getLogger("ST-Refresh");
    /**
     * Built in onCreate from the login option. It backs the sort settings, the collapsed group
     * ids, the filter state and the guide-shown flag, so it must exist before onCreateView runs.
     */
    private UserPrefs preferences;
    private ServersBinding binding;
    private ScheduleFilterBinding groupPopupBinding;
    private PopupWindow sortPopup;
    private PopupWindow viewOptionsPopup;
    private SortPopupWindow addPopup;

    private ViewPatternAdapter viewOptionsAdapter;
    private GroupFilterAdapter groupPopupAdapter;
    /**
     * A single search filter instance shared by this fragment, both adapter kinds and
     * AdapterSwitcher; the filter popup copies into it instead of replacing it, so every holder
     * keeps seeing the current values.
     */
    private ServerSearchFilter filterState;
    private ImageView filterIcon;
    private ServerListFilterPopup filterDialog;
    /**
     * Group selection handed to GroupFilterAdapter in setupGroupPopup. adapterObserver updates
     * this same instance in place, so the popup adapter keeps a live reference rather than a stale
     * copy.
     */
    private GroupConditions listAdapter;

    /**
     * Created in onCreateView; it owns the adapter currently set on the RecyclerView. Code that
     * runs before onCreateView must not dereference it, which is why favoritesObserver checks it
     * for null.
     */
    private AdapterSwitcher adapterSwitcher;

    /**
     * Central view and filter options. While the fragment is started, AdapterSwitcher and
     * adapterObserver are registered on it as java.util.Observers, so changing it from popups,
     * search and feature callbacks is what rebuilds or refilters the list.
     */
    private ServerListOptions conditionSet;

    /**
     * Receives every ServerListState change through stateObserver and shows or hides the empty,
     * error, search and offline views.
     */
    private ServerListViewController serverListView;
    private ServerListViewModel viewModel;
    private InstructionHandler actionHandler;

    /**
     * Activity-scoped, so it is shared with the host. AdapterSwitcher reads its current preference
     * value to seed favorites into each new adapter.
     */
    FavoriteViewModel favoritesViewModel;

    private SearchView searchView;
    private Boolean dataLoaded = Boolean.FALSE;

    /**
     * Launched by openServerDetail. It must be registered while the fragment is being created,
     * which is why it is a field initializer. A detail screen that returns RESULT_OK with a true
     * "refresh" extra triggers an immediate list refresh.
     */
    private final ActivityResultLauncher<Intent> refreshLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // All three checks must pass. A cancelled result, a missing intent or an absent or
                // false extra leaves the list as it is.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getBooleanExtra("refresh", false)) {
                    viewModel.refresh(0, TimeUnit.SECONDS);
                }
            }
    );

    private ServerActionListener listener;
    private SelectionListener selectionListener;
    private MenuItem searchMenuItem;
    private ServerListActionViewModel serverActionViewModel;
    /**
     * True from onRefresh() until resetSelection(). AdapterSwitcher passes it to each adapter it
     * builds, so switching views keeps selection mode.
     */
    private boolean selectionMode;
    /**
     * A copy of the ids most recently reported by onSelectionChanged. AdapterSwitcher also uses it
     * to carry selections across an adapter swap. Its size is shown on the move button and passed
     * to GroupSelectDialog.
     */
    private final Set<String> selectedIds = new HashSet<>();

    /**
     * Width of the group filter popup. setupGroupPopup sets it first, and each open of the group
     * selector can only raise it, never lower it.
     */
    private int popupWidth = 0;

    /**
     * Runs on the swipe gesture. The refresh button and onClear also call it directly, after
     * switching the spinner on themselves.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            viewModel.refresh(0, TimeUnit.MILLISECONDS);
        }
    };
    /**
     * One receiver instance for the fragment's whole life, so its wasOnline memory survives being
     * unregistered and registered again.
     */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Observable bag of counts and flags; stateObserver mirrors it into the view controller while
     * the fragment is started.
     */
    private final ServerListState serverListState = new ServerListState();

    /**
     * Pushes a full snapshot of ServerListState on every notification instead of only the changed
     * field. A change made between onStop and onStart reaches the views only with the next
     * notification.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            serverListView.setItemCount(serverListState.getItemCount())
                    .setDataCount(serverListState.getDataCount())
                    .setOffline(serverListState.isOffline())
                    .setTeamUnavailable(serverListState.isTeamUnavailable())
                    .setSchedule(serverListState.isSchedule())
                    .setSearch(serverListState.isSearchExpanded(), serverListState.getSearchText())
                    .setRefreshError(serverListState.isRefreshError())
                    .setRefreshInfo(serverListState.getRefreshInfo())
                    .setGroupEditable(serverListState.isGroupEditable())
                    .setGroupView(serverListState.isGroupView());
        }
    };
    /**
     * Handles taps in the view-options popup. Each row's tag carries its ViewPattern, so the tag
     * type must stay ViewPattern or the cast fails.
     */
    private final RecyclerTouchListener.OnItemClickListener viewOptionsListener = new RecyclerTouchListener.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            final ViewPattern viewPattern = (ViewPattern) v.getTag();
            // A disabled pattern only shows a toast. Neither the options nor the row's checked
            // state change.
            if (!viewPattern.isEnabled()) {
                Toast.makeText(getActivity(), R.string.viewPatternUnavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            final ViewPattern.Type viewType = viewPattern.getType();
            boolean flag;
            // The computer and group cases set the view type outright; the other option cases flip
            // the current boolean in conditionSet. conditionSet's observers, AdapterSwitcher among
            // them, react to these changes when the options object notifies them.
            switch (viewType) {
                case VP_COMPUTER:
                    conditionSet.setViewType(ViewPattern.Type.VP_COMPUTER);
                    break;
                case VP_GROUP:
                    conditionSet.setViewType(ViewPattern.Type.VP_GROUP);
                    break;
                case VP_COMPACT:
                    flag = !conditionSet.isCompactMode();
                    conditionSet.setCompactMode(flag);
                    break;
                case VP_SHOW_OFFLINE:
                    flag = !conditionSet.isShowOffLine();
                    conditionSet.setShowOffLine(flag);
                    break;
                case VP_SHOW_DEVICE_NAME:
                    flag = !conditionSet.isShowDeviceName();
                    conditionSet.setShowDeviceName(flag);
                    break;
                case VP_SHOW_LOGON_USER:
                    flag = !conditionSet.isShowLogonUser();
                    conditionSet.setShowLogonUser(flag);
                    break;
                case VP_SHOW_NOTES:
                    flag = !conditionSet.isShowNotes();
                    conditionSet.setShowNotes(flag);
                    break;
                // Collapse-all and expand-all act only on the grouped adapter. With the flat
                // ServerListAdapter2 in place these rows do nothing.
                case VP_COLLAPSE_ALL: {
                    if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                        adapterSwitcher.getGroupAdapter().setAllCollapsed(true);
                        adapterSwitcher.getAdapter().notifyDataSetChanged();
                    }
                    break;
                }
                case VP_EXPAND_ALL: {
                    if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                        adapterSwitcher.getGroupAdapter().setAllExpanded(true);
                        adapterSwitcher.getAdapter().notifyDataSetChanged();
                    }
                    break;
                }
                case VP_SHOW_FAVORITES_ONLY: {
                    flag = !conditionSet.isShowFavoritesOnly();
                    conditionSet.setShowFavoritesOnly(flag);
                    break;
                }
                case VP_SHOW_DOMAIN:
                    flag = !conditionSet.isShowDomain();
                    conditionSet.setShowDomain(flag);
                    break;
                default:
                    break;
            }
            // Collapse-all and expand-all are one-off actions, so their rows are never toggled to
            // a checked state; every other pattern flips its check mark here.
            if (!(viewType == ViewPattern.Type.VP_COLLAPSE_ALL || viewType == ViewPattern.Type.VP_EXPAND_ALL)) {
                viewOptionsAdapter.togglePattern(viewType, position);
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
        }
    };

    /**
     * Looks up the view holder bound to adapter position 0. It is null when the list is empty or
     * not yet laid out, and then no guide is shown.
     */
    public static void highlightFirstItem(ServerListFragment fragment) {
        RecyclerView.ViewHolder firstVH = fragment.binding.remoteRecyclerView.findViewHolderForAdapterPosition(0);
        if (firstVH != null) {
            fragment.highlightItem(firstVH.itemView);
        }
    }

    /**
     * The guide overlay is hidden when there is no adapter or getItemCount() returns 0; otherwise it is left
     * as it is.
     */
    private void updateEmptyState() {
        // Called after the groups or servers observers load new data. A non-empty list keeps an
        // overlay opened by highlightItem on screen.
        if (binding.remoteRecyclerView.getAdapter() != null && binding.remoteRecyclerView.getAdapter().getItemCount() != 0) {
            return;
        }
        hideEmptyHint();
    }

    /**
     * Guards against running before the view exists; the guide's close button also ends here.
     */
    private void hideEmptyHint() {
        if (binding != null) {
            binding.layoutGuideOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The schedule flag is recomputed from conditionSet after the update, not from the argument.
     * applyGroupFilter(3, null) turns schedule mode on, and applyGroupFilter(0, null) turns it
     * off.
     */
    private void applyGroupFilter(int groupType, @Nullable Integer groupId) {
        conditionSet.setGroup(groupId, groupType);
        serverListState.setSchedule(3 == conditionSet.getGroupType());
    }

    /**
     * Picks one of three routes. SSH servers open the session picker. Servers that allow keyboard
     * input under the sub-policy get a CMPT_ALT config. All other servers connect directly with a
     * CMPT config.
     */
    private void onConnectClick(ServerItem serverItem) {
        final ServerInfo rec = serverItem.getServerInfo();

        if (rec.isSsh()) {
            showSshSessionDialog(serverItem);
        } else if (rec.canKeyboard(PolicyManager.getInstance().getSubPolicy())) {
            // start connect option dialog to choice java cmd or windows cmd
            boolean streamEnabled = ServiceHelper.getInstance(getContext()).isFeatureSupported(rec.getUuid(), 10);
            final SessionConfig config = ((MainActivity) getActivity()).buildConnectOption(SessionType.CMPT_ALT, false);
            // If ServiceHelper reports feature 10 for this server, or the server is not Windows,
            // the code connects at once. Otherwise the user picks a command type in
            // WindowsCmdTypeDialog first.
            if (streamEnabled || !(rec.isWindows())) {
                 // The direct path copies the config with connection id 0; the dialog path hands
                 // over the config as built.
                 SessionConfig cloneConfig = SessionConfig.Builder
                         .fromSession(config)
                         .setConnectionId(0)
                         .build();
                 listener.connectServer(serverItem, cloneConfig);
            } else {
                showWindowsCmdDialog(serverItem, config);
            }
        } else {
            final SessionConfig config = ((MainActivity) getActivity()).buildConnectOption(SessionType.CMPT, false);
            listener.connectServer(serverItem, config);
        }
    }

    /**
     * The SessionType is chosen by the server's canStream check against the current sub-policy,
     * and the result goes to the host's connectServer.
     */
    private void onRemoteClick(ServerItem serverItem) {
        // View-only servers get SessionType.SFTP, all others SessionType.FILE.
        SessionConfig config = serverItem.getServerInfo().canStream(PolicyManager.getInstance().getSubPolicy())
                ? ((MainActivity) getActivity()).buildConnectOption(SessionType.SFTP, false)
                : ((MainActivity) getActivity()).buildConnectOption(SessionType.FILE, false);
        listener.connectServer(serverItem, config);
    }

    /**
     * Order matters here. setupViewOptions and setupGroupPopup create viewOptionsAdapter and
     * groupPopupAdapter, and the click handlers installed by setupPopups read both.
     * adapterSwitcher must already exist, so this runs after AdapterSwitcher.create in
     * onCreateView.
     */
    private void setupViews(){
        setupViewOptions();
        setupGroupPopup();
        setupPopups();
        binding.remoteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterSwitcher.getGroupAdapter().setActionListener(this);
        final ServerListFragment fragmentRef = this;
        // Skips the tap while a refresh is already showing. SwipeRefreshLayout.setRefreshing(true)
        // does not call its OnRefreshListener, so the listener is called by hand after the spinner
        // is turned on.
        binding.serversRefresh.setOnClickListener(v -> {
            if (!fragmentRef.binding.remoteSwipeRefreshLayout.isRefreshing()) {
                fragmentRef.binding.remoteSwipeRefreshLayout.setRefreshing(true);
                fragmentRef.refreshListener.onRefresh();
            }
        });
    }

    private void setupGroupPopup() {
        // Half the display width is the popup's starting width. Half the display height caps the
        // group list, so a long list scrolls instead of filling the screen.
        int expectedWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
        int expectedHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;

        final LayoutInflater factory = LayoutInflater.from(getContext());
        groupPopupBinding = ScheduleFilterBinding.inflate(factory, null, false);

        // Focusable popup. Its width is replaced with popupWidth each time the group selector
        // opens it.
        sortPopup = new PopupWindow(groupPopupBinding.getRoot(), expectedWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setElevation(40.0f);

        final ServerListFragment fragmentRef = this;
        // The schedule row selects group type 3 with no id. toGroupType maps type 3 to
        // GroupType.SCHEDULE.
        groupPopupBinding.scheduleItem.setOnClickListener(v -> {
            fragmentRef.setScheduleChecked(true);
            fragmentRef.applyGroupFilter(3, null);
        });
        // Visible only for business-team accounts. featureObserver updates this visibility later
        // if the feature changes.
        groupPopupBinding.scheduleItem.setVisibility(conditionSet.isBusinessTeam() ? View.VISIBLE : View.GONE);

        listAdapter = buildListAdapter(conditionSet);

        groupPopupAdapter = new GroupFilterAdapter(getContext(), listAdapter);
        groupPopupBinding.groupList.setMaxHeight(expectedHeight);
        groupPopupBinding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupPopupBinding.groupList.setAdapter(groupPopupAdapter);

        // find maximum width
        groupPopupBinding.groupList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // View.MeasureSpec.UNSPECIFIED is 0, so passing it as a spec means size 0 in unspecified
        // mode. Each view then reports its natural, unconstrained width.
        groupPopupBinding.scheduleItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The longest group name is measured in a throwaway FilterGroupBinding row, because the
        // list may not have bound that row yet. The wider of that row and the measured list wins.
        String text = groupPopupAdapter.findLongestName();
        int maxWidth = groupPopupBinding.groupList.getMeasuredWidth();
        if (!TextUtils.isEmpty(text)) {
            FilterGroupBinding binding = FilterGroupBinding.inflate(getLayoutInflater(), null, false);
            binding.name.setText(text);
            binding.getRoot().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            maxWidth = Math.max(maxWidth, binding.getRoot().getMeasuredWidth());
        }
        // Worked example: the schedule row measures 200px, and 32dp at density 2 adds 64px, giving
        // 264. The list or longest-name width is 300. max(264, 300) is 300, and min(300, 1080)
        // keeps it under a 1080px display.
        popupWidth = Math.min(Math.max(groupPopupBinding.scheduleItem.getMeasuredWidth() + ViewUtils.dpToPx(getContext(), 32), maxWidth), getActivity().getWindowManager().getDefaultDisplay().getWidth());

        // Choosing a real group always leaves schedule mode before the group filter is applied.
        groupPopupAdapter.setListener(group -> {
            fragmentRef.setScheduleChecked(false);
            fragmentRef.applyGroupFilter(group.type, group.id);
        });
    }

    /**
     * All three popups are placed the same way. With Gravity.END, x is measured from the right
     * edge: x = decor width - anchor width - anchor left, which lines the popup's right edge up
     * with the anchor's right edge. y = anchor top + anchor height places it just below the
     * anchor.
     */
    private void setupPopups() {
        // sort popup
        addPopup = new SortPopupWindow(getActivity(), preferences);
        addPopup.setElevation(40.0f);
        addPopup.setOnSortSubmitListener(this);

        binding.serversSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = {0, 0};
                binding.serversSortBy.getLocationInWindow(location);

                // Example: decor width 1080 and an anchor 100px wide at left 980 give x = 0, so
                // the popup sits flush with the right edge of the window.
                addPopup.showAtLocation(binding.serversSortBy, Gravity.TOP | Gravity.END,
                        getActivity().getWindow().getDecorView().getWidth() - binding.serversSortBy.getWidth() - location[0],
                        binding.serversSortBy.getHeight() + location[1]);
            }
        });

        // view options
        binding.serversDisplayPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = {0, 0};
                // Width rule for view options: at least half the screen, widened to fit the widest
                // label rendered with its icon, and never wider than the screen. With a 1080px
                // screen, a 620px label row gives min(max(620, 540), 1080) = 620.
                String text = viewOptionsAdapter.getWidestLabel();

                int maxWidth = ViewUtils.getScreenWidth(getActivity()) / 2;
                if (!TextUtils.isEmpty(text)) {
                    PatternFilterBinding binding = PatternFilterBinding.inflate(getLayoutInflater(), null, false);
                    binding.title.setText(text);
                    binding.titleIcon.setVisibility(View.VISIBLE);
                    binding.getRoot().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    maxWidth = Math.max(binding.getRoot().getMeasuredWidth(), maxWidth);
                }

                int expectedWidth = Math.min(maxWidth, ViewUtils.getScreenWidth(getActivity()));

                binding.serversDisplayPattern.getLocationInWindow(location);

                viewOptionsPopup.setWidth(expectedWidth);
                viewOptionsPopup.showAtLocation(binding.serversDisplayPattern, Gravity.TOP | Gravity.END,
                        getActivity().getWindow().getDecorView().getWidth() - binding.serversDisplayPattern.getWidth() - location[0],
                        binding.serversDisplayPattern.getHeight() + location[1]);
            }
        });

        // group selector
        binding.serversGroupSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = {0, 0};
                binding.serversGroupSelector.getLocationInWindow(location);

                // The longest name is measured again on every open because groupsObserver may have
                // brought new names. popupWidth only grows here, so the popup never narrows while
                // this view lives.
                String text = groupPopupAdapter.findLongestName();
                if (!TextUtils.isEmpty(text)) {
                    FilterGroupBinding binding = FilterGroupBinding.inflate(getLayoutInflater(), null, false);
                    binding.name.setText(text);
                    binding.getRoot().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    popupWidth = Math.max(popupWidth, binding.getRoot().getMeasuredWidth());
                }

                sortPopup.setWidth(popupWidth);
                sortPopup.showAtLocation(binding.serversGroupSelector, Gravity.TOP | Gravity.END,
                        getActivity().getWindow().getDecorView().getWidth() - binding.serversGroupSelector.getWidth() - location[0],
                        binding.serversGroupSelector.getHeight() + location[1]);
            }
        });
    }

    /**
     * Contract the host activity may implement. Every connect route in this class ends in
     * connectServer, and onFavoriteChanged forwards to openGroupSchedule.
     */
    public interface ServerActionListener {
        void connectServer(ServerItem listItem, SessionConfig option);

        void openGroupSchedule(Integer groupId, boolean isSchedule);
    }

    /**
     * onSelectionStarted is called as onRefresh() enters selection mode; onSelectionCleared is
     * called from resetSelection.
     */
    public interface SelectionListener {
        void onSelectionCleared();

        void onSelectionStarted();
    }

    /**
     * The parameter decides only the show-empty-group flag, which is true when it is null. The
     * group id and type are always read from the conditionSet field.
     */
    private GroupConditions buildListAdapter(ServerListOptions conditionSet) {
        GroupConditions adapter = new GroupConditions();
        adapter.setShowEmptyGroup(conditionSet == null ? true : conditionSet.isGroupManageable())
                .set(this.conditionSet.getGroupId(), this.conditionSet.getGroupType());
        return adapter;
    }

    /**
     * Applies the saved sort type and order to the adapter AdapterSwitcher just built, using
     * setSort; onSortSubmit applies a user's new choice through applySort instead.
     */
    private void updateGroupFilters() {
        final String type = preferences.getSortType();
        final String mode = preferences.getSortOrder();
        adapterSwitcher.getGroupAdapter().setSort(type, mode);
    }

    /**
     * Builds the view-options rows from policy and current options. serviceObserver runs it again,
     * which replaces viewOptionsAdapter and viewOptionsPopup with new instances.
     */
    private void setupViewOptions() {
        // PolicyUtils supplies the display mode for argument 2. Compact falls back to simple when
        // the policy lacks feature 14, and only compact mode adds the logon-user row below.
        ServerListTask.DisplayMode displayPatten = PolicyUtils.getDisplayMode(2);
        com.galsario.fulong.FeatureSet privilege = PolicyManager.getInstance().getPolicy();
        boolean supportSimpleMode = privilege != null && privilege.hasFeature(14);
        if (ServerListTask.DisplayMode.COMPACT == displayPatten && !supportSimpleMode)
            displayPatten = ServerListTask.DisplayMode.SIMPLE;
        boolean isCompact = ServerListTask.DisplayMode.COMPACT == displayPatten;
        final List<ViewPattern> viewPatterns = new ArrayList<>();
        viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_COMPUTER, R.string.viewComputers).setChecked(conditionSet.getViewType() == ViewPattern.Type.VP_COMPUTER));
        viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_GROUP, R.string.viewGroups).setChecked(conditionSet.getViewType() == ViewPattern.Type.VP_GROUP));
        viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_SHOW_OFFLINE, R.string.showOffline).setChecked(conditionSet.isShowOffLine()));

        // The favorites-only row exists only when PolicyManager allows feature 19.
        if (PolicyManager.getInstance().isFeatureAllowed(19)) {
            viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_SHOW_FAVORITES_ONLY, R.string.showFavoritesOnly).setChecked(conditionSet.isShowFavoritesOnly()));
        }
        viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_SHOW_DEVICE_NAME, R.string.showDeviceName).setChecked(conditionSet.isShowDeviceName()));

        if (isCompact) {
            viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_SHOW_LOGON_USER, R.string.showLogonUser).setChecked(conditionSet.isShowLogonUser()));
        }

        final PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();

        // Notes stay available when no policy flag is present or its noteLimit is above 0. With
        // noteLimit 0 the row is left out and notes are switched off in the options.
        final PolicyFlag policyFlag = policyHolder != null && policyHolder.body != null ? policyHolder.body.flag : null;
        if (policyFlag == null || policyFlag.noteLimit > 0) {
            viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_SHOW_NOTES, R.string.showNotes).setChecked(conditionSet.isShowNotes()));
        } else {
            conditionSet.setShowNotes(false);
        }
        viewPatterns.add(new ViewPattern(ViewPattern.Type.VP_COMPACT, R.string.compactView).setChecked(conditionSet.isCompactMode()));

        // Domain display is passed to the adapter constructor rather than added as a list row.
        viewOptionsAdapter = new ViewPatternAdapter(getContext(), viewPatterns, viewOptionsListener, conditionSet.isShowDomain());

        final ViewSelectorBinding binding = ViewSelectorBinding.inflate(getLayoutInflater(), null, false);
        final View view = binding.getRoot();
        // Starts at WRAP_CONTENT. The click handler in setupPopups sets the real width just before
        // each show.
        viewOptionsPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        viewOptionsPopup.setElevation(40.0f);
        RecyclerView viewPatternRecycler = (RecyclerView) view.findViewById(R.id.viewPatternList);
        viewPatternRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        viewPatternRecycler.setAdapter(viewOptionsAdapter);
    }

    /**
     * Reverses startRefresh: removes the token and auth listeners, unregisters the receiver and
     * stops the view model. A repeated call is tolerated because unregisterNetworkReceiver
     * swallows its exception.
     */
    private void stopRefresh() {
        LOG.trace("");
        final FulongHelper helper = FulongHelper.getInstance();
        helper.removeListener(tokenListener);
        unregisterNetworkReceiver();
        viewModel.stop();
        if (getActivity() != null) {
            LoginManager2 loginInfo = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
            if (loginInfo != null) {
                loginInfo.removeAuthCallback(tokenRenewListener);
            }
        }
    }

    /**
     * Starts no refresh itself. CONNECTIVITY_ACTION is a sticky broadcast, so registering usually
     * delivers the current state at once, and ConnectivityReceiver decides whether a refresh is
     * due.
     */
    private void startRefresh() {
        LOG.trace("");
        registerNetworkReceiver();
        final FulongHelper helper = FulongHelper.getInstance();
        helper.addListener(tokenListener);
        if (getActivity() != null) {
            LoginManager2 loginInfo = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
            if (loginInfo != null) {
                loginInfo.setAuthCallback(tokenRenewListener);
            }
        }
    }

    /**
     * Updates only the UI: the pattern adapter's schedule mode, the selector icon and the popup
     * switch. The group filter is changed separately, which is why callers pair this with
     * applyGroupFilter.
     */
    private void setScheduleChecked(boolean isScheduleChecked) {
        viewOptionsAdapter.setScheduleMode(isScheduleChecked);

        binding.serversGroupSelector.setImageResource(isScheduleChecked
                ? R.drawable.group_selector_schedule : R.drawable.group_selector);
        // groupPopupBinding is null until setupGroupPopup has run.
        if (groupPopupBinding != null)
            groupPopupBinding.scheduleSwitch.setChecked(isScheduleChecked);
    }

    /**
     * Registered against the activity, so it must be unregistered against the same activity in
     * stopRefresh or onDestroy.
     */
    private void registerNetworkReceiver() {
        LOG.trace("");
        if (getActivity() != null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, filter);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. Swallowing it lets onPause, onHiddenChanged and onDestroy each call this without
     * tracking state.
     */
    private void unregisterNetworkReceiver() {
        LOG.trace("");
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The tag lookup keeps a second tap from stacking another dialog. The command chosen in the
     * dialog arrives as a SessionConfig and goes straight to the host; the RecentServer argument
     * is not used.
     */
    private void showWindowsCmdDialog(ServerItem serverItem, SessionConfig config) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        WindowsCmdTypeDialog typeDialog = (WindowsCmdTypeDialog) fragmentManager.findFragmentByTag("WindowsCmdTypeDialog");
        if (typeDialog != null) {
            LOG.warn("dialog is showing");
            return;
        }
        typeDialog = WindowsCmdTypeDialog.newInstance(new WindowsCmdTypeDialog.CmdTypeArgs.CmdTypeArgsBuilder()
                .setServer(serverItem)
                .setOption(config)
                .build());
        typeDialog.setListener(new WindowsCmdTypeDialog.CmdTypeListener() {
            @Override
            public void onCommandSelected(ServerItem server, RecentServer recent, SessionConfig option) {
                listener.connectServer(server, option);
            }
        });
        typeDialog.show(fragmentManager, "WindowsCmdTypeDialog");
    }

    /**
     * Same single-instance guard as the Windows dialog, under its own tag.
     */
    private void showSshSessionDialog(ServerItem server) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        SshSessionListDialog sessionDialog = (SshSessionListDialog) fragmentManager.findFragmentByTag("SSHSessionListDialog");
        if (sessionDialog != null) {
            LOG.warn("dialog is showing");
            return;
        }
        sessionDialog = SshSessionListDialog.newInstance(new SshSessionListDialog.SessionArgs.SessionArgsBuilder()
                .setSession(server.getServerInfo())
                .build());
        sessionDialog.setListener(new SshSessionListDialog.SessionSelectListener() {
            @Override
            public void onSessionSelected(ServerInfo serverInfo, String session) {
                SessionConfig config = ((MainActivity) getActivity()).buildConnectOption(SessionType.SSH, false);
                // An empty session name keeps the plain SSH config; any other name is copied into
                // a rebuilt config.
                if (!StringUtils.isEmpty(session)) {
                    config = SessionConfig.Builder.fromSession(config)
                            .setSessionName(session)
                            .build();
                }
                listener.connectServer(server, config);
            }
        });
        sessionDialog.show(fragmentManager, "SSHSessionListDialog");
    }

    /**
     * Opens with an empty name. executePendingTransactions commits the show at once, so an
     * immediate second tap finds the tag and opens nothing. show can throw once state is saved;
     * that is logged.
     */
    private void showCreateGroupDialog() {
        final FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(CREATE_GROUP_TAG);
        if (dialog == null) {
            String title = getString(R.string.createGroupTitle);
            String hint = getString(R.string.createGroupHint);
            String message = "";
            dialog = RenameDialogFragment.createWithHints("", title, hint, message, createGroupCallback, false);
            try {
                dialog.show(fragmentManager, CREATE_GROUP_TAG);
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LOG.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * Reopens the dialog prefilled with currentName, the last name submitted, plus the server's
     * message. If a create dialog is still on screen, nothing is shown.
     */
    private void showCreateGroupErrorDialog(String msg) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(CREATE_GROUP_TAG);
        if (dialog == null) {
            String title = getString(R.string.createGroupTitle);
            String hint = getString(R.string.createGroupHint);
            String msgStr = msg;
            dialog = RenameDialogFragment.createWithHints(currentName, title, hint, msgStr, createGroupCallback, false);
            try {
                dialog.show(fragmentManager, CREATE_GROUP_TAG);
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LOG.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * A rename dialog that is already open only gets its name replaced; otherwise a new one is
     * created with empty hint and message.
     */
    private void showRenameDialog(String name) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment rename = (DialogFragment) fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (rename != null) {
            // Update current dialog if it's visible
            ((RenameDialogFragment) rename).setName(name);
        } else {
            // Create a new dialog and show it
            String title = getString(R.string.renameGroupTitle);
            String hint = "";
            String msg = "";
            rename = RenameDialogFragment.createWithHints(name, title, hint, msg, renameCallback, false);
            try {
                rename.show(fragmentManager, "RenameDialogFragment");
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LOG.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * Same as showRenameDialog but carries the error message. When the dialog is already open,
     * only the name is updated and the message is not shown.
     */
    private void showRenameDialogWithError(String name, String msg) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment rename = (DialogFragment) fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (rename != null) {
            // Update current dialog if it's visible
            ((RenameDialogFragment) rename).setName(name);
        } else {
            // Create a new dialog and show it
            String title = getString(R.string.renameGroupTitle);
            String hint = "";
            rename = RenameDialogFragment.createWithHints(name, title, hint, msg, renameCallback, false);
            try {
                rename.show(fragmentManager, "RenameDialogFragment");
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LOG.warn("Exception:\n", ex);
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Both interfaces are optional. A host without SelectionListener never enters selection
        // mode (see onRefresh()).
        if (context instanceof ServerActionListener) {
            listener = (ServerActionListener) context;
        }
        if (context instanceof SelectionListener) {
            selectionListener = (SelectionListener) context;
        }
    }

    /**
     * Everything here runs before any view exists, and onCreateView depends on preferences,
     * conditionSet and filterState being ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        // When the account context check fails the host is closed and setup stops, so none of the
        // fields below are initialized.
        if (BaseActivity.checkAccountContext(getActivity())) {
            ((MainActivity) getActivity()).finishWithoutExit();
            return;
        }
        final LoginManager2 login = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        preferences = new UserPrefs(getActivity().getApplicationContext(), login.getLoginOption());
        conditionSet = new ServerListOptions(preferences);
        filterState = new ServerSearchFilter(preferences);
        final FeatureItem businessTeam = FeatureManager.getInstance().getFeatureSet().getFeature("business_team");
        // Groups are editable unless the business-team feature marks the user with the MEMBER
        // role. A missing feature also means editable.
        conditionSet.setGroupEditable(businessTeam == null || !businessTeam.hasRole(FeatureItem.Role.MEMBER));
        boolean enableSchedule = 3 == conditionSet.getGroupType();
        serverListState.setSchedule(enableSchedule);

        // All three view models are scoped to the activity, so they are shared with the host and
        // outlive this fragment's view.
        viewModel = new androidx.lifecycle.ViewModelProvider(getActivity(), new ServerListViewModelFactory(getActivity().getApplicationContext()))
                .get(ServerListViewModel.class);

        favoritesViewModel = new androidx.lifecycle.ViewModelProvider(getActivity())
                .get(FavoriteViewModel.class);

        // These observers use the activity as lifecycle owner, so they stay active for the
        // activity's life rather than this fragment's view.
        favoritesViewModel.getPreferenceData().observe(getActivity(), favoritesObserver);
        favoritesViewModel.getActionData().observe(getActivity(), favoritesActionObserver);

        serverActionViewModel = new androidx.lifecycle.ViewModelProvider(getActivity())
                .get(ServerListActionViewModel.class);

        serverActionViewModel.getCreateGroupResult().observe(getActivity(), createGroupObserver);
        serverActionViewModel.getRenameResult().observe(getActivity(), tagObserver);
        serverActionViewModel.getDeleteResult().observe(getActivity(), deleteObserver);
        serverActionViewModel.getMoveResult().observe(getActivity(), booleanObserver);
    }

    /**
     * Returns null while the activity is finishing, which leaves the fragment without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("");
        if (getActivity().isFinishing()) {
            return null;
        }
        binding = ServersBinding.inflate(inflater, container, false);
        final ConstraintLayout rl = binding.getRoot();

        // Opens the subscription page with NO_HISTORY. With no app to handle the URL, the
        // ActivityNotFoundException is only logged.
        binding.noSubscriptionView.learnMore.setOnClickListener(v -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.subscriptionUrl)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.warn("Exception:\n", e);
            }
        });

        binding.remoteSwipeRefreshLayout.setColorSchemeResources(
                R.color.refreshIndicator, R.color.refreshIndicator
        );

        binding.remoteSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        binding.cancel.setOnClickListener(this);
        binding.selectAll.setOnClickListener(this);
        binding.createGroup.setOnClickListener(this);
        binding.move.setOnClickListener(this);

        // Inline search bar used during selection mode. It is kept expanded, unlike the toolbar
        // SearchView.
        binding.search.setIconifiedByDefault(false);

        // Every status view starts hidden; ServerListViewController decides visibility once state
        // arrives.
        binding.refreshingHint.setVisibility(View.GONE);
        binding.searchEmptyView.setVisibility(View.GONE);
        binding.remoteEmpty.emptyLayout.setVisibility(View.GONE);
        binding.fulongTimeoutErrorView.timeoutLayout.setVisibility(View.GONE);
        binding.noSubscriptionView.content.setVisibility(View.GONE);

        // The empty-layout view is both a status view handed to the controller and the root of the
        // instruction UI that refreshObserver drives.
        final InstructionBinding sectionBound = InstructionBinding.bind(binding.remoteEmpty.emptyLayout);
        actionHandler = new ServerListInstructionView(sectionBound, getActivity());
        serverListView = new ServerListViewController(
                binding.remoteEmpty.emptyLayout,
                binding.refreshingHint,
                binding.remoteRecyclerView,
                binding.searchEmptyView,
                binding.noSubscriptionView.content,
                binding.fulongTimeoutErrorView.timeoutLayout,
                binding.remoteSwipeRefreshLayout,
                binding.fulongTimeoutErrorView.retry,
                binding.filterToolbarLayout);

        // The expanded-state store keeps collapsed group ids in user preferences, so collapse
        // state survives adapter rebuilds and restarts.
        adapterSwitcher = AdapterSwitcher.create(this, conditionSet,
                new ServerListAdapter.ExpandedStateStore() {
                    @Override
                    public Set<String> load() {
                        return preferences.getCollapsedGroupIds();
                    }

                    @Override
                    public void save(Set<String> p) {
                        preferences.setCollapsedGroupIds(p);
                    }
                });
        // Subscribes the switcher to its own ViewSettings and FilterOptions. Its subscription to
        // conditionSet is added separately in onStart.
        adapterSwitcher.registerObservers();

        binding.remoteRecyclerView.setFocusable(false);

        setupViews();

        // Asks for an immediate refresh, then observes results with the view lifecycle so the
        // observers go away with the view.
        viewModel.refresh(0, TimeUnit.MILLISECONDS);
        viewModel.getServerGroups().observe(getViewLifecycleOwner(), groupsObserver);
        viewModel.getRefreshResult().observe(getViewLifecycleOwner(), refreshObserver);
        viewModel.getRefreshSchedule().observe(getViewLifecycleOwner(), refreshScheduleObserver);

        // Brings the schedule UI in line with the flag read from saved options in onCreate.
        setScheduleChecked(serverListState.isSchedule());
        // New schedules are applied only while schedule mode is on and the grouped adapter is in
        // place. At other times they are skipped here and read later from getValue when
        // AdapterSwitcher builds a schedule adapter.
        viewModel.getSchedules().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<GroupItem>>() {
            @Override
            public void onChanged(List<GroupItem> schedules) {
                if (serverListState.isSchedule()
                        && adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).setData(schedules);
                    serverListState.setDataCount(schedules.size());
                }
            }
        });

        // Mirrors the schedules observer for group view; updateEmptyState then hides the guide if
        // the list came back empty.
        viewModel.getGroups().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<GroupItem>>() {
            @Override
            public void onChanged(List<GroupItem> groups) {
                if (serverListState.isGroupView()
                        && adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).setData(groups);
                    serverListState.setDataCount(groups.size());
                    updateEmptyState();
                }
            }
        });

        // Feeds the flat adapter only, so while a grouped adapter is shown server updates wait for
        // the next switch to read them.
        viewModel.getServers().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Collection<ServerItem>>() {
            @Override
            public void onChanged(Collection<ServerItem> servers) {
                if (adapterSwitcher.getAdapter() instanceof ServerListAdapter2) {
                    ((ServerListAdapter2) adapterSwitcher.getAdapter()).setData(servers);
                    serverListState.setDataCount(servers.size());
                    updateEmptyState();
                }
            }
        });

        // Passes the current device count to the setup flow, or 0 before the first load. A
        // RESULT_OK return clicks the refresh button through oobeLauncher.
        binding.fabAddComputer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    final Intent intent = new Intent(getActivity(), OobeActivity.class);
                    intent.putExtra("EXTRA_INITIAL_DEVICE_COUNT",
                            viewModel.getServers().getValue() == null ? 0 : viewModel.getServers().getValue().size());
                    oobeLauncher.launch(intent);
                }
            }
        });
        return rl;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");
        // Tied to the view lifecycle and the RESUMED state, so the menu is added on resume and
        // removed automatically when the fragment pauses or its view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    @Override
    public void onPositionSelected(int position) {
        HighlightUtils.scrollToPosition(binding.remoteRecyclerView, position);
    }

    /**
     * Reads the sort type and order back from preferences, which the sort popup was built with,
     * and applies them through applySort.
     */
    @Override
    public void onSortSubmit() {
        final String type = preferences.getSortType();
        final String mode = preferences.getSortOrder();
        adapterSwitcher.getGroupAdapter().applySort(type, mode);
    }

    @Override
    public void onNameChanged(int section, String groupTagString) {
        adapterSwitcher.getGroupAdapter().onNameChanged(section, groupTagString);
    }

    /**
     * Enters selection mode. Two bottom actions are possible: create group, when group creation is
     * allowed, and move, when move or schedule move is allowed. Both are off in schedule mode
     * (group type 3), so there selection mode never starts.
     */
    @Override
    public void onRefresh() {
        boolean isNGP = FeatureManager.getInstance().getFeatureSet().isGroupCreateAllowed();
        boolean showRemote = isNGP && 3 != conditionSet.getGroupType();
        boolean showT2Transfer = FeatureManager.getInstance().getFeatureSet().isMoveAllowed()
                || FeatureManager.getInstance().getFeatureSet().isScheduleMoveAllowed();
        showT2Transfer = showT2Transfer && 3 != conditionSet.getGroupType();
        if (showRemote || showT2Transfer) {
            if (selectionListener != null) {
                selectionListener.onSelectionStarted();
                selectionMode = true;
                binding.searchLayout.setVisibility(View.VISIBLE);
                binding.editBottomLayout.setVisibility(View.VISIBLE);
                binding.createGroup.setVisibility(showRemote ? View.VISIBLE : View.GONE);
                binding.move.setVisibility(showT2Transfer ? View.VISIBLE : View.GONE);
                // Copies the toolbar query into the inline bar. searchView is assigned in
                // onCreateMenu, so this relies on the menu having been created.
                binding.search.setQuery(searchView.getQuery(), false);
                // Starts at a zero count and disabled; onSelectionChanged enables it when
                // something is selected.
                binding.move.setText(getString(R.string.moveSelectedCount, 0));
                binding.move.setEnabled(false);
                binding.selectAll.setChecked(false);
                if (adapterSwitcher.getAdapter() instanceof ServerListAdapter)
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).setSelectionMode(true);
                if (adapterSwitcher.getAdapter() instanceof ServerListAdapter2)
                    ((ServerListAdapter2) adapterSwitcher.getAdapter()).setSelectionMode(true);
            }
        }
    }

    /**
     * Leaves selection mode and empties selectedIds. All of it is skipped when the host has no
     * SelectionListener.
     */
    void resetSelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionCleared();
            selectionMode = false;
            binding.searchLayout.setVisibility(View.GONE);
            binding.editBottomLayout.setVisibility(View.GONE);
            selectedIds.clear();
            binding.move.setText(getString(R.string.moveSelectedCount, 0));
            if (adapterSwitcher.getAdapter() instanceof ServerListAdapter)
                ((ServerListAdapter) adapterSwitcher.getAdapter()).setSelectionMode(false);
            else if (adapterSwitcher.getAdapter() instanceof ServerListAdapter2)
                ((ServerListAdapter2) adapterSwitcher.getAdapter()).setSelectionMode(false);
        }
    }

    /**
     * Drops the host references taken in onAttach so a detached fragment does not hold the
     * activity.
     */
    @Override
    public void onDetach() {
        listener = null;
        selectionListener = null;
        super.onDetach();
    }

    /**
     * Pairs with onResume, which starts refreshing only when not hidden. Showing a hidden fragment
     * starts refreshing here instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LOG.trace("hidden:{}", hidden);
        if (hidden) {
            stopRefresh();
            return;
        }
        startRefresh();
    }

    /**
     * Undoes each registration made in onStart, on the same objects, and saves the grouped
     * adapter's expanded state.
     */
    @Override
    public void onStop() {
        super.onStop();
        LOG.trace("");

        // The feature LiveData is observed with observeForever, which never ends on its own, so it
        // is removed by hand here.
        FeatureManager.getInstance().get().removeObserver(featureObserver);
        serverListState.deleteObserver(stateObserver);
        conditionSet.deleteObserver(adapterSwitcher);
        conditionSet.deleteObserver(adapterObserver);

        // instanceof is already false for null, so the null test adds nothing to the check.
        if (adapterSwitcher.adapter != null
                && adapterSwitcher.adapter instanceof ServerListAdapter) {
            ((ServerListAdapter) adapterSwitcher.adapter).saveExpandedState();
        }
        ((PolicyManager) PolicyManager.getInstance()).deleteObserver(serviceObserver);
    }

    /**
     * Unregisters once more in case the receiver survived pause; a second unregister is absorbed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.trace("");
        unregisterNetworkReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("");
        stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("isHidden:{}", isHidden());
        // Refresh starts here only while isHidden() is false. Otherwise O1(false) starts it when it
        // runs.
        if (!isHidden()) {
            startRefresh();
        }
    }

    /**
     * java.util.Observable.addObserver does not notify, so these registrations trigger nothing by
     * themselves. observeForever does deliver the feature LiveData's current value at once if it
     * has one.
     */
    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("isHidden:{}", isHidden());

        FeatureManager.getInstance().get().observeForever(featureObserver);
        serverListState.addObserver(stateObserver);
        conditionSet.addObserver(adapterSwitcher);
        conditionSet.addObserver(adapterObserver);
        ((PolicyManager) PolicyManager.getInstance()).addObserver(serviceObserver);
    }

    /**
     * Cancel gives the query back to the toolbar search when a search is active, then leaves
     * selection mode. The select-all box acts on the checked state it already has after the tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancelSelectionButton) {
            if (conditionSet.isSearching()) {
                if (searchMenuItem != null)
                    searchMenuItem.expandActionView();
                searchView.setQuery(binding.search.getQuery(), false);
            }
            resetSelection();
        } else if (id == R.id.selectAllCheckbox) {
            if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                if (binding.selectAll.isChecked())
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).selectAll();
                else
                    ((ServerListAdapter) adapterSwitcher.getAdapter()).deselectAll();
            } else if (adapterSwitcher.getAdapter() instanceof ServerListAdapter2) {
                if (binding.selectAll.isChecked())
                    ((ServerListAdapter2) adapterSwitcher.getAdapter()).selectAll();
                else
                    ((ServerListAdapter2) adapterSwitcher.getAdapter()).deselectAll();
            }
        } else if (id == R.id.createGroupButton) {
            showCreateGroupDialog();
        } else if (id == R.id.moveButton) {
            showGroupSelectDialog();
        }
    }

    /**
     * The ids are copied instead of keeping the adapter's set. Example: three selected servers put
     * a count of 3 on the move button and enable it; zero disables it.
     */
    @Override
    public void onSelectionChanged(boolean allSelected, Set<String> set) {
        selectedIds.clear();
        selectedIds.addAll(set);
        binding.selectAll.setChecked(allSelected);
        binding.move.setText(getString(R.string.moveSelectedCount, selectedIds.size()));
        binding.move.setEnabled(!selectedIds.isEmpty());
    }

    /**
     * Popup sizes and offsets were computed for the old screen size, so any that are open are
     * closed instead of left out of place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        if (addPopup != null && addPopup.isShowing()) {
            addPopup.dismiss();
        }
        if (viewOptionsPopup != null && viewOptionsPopup.isShowing()) {
            viewOptionsPopup.dismiss();
        }
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
    }

    /**
     * Remembers the group whose menu was opened; the rename and delete callbacks later read
     * selectedItem.id.
     */
    @Override
    public void onItemMenuClick(View view, GroupItem group) {
        selectedItem = group;
        final Context context = new ContextThemeWrapper(getContext(), R.style.popupMenuTheme);
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.group_item_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menuRenameGroup) {
                    showRenameDialog(group.name);
                } else if (item.getItemId() == R.id.menuDeleteGroup) {
                    showDeleteTagDialog(group.name);
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onFavoriteChanged(final Integer groupId, boolean isSchedule) {
        listener.openGroupSchedule(groupId, isSchedule);
    }

    /**
     * Handles every action on a server row, chosen by the id of the view tapped. share goes to
     * onRemoteClick, edit to a CHAT session, more to onConnectClick, remove to the detail screen,
     * favorite to a favorite toggle, and any other id to the default connect.
     */
    @Override
    public void onItemLongClick(View view, ServerItem serverItem) {
        // Any row action closes a guide overlay opened by highlightItem.
        hideEmptyHint();
        if (serverItem == null || serverItem.getServerInfo() == null) {
            LOG.warn("onServerClick null exception!");
            return;
        }

        final int id = view.getId();
        if (id == R.id.action_share) {
            onRemoteClick(serverItem);
        } else if (id == R.id.action_edit) {
            final SessionConfig config;
            config = ((MainActivity) getActivity()).buildConnectOption(SessionType.CHAT, false);
            listener.connectServer(serverItem, config);
        } else if (id == R.id.action_more) {
            onConnectClick(serverItem);
        } else if (id == R.id.action_remove) {
            openServerDetail(serverItem);
        } else if (id == R.id.action_favorite) {
            List<String> servers = new ArrayList<>();
            servers.add(serverItem.getServerInfo().getUuid());
            // Asks for the opposite of the current favorite state for this one server. The result
            // comes back through favoritesActionObserver.
            favoritesViewModel.updateFavorites(((RemoteApp) getActivity().getApplicationContext()).getPolicyStore().get(), servers, !serverItem.isFavorite());
        } else {
            if (serverItem.getServerInfo().isSsh()) {
                showSshSessionDialog(serverItem);
            } else {
                // A plain tap uses SessionType.REMOTE and passes the server's privileged flag.
                final SessionConfig config = ((MainActivity) getActivity()).buildConnectOption(SessionType.REMOTE,
                        serverItem.getServerInfo().isAttended());
                listener.connectServer(serverItem, config);
            }
        }
    }

    /**
     * Same guarded refresh as the refresh button.
     */
    @Override
    public void onClear() {
        if (!binding.remoteSwipeRefreshLayout.isRefreshing()) {
            binding.remoteSwipeRefreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    /**
     * Reads the selection from the current adapter rather than selectedIds. An empty selection
     * sends no request; the move result arrives in booleanObserver.
     */
    @Override
    public void onGroupSelected(int groupId) {
        final List<String> serverIds = adapterSwitcher.getAdapter() instanceof ServerListAdapter
                ? ((ServerListAdapter) adapterSwitcher.getAdapter()).getSelectedIdList()
                : ((ServerListAdapter2) adapterSwitcher.getAdapter()).getSelectedIdList();
        if (serverIds.isEmpty()) {
            return;
        }
        serverActionViewModel.moveServers(((RemoteApp) getActivity().getApplicationContext()).getPolicyStore().get(), groupId, serverIds);
    }

    /**
     * Builds the RecyclerView adapter and keeps it matched to the options. It observes three
     * Observables: its own ViewSettings, whose changes build a new adapter; its FilterOptions; and
     * the fragment's conditionSet, which it translates into the other two. It works through the
     * owner fragment's view model, state and selection fields.
     */
    private static class AdapterSwitcher implements Observer {
        private final ViewSettings conditions;
        private final FilterOptions filterConditions;
        private final ServerListAdapter.ExpandedStateStore persister;
        public AdapterSwitcher(ServerListFragment fragment, @NonNull ViewSettings conditions,
                               @NonNull FilterOptions filterConditions,
                               @NonNull ServerListAdapter.ExpandedStateStore persister) {
            this.owner = fragment;
            this.conditions = conditions;
            this.filterConditions = filterConditions;
            this.persister = persister;
        }

        /**
         * Translates options into layout settings. Schedule is on when the group type is 3, and
         * null in gives null out.
         */
        private static ViewSettings buildGroupConditions(@Nullable ServerListOptions conditions) {
            if (conditions == null) return null;
            return new ViewSettings()
                    .setCompact(conditions.isCompactMode())
                    .setGroup(ViewPattern.Type.VP_GROUP == conditions.getViewType())
                    .setSchedule(3 == conditions.getGroupType());
        }

        public static AdapterSwitcher create(@NonNull ServerListFragment fragment,
                                             @NonNull ServerListOptions conditions, @NonNull ServerListAdapter.ExpandedStateStore persister) {
            return new AdapterSwitcher(fragment, buildGroupConditions(conditions),
                    buildFilterConditions(conditions), persister);
        }

        /**
         * Domain display requires both the domain and logon-user options. showDomain true with
         * logon user off yields false.
         */
        private static FilterOptions buildFilterConditions(@Nullable ServerListOptions conditions) {
            if (conditions == null) return null;
            return new FilterOptions(conditions.getSavedSearchKey())
                    .setShowDeviceName(conditions.isShowDeviceName())
                    .setShowLogonUser(conditions.isShowLogonUser())
                    .setShowOffLineDevice(conditions.isShowOffLine())
                    .setGroup(conditions.getGroupId(), toGroupType(conditions.getGroupType()))
                    .setSearch(conditions.isSearching(), conditions.getSearchKey())
                    .setShowEmptyGroup(conditions.isGroupManageable())
                    .setShowNotes(conditions.isShowNotes())
                    .setShowFavoritesOnly(conditions.isShowFavoritesOnly())
                    .setShowDomain(conditions.isShowDomain() && conditions.isShowLogonUser());
        }

        /**
         * Types 1, 2 and 3 map to default group, group and schedule. Any other value gives null;
         * applyGroupFilter(0, null) produces such a type 0.
         */
        private static GroupItem.GroupType toGroupType(int value) {
            switch (value) {
                case 1:
                    return GroupItem.GroupType.DEFAULT_GROUP;
                case 2:
                    return GroupItem.GroupType.GROUP;
                case 3:
                    return GroupItem.GroupType.SCHEDULE;
                default:
                    return null;
            }
        }

        /**
         * Null until the first ViewSettings notification builds an adapter.
         */
        private RecyclerView.Adapter adapter;

        /**
         * Called once after construction; the ServerListOptions subscription is managed separately
         * by the fragment's onStart and onStop.
         */
        private void registerObservers() {
            conditions.addObserver(this);
            filterConditions.addObserver(this);
        }

        private final ServerListFragment owner;

        /**
         * Casts without checking, so callers get the current adapter of either kind viewed as a
         * SelectableAdapter.
         */
        public SelectableAdapter getGroupAdapter() {
            return (SelectableAdapter) adapter;
        }

        public RecyclerView.Adapter getAdapter() {
            return adapter;
        }

        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof ViewSettings) {
                // Before the old adapter is replaced, its data observer is detached and its
                // selections are collected. Grouped selections are kept when the new view type is
                // computers, and flat selections are kept when the new settings are grouped.
                if (adapter != null) {
                    adapter.unregisterAdapterDataObserver(scrollListener);
                    owner.selectedIds.clear();
                    if (adapter instanceof ServerListAdapter) {
                        ((ServerListAdapter) adapter).saveExpandedState();
                        if (owner.conditionSet.getViewType() == ViewPattern.Type.VP_COMPUTER) {
                            owner.selectedIds.addAll(((ServerListAdapter) adapter).getSelectedIds());
                            ((ServerListAdapter) adapter).getSelectedIds().clear();
                        }
                    } else if (adapter instanceof ServerListAdapter2) {
                        if (conditions.isGroup()) {
                            owner.selectedIds.addAll(((ServerListAdapter2) adapter).getSelectedIds());
                            ((ServerListAdapter2) adapter).getSelectedIds().clear();
                        }
                    }
                    // resetSelection runs right after the ids are collected. It clears selectedIds
                    // and leaves selection mode only when a SelectionListener is attached.
                    owner.resetSelection();
                }
                // Schedule takes priority over group view, and group view over the flat list.
                if (conditions.isSchedule()) {
                    // The schedule adapter gets the extra true argument and a selection listener,
                    // but no selection mode or carried ids.
                    adapter = new ServerListAdapter(owner.getContext(),
                            conditions.isCompact(), true, persister, filterConditions,
                            owner.filterState);
                    ((ServerListAdapter) adapter).setActionListener(owner);
                    owner.updateGroupFilters();
                    owner.serverListState.setGroupView(false);
                    // Seeds the new adapter from the view model's latest value so it shows data
                    // without waiting for another emission; a null value counts as 0 items.
                    final Collection<GroupItem> groupData = owner.viewModel.getSchedules().getValue();
                    ((ServerListAdapter) adapter).setData(groupData);
                    if (owner.favoritesViewModel.getPreferenceData().getValue() != null)
                        ((ServerListAdapter) adapter).setFavorites(owner.favoritesViewModel.getPreferenceData().getValue().getFavorites());
                    owner.serverListState.setDataCount(groupData == null ? 0 : groupData.size());
                    ((ServerListAdapter) adapter).setOnSelectionChangedListener(owner);
                } else if (conditions.isGroup()) {
                    adapter = new ServerListAdapter(owner.getContext(),
                            conditions.isCompact(), persister, filterConditions,
                            owner.filterState);
                    ((ServerListAdapter) adapter).setOnSelectionChangedListener(owner);
                    ((ServerListAdapter) adapter).setSelectionMode(owner.selectionMode);
                    ((ServerListAdapter) adapter).setSelectedIds(owner.selectedIds);
                    ((ServerListAdapter) adapter).setActionListener(owner);
                    owner.updateGroupFilters();
                    owner.serverListState.setGroupView(true);
                    if (owner.favoritesViewModel.getPreferenceData().getValue() != null)
                        ((ServerListAdapter) adapter).setFavorites(owner.favoritesViewModel.getPreferenceData().getValue().getFavorites());
                    final Collection<GroupItem> groupData = owner.viewModel.getGroups().getValue();
                    ((ServerListAdapter) adapter).setData(groupData);
                    owner.serverListState.setDataCount(groupData == null ? 0 : groupData.size());
                } else {
                    // The flat list clears the saved group-filter preference and the filter's
                    // group-name flag before building ServerListAdapter2.
                    owner.preferences.setPreGroupFilter(false);
                    owner.filterState.setGroupName(false);
                    adapter = new ServerListAdapter2(owner.getContext(),
                            conditions.isCompact(), filterConditions, owner.filterState);
                    ((ServerListAdapter2) adapter).setSelectionMode(owner.selectionMode);
                    ((ServerListAdapter2) adapter).setOnSelectionChangedListener(owner);
                    ((ServerListAdapter2) adapter).setSelectedIds(owner.selectedIds);
                    ((ServerListAdapter2) adapter).setActionListener(owner);
                    owner.updateGroupFilters();
                    owner.serverListState.setGroupView(false);
                    if (owner.favoritesViewModel.getPreferenceData().getValue() != null)
                        ((ServerListAdapter2) adapter).setFavorites(owner.favoritesViewModel.getPreferenceData().getValue().getFavorites());
                    final Collection<ServerItem> serverData = owner.viewModel.getServers().getValue();
                    ((ServerListAdapter2) adapter).setData(serverData);
                    owner.serverListState.setDataCount(serverData == null ? 0 : serverData.size());
                }

                LOG.trace("change server adapter to {}, isSchedule:{}, isCompact:{}, isGroup:{}", adapter, conditions.isSchedule(), conditions.isCompact(), conditions.isGroup());
                // Swaps the adapter in, then reattaches the count observer. notifyDataSetChanged
                // makes that observer fire once so the item count is pushed to ServerListState.
                owner.binding.remoteRecyclerView.setAdapter(adapter);
                adapter.registerAdapterDataObserver(scrollListener);
                adapter.notifyDataSetChanged();
            } else if (o instanceof ServerListOptions) {
                final ServerListOptions conditions = (ServerListOptions) o;
                final ViewSettings groupConditions = buildGroupConditions(conditions);
                if (groupConditions != null) {
                    this.conditions.setCompact(groupConditions.isCompact())
                            .setGroup(groupConditions.isGroup())
                            .setSchedule(groupConditions.isSchedule());
                }
                final FilterOptions filterConditions = buildFilterConditions(conditions);
                if (filterConditions != null) {
                    this.filterConditions
                            .setShowDeviceName(filterConditions.isShowDeviceName())
                            .setShowLogonUser(filterConditions.isShowLogonUser())
                            .setShowOffLineDevice(filterConditions.isShowOffLineDevice())
                            .setGroup(filterConditions.getGroupId(), filterConditions.getGroupType())
                            .setSearch(filterConditions.isSearching(), filterConditions.getSearchKey())
                            .setShowNotes(filterConditions.isShowNotes())
                            .setShowFavoritesOnly(filterConditions.isShowFavoritesOnly())
                            .setShowDomain(filterConditions.isShowDomain() && filterConditions.isShowLogonUser())
                            .setShowEmptyGroup(filterConditions.isShowEmptyGroup());

                    // Options that end up off are also written back to preferences as off.
                    if (!filterConditions.isShowDeviceName()) {
                        owner.preferences.setShowDeviceNameMode(false);
                    }
                    if (!filterConditions.isShowLogonUser()) {
                        owner.preferences.setShowLogonUserMode(false);
                    }
                    if (!filterConditions.isShowNotes()) {
                        owner.preferences.setShowLogonNotes(false);
                    }
                    // filterState is updated from the options, then handed to whichever adapter is
                    // current. The toolbar filter icon shows whether any filter is active.
                    owner.filterState.applyConditions(conditions);
                    if (adapter instanceof ServerListAdapter) {
                        ((ServerListAdapter) adapter).setFilter(owner.filterState);
                    } else if (adapter instanceof ServerListAdapter2) {
                        ((ServerListAdapter2) adapter).setFilter(owner.filterState);
                    }
                    if (owner.filterIcon != null) {
                        owner.filterIcon.setImageResource(owner.filterState.isAnyEnabled()
                                ? R.drawable.filter_active : R.drawable.filter_inactive);
                    }
                }
            }
        }

        /**
         * Only onChanged is overridden. RecyclerView.AdapterDataObserver's range callbacks do
         * nothing by default, so only full data-set changes update the item count.
         */
        private final RecyclerView.AdapterDataObserver scrollListener = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter == null) {
                    return;
                }
                owner.serverListState.setItemCount(adapter.getItemCount());
            }
        };
    }

    /**
     * Decides whether to refresh when connectivity changes and clears the list when the network is
     * lost.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private static final long STALE_MINUTES = 5;
        /**
         * null until the first broadcast, then TRUE or FALSE. Only those two constants are ever
         * assigned, so the reference comparison with Boolean.FALSE below is exact.
         */
        private Boolean wasOnline = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LOG.trace("intent.action:{}", action);
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    boolean isOnline = NetworkUtils.isNetworkAvailable(context);
                    if (isOnline) {
                        serverListState.setOffline(false);
                        long refreshElapsed = viewModel.getRefreshElapsed();
                        // Stale means more than 5 minutes, or 300000 ms, since the last refresh.
                        // 400000 ms refreshes at once. 120000 ms is only logged as too short. An
                        // elapsed value of 0 is handled by its own branch below.
                        boolean isStale = (refreshElapsed != 0
                                && refreshElapsed > TimeUnit.MINUTES.toMillis(STALE_MINUTES));

                        if (!viewModel.isRefreshing()) {
                            // Skipped while a refresh is running. Coming back from offline delays
                            // the refresh by 3 s; a first broadcast (wasOnline null) falls through
                            // to the stale and zero checks.
                            if (wasOnline == Boolean.FALSE) {
                                // guard for Network status jitter.
                                LOG.trace("switch from OFFLINE mode, resume foreground refresh after some delay to avoid Network status jitter");
                                viewModel.refresh(3, TimeUnit.SECONDS);
                            } else if (isStale) {
                                LOG.trace("serverList outdated too long, try to refresh");
                                viewModel.refresh(0, TimeUnit.MILLISECONDS);
                            } else if (refreshElapsed == 0) {
                                viewModel.refresh(0, TimeUnit.MILLISECONDS);
                            } else {
                                LOG.trace("refreshElapsed:{} ms too short", refreshElapsed);
                            }
                        }
                        wasOnline = Boolean.TRUE;
                    } else {
                        // Losing the network empties the adapter and the view model, stops the
                        // refresh and closes popups whose contents may no longer apply.
                        LOG.warn("network is not available, flush serverlist and abort refresh agent");
                        serverListState.setOffline(true);
                        adapterSwitcher.getGroupAdapter().clear(true);
                        viewModel.stop();
                        viewModel.clear();
                        dismissPopups();
                        wasOnline = Boolean.FALSE;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps the group popup's selection in step with conditionSet by copying into the existing
     * GroupConditions instance that GroupFilterAdapter holds.
     */
    private final Observer adapterObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof ServerListOptions) {
                final GroupConditions another = buildListAdapter(ServerListFragment.this.conditionSet);
                if (listAdapter == null) {
                    listAdapter = another;
                } else {
                    listAdapter.set(another.getTag(), another.getType())
                            .setShowEmptyGroup(another.isShowEmptyGroup());
                }
            }
        }
    };
    /**
     * Reacts only to PolicyManager notifications that carry an Integer. Notes turn on when it is
     * above 0. The view-options rows are then rebuilt, and those follow the policy's noteLimit,
     * not this value.
     */
    private final Observer serviceObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof PolicyManager && arg instanceof Integer) {
                Integer noteCount = (Integer) arg;
                ServerListFragment.this.conditionSet.setShowNotes(noteCount > 0);

                ServerListFragment.this.setupViewOptions();
            }
        }
    };

    /**
     * Applies the favorites set to whichever adapter is current. It can fire before onCreateView,
     * when adapterSwitcher is still null.
     */
    private final androidx.lifecycle.Observer<FavoriteSyncResult> favoritesObserver = new androidx.lifecycle.Observer<FavoriteSyncResult>() {
        @Override
        public void onChanged(FavoriteSyncResult favoritesBean) {
            if (adapterSwitcher == null || favoritesBean == null) return;
            if (adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                ((ServerListAdapter) adapterSwitcher.getAdapter()).setFavorites(favoritesBean.getFavorites());
            } else {
                ((ServerListAdapter2) adapterSwitcher.getAdapter()).setFavorites(favoritesBean.getFavorites());
            }
        }
    };

    /**
     * On success the changed computers are merged into the current favorites, or into a new empty
     * result. The action "add_favor_computers" adds them and any other action removes them.
     * setValue then lets favoritesObserver push the set to the adapter.
     */
    private final androidx.lifecycle.Observer<Resource<FavoriteSyncResult>> favoritesActionObserver = new androidx.lifecycle.Observer<Resource<FavoriteSyncResult>>() {
        @Override
        public void onChanged(Resource<FavoriteSyncResult> favoritesBeanResource) {
            if (favoritesBeanResource == null) return;
            switch (favoritesBeanResource.status) {
                case SUCCESS:
                    if (favoritesBeanResource.data != null) {
                        final FavoriteSyncResult dataBean = favoritesViewModel.getPreferenceData().getValue();
                        FavoriteSyncResult newBean = dataBean != null ? dataBean : new FavoriteSyncResult();
                        // The bean already held by the view model is changed in place and then set
                        // again, so observers receive the same object with new contents.
                        if (favoritesBeanResource.data.getAction().equals("add_favor_computers")) {
                            newBean.getFavorites().addAll(favoritesBeanResource.data.getSuccessComputers());
                        } else {
                            newBean.getFavorites().removeAll(favoritesBeanResource.data.getSuccessComputers());
                        }
                        // A partial failure still applies the successful part and only adds a
                        // toast.
                        if (!favoritesBeanResource.data.getFailedComputers().isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.favoriteUpdateFailed), Toast.LENGTH_LONG).show();
                        }
                        favoritesViewModel.getPreferenceData().setValue(newBean);
                    }
                    dismissProgressDialog();
                    break;
                case LOADING:
                    showProgressDialog();
                    break;
                default:
                    if (!TextUtils.isEmpty(favoritesBeanResource.message)) {
                        Toast.makeText(getActivity(), favoritesBeanResource.message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.favoriteUpdateFailed), Toast.LENGTH_LONG).show();
                    }
                    dismissProgressDialog();
                    break;
            }
        }
    };
    /**
     * Tracks the business-team feature through FeatureSet.isEnabled with arguments 11 and false.
     * When the feature is lost while the schedule filter is selected, it falls back to group type
     * 0. It also updates group editing and the team-unavailable flag.
     */
    private final androidx.lifecycle.Observer<FeatureSet> featureObserver = new androidx.lifecycle.Observer<FeatureSet>() {
        @Override
        public void onChanged(FeatureSet userFeature) {
            if (null == userFeature)
                return;
            boolean businessTeam = userFeature.isEnabled("business_team", 11, false);
            if (businessTeam != conditionSet.isBusinessTeam()) {

                conditionSet.setBusinessTeam(businessTeam);

                if (groupPopupBinding != null) {
                    groupPopupBinding.scheduleItem.setVisibility(businessTeam ? View.VISIBLE : View.GONE);
                }
                if (!businessTeam && 3 == conditionSet.getGroupType()) {
                    setScheduleChecked(false);
                    applyGroupFilter(0, null);
                }
            }

            // Uses the same MEMBER-role rule as onCreate, and writes the result to both
            // conditionSet and ServerListState so the filter and the views agree.
            final FeatureItem businessTeamItem = userFeature.getFeature("business_team");
            boolean editGroup = businessTeamItem == null || !businessTeamItem.hasRole(FeatureItem.Role.MEMBER);
            conditionSet.setGroupEditable(editGroup);
            serverListState.setGroupEditable(editGroup);
            serverListState.setTeamUnavailable(!userFeature.hasFeature("business_team"));
        }
    };

    /**
     * Sorts the groups in place with ServerGroupComparator and gives them to the group popup.
     * Outside schedule mode, a selected group that no longer appears in the list resets the filter
     * to type 0.
     */
    private final androidx.lifecycle.Observer<List<ServerGroups.ServerGroup>> groupsObserver = new androidx.lifecycle.Observer<List<ServerGroups.ServerGroup>>() {
        @Override
        public void onChanged(List<ServerGroups.ServerGroup> groups) {
            Collections.sort(groups, new ServerGroups.ServerGroupComparator());
            groupPopupAdapter.setPendingItems(groups);
            if (null != groups && !serverListState.isSchedule()) {
                for (ServerGroups.ServerGroup serverGroup : groups) {
                    if (serverGroup.matches(conditionSet.getGroupId(), conditionSet.getGroupType())) {
                        return;
                    }
                }
                applyGroupFilter(0, null);
            }
        }
    };

    /**
     * Called by the filter popup. Its values are copied into the shared filterState, but the
     * popup's own filter object is what the current adapter receives.
     */
    private final ServerListFilterPopup.FilterCallback filterChangeListener = new ServerListFilterPopup.FilterCallback() {
        @Override
        public void apply(ServerSearchFilter filter) {
            ServerListFragment.this.filterState.copyFrom(filter);
            ServerListFragment.this.filterIcon.setImageResource(filter.isAnyEnabled()
                    ? R.drawable.filter_active : R.drawable.filter_inactive);
            if (ServerListFragment.this.adapterSwitcher.getAdapter() instanceof ServerListAdapter) {
                ((ServerListAdapter) ServerListFragment.this.adapterSwitcher.getAdapter()).setFilter(filter);
            }
            if (ServerListFragment.this.adapterSwitcher.getAdapter() instanceof ServerListAdapter2) {
                ((ServerListAdapter2) ServerListFragment.this.adapterSwitcher.getAdapter()).setFilter(filter);
            }
        }
    };

    /**
     * A successful setup flow refreshes by clicking the refresh button, which keeps the guard
     * against a second refresh. refreshObserver also passes this launcher to the instruction
     * handler.
     */
    private final ActivityResultLauncher<Intent> oobeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    binding.serversRefresh.performClick();
                }
            });

    /**
     * Every status, LOADING included, reads data.detail to update the refresh info, so the view
     * model is expected to send non-null data each time.
     */
    private final androidx.lifecycle.Observer<Resource<ServerClient.Result>> refreshObserver = new androidx.lifecycle.Observer<Resource<ServerClient.Result>>() {
        @Override
        public void onChanged(Resource<ServerClient.Result> resource) {
            LOG.trace("refreshResourceObs, resource:{}", resource);
            serverListState.setRefreshInfo(resource.data.detail.getSummary());

            switch (resource.status) {
                case SUCCESS:
                    serverListView.setLoading(false);
                    serverListState.setRefreshError(false);
                    if (actionHandler != null) {
                        actionHandler.handle(resource.data.instruction, oobeLauncher);
                    }
                    break;
                case LOADING:
                    serverListView.setLoading(true);
                    break;
                case ERROR:
                    serverListView.setLoading(false);
                // Only error codes 8 and 1 have extra handling: a toast for 8 and the
                // refresh-error state for 1. Any other code only stops the loading indicator.
                switch (resource.data.errorCode) {
                    case 8:
                        Toast.makeText(getContext(), R.string.serverListRequestFailed, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        serverListState.setRefreshError(true);

                        break;
                }
                break;
                case CANCEL:
                    serverListView.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Background schedules never change the UI. PENDING shows the pending indicator and any other
     * state clears it.
     */
    private final androidx.lifecycle.Observer<RefreshScheduler.RefreshSchedule> refreshScheduleObserver = new androidx.lifecycle.Observer<RefreshScheduler.RefreshSchedule>() {
        @Override
        public void onChanged(RefreshScheduler.RefreshSchedule resource) {
            if (resource == null || resource.background) return;
            LOG.trace("RefreshSchedule, resource:{}", resource.state);
            switch (resource.state) {
                case PENDING:
                    serverListView.setRefreshPending(true);
                    break;
                default:
                    serverListView.setRefreshPending(false);
                    break;
            }
        }
    };

    /**
     * Results come back through refreshLauncher. Errors building or launching the intent are
     * logged, not thrown.
     */
    private void openServerDetail(ServerItem item) {
        try {
            final Intent intent = SRSDetailActivity.createIntent(getActivity(), item);
            refreshLauncher.launch(intent);
        } catch (NullPointerException ne) {
            LOG.error("startActivityForResult error:\n", ne);
        } catch (Exception ex) {
            LOG.error("startActivityForResult error:\n", ex);
        }
    }

    /**
     * The message is formatted from the group name and a note, then rendered as HTML. OK runs
     * deleteConfirmListener, which deletes selectedItem.
     */
    private void showDeleteTagDialog(String name) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(DELETE_TAG_TAG);

        if (dialog == null) {
            // Create a new dialog and show it
            String title = getString(R.string.deleteGroupTitle);
            String msg = getString(R.string.deleteGroupMessage, name, getString(R.string.deleteGroupNote));
            dialog = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(Html.fromHtml(msg))
                    .setNegativeButton(getString(com.galsario.remote.R.string.cancel), null)
                    .setPositiveButton(getString(com.galsario.remote.R.string.ok), deleteConfirmListener)
                    .build(CommonDialog.class);
            try {
                dialog.show(fragmentManager, DELETE_TAG_TAG);
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LOG.warn("Exception:\n", ex);
            }
        }
    }

    private void showGroupSelectDialog() {
        FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment existing = (DialogFragment) fragmentManager.findFragmentByTag("GroupSelectDialog");
        if (existing == null) {
            GroupSelectDialog dialog = new GroupSelectDialog();
            Bundle bundle = new Bundle();
            // The dialog receives the count under the key "num". The group picked there comes back
            // to onGroupSelected.
            bundle.putInt("num", selectedIds.size());
            dialog.setArguments(bundle);
            dialog.setListener(this);
            try {
                dialog.show(fragmentManager, "GroupSelectDialog");
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LOG.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * Tags used to find open dialogs, so a dialog is not opened twice.
     */
    private final String CREATE_GROUP_TAG = "CREATE_GROUP";
    private final String DELETE_TAG_TAG = "DELETE_TAG";
    /**
     * Set in onItemMenuClick before the rename or delete dialog opens.
     */
    private GroupItem selectedItem;

    /**
     * Stores the submitted name in currentName first, so a failed rename can reopen the dialog
     * with what the user typed.
     */
    private final RenameDialogFragment.OnRenameListener renameCallback = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onRename(String name) {
            currentName = name;
            serverActionViewModel.renameGroup(((RemoteApp) getActivity().getApplicationContext()).getPolicyStore().get(), selectedItem.id, name);
        }
    };

    /**
     * Same pattern as renameCallback: currentName lets showCreateGroupErrorDialog refill the field
     * after a failure.
     */
    private final RenameDialogFragment.OnRenameListener createGroupCallback = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onRename(String name) {
            currentName = name;
            serverActionViewModel.createGroup(((RemoteApp)getActivity().getApplicationContext()).getPolicyStore().get(), name);
        }
    };

    private String currentName;

    private final DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            serverActionViewModel.deleteGroup(((RemoteApp) getActivity().getApplicationContext()).getPolicyStore().get(), selectedItem.id);
        }
    };

    /**
     * Success and loading return early. An error shows its dialog and then, like unknown statuses,
     * falls through to dismiss the progress dialog.
     */
    private final androidx.lifecycle.Observer<Resource<GroupItem>> createGroupObserver = new androidx.lifecycle.Observer<Resource<GroupItem>>() {
        @Override
        public void onChanged(Resource<GroupItem> createResource) {
            if (createResource != null) {
                switch (createResource.status) {
                    case SUCCESS:
                        dismissProgressDialog();
                        viewModel.refresh(0, TimeUnit.MILLISECONDS);
                        return;
                    case ERROR:
                        showCreateGroupErrorDialog(createResource.message);
                        break;
                    case LOADING:
                        showProgressDialog();
                        return;
                    default:
                        break;
                }
                dismissProgressDialog();
            }
        }
    };

    /**
     * Rename results: success refreshes the list, and an error reopens the rename dialog with the
     * last name and the server message.
     */
    private final androidx.lifecycle.Observer<Resource<Boolean>> tagObserver = new androidx.lifecycle.Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> tagBeanResource) {
            if (tagBeanResource != null) {
                switch (tagBeanResource.status) {
                    case SUCCESS:
                        dismissProgressDialog();
                        viewModel.refresh(0, TimeUnit.MILLISECONDS);
                        return;
                    case ERROR:
                        showRenameDialogWithError(currentName, tagBeanResource.message);
                        break;
                    case LOADING:
                        showProgressDialog();
                        return;
                    default:
                        break;
                }
                dismissProgressDialog();
            }
        }
    };

    /**
     * Delete errors appear in a Snackbar. Its OK action has an empty handler; tapping an action
     * dismisses a Snackbar by default.
     */
    private final androidx.lifecycle.Observer<Resource<Boolean>> deleteObserver = new androidx.lifecycle.Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> deleteResource) {
            if (deleteResource != null) {
                switch (deleteResource.status) {
                    case SUCCESS:
                        dismissProgressDialog();
                        viewModel.refresh(0, TimeUnit.MILLISECONDS);
                        return;
                    case ERROR:
                        Snackbar.make(binding.addView, deleteResource.message, Snackbar.LENGTH_LONG)
                                .setAction(
                                        com.galsario.remote.R.string.ok,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }
                                )
                                .show();
                        break;
                    case LOADING:
                        showProgressDialog();
                        return;
                    default:
                        break;
                }
                dismissProgressDialog();
            }
        }
    };

    /**
     * A successful move clears the selection in the current adapter before refreshing. Errors show
     * a Snackbar and then dismiss the progress dialog.
     */
    private final androidx.lifecycle.Observer<Resource<Boolean>> booleanObserver = new androidx.lifecycle.Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> booleanResource) {
            if (booleanResource == null) {
                return;
            }
            switch (booleanResource.status) {
                case SUCCESS:
                    dismissProgressDialog();
                    if (adapterSwitcher.adapter instanceof ServerListAdapter) {
                        ((ServerListAdapter) adapterSwitcher.adapter).deselectAll();
                    } else {
                        ((ServerListAdapter2) adapterSwitcher.adapter).deselectAll();
                    }
                    viewModel.refresh(0, TimeUnit.MILLISECONDS);
                    return;
                case ERROR:
                    Snackbar.make(binding.addView, booleanResource.message, Snackbar.LENGTH_LONG)
                            .setAction(
                                    com.galsario.remote.R.string.ok,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }
                            )
                            .show();
                    break;
                case LOADING:
                    showProgressDialog();
                    return;
                default:
                    break;
            }
            dismissProgressDialog();
        }
    };

    /**
     * Builds the intent from PortalFlavorPolicy and logs any failure instead of throwing.
     */
    private void startIapActivity() {
        try {
            startActivity(FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).buildActivityIntent(getActivity()));
        } catch (ActivityNotFoundException anfe) {
            LOG.error("start IAPActivity error:\n", anfe);
        } catch (Exception ex) {
            LOG.error("start IAPActivity error:\n", ex);
        }
    }

    /**
     * Only one progress dialog exists under its tag, so repeated LOADING results do not stack
     * dialogs.
     */
    private void showProgressDialog() {
        DialogFragment progressDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("ServerListActionProgressDialog");
        if (progressDialog == null) {
            progressDialog = new ServerListActionProgressDialog();
            try {
                progressDialog.show(getParentFragmentManager(), "ServerListActionProgressDialog");
                getParentFragmentManager().executePendingTransactions();
            } catch (Exception ex) {
                LOG.error("showProgressDialog exception:\n", ex);
            }
        }
    }

    private void dismissProgressDialog() {
        try {
            DialogFragment progressDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("ServerListActionProgressDialog");
            if (progressDialog != null) {
                progressDialog.dismiss();
                // dismiss is asynchronous. If the dialog is still added, it is also removed with
                // commitAllowingStateLoss, which works even after state has been saved.
                if (progressDialog.isAdded()) {
                    getParentFragmentManager().beginTransaction().remove(progressDialog).commitAllowingStateLoss();
                }
            }
        } catch (Exception ex) {
            LOG.error("dismissProgressDialog exception:\n", ex);
        }
    }

    /**
     * Builds the toolbar menu, the SearchView and the filter button while the view is resumed.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            LOG.trace("");
            // Clears whatever the menu already holds before inflating this fragment's menu.
            menu.clear();
            menuInflater.inflate(R.menu.server_list_menu, menu);
            MenuItem searchMenu = menu.findItem(R.id.menuSearch);
            if (searchMenu != null) {
                ServerListFragment.this.searchMenuItem = searchMenu;
                // Search is hidden when the team is unavailable.
                searchMenu.setVisible(!serverListState.isTeamUnavailable());
                // The action view hosts both the SearchView and the filter button looked up below.
                searchView = (SearchView) searchMenu.getActionView().findViewById(R.id.searchView);
                if (searchView != null) {
                    // Set up the searchView
                    searchView.onActionViewExpanded();
                    try{
                        // Assumes current activity is the searchable activity
                        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    } catch (Exception ex) {
                        LOG.error("mSearchView setSearchableInfo error:\n", ex);
                    }
                    searchView.setIconifiedByDefault(true);
                    searchView.onActionViewCollapsed();
                    // Returning true consumes the close event, so SearchView does not run its own
                    // close handling.
                    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                        @Override
                        public boolean onClose() {
                            return true;
                        }
                    });
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String text) {
                            searchView.clearFocus();
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String text) {
                            // Both search boxes feed the same state. Search counts as active only
                            // when the text is non-empty, so "" leads to setSearch(false, "").
                            serverListState.setSearchText(text);
                            conditionSet.setSearch(!TextUtils.isEmpty(text), text);
                            return true;
                        }
                    });
                }

                // When the menu is rebuilt with search still expanded, the search is expanded
                // again, its text restored and the other toolbar items hidden.
                if (serverListState.isSearchExpanded()) {
                    if (searchMenuItem != null)
                        searchMenuItem.expandActionView();
                    menu.findItem(R.id.menuNotifications).setVisible(false);
                    menu.findItem(R.id.menuMore).setVisible(false);
                    menu.findItem(R.id.menuAdd).setVisible(false);
                    menu.findItem(R.id.menuHelp).setVisible(false);
                    searchView.setQuery(serverListState.getSearchText(), true);
                }

                searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        serverListState.setSearchExpanded(true);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        serverListState.setSearchExpanded(false);
                        return true;
                    }
                });

                binding.search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String text) {
                        binding.search.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {
                        serverListState.setSearchText(text);
                        conditionSet.setSearch(!TextUtils.isEmpty(text), text);
                        return true;
                    }
                });

                // Expanding hides the other toolbar items. Collapsing rebuilds the menu, clears
                // the search state and options, and shows notifications only when
                // NotificationStore.hasKind(true).
                MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                        serverListState.setSearchExpanded(true);
                        menu.findItem(R.id.menuNotifications).setVisible(false);
                        menu.findItem(R.id.menuMore).setVisible(false);
                        menu.findItem(R.id.menuAdd).setVisible(false);
                        menu.findItem(R.id.menuHelp).setVisible(false);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                        getActivity().invalidateOptionsMenu();
                        serverListState.setSearchExpanded(false);
                        serverListState.setSearchText(null);
                        conditionSet.setSearch(false, null);

                        if (NotificationStore.hasKind(true)) {
                            menu.findItem(R.id.menuNotifications).setVisible(true);
                        }
                        menu.findItem(R.id.menuMore).setVisible(true);
                        return true;
                    }
                });
                filterIcon = (ImageView) searchMenu.getActionView().findViewById(R.id.filterButton);
                filterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter popup is created on first use and reused, anchored to the
                        // inline search layout with the current options and filter.
                        if (filterDialog == null) {
                            filterDialog = new ServerListFilterPopup(getContext(), filterChangeListener, preferences);
                        }
                        filterDialog.show(conditionSet, binding.searchLayout, filterState);
                    }
                });
                // Restores the filter icon's active or inactive look whenever the menu is rebuilt.
                filterIcon.setImageResource(filterState.isAnyEnabled()
                        ? R.drawable.filter_active : R.drawable.filter_inactive);
            }
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            LOG.trace("");
            // Only the purchase item is handled. Returning false lets other menu providers or the
            // host handle the rest.
            if (item.getItemId() == R.id.menuPurchase) {
                startIapActivity();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Command handler run through FulongHelper by tokenListener; its behavior comes from
     * DefaultFulongCommandHandler.
     */
    class ServiceCommandHandler extends DefaultFulongCommandHandler {
        protected ServiceCommandHandler(Fragment fragment) {
            super();
        }
    }

    private void dismissPopups() {
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
        if (addPopup != null) {
            addPopup.dismiss();
        }
        if (viewOptionsPopup != null) {
            viewOptionsPopup.dismiss();
        }
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
    }

    private final CloudCommandChecker accountListener = new ServiceCommandHandler(this);
    /**
     * Added in startRefresh and removed in stopRefresh. When FulongHelper reports ready, it runs
     * accountListener.
     */
    private final FulongHelper.Listener tokenListener = new FulongHelper.Listener() {
        @Override
        public void onReady() {
            FulongHelper.getInstance().execute(accountListener);
        }
    };

    /**
     * Registered as the login auth callback while refreshing is active. Each token renewal
     * triggers an immediate refresh.
     */
    private final AccessTokenManager.Listener tokenRenewListener = new LoginCallbackAdapter() {
        @Override
        public void onTokenRenewed() {
            super.onTokenRenewed();
            LOG.trace("try to auto refresh the server list after access token renew");
            viewModel.refresh(0, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Shows the connection guide over one item: it styles a keyword in the tooltip text, masks
     * around the item, places a finger and the tooltip, and records in preferences that the guide
     * was shown.
     */
    private void highlightItem(@NonNull View itemView) {
        if (binding == null || getContext() == null) return;

        // highlight a keyword in text
        TextView tvUseCase = (TextView) binding.guideTooltipBox.getRoot().findViewById(R.id.guideMessage);
        if (tvUseCase != null) {
            String wholeText = getString(R.string.guideText);
            String highlight = getString(R.string.guideHighlight);

            SpannableString spannableString = new SpannableString(wholeText);

            // detect the index of highlighting string
            int start = wholeText.indexOf(highlight);
            // When the keyword is missing, start is -1 and end is meaningless, which is why the
            // span code below is guarded.
            int end = start + highlight.length();

            // set highlight color and font style
            if (start != -1) {
                int color = Color.parseColor("#4CAF50");
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tvUseCase.setText(spannableString);
        }

        // The item bounds are in screen coordinates, and the overlay's own screen origin is taken
        // to convert later positions into overlay space.
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int itemX = location[0];
        int itemY = location[1];
        int itemRight = itemX + itemView.getWidth();
        int itemBottom = itemY + itemView.getHeight();
        int[] rootLoc = new int[2];
        binding.layoutGuideOverlay.getLocationOnScreen(rootLoc);
        final int rootX = rootLoc[0];
        final int rootY = rootLoc[1];

        binding.layoutGuideOverlay.setVisibility(View.VISIBLE);

        float density = getResources().getDisplayMetrics().density;
        // The mask receives the item's bounds in screen coordinates, without subtracting the
        // overlay origin.
        RectF highlightRect = new RectF(itemX, itemY, itemRight, itemBottom);
        binding.guideMaskView.setHighlightRect(highlightRect);

        // Posted so it runs after the overlay, now visible, is laid out, giving the finger a real
        // width and height.
        binding.layoutGuideOverlay.post(() -> {
            float targetXOnScreen = itemX + (itemView.getWidth() * 0.75f);
            float targetYOnScreen = itemY + (itemView.getHeight() / 2.0f);

            // calculate the translateX & Y inside the overlay
            float fingerTransX = targetXOnScreen - rootX - binding.guideFinger.getWidth() / 2.0f;
            // Worked example: an item at (0, 600) sized 1000x200 in an overlay at (0, 100) with an
            // 80x80 finger. The target point is (750, 700). Subtracting the overlay origin and
            // half the finger gives translations of 710 and 560.
            float fingerTransY = targetYOnScreen - rootY - binding.guideFinger.getHeight() / 2.0f;

            binding.guideFinger.setTranslationX(fingerTransX);
            binding.guideFinger.setTranslationY(fingerTransY);

            // locate the tooltip box below the highlighted item
            View tooltipView = binding.guideTooltipBox.getRoot();

            // Puts the tooltip 4dp below the item's bottom in overlay space. With the item at y
            // 600, height 200, overlay at y 100 and density 2.75, that is 500 + 200 + 11 = 711.
            float tooltipTransY = (itemY - rootY) + itemView.getHeight() + (4 * density);
            float tooltipTransX = 0f;
            tooltipView.setTranslationX(tooltipTransX);
            tooltipView.setTranslationY(tooltipTransY);
        });

        // Closing the tooltip hides the whole overlay through hideEmptyHint.
        binding.guideTooltipBox.close.setOnClickListener(v -> {
            hideEmptyHint();
        });
        // Marked as shown once the overlay is displayed, whether or not the user closes it.
        preferences.setConnectionGuideShown(Boolean.TRUE);
    }
}
