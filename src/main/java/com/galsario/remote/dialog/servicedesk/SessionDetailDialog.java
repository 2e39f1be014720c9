/*
 * Shows one support session full-screen with an Info tab, a Comment tab and, when policy allows, a
 * Chat tab, and keeps them current by scheduling polls on ServiceDeskViewModel. newInstance stores
 * the session, team, capability, self ID and start tab as arguments; onCreateView inflates the
 * layout and sets up the toolbar; onViewCreated reads those values, creates the view models and
 * their observers, and only then calls setupTabs, whose tab listener schedules the polls. Poll
 * results are bound to the header and copied into the fragment-scoped SessionDataModel.
 * PeriodicConditions state is shared with the view model and set from onStart/onStop and the
 * WebSocket callbacks.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.MenuProvider;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galsario.fulong.json.FulongActionSSJson;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.R;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.adapters.RecyclerViewAdapters.FragmentListAdapter;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskEventBus;
import com.galsario.remote.servicedesk.ChatViewModel;
import com.galsario.remote.servicedesk.InsertViewModel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.ChatMessage;
import com.galsario.remote.servicedesk.Capability;
import com.galsario.remote.servicedesk.SessionDataModel;
import com.galsario.remote.servicedesk.SupportSessionViewModelFactory;
import com.galsario.remote.servicedesk.ChatViewModelFactory;
import com.galsario.remote.servicedesk.InsertViewModelFactory;
import com.galsario.remote.servicedesk.ChatMessageList;
import com.galsario.remote.servicedesk.LiveResource;
import com.galsario.remote.servicedesk.work.PeriodicConditions;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.AppContext;
import com.galsario.remote.widget.SimpleTextWatcher;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;

import app.ui.binding.ComputerPageBinding;
import app.ui.binding.SendBinding;



import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Full-screen detail view of one support session with Info, Comment and optional Chat tabs. The
 * host activity must be a SupportSessionListActivity, which is also cast to AppCompatActivity, or the casts
 * below throw.
 */
public class SessionDetailDialog extends DialogFragment implements ServiceDeskEventBus.ServiceDeskEventListener {
    /**
     * Logger looked up by a fixed name, not by class; it records WebSocket state changes and
     * failed rename dialogs.
     */
    private final Logger log = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * Passed as the source argument of every callback.onError call made here.
     */
    public static final String TAG = "SupportSessionDetailDialog";
    private ComputerPageBinding binding;
    /**
     * Read in onViewCreated, updated in place by successful session actions, and written back in
     * onSaveInstanceState.
     */
    private SupportSession session;
    private ServiceDeskViewModel sessionViewModel;
    private SessionDataModel dataModel;
    /**
     * Set only through setCallback and may be null: each onError call checks it, but
     * showCommentDialog hands it to SsCommentDialog as it is.
     */
    private BaseSupportSessionDialog.ActionCallback callback;
    private int teamId;
    private int selfId;
    /**
     * Taken from the session in onViewCreated and passed to both the Info page arguments and the
     * data model.
     */
    private String channel;
    /**
     * Policy store from the application context; get() is called again for each request that is
     * scheduled or sent.
     */
    private SessionSupplier apiProvider;
    @NonNull
    private Capability permission = new Capability();
    /**
     * Set to true the first time the Chat tab is selected; onDismiss reads it to decide whether to
     * send the chat status update.
     */
    private boolean commentChanged;
    private InsertViewModel insertViewModel;
    /**
     * One instance handed to the view model in onViewCreated; onStart/onStop set its background
     * flag and the WebSocket callbacks set its connection flag.
     */
    private final PeriodicConditions wssState = new PeriodicConditions();
    /**
     * Tab indices follow the order in which setupTabs adds pages; TAB_CHAT exists only when the
     * chat feature check passes, so with two tabs index 2 has no tab.
     */
    public static final int TAB_INFO = 0;
    public static final int TAB_COMMENT = 1;
    public static final int TAB_CHAT = 2;
    /**
     * Timestamp of the last message from the most recent successful log result; while it is empty,
     * selecting the chat tab requests the full log (mode 1) instead of newer entries (mode 2).
     */
    private String lastCursor = "";
    /**
     * Built on the first click of the add button and reused on every later click.
     */
    private PopupWindow popupWindow;
    private ChatViewModel chatViewModel;
    /**
     * Data of the last successful session action, returned by getActionJson; null until such an
     * action completes.
     */
    private FulongActionSSJson actionJson;

    /**
     * Does nothing once the fragment is detached, because getActivity() then returns null.
     */
    private void showLoading() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.loading));
        }
    }

    private void hideLoading() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Sends the name entered in the rename dialog to the view model for the current team and
     * session.
     */
    private final RenameDialogFragment.OnRenameListener renameListener = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onRename(String newName) {
            sessionViewModel.renameSession(apiProvider.get(), teamId, session.getId(), newName);
        }
    };

    /**
     * A rename dialog is found by tag in the parent fragment manager; if one is already showing,
     * only its text is replaced, so repeated taps never stack dialogs.
     */
    private void showRenameDialog(String name) {
        FragmentManager fragmentManager = getParentFragmentManager();
        RenameDialogFragment renameDialog = (RenameDialogFragment) fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (renameDialog != null) {
            renameDialog.setName(name);
            return;
        }
        DialogFragment newDialog = RenameDialogFragment.createWithHints(
                name,
                getString(R.string.session_rename_message),
                getString(R.string.labels_session_rename),
                "",
                renameListener,
                false);
        try {
            // executePendingTransactions commits the show at once, so a fast second tap already
            // finds the dialog by tag; an exception from showing (for example after state has been
            // saved) is only logged.
            newDialog.show(fragmentManager, "RenameDialogFragment");
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * At most one comment editor at a time (found by tag in the child manager); it opens with the
     * current comment, or an empty string when none has loaded.
     */
    private void showCommentDialog() {
        Fragment dialog = getChildFragmentManager().findFragmentByTag("SSCommentDialog");
        if (dialog != null) {
            return;
        }
        SsCommentDialog commentDialog = new SsCommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("comment", dataModel.commentLiveData.getValue() == null ? "" : dataModel.commentLiveData.getValue());
        commentDialog.setArguments(bundle);
        commentDialog.setCallback(callback);
        commentDialog.show(getChildFragmentManager(), "SSCommentDialog");
    }

    /**
     * The insert dialog receives the team and session IDs under the same keys that
     * SessionListFragment uses; a second one is not opened while the first exists.
     */
    private void showInsertDialog() {
        Fragment dialog = getChildFragmentManager().findFragmentByTag("SSInsertDialog");
        if (dialog != null) {
            return;
        }
        InsertCommentDialog insertDialog = new InsertCommentDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(SessionListFragment.teamIdKey, teamId);
        bundle.putInt(SessionListFragment.sessionIdKey, session.getId());
        insertDialog.setArguments(bundle);
        insertDialog.show(getChildFragmentManager(), "SSInsertDialog");
    }

    /**
     * Tip dialog with no title and a single OK button; skipped when the fragment is detached.
     */
    private void showErrorTip(String errorMessage) {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showTipDialog(
                    null,
                    errorMessage,
                    getString(R.string.ok),
                    null);
        }
    }

    /**
     * Only states 2 and 3 change the view: the rename button becomes INVISIBLE, which keeps its
     * layout space, and nothing in this class makes it visible again for this view.
     */
    private void updateStatusView(SupportSession item) {
        int state = item.getState();

        if (state == 2 || state == 3) {
            binding.renameComputer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call sets the name and the icon from six session flags, then attaches a new click
     * listener; that listener reads the name shown at click time, not the name at bind time. A
     * null session leaves the header unchanged.
     */
    private void bindSession(SupportSession s) {
        if (s == null) {
            return;
        }
        binding.computerName.setText(s.getName());
        binding.iconComputer.setImageResource(ResourceIconProvider.getDeviceIcon(
                s.hasServer(), s.hasConnection(), s.getServerOs(), s.hasConnectedSince(), s.isClosed(), s.isExpired()));
        binding.renameComputer.setOnClickListener(v -> {
            showRenameDialog(binding.computerName.getText().toString());
        });

        updateStatusView(s);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for the full-screen
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar becomes the host activity's support action bar, so the host must be an
        // AppCompatActivity.
        binding = ComputerPageBinding.inflate(inflater, container, false);
        ((AppCompatActivity) getActivity()).setSupportActionBar(binding.headToolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar title stays empty; the collapsing toolbar title is set by the offset
            // listener below.
            actionBar.setTitle("");
        }

        binding.refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        // A one-element array lets the anonymous listener change the flag; true means the session
        // name is currently the title.
        final Boolean[] appbarExpanded = {true};
        binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Range plus offset is zero only when fully collapsed: range 300 and offset -300
                // give 0, so the name is shown; at offset -120 the sum is 180, and the blank title
                // is set only on the first such change after the name was shown.
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    //Collapsed
                    binding.collapseToolbar.setTitle(binding.computerName.getText());
                    appbarExpanded[0] = true;
                } else {
                    // Expanded
                    if (appbarExpanded[0]) {
                        binding.collapseToolbar.setTitle(" ");
                        appbarExpanded[0] = false;
                    }
                }
            }
        });

        int statusBarColorKey = R.color.colorAppBackground;
        int toolbarBackgroundKey = R.drawable.ss_gradient_s;
        binding.appBarLayout.setBackgroundResource(toolbarBackgroundKey);
        // The collapsed scrim uses the same gradient as the app bar, so collapsing does not change
        // the header's background.
        binding.collapseToolbar.setContentScrim(androidx.core.content.ContextCompat.getDrawable(getActivity(), toolbarBackgroundKey));
        binding.collapseToolbar.setStatusBarScrimColor(getResources().getColor(statusBarColorKey));
        // Pull-to-refresh schedules a poll 30 ms ahead: on the chat tab a full log fetch (mode 1,
        // empty cursor), on other tabs both the session info poll and the server info poll.
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TAB_CHAT == binding.tabLayout.getSelectedTabPosition()) {
                    sessionViewModel.scheduleLogInfoPolling(1, apiProvider.get(), teamId, session.getId(),
                            30, TimeUnit.MILLISECONDS, "", "");
                } else {
                    sessionViewModel.scheduleSessionInfoPolling(apiProvider.get(), teamId, session.getId(), 30, TimeUnit.MILLISECONDS);
                    sessionViewModel.scheduleSessionServerInfoPolling(apiProvider.get(), teamId, session.getId(), 30, TimeUnit.MILLISECONDS);
                }
            }
        });

        // The app bar takes the top and side insets, and the root takes the sides and the bottom
        // (keyboard included), so the chat input stays above the keyboard; returning CONSUMED
        // stops child views from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), new androidx.core.view.OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
                androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemBars());

                binding.appBarLayout.setPadding(insets.left, insets.top, insets.right, 0);
                v.setPadding(insets.left, 0, insets.right, insets.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops all three polling jobs; the null check covers an onViewCreated that returned
        // before creating the view model.
        if (sessionViewModel != null) {
            sessionViewModel.stopSessionInfoWork(true);
            sessionViewModel.stopServerInfoWork(true);
            sessionViewModel.stopLogInfoWork(true);
        }
    }

    @Override
    public void onWssConnected() {
        log.debug("serviceDesk wss connected");
        wssState.setWssConnected(true);
    }

    @Override
    public void onWssDisconnected() {
        log.warn("serviceDesk wss disconnected");
        // A refresh is scheduled only when setWssConnected(false) returns true; connecting only
        // updates the flag.
        if (wssState.setWssConnected(false)) {
            refreshData();
        }
    }

    /**
     * Session, channel and time events from the bus cause no change here; data on screen changes
     * only through the polls.
     */
    @Override
    public void onSessionEvent(int category, int state, int new_counter, int old_counter, @Nullable FulongSupportSessionJson data) {
    }

    @Override
    public void onChannelEvent(int category, String state, @Nullable FulongChannelJson data) {
    }

    @Override
    public void onTimeChanged(int category, String state) {
    }

    /**
     * Called when the WebSocket disconnects; the binding check skips the call when no view exists.
     * On the chat tab it asks for entries newer than lastCursor (mode 2), otherwise it re-polls
     * session and server info.
     */
    private void refreshData() {
        if (binding != null) {
            if (TAB_CHAT == binding.tabLayout.getSelectedTabPosition()) {
                sessionViewModel.scheduleLogInfoPolling(2, apiProvider.get(), teamId, session.getId(),
                        30, TimeUnit.MILLISECONDS, lastCursor, "");
            } else {
                sessionViewModel.scheduleSessionInfoPolling(apiProvider.get(), teamId, session.getId(), 30, TimeUnit.MILLISECONDS);
                sessionViewModel.scheduleSessionServerInfoPolling(apiProvider.get(), teamId, session.getId(), 30, TimeUnit.MILLISECONDS);
            }

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under the same keys as the arguments. onViewCreated reads arguments first, so
        // these values are used only when the fragment has no arguments; the start tab is not
        // saved.
        super.onSaveInstanceState(outState);
        outState.putSerializable("session", session);
        outState.putInt("teamId", teamId);
        outState.putSerializable("permission", permission);
        outState.putInt("selfId", selfId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pages are added in TAB_INFO, TAB_COMMENT, TAB_CHAT order, and tabTitles must have exactly
     * one title per page, because the mediator looks up each title by page position.
     */
    private void setupTabs() {
        List<Fragment> fragmentList = new ArrayList<>(3);
        {
            Fragment fragment = new SupportSessionInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channel", channel);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        {
            final Fragment fragment = new SessionCommentFragment();
            fragmentList.add(fragment);
        }
        // The same check runs in onViewCreated; both must agree, since the badge code there calls
        // getTabAt(TAB_CHAT) only when this check is true.
        final boolean isChatEnabled = PolicyManager.getInstance().isFeatureAllowed(55);
        if (isChatEnabled) {
            Fragment fragment = new SessionListFragment();
            Bundle args = new Bundle();
            args.putInt(SessionListFragment.teamIdKey, teamId);
            args.putInt(SessionListFragment.sessionIdKey, session.getId());
            fragment.setArguments(args);
            fragmentList.add(fragment);
        }

        // The adapter is owned by this fragment, so the pages are child fragments of the dialog.
        FragmentListAdapter adapter = new FragmentListAdapter(this, fragmentList);
        binding.viewPage.setAdapter(adapter);

        TabLayout.Tab tab0 = binding.tabLayout.newTab();
        TabLayout.Tab tab1 = binding.tabLayout.newTab();
        binding.tabLayout.addTab(tab0);
        binding.tabLayout.addTab(tab1);
        final List<String> tabTitles = new ArrayList<>(3);
        {
            tabTitles.add(getString(R.string.tab_info_pcitem));
            tabTitles.add(getString(R.string.tab_comment));
        }
        if (isChatEnabled) {
            TabLayout.Tab tabChat = binding.tabLayout.newTab();
            binding.tabLayout.addTab(tabChat);
            tabTitles.add(getString(R.string.tab_chat));
        }

        new com.google.android.material.tabs.TabLayoutMediator(binding.tabLayout, binding.viewPage,
                new com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(tabTitles.get(position));
                        // Each tab gets the badge layout; its v_hint view is the chat badge that
                        // the session observer shows and chat selection hides.
                        tab.setCustomView(R.layout.customized_badge_layout);
                    }
                }).attach();

        // The comment button stays hidden until the tab listener shows it for a permitted user on
        // the Comment tab.
        binding.fabCommentLayout.setVisibility(View.GONE);
        // Only the Comment and Chat tabs react: the first opens the comment editor, the second the
        // insert dialog; a tap on the Info tab does nothing.
        binding.fabComment.setOnClickListener(v -> {
            int selectedTabPosition = binding.tabLayout.getSelectedTabPosition();
            if (TAB_COMMENT == selectedTabPosition) { //Comment
                showCommentDialog();
            } else if (TAB_CHAT == selectedTabPosition) { //chat
                showInsertDialog();
            }
        });

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int currentTab = tab.getPosition();

                // The chat input row exists only on the Chat tab; the text field starts disabled
                // and is enabled below only for permitted users.
                binding.input.setVisibility(currentTab == TAB_CHAT ? View.VISIBLE : View.GONE);

                binding.inputTr.setEnabled(false);

                // The add button is visible only when the session's category is 43 and its state
                // is 5.
                if (session.getCategory() == 43 && session.getState() == 5) {
                    binding.add.setVisibility(View.VISIBLE);
                } else {
                    binding.add.setVisibility(View.GONE);
                }

                // && binds tighter than ||, so access is granted by the base capability alone, or
                // by capability 8 together with taking part in the session.
                if (permission.hasBaseCapability() || permission.isSet(8) && session.isParticipant(selfId)) {
                    binding.fabCommentLayout.setVisibility(currentTab == TAB_COMMENT ? View.VISIBLE : View.GONE);
                    binding.inputTr.setEnabled(true);

                    if (currentTab == TAB_COMMENT) {
                        binding.fabComment.setEnabled(true);
                        binding.fabComment.setClickable(true);
                        if (TextUtils.isEmpty(dataModel.commentLiveData.getValue())) {
                            binding.fabComment.setText(R.string.make_comment);
                        } else {
                            binding.fabComment.setText(R.string.edit_comment);
                        }
                    }
                    if (currentTab == TAB_CHAT) {
                        // A permitted user on the Chat tab of an expired or closed session sees a
                        // disabled field with the disabled-chat hint; otherwise the normal chat
                        // hint.
                        if (session != null && (session.isExpired() || session.isClosed())) {
                            binding.inputTr.setEnabled(false);
                            binding.inputTr.setClickable(false);
                            binding.inputTr.setHint(R.string.ss_disabled_chat_desc);
                        } else if (session != null) {
                            binding.inputTr.setEnabled(true);
                            binding.inputTr.setClickable(true);
                            binding.inputTr.setHint(R.string.chat_input_hint);
                        }
                    }
                }

                // On the Chat tab the field's enabled and clickable state is set again from the
                // expired and closed flags alone, after the permission block above.
                if (TAB_CHAT == tab.getPosition()) {
                    if (null != session) {
                        if (session.isExpired() || session.isClosed()) {
                            binding.inputTr.setEnabled(false);
                            binding.inputTr.setClickable(false);
                        } else {
                            binding.inputTr.setEnabled(true);
                            binding.inputTr.setClickable(true);
                        }
                    }


                    // Selecting Chat collapses the header, marks the chat as seen for onDismiss,
                    // and hides the unread badge.
                    binding.appBarLayout.setExpanded(false);
                    commentChanged = true;

                    View v = binding.tabLayout.getTabAt(TAB_CHAT).getCustomView();
                    v.findViewById(R.id.v_hint).setVisibility(View.GONE);

                    // Without a cursor the whole log is fetched (mode 1), otherwise only newer entries (mode 2)
                    sessionViewModel.scheduleLogInfoPolling(TextUtils.isEmpty(lastCursor) ? 1 : 2,
                            apiProvider.get(), teamId, session.getId(),
                            TextUtils.isEmpty(lastCursor) ? 30L : 3L, TimeUnit.MILLISECONDS,
                            lastCursor, "");
                } else {
                    // Polls 30 ms ahead when no session info has loaded yet, and 3 minutes ahead
                    // once it has; server info uses the same choice.
                    sessionViewModel.scheduleSessionInfoPolling(apiProvider.get(), teamId, session.getId(),
                            sessionViewModel.sessionInfoLiveData.getValue() == null ? 30 : 3, sessionViewModel.sessionInfoLiveData.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
                    sessionViewModel.scheduleSessionServerInfoPolling(apiProvider.get(), teamId, session.getId(),
                            sessionViewModel.sessionInfoLiveData.getValue() == null ? 30 : 3, sessionViewModel.sessionInfoLiveData.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The start tab comes from the tabId argument; TAB_INFO when it is missing.
        int desiredTab = TAB_INFO;
        if (getArguments() != null) {
            desiredTab = getArguments().getInt("tabId", TAB_INFO);
        }

        // getTabAt returns null for an index with no tab (for example tabId 2 when chat is
        // disabled); the exception is swallowed and the mediator's selection stays. Selecting the
        // tab that is already selected only calls onTabReselected, which does nothing.
        try {
            TabLayout.Tab tabPage = binding.tabLayout.getTabAt(desiredTab);
            Objects.requireNonNull(tabPage).select();
        } catch (NullPointerException ignored) {
        }

        // Trimmed text decides the buttons: "  " trims to empty, which hides send and brings back
        // add for category 43/state 5 sessions; any other text shows send and hides add.
        binding.inputTr.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String charSequence = s.toString().trim();
                if (TextUtils.isEmpty(charSequence)) {
                    binding.send.setVisibility(View.GONE);
                    if (session.getCategory() == 43 && session.getState() == 5) {
                        binding.add.setVisibility(View.VISIBLE);
                    }
                } else {
                    binding.send.setVisibility(View.VISIBLE);
                    binding.add.setVisibility(View.GONE);
                }
            }
        });

        binding.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and sets the input row's bottom margin to zero before the
                // popup is placed.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.input.getLayoutParams();
                params.bottomMargin = 0;
                binding.input.setLayoutParams(params);

                if (popupWindow == null) {
                    // Lazy init.
                    SendBinding binding = SendBinding.inflate(
                            LayoutInflater.from(getContext()), null, false);
                    binding.sendView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup is dismissed first. The alias is the SOS alias when the
                            // support_team feature is present, otherwise the STB alias, and the
                            // user's name when that alias is empty; with no logged-in user an
                            // empty alias is sent.
                            popupWindow.dismiss();
                            FulongVerifyJson.FulongUserJson user = ((LoginDataManager) ((RemoteApp) getContext().getApplicationContext()).getLoginInfo()).getUser();
                            String alias = "";
                            FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
                            if (user != null) {
                                alias = featureSet.hasFeature("support_team") ? user.getSosAlias() : user.getStbAlias();
                                if (TextUtils.isEmpty(alias)) {
                                    alias = user.getName();
                                }
                            }

                            chatViewModel.requestChatAlias(((AppContext) getContext().getApplicationContext()).getPolicyStore().get(), teamId,
                                    session.getId(), session.getSupportPortalLink(), alias);
                        }
                    });


                    // With focusable set to true, the popup takes focus, and a touch outside it
                    // dismisses it.
                    popupWindow = new PopupWindow(binding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setElevation(8f);
                }

                View contentView = popupWindow.getContentView();
                // measure(0, 0) measures with UNSPECIFIED specs, which gives the popup's natural
                // height before its first show.
                contentView.measure(0, 0);

                int[] coordinate = new int[2];
                coordinate[0] = coordinate[1] = 0;
                // Only the x coordinate is used: with END gravity, decor width 1080, button x 900
                // and width 100 give offset 80, which lines up the popup's right edge with the
                // button's. The y offset comes from the window height alone.
                binding.add.getLocationInWindow(coordinate);

                // Anchor the popup to the top-right, 30dp above the add button
                popupWindow.showAtLocation(binding.add, Gravity.END | Gravity.TOP,
                        getActivity().getWindow().getDecorView().getWidth() - coordinate[0] - binding.add.getMeasuredWidth(),
                        (getActivity().getWindow().getDecorView().getHeight() - ViewUtils.getStatusBarHeight(getContext()) - ViewUtils.getNavigationBarHeight(getContext()))
                                - (ViewUtils.dpToPx(getContext(), 30) + contentView.getMeasuredHeight()));
            }
        });

        binding.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text; the input is cleared only when the chat result's first
                // message has error code 90001.
                chatViewModel.sendChatMessage(((AppContext) getContext().getApplicationContext()).getPolicyStore().get(), teamId, session.getId(),
                        binding.inputTr.getText().toString().trim());
            }
        });

        // Needed for Info and Comment starts: when the start tab is already selected, reselecting
        // it schedules nothing, so these calls start the first session and server polls.
        if (desiredTab != TAB_CHAT) {
            sessionViewModel.scheduleSessionInfoPolling(apiProvider.get(), teamId, session.getId(), sessionViewModel.sessionInfoLiveData.getValue() == null ? 30 : 3,
                    sessionViewModel.sessionInfoLiveData.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
            sessionViewModel.scheduleSessionServerInfoPolling(apiProvider.get(), teamId, session.getId(), sessionViewModel.sessionInfoLiveData.getValue() == null ? 30 : 3,
                    sessionViewModel.sessionInfoLiveData.getValue() == null ? TimeUnit.MILLISECONDS : TimeUnit.MINUTES);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: events are received and polling is unpaused only between these two
        // callbacks.
        ServiceDeskEventBus.getInstance().addListener(this);
        wssState.setInBackground(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceDeskEventBus.getInstance().removeListener(this);
        wssState.setInBackground(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Arguments take priority over saved state; newInstance always sets arguments, so saved
        // state is read only for instances created another way.
        super.onViewCreated(view, savedInstanceState);

        Capability p = null;
        if (getArguments() != null) {
            session = (SupportSession) getArguments().getSerializable("session");
            teamId = getArguments().getInt("teamId");
            p = (Capability) getArguments().getSerializable("permission");
            selfId = getArguments().getInt("selfId");
        } else if (savedInstanceState != null) {
            session = (SupportSession) savedInstanceState.getSerializable("session");
            teamId = savedInstanceState.getInt("teamId");
            p = (Capability) savedInstanceState.getSerializable("permission");
            selfId = savedInstanceState.getInt("selfId");
        }

        // A missing capability keeps the empty default.
        if (p != null) {
            permission = p;
        }

        // Returning here leaves the view models and tabs unset, which is why onDestroy checks
        // sessionViewModel for null.
        if (session == null || getContext() == null) {
            return;
        }

        channel = session.getChannelName();
        apiProvider = ((AppContext) getContext().getApplicationContext()).getPolicyStore();

        // Each view model is scoped to this fragment and keeps its data across view recreation;
        // the data model gets the team, channel and session ID before any observer writes to it.
        dataModel = new androidx.lifecycle.ViewModelProvider(this, new SupportSessionViewModelFactory()).get(SessionDataModel.class);
        log.debug("dataModel:{}", dataModel);
        dataModel.setTeamId(teamId).setChannel(channel).setSessionId(session.getId());

        final boolean isChatEnabled = PolicyManager.getInstance().isFeatureAllowed(55);

        sessionViewModel = new androidx.lifecycle.ViewModelProvider(this, new SessionViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);
        // Gives the view model the same conditions object that onStart/onStop and the WebSocket
        // callbacks update.
        sessionViewModel.setPeriodicConditions(wssState);
        // A successful session poll updates the header, the data model's session and comment, the
        // comment button label on the Comment tab, and the chat badge, which is shown only when
        // there is at least one unsolved event.
        sessionViewModel.sessionInfoLiveData.observe(this, r -> {
            if (r != null) {
                switch (r.status) {
                    case LOADING:
                        binding.refreshLayout.setRefreshing(true);
                        break;
                    case SUCCESS:
                        binding.refreshLayout.setRefreshing(false);

                        bindSession(r.data);
                        dataModel.sessionLiveData.setValue(r.data);
                        if (r.data != null) {
                            dataModel.commentLiveData.setValue(r.data.getComment());
                            if (TAB_COMMENT == binding.tabLayout.getSelectedTabPosition()) {
                                if (TextUtils.isEmpty(dataModel.commentLiveData.getValue())) {
                                    binding.fabComment.setText(R.string.make_comment);
                                } else {
                                    binding.fabComment.setText(R.string.edit_comment);
                                }
                            }
                            // Badge
                            if (isChatEnabled) {
                                View v = binding.tabLayout.getTabAt(TAB_CHAT).getCustomView();
                                v.findViewById(R.id.v_hint).setVisibility(r.data.getUnsolvedEvents() <= 0 ? View.GONE : View.VISIBLE);
                            }
                        }
                        break;
                    case ERROR:
                        binding.refreshLayout.setRefreshing(false);
                        if (callback != null) {
                            // Codes 41416 and 43404 are reported with a second argument of 3;
                            // every other polling error with 1.
                            callback.onError(r.message,
                                    (r.code == 41416 || r.code == 43404) ? 3 : 1,
                                    SessionDetailDialog.TAG);
                        }
                        break;
                    default:
                        binding.refreshLayout.setRefreshing(false);
                        break;
                }
            }
        });

        sessionViewModel.logInfoLiveData.observe(this, msg -> {
            if (msg != null) {
                switch (msg.status) {
                    case LOADING:
                        // Incremental loads (type 2) do not show the spinner, so background
                        // refreshes of the chat stay silent.
                        if (sessionViewModel.getLogInfoArgs().type != 2) {
                            binding.refreshLayout.setRefreshing(true);
                        }
                        break;
                    case SUCCESS:
                        if (binding.tabLayout.getSelectedTabPosition() == TAB_CHAT) {
                            binding.appBarLayout.setExpanded(false);
                        }
                        binding.refreshLayout.setRefreshing(false);
                        if (msg.data != null && msg.data.history != null && msg.data.history.getMessages() != null && !msg.data.history.getMessages().isEmpty()) {
                            // The cursor is the last message's timestamp: for messages [a, b, c]
                            // it becomes c.timestamp; an empty or missing list leaves it
                            // unchanged.
                            lastCursor = msg.data.history.getMessages().get(msg.data.history.getMessages().size() - 1).timestamp;
                        }
                        break;
                    case ERROR:
                        binding.refreshLayout.setRefreshing(false);
                        break;
                    default:
                        binding.refreshLayout.setRefreshing(false);
                        break;
                }
            }
        });

        // Server info is copied into the data model only on success; loading states are ignored,
        // and errors are reported with the same code mapping as session polls.
        sessionViewModel.serverInfoLiveData.observe(this, msg -> {
            if (msg != null) {
                switch (msg.status) {
                    case SUCCESS:
                        dataModel.serverInfoLiveData.setValue(msg.data);
                        break;
                    case ERROR:
                        if (callback != null) {
                            callback.onError(msg.message,
                                    (msg.code == 41416 || msg.code == 43404) ? 3 : 1,
                                    SessionDetailDialog.TAG);

                        }
                        break;
                }
            }
        });

        // Action results are ignored while detached. On success the session object is updated in
        // place and rebound; observers of the data model receive null and then the updated
        // session.
        sessionViewModel.sessionActionLiveData.observe(this, r -> {
            if (r != null) {
                if (getActivity() != null) {
                    switch (r.status) {
                        case LOADING:
                            showLoading();
                            break;
                        case SUCCESS:
                            hideLoading();

                            actionJson = r.data;
                            if (r.data != null && r.data.getSupportSession() != null) {
                                session.updateFrom(r.data.getSupportSession());
                                bindSession(session);
                                dataModel.sessionLiveData.setValue(null);
                                dataModel.sessionLiveData.setValue(session);
                            }
                            break;
                        case ERROR:
                            hideLoading();
                            if (callback != null) {
                                callback.onError(r.message,
                                        (r.code == 41416 || r.code == 43404) ? 3 : 0,
                                        SessionDetailDialog.TAG);
                            }
                            break;
                    }
                }
            }
        });

        // Changes the comment button label only while the Comment tab is selected; the tab
        // listener sets it when the tab is entered.
        dataModel.commentLiveData.observe(SessionDetailDialog.this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String comment) {
                if (TAB_COMMENT == binding.tabLayout.getSelectedTabPosition()) {
                    if (TextUtils.isEmpty(comment)) {
                        binding.fabComment.setText(R.string.make_comment);
                    } else {
                        binding.fabComment.setText(R.string.edit_comment);
                    }
                }
            }
        });

        // Chat send and alias requests report through this live data: loading shows the progress
        // dialog, success hides it, and errors show a tip with the server message or a generic
        // failure text.
        chatViewModel = new androidx.lifecycle.ViewModelProvider(this, new ChatViewModelFactory()).get(ChatViewModel.class);
        chatViewModel.chatLiveData.observe(this, new androidx.lifecycle.Observer<LiveResource<ChatMessageList>>() {
            @Override
            public void onChanged(LiveResource<ChatMessageList> r) {
                if (r != null) {
                    switch (r.status) {
                        case LOADING:
                            showLoading();
                            break;
                        case SUCCESS:
                            List<ChatMessage> list = r.data.getMessages();
                            if (list != null && !list.isEmpty()) {
                                if (list.get(0).errorCode == 90001L) {
                                    binding.inputTr.setText("");
                                }

                            }
                            hideLoading();
                            break;
                        case ERROR:
                            hideLoading();
                            showErrorTip(TextUtils.isEmpty(r.message) ? getString(R.string.ss_chat_failed) : r.message);
                            break;
                    }
                }
            }
        });

        // Hides any progress dialog still on screen when either the action result or the chat
        // result has no value yet.
        if (sessionViewModel.sessionActionLiveData.getValue() == null || chatViewModel.chatLiveData.getValue() == null) {
            hideLoading();
        }

        insertViewModel = new androidx.lifecycle.ViewModelProvider(this, new InsertViewModelFactory()).get(InsertViewModel.class);
        // Must run after the view models are created, because setupTabs schedules polls and its
        // listeners read sessionViewModel and dataModel.
        setupTabs();
        bindSession(session);
        // While the dialog's view is at least RESUMED, this provider empties the activity's
        // options menu; it is removed with the view lifecycle.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onMenuClosed(Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
            }
        }, getViewLifecycleOwner(), androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sends the chat status update with both waiting flags false only after the Chat tab was
        // opened and the user takes part in the session.
        if (commentChanged && session.isParticipant(selfId)) {
            insertViewModel.sendStatusUpdate(apiProvider.get(), teamId, session.getId(),
                    "{\n" +
                            "\"chat_waiting_tech\": false,\n" +
                            "\"chat_waiting_any\": false " +
                            "}");
        }
    }

    /**
     * Each argument is stored under the key that onViewCreated and setupTabs read; a null
     * capability keeps the default empty one.
     */
    public static SessionDetailDialog newInstance(int teamId, @Nullable Capability permission, SupportSession session, int selfId, int tabId) {
        SessionDetailDialog dlg = new SessionDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("session", session);
        bundle.putInt("teamId", teamId);
        bundle.putSerializable("permission", permission);
        bundle.putInt("selfId", selfId);
        bundle.putInt("tabId", tabId);
        dlg.setArguments(bundle);
        return dlg;
    }

    /**
     * Null until a session action succeeds; later actions replace it.
     */
    public FulongActionSSJson getActionJson() {
        return actionJson;
    }

    /**
     * Should be set before results arrive; errors that arrive while it is null are dropped.
     */
    public void setCallback(BaseSupportSessionDialog.ActionCallback cb) {
        this.callback = cb;
    }
}
