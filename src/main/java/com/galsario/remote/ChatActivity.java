/*
 * Hosts a chat screen for one remote server and drives the connection behind it. start packs the
 * server and session config into intent extras through ChatArgs, and onCreate unpacks them, sets
 * the navigation graph, wires the ConnectorViewModel and starts connecting once any stored QUIC
 * flag has been read. Connection results pass through connectorObserver to the result dispatcher
 * and a status notification, while the DialogDelegate handles session-ready, quit and cancel
 * callbacks and sets sessionId. The client service is bound in onStart and unbound in onStop, and
 * its session listener keeps sessionReady and the options menu in step with service status.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.chat.MainFragmentChat;
import com.galsario.chat.preference.PreferenceChatFrag;
import com.galsario.fulong.task.ConcurrentSessionTask;
import com.galsario.remote.Bindings.NavHostBinding;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.MergeRecordViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeServerViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.SessionControlTipDialog;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.RemoteConfig.SessionConnectViewModelFactory;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.ServiceNotifier;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionLimits;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectResultDispatcher;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.utils.AccountUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements FragmentResultListener so the dialogs shown here can report their button results back
 * through onFragmentResult, keyed by request key.
 */
public class ChatActivity extends BaseActivity
        implements AppMarker, FragmentResultListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Chat");

    /**
     * Set from the launch extras in onCreate and replaced by the session's own bean when the
     * service reports a resume, so menu capability checks use the latest value.
     */
    private ServerBean server;
    /**
     * Built in onCreate from the logged-in account; it is the user id for the preference screen
     * and half of the credential key used to look up the stored server record.
     */
    private String chatKey;
    /**
     * Ordinal of the last connect status seen by connectorObserver, or -1 before any; it is saved
     * across recreation so a status already notified is not announced again.
     */
    private int connStatus = -1;
    private SessionConfig chatOption;
    /**
     * Stays 0 until the delegate's onSessionReady; back, quit and the menu treat 0 as no running
     * session and close without asking.
     */
    private long sessionId;

    private ServiceNotifier notifier;
    /**
     * Becomes true on the first service status update for the current session and controls whether
     * the stop and connected menu items are visible.
     */
    private boolean sessionReady;
    private MergeServerViewModel serverViewModel;

    private ConnectorViewModel connectorViewModel;
    private ConnectResultDispatcher connectorView;

    private final static String DIALOG_FAILED_TAG = "DIALOG_FAILED_TAG";

    /**
     * In guest mode the alias component is launched as a separate task, adjacent on Android N and
     * later, while normal mode reuses an existing top instance. Launch failures are only logged.
     * ChatArgs rejects a null server or option with IllegalArgumentException before the try block,
     * so that exception reaches the caller.
     */
    public static void start(@NonNull Context context,
                             @NonNull ServerBean serverBean,
                             @NonNull SessionConfig option) {
        final Intent intent = new Intent(context, ChatActivity.class);
        final Bundle bundle = new Bundle();

        // SessionArgs are built only for guest mode; ChatArgs.toBundle writes nothing for them
        // when they are null.
        final SessionArgs chrome;
        if (option.guestMode) {
            chrome = new SessionArgs(serverBean.getMacUid(), serverBean.getSessionCode(), option.colorDepth);
        } else {
            chrome = null;
        }
        new ChatArgs(serverBean, option, chrome).toBundle(bundle);

        // NEW_TASK lets a non-activity context start this activity, and CLEAR_TOP drops activities
        // above an existing instance in the same task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (option.guestMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            final String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + ".ChatActivityAlias"));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.error("start ChatActivity error:\n", e);
        } catch (Exception e) {
            log.error("start ChatActivity error:\n", e);
        }
    }

    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * Registered in onCreate; onPrepareMenu runs again whenever invalidateOptionsMenu is called
     * from the session listener.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.chat_session, menu);
        }


        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menuStop) {
                stopSession();
                return true;
            }

            if (id == R.id.menuQuit) {
                // With no session yet there is nothing to stop, so the connector is reset and the
                // screen closes; otherwise the user must confirm through the quit dialog.
                if (sessionId == 0) {
                    connectorViewModel.reset();
                    finish();
                } else {
                    showQuitDialog();
                }
                return true;
            }

            if (id == R.id.menuPreference) {
                // The keyboard is hidden before navigating so it does not stay over the preference
                // screen; a failure here is only logged and navigation continues.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        log.error("hideSoftInputFromWindow Exception:\n", e);
                    }
                }
                final Bundle bundle = new Bundle();
                new PreferenceChatFrag.ChatArgs.ChatArgsBuilder()
                        .setUserId(chatKey)
                        .setChatId(server.getMacUid())
                        .build().writeToBundle(bundle);

                NavController navController = Navigation.findNavController(ChatActivity.this, R.id.navHostFragment);
                navController.navigate(R.id.toChatPreference, bundle);

                return true;
            }
            // Each of the next three items builds a fresh config from current preferences with a
            // different mode value, carrying over clientVersion and quality, then starts the
            // target activity before stopping this session and finishing.
            if (id == R.id.menuSessionSingle) {
                SessionConfig builderOption = buildSession(0, chatOption);
                SessionSingleActivity.startSessionActivity(ChatActivity.this, server, builderOption);
                stopSession();
                return true;
            }
            if (id == R.id.menuFileTransfer) {
                SessionConfig builderOption = buildSession(3, chatOption);
                FileTransfer2Activity.start(ChatActivity.this, server, builderOption);
                stopSession();
                return true;
            }
            if (id == R.id.menuCmpt) {
                SessionConfig builderOption = buildSession(4, chatOption);
                CmptActivity.start(ChatActivity.this, server, builderOption);
                stopSession();
                return true;
            }
            // The up arrow goes through the back dispatcher so it follows the same quit rules as
            // the back button.
            if (item.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            }
            return false;
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
            // Stop and connected stay hidden until the service has reported on the current
            // session; the remaining items follow the server's capability checks.
            final MenuItem menuStop = menu.findItem(R.id.menuStop);
            if (menuStop != null) {
                menuStop.setVisible(sessionReady);
            }
            final MenuItem menuConn = menu.findItem(R.id.menuConnected);
            if (menuConn != null) {
                menuConn.setVisible(sessionReady);
            }

            final MenuItem menuFt = menu.findItem(R.id.menuFileTransfer);
            if (menuFt != null) {
                menuFt.setVisible(server.isFileTransferSupported());
            }

            final MenuItem menuSingle = menu.findItem(R.id.menuSessionSingle);
            if (menuSingle != null) {
                menuSingle.setVisible(server.hasFeature24AndFlag2());
            }

            final MenuItem menuCmpt = menu.findItem(R.id.menuCmpt);
            if (menuCmpt != null) {
                menuCmpt.setVisible(server.hasSecureFeature());
            }
        }
    };


    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        log.trace("requestKey:{}", requestKey);
        // An unmatched request key is ignored.
        switch (requestKey) {
            case "SessionProxyAuthorizationDialogFragment":
                final SessionProxyAuthorizationDialog.AuthResult authResult = SessionProxyAuthorizationDialog.AuthResult.fromBundle(result);
                if (authResult != null) {
                    // On approval the session tracker is attached again before retrying; on
                    // refusal the connector is reset so no attempt stays pending.
                    if (authResult.authorized) {
                        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());
                        connectorViewModel.retryConnect();
                    } else {
                        connectorViewModel.reset();
                    }
                }
                break;
            case DIALOG_FAILED_TAG:
                // Dismissing the failure dialog cancels through the delegate, whose onCancel also
                // resets the view model.
                connectorDelegate.onCancel();
                break;
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            case "ALL_SESSION_TAG":
                final FailedDialog.ButtonResult buttonResult = FailedDialog.ButtonResult.fromBundle(result);
                if (buttonResult == null) {
                    log.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                    break;
                }

                // Only the negative button starts a ConcurrentSessionTask, using the policy
                // store's current value and the uuid carried in the result key; an empty uuid is
                // logged and skipped.
                if (!buttonResult.positive) {
                    final SessionSupplier sessionSupplier = ((RemoteApp) getApplicationContext()).getPolicyStore();
                    final String srcUUid = buttonResult.key;
                    if (!TextUtils.isEmpty(srcUUid)) {
                        final ConcurrentSessionTask task = new ConcurrentSessionTask(sessionSupplier.get(), srcUUid);
                        task.execute(new ConcurrentSessionCallback());
                    } else {
                        log.warn("Null src uuid for disconnect the concurrent sessions");
                    }
                }
                // Whichever button was pressed, the dialog is dismissed and the connection attempt
                // cancelled.
                connectorDelegate.onDismiss();
                connectorDelegate.onCancel();
                break;
        }
    }

    /**
     * Positive button of the quit dialog: stops the current session in the service, then closes
     * the screen.
     */
    private final DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serviceConnection.stopSession(sessionId);
            finish();
        }
    };


    /**
     * Every emission goes to the dispatcher first; a notification follows only when the status
     * differs from connStatus. Example: the first RUNNING with sessionId 5 finds connStatus -1 and
     * notifies, and a second RUNNING finds an equal ordinal and is skipped.
     */
    private final Observer<ConnectResource<ConnectResult>> connectorObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            if (resource == null) return;
            log.trace("status:{}", resource.status);

            if (connectorView != null) {
                connectorView.dispatch(resource);
            }
            switch (resource.status) {
                case RUNNING:
                    if (resource.data != null) {
                        // A RUNNING emission without data or with sessionId 0 produces no
                        // notification.
                        if (resource.data.sessionId != 0 && resource.status.ordinal() != connStatus) {
                            notifier.show(server, 2, getString(R.string.running), false);
                        }
                    }
                    break;
                case SUCCESS:
                    // stop observing the connect result once connected
                    connectorViewModel.get().removeObserver(this);
                    notifier.show(server, 2, getString(R.string.connected), false);
                    break;
                case CANCELLED:
                case ERROR:
                    if (resource.status.ordinal() != connStatus) {
                        notifier.show(server, 2, getString(R.string.failed), false);
                    }
                    break;
            }
            // Updated last so each comparison above sees the previous status.
            connStatus = resource.status.ordinal();
        }
    };

    /**
     * Built in the constructor from messageCallback; all pending messages are dropped in onStop.
     */
    private final Handler messageHandler;
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Message 700 is posted 50 ms after the session is ready and starts tip
                // scheduling.
                case 700: {
                    ChatActivity.this.scheduleSessionTip();
                    break;
                }
                case 701: {
                    // Message 701 carries the warning text in obj; timeoutShown is set first so a
                    // later scheduleSessionTip will not post it again.
                    final Session session = serviceConnection.getSession(sessionId);
                    if (session != null && session.getQualityInfo() != null) {
                        session.getQualityInfo().timeoutShown = true;
                    }
                    ChatActivity.this.showControlTip((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    };

    /**
     * Built in the constructor because it captures the activity; SessionConnectView and
     * onFragmentResult both call into it.
     */
    private final ConnectorCallback connectorDelegate;

    public ChatActivity() {
        // Field initializers, including messageCallback and serviceConnection, run before this
        // constructor body, so both are set when the delegate and handler are built.
        connectorDelegate = new DialogDelegate(() -> this, this, this) {
            @Override
            public void onSessionReady(long sid) {
                logger.trace("sessionId:{}", sid);
                super.onSessionReady(sid);
                // The id is stored before the service calls so the session listener accepts events
                // for it and the tip timer can look the session up.
                ChatActivity.this.sessionId = sid;
                ChatActivity.this.serviceConnection.setActiveSession(sid);
                ChatActivity.this.serviceConnection.startSession(sid);
                ChatActivity.this.messageHandler.sendEmptyMessageDelayed(700, 50L);
            }

            @Override
            public void onQuit() {
                logger.trace("");
                super.onQuit();
                ChatActivity.this.finish();
            }

            @Override
            public void onCancel() {
                logger.trace("");
                super.onCancel();
                // Resetting after the delegate's own cancel clears the connect state held by the
                // view model.
                ChatActivity.this.connectorViewModel.reset();
            }
        };
        messageHandler = new SessionEventHandler(messageCallback);
    }

    /**
     * The session listener is registered when the service connects and unregistered on disconnect
     * or unbind; the service may be null on those two paths.
     */
    private final ClientServiceConnection serviceConnection = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi service) {
            log.trace("");
            service.registerSessionListener(sessionListener);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi service) {
            log.trace("");
            if (service != null)
                service.unregisterSessionListener(sessionListener);
        }

        @Override
        public void unbindClientApi(ClientServiceApi service) {
            log.trace("");
            if (service != null)
                service.unregisterSessionListener(sessionListener);
        }
    };


    /**
     * Combines application and user preferences, the global feature set and the current policy
     * body (null when no policy is loaded) with the old config's clientVersion as display name and
     * quality as strategy; offline and sos are always false.
     */
    private SessionConfig buildSession(int mode, SessionConfig oldOption) {
        final RemoteApp app = (RemoteApp) getApplicationContext();
        final AppPreferences appPrefs = app.getAppPreferences();
        final AccountItem account = app.getLoginInfo().getLoginOption();
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);
        final FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();

        return new SessionBuilder.Builder(mode)
                .setFeature(featureSet)
                .setAppPrefs(appPrefs)
                .setUserPrefs(userPrefs)
                .setPolicy(PolicyManager.getInstance().getPolicyBean() != null
                        ? PolicyManager.getInstance().getPolicyBean().body : null)
                .setDisplayName(oldOption.clientVersion)
                .setOffline(false)
                .setSos(false)
                .setStrategy(oldOption.quality)
                .build()
                .createSessionInfo(getApplicationContext());
    }

    private final ClientService.SessionEventListener sessionListener = new ClientServiceCallbackStub() {
        @Override
        public void onVoiceChanged(long sid) {
            log.trace("sessionId:{}", sid);
            // Events for a session id other than the current one are logged and dropped.
            if (sessionId != sid) {
                log.trace("discard unknown sessionId:{}, mSessionId:{}", sid, sessionId);
                return;
            }
            notifier.show(server, 2, getString(R.string.sessionEnded), false);
        }

        @Override
        public void onSessionStatusChanged(long sid, Session.SessionStatus stat,
                                    Session session) {
            log.trace("sessionId:{}, mSessionId:{}, sessionStatus:{}", sid, sessionId, stat);
            if (sessionId != sid) {
                log.trace("discard unknown sessionId:{}, mSessionId:{}", sid, sessionId);
                return;
            }

            // A null session means the service has dropped it, so the screen closes.
            if (session == null) {
                if (sessionId == sid) {
                    finish();
                }
                log.warn("onSessionUpdate session had removed, sessionId:{}", sid);
                return;
            }

            // Any update for the current session marks it ready; onPrepareMenu uses this for the
            // stop and connected items, so the menu is prepared again below.
            sessionReady = true;
            switch (stat) {
                case STATUS_SESSION_STOP:
                    notifier.show(server, 2, getString(R.string.failed), false);
                    break;

                case STATUS_SESSION_RESUME:
                    // The resumed session's bean replaces the server, so the menu prepared below
                    // uses its capabilities.
                    server = session.serverBean;
                    break;

                default:
                    break;
            }
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
        // 设置actionbar
        NavHostBinding hostBinding = NavHostBinding.inflate(getLayoutInflater());
        setContentView(hostBinding.getRoot());
        setSupportActionBar(hostBinding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        final AccountItem account = ((AppContext) getApplication()).getAppConfig();
        // Without an account config the app logs out with auto-login and this screen closes before
        // any launch extras are read.
        if (account == null) {
            ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }
        final ChatArgs chatArgs;

        try {
            // Missing extras, server or config throw IllegalArgumentException here, and the screen
            // closes.
            chatArgs = getChatArgs(getIntent());
            chatOption = chatArgs.option;
            server = chatArgs.server;
        } catch (IllegalArgumentException e) {
            log.warn("ChatActivity onCreate exception:\n", e);
            finish();
            return;
        }

        if (savedInstanceState != null) {
            // Restoring the last status stops the observer from repeating a notification after
            // recreation.
            connStatus = savedInstanceState.getInt("mConnStatues", -1);
        }
        chatKey = AccountUtils.buildKey(account.isSpecialAccount, account.accountId, account.normalizedEmail);
        // The graph is set with these arguments so the start chat fragment receives the server,
        // its id and the chat key.
        final NavHostFragment fragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        if (fragment != null) {
            final NavController navController = fragment.getNavController();
            final Bundle bundle = new Bundle();
            new MainFragmentChat.ChatArgs.ChatArgsBuilder()
                    .setServer(chatArgs.server)
                    .setServerId(chatArgs.server.getMacUid())
                    .setChatKey(chatKey)
                    .build().writeToBundle(bundle);
            navController.setGraph(R.xml.chat_graph, bundle);
        }
        addMenuProvider(menuProvider);
        // Same rule as the quit menu item: close directly with no session, otherwise confirm.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0) {
                    connectorViewModel.reset();
                    finish();
                    return;
                }
                showQuitDialog();
            }
        });

        // The dispatcher exists before observing starts, so the first emission already reaches it.
        final SessionConnectView sessionConnectView = new SessionConnectView(connectorDelegate);
        connectorView = new ConnectResultDispatcher(sessionConnectView);

        // The shared notifier starts disabled and hidden; it is cleared in onStop.
        notifier = ((RemoteApp) getApplicationContext()).getServiceState();
        notifier.setEnabled(false);
        notifier.init();
        notifier.setVisible(false);

        connectorViewModel = new ViewModelProvider(
                this,
                new SessionConnectViewModelFactory(this)
        ).get(ConnectorViewModel.class);

        // merge
        serverViewModel = new ViewModelProvider(this, new MergeRecordViewModelFactory(this)).get(MergeServerViewModel.class);

        // The observer is tied to this activity's lifecycle and also removed on SUCCESS.
        connectorViewModel.get().observe(this, connectorObserver);
        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());

        // Connecting waits for the stored server record so its QUIC flag can be applied; the
        // observer removes itself on its first value, so connect is called once, and a null
        // LiveData connects at once.
        final LiveData<MergeServer> liveData = serverViewModel.getMergeServer(new CredentialKey(chatKey, server.getMacUid()));
        if (liveData != null) {
            liveData.observeForever(new Observer<MergeServer>() {
                @Override
                public void onChanged(MergeServer mergeServer) {
                    liveData.removeObserver(this);
                    if (mergeServer != null) {
                        Boolean quicFlag = mergeServer.getQuicFlag();
                        // The flag is a Boolean and may be null; it is passed through unchanged.
                        chatOption.setQuicEnabled(quicFlag);
                    }
                    connectorViewModel.connect(server, chatOption);

                }
            });
        } else {
            connectorViewModel.connect(server, chatOption);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putInt("mConnStatues", connStatus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.trace("");
        // Binding registers the session listener once the service connects; it is paired with the
        // unbind in onStop.
        serviceConnection.bindClientService(this);
        serviceConnection.startSessionManager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.trace("");
        // Clears the status notification and drops pending tip messages so none fires while
        // stopped; unbind exceptions are ignored.
        if (notifier != null)
            notifier.clear();
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
        try {
            serviceConnection.unbindClientService(this);
        } catch (Exception ignored) {
        }
    }


    @NonNull
    private ChatArgs getChatArgs(Intent intent) throws IllegalArgumentException {
        log.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }

        return ChatArgs.fromBundle(getIntent().getExtras());
    }

    private void stopSession() {
        // Uses sessionId as it stands, 0 if no session is ready, then closes the screen.
        serviceConnection.doConnectorCancel(sessionId);
        finish();
    }

    /**
     * Does nothing when a fragment with the same tag already exists, so repeated calls never stack
     * duplicate dialogs; errors from show are logged.
     */
    private void showFragment(DialogFragment dialogFragment, final String tag) {
        log.trace("tag:{}", tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            log.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            dialogFragment.show(fragmentManager, tag);
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Executing pending transactions at once removes the old fragment right away, so a new one
     * with the same tag can be shown straight after.
     */
    private void removeFragment(final String tag) {
        log.trace("tag:{}", tag);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragment != null) {
                log.trace("remove");
                transaction.remove(fragment).commit();
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    //退出提示
    public void showQuitDialog() {
        log.trace("");
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(SESSION_QUIT_TAG);
        if (fragment != null)
            return;
        // Not cancelable, so the user must choose: the positive button runs quitListener and the
        // negative one only dismisses.
        showFragment(new CommonDialog.Builder()
                .setTitle(getString(R.string.quitTitle))
                .setMessage(getString(R.string.quitMessage))
                .setPositiveButton(getString(R.string.quitConfirm), quitListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .create(), SESSION_QUIT_TAG);
    }


    /**
     * Any tip already on screen is removed synchronously first, so the new message replaces it
     * under the same tag.
     */
    public void showControlTip(String msg) {
        log.trace("");
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("SessionControlTipDialog");
        if (fragment != null)
            removeFragment("SessionControlTipDialog");
        try {
            SessionControlTipDialog.newInstance(new SessionControlTipDialog.SessionControlTipArgs(msg)).show(fragmentManager, "SessionControlTipDialog");
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    private void scheduleSessionTip() {
        // Returns early when the session or its limits are missing.
        final Session session = serviceConnection.getSession(sessionId);

        if (session == null || session.getQualityInfo() == null) {
            return;
        }
        SessionLimits limits = session.getQualityInfo();

        // The initial message is shown at most once per session.
        if (!limits.warnShown) {
            limits.warnShown = true;
            showControlTip(limits.initMsg);
        }

        if (!limits.timeoutShown) {
            // maxDuration and warnTime are seconds and startTime is uptime millis. Example:
            // maxDuration 600, warnTime 60, startTime 10000, now 70000 gives 540000 - 60000 =
            // 480000 ms until message 701.
            long delay = TimeUnit.SECONDS.toMillis((long) limits.maxDuration - limits.warnTime) -
                    (SystemClock.uptimeMillis() - limits.startTime);
            // A negative delay means the warning point has passed, and nothing is posted.
            if (delay >= 0) {
                final Message message = messageHandler.obtainMessage(701, limits.warnMsg);
                messageHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    /**
     * Moves the server, session config and optional SessionArgs through a Bundle under fixed keys;
     * the constructor rejects a null server or config, so those fields are never null.
     */
    private static class ChatArgs {
        private final static String SERVER_KEY = "KEY_8";
        private final static String OPTION_KEY = "KEY_9";

        @Nullable
        public final SessionArgs chrome;
        @NonNull
        public final ServerBean server;
        @NonNull
        public final SessionConfig option;

        public static ChatArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionArgs chrome = null;
            // SessionArgs are written only for guest mode, so their absence is tolerated here.
            try {
                chrome = SessionArgs.fromBundle(bundle);
            } catch (IllegalArgumentException ignored) {
            }
            // A missing key yields null, and the constructor then throws IllegalArgumentException.
            ServerBean server = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);

            return new ChatArgs(server, option, chrome);
        }

        public void toBundle(@NonNull Bundle bundle) {
            if (chrome != null) {
                chrome.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_KEY, server);
            bundle.putSerializable(OPTION_KEY, option);
        }

        private ChatArgs(ServerBean server, SessionConfig option, SessionArgs chrome) throws IllegalArgumentException {
            this.server = server;
            this.option = option;
            this.chrome = chrome;

            if (server == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }

            if (option == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }
    }
}
