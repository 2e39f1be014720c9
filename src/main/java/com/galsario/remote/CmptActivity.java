/*
 * Runs a remote session screen from connect to quit. The static start packs a ServerBean and
 * SessionConfig into intent extras, and onCreate reads them back, opens the nav host's main
 * destination and asks ConnectorViewModel to connect. Connection results go through
 * ConnectResultDispatcher and SessionConnectView to sessionListener, which records the session id
 * once the session is ready and hands it to the client service connection. A Handler then shows
 * limit tips on a timer. Dialog outcomes come back through onFragmentResult, and menu items can
 * hand the server to other activities before the session is stopped.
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

import app.ui.binding.NavHostBinding;




import com.galsario.cmpt.MainFragmentCMD;
import com.galsario.fulong.task.DisconnectTask;
import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeRecordViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeServerViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.dialog.SessionControlTipDialog;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.RemoteConfig.SessionConnectViewModelFactory;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.session.SessionInfoProvider;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionLimits;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectResultDispatcher;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives dialog outcomes as a FragmentResultListener; each request key in onFragmentResult
 * matches the tag of the dialog that produced it.
 */
public class CmptActivity extends BaseActivity implements AppMarker, FragmentResultListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-CMD");

    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    /**
     * The two what codes that handlerCallback tells apart: one for the periodic limit check and
     * one for the delayed timeout tip.
     */
    private static final int SESSION_VIDEO_TIMER_AND_TIPS = 700;
    private static final int SESSION_NOTIFY_NOTIFICATION = 701;
    /**
     * Delay in milliseconds before the limit check runs after a session becomes ready or the
     * service reconnects.
     */
    private static final long SESSION_TIMER_INTERVALS_ALL = 50L;

    NavHostBinding binding;
    private CredentialViewModel credentialViewModel;
    /**
     * Credential built from the login dialog but held back until onSessionReady, so it is stored
     * only after a connection using it succeeds.
     */
    private Credential pendingCredential;
    private String serverUuid;
    private MergeServerViewModel serverViewModel;
    private ConnectResultDispatcher connectorView;
    private ConnectorViewModel connectorViewModel;
    /**
     * Stays 0 until onSessionReady; the back callback and the quit menu item read 0 as "no session
     * yet" and cancel the connect instead of asking to quit.
     */
    private long sessionId;
    /**
     * Gets connect outcomes through SessionConnectView; the DialogDelegate superclass receives
     * suppliers of this activity, and the overrides add the activity-level steps after calling
     * super.
     */
    private final ConnectorCallback sessionListener = new DialogDelegate(() -> this, this, this) {
        @Override
        public void onSessionReady(long sessionId) {
            log.trace("sessionId:{}", sessionId);
            super.onSessionReady(sessionId);

            // The pending credential comes from the login dialog result, and it is written here
            // only now that the connect has succeeded.
            if (pendingCredential != null) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }

            CmptActivity.this.sessionId = sessionId;
            // The id is stored first because the service callbacks and the menu compare against
            // this field.
            serviceListener.startSession(sessionId);
            serviceListener.resumeSession(sessionId);

            // The first limit check runs 50 ms after start. Both later messages are posted on the
            // same handler, so onStop's removeCallbacksAndMessages discards them, and the check is
            // posted again when the service reconnects after a restart.
            handler.sendEmptyMessageDelayed(SESSION_VIDEO_TIMER_AND_TIPS, SESSION_TIMER_INTERVALS_ALL);
        }

        @Override
        public void onQuit() {
            log.trace("");
            super.onQuit();
            CmptActivity.this.finish();
        }

        @Override
        public void onCancel() {
            log.trace("");
            super.onCancel();
            // Cancel also stops the connect attempt in the view model; the failed-dialog and
            // concurrent-session results route through here.
            connectorViewModel.cancel();
        }
    };

    /**
     * Runs on the handler's thread for both message codes. Returning false lets the Handler's own
     * handleMessage run as well, following the Handler.Callback contract.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SESSION_VIDEO_TIMER_AND_TIPS: {
                    showSessionTipIfNeeded();
                    break;
                }

                case SESSION_NOTIFY_NOTIFICATION: {
                    Session session = serviceListener.getSession(sessionId);
                    if (session != null && session.getQualityInfo() != null) {
                        // Marks the timeout tip as shown before displaying it, so a later limit
                        // check does not schedule it again.
                        session.getQualityInfo().timeoutShown = true;
                    }
                    showControlTip((String) msg.obj);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * The handler is a field, so onStop can clear every pending limit message with one call.
     */
    private final Handler handler = new SessionEventHandler(handlerCallback);

    /**
     * Throws IllegalArgumentException when there are no extras; onCreate catches it and finishes
     * the activity.
     */
    private LaunchParams parseLaunchParams(Intent intent) throws IllegalArgumentException {
        logger.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }
        return LaunchParams.fromBundle(getIntent().getExtras());
    }

    /**
     * Show the session limitation tip if no shown yet
     * <ul>
     * <li>The session durations over the limited time, warn the session connection limitation to user</li>
     * <li>Add a delayed message according to Android SystemClock.uptimeMillis() for handling kick off the session later.</li>
     * </ul>
     */
    private void showSessionTipIfNeeded() {
        // Returns without doing anything when the service does not yet know the session or the
        // session carries no limits.
        Session session = serviceListener.getSession(sessionId);
        if (session == null || session.getQualityInfo() == null) {
            return;
        }
        SessionLimits limits = session.getQualityInfo();

        // The first tip, initMsg, is shown once per SessionLimits object because the flag is set
        // before the dialog opens.
        if (!limits.warnShown) {
            limits.warnShown = true;
            showControlTip(limits.initMsg);
        }

        if (!limits.timeoutShown) {
            long uptime = SystemClock.uptimeMillis();
            // Works out the time left until the warning point. For example, with maxDuration 600
            // and warnTime 60 the warning falls at 540000 ms; if 60000 ms of uptime have passed
            // since startTime, the delay is 480000 ms.
            long delta = TimeUnit.SECONDS.toMillis((long) limits.maxDuration - limits.warnTime) - (uptime - limits.startTime);
            // A negative delta means the warning point has already passed, so no timeout tip is
            // scheduled.
            if (delta >= 0) {
                Message msg = handler.obtainMessage(SESSION_NOTIFY_NOTIFICATION, limits.warnMsg);
                handler.sendMessageDelayed(msg, delta);
            }
        }
    }

    /**
     * Asks the service to cancel the connector for this id and then closes the screen; the menu
     * items that open another activity use this after launching it.
     */
    private void stopSessionAndFinish() {
        serviceListener.doConnectorCancel(sessionId);
        finish();
    }

    //
    // Session service
    //

    private final ClientServiceConnection serviceListener = new ClientServiceConnection() {
        // Registers the session listener each time the service binds, because onStart binds and
        // onStop unbinds on every visible cycle.
        @Override
        public void onClientServiceConnected(ClientServiceApi service) {
            logger.trace("");
            service.registerSessionListener(clientServiceCallback);
            // After a restart the session is known again only now, so the limit check that onStop
            // discarded is posted again here.
            if (CmptActivity.this.sessionId != 0) {
                handler.sendEmptyMessageDelayed(SESSION_VIDEO_TIMER_AND_TIPS, SESSION_TIMER_INTERVALS_ALL);
            }
        }

        // Unregisters on both disconnect and unbind; the null check covers a service reference
        // that was never obtained.
        @Override
        public void onClientServiceDisconnected(ClientServiceApi service) {
            logger.trace("");
            if (service != null) {
                service.unregisterSessionListener(clientServiceCallback);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi service) {
            logger.trace("");
            if (service != null) {
                service.unregisterSessionListener(clientServiceCallback);
            }
        }
    };

    /**
     * Turns true on the first status event for this session that carries a live Session;
     * onPrepareMenu uses it to show items that need a running session.
     */
    private boolean sessionStarted;
    private final ClientService.SessionEventListener clientServiceCallback =
            new ClientServiceCallbackStub() {
                @Override
                public void onSessionStatusChanged(long sessionId, Session.SessionStatus event, Session session) {
                    logger.trace("sessionId:{}, mSessionId:{}, sessionStatus:{}", sessionId, CmptActivity.this.sessionId, event);
                    // Events for other sessions, and every event that arrives while sessionId is
                    // still 0, are ignored.
                    if (CmptActivity.this.sessionId != sessionId) {
                        logger.trace("discard unknown sessionId:{}, mSessionId:{}", sessionId, CmptActivity.this.sessionId);
                        return;
                    }

                    // A null Session for this id means the service has dropped it, so the screen
                    // closes.
                    if (session == null) {
                        if (CmptActivity.this.sessionId == sessionId) {
                            CmptActivity.this.finish();
                        }
                        logger.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                        return;
                    }
                    sessionStarted = true;
                    switch (event) {
                        case STATUS_SESSION_STOP: {
                            session.getDisconnectReason();
                            break;
                        }

                        // On resume the server is replaced with the session's copy, so later menu
                        // checks and activity hand-offs use the server data the session currently
                        // holds.
                        case STATUS_SESSION_RESUME:
                            server = session.serverBean;
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSessionDataEvent(Session session, AccountBeans.SessionOption cmd) {
                    if (session == null) {
                        logger.warn("session is null");
                    }
                }
            };

    ///
    /// Connect to session
    ///

    private ServerBean server;
    /**
     * Launch options from the intent; connectSession may switch QUIC on or off, and the menu
     * hand-offs build new configs from it.
     */
    private SessionConfig sessionOption;

    /**
     * Fills in missing login details before connecting. When the server has no account or
     * password, it looks up the stored record for (serverUuid, macUid) once; otherwise it connects
     * right away.
     */
    public void connectSession() {
        logger.trace("");

        // A missing account or a missing password is enough to trigger the stored-record lookup.
        if (StringUtils.isEmpty(server.getMacOsAcct()) || StringUtils.isEmpty(server.getMacOsPwd())) {
            final boolean saveCredential = PolicyManager.getInstance().isSaveCredential();
            final String uid = server.getMacUid();

            // The policy flag is read before the asynchronous lookup, and the lambda uses that
            // captured value.
            final LiveData<MergeServer> liveData = serverViewModel.getMergeServer(new CredentialKey(serverUuid, uid));
            if (liveData != null) {
                liveData.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer server) {

                        // Removing the observer on the first delivery makes the forever
                        // observation act as a single lookup, so connect is called only once.
                        liveData.removeObserver(this);

                        if (server != null) {

                            // Stored account, password and domain are copied only when policy
                            // allows saved credentials. The parameter named server shadows the
                            // field, hence the explicit CmptActivity.this.server.
                            if (saveCredential) {
                                CmptActivity.this.server.setMacOsAcct(server.getAccount())
                                        .setMacOsPwd(server.getPassword())
                                        .setMacOsDomain(server.getDomain());
                            }

                            // The stored QUIC flag is applied whenever a record exists, even when
                            // credentials are not copied.
                            Boolean quicFlag = server.getQuicFlag();

                            sessionOption.setQuicEnabled(quicFlag);
                        }

                        connectorViewModel.connect(CmptActivity.this.server, sessionOption);
                    }
                });
            } else {
                // With no LiveData to observe, the connect goes ahead with whatever the server
                // already has.
                connectorViewModel.connect(server, sessionOption);
            }
        } else {
            connectorViewModel.connect(server, sessionOption);
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        logger.trace("requestKey:{}", requestKey);

        // Unknown request keys fall through without any action.
        switch (requestKey) {
            case "DIALOG_FAILED_TAG":
                sessionListener.onCancel();
                break;
            case "SessionProxyAuthorizationDialogFragment": {
                SessionProxyAuthorizationDialog.AuthResult authResult = SessionProxyAuthorizationDialog.AuthResult.fromBundle(result);
                if (authResult != null) {
                    // Before retrying after an approved proxy authorization, the view model gets
                    // the app's session tracker again. A refusal cancels the connect, and a result
                    // that cannot be read does nothing.
                    if (authResult.authorized) {

                        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());
                        connectorViewModel.retryConnect();
                    } else {
                        connectorViewModel.cancel();
                    }
                }
                break;
            }
            case "ALL_SESSION_TAG": {
                FailedDialog.ButtonResult buttonResult = FailedDialog.ButtonResult.fromBundle(result);
                if (buttonResult != null) {
                    // A negative answer with a non-empty key disconnects the other sessions
                    // through DisconnectTask using the policy store's current value.
                    if (!buttonResult.positive) {
                        SessionSupplier supplier = ((RemoteApp) getApplicationContext()).getPolicyStore();
                        String srcUuid = buttonResult.key;
                        if (!TextUtils.isEmpty(srcUuid)) {
                            new DisconnectTask(supplier.get(), srcUuid).execute(new ConcurrentSessionCallback());
                        } else {
                            logger.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    // Whichever button was pressed, the dialog state is dismissed and the pending
                    // connect is cancelled.
                    sessionListener.onDismiss();
                    sessionListener.onCancel();
                } else {
                    logger.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
                break;
            }
            // Logs out without automatic login and closes the screen.
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            case "InputOscDialog": {
                InputOscDialog.ConnectResult connectResult = InputOscDialog.ConnectResult.fromBundle(result);
                if (connectResult != null) {

                    // A result that is not passive mode cancels the connect, and the return skips
                    // everything below.
                    if (!connectResult.passiveMode) {
                        logger.trace("");
                        sessionListener.onCancel();
                        return;
                    }

                    logger.trace("");
                    // The retry needs the server the view model is connecting to; without it the
                    // dialog result is dropped.
                    ServerBean serverItem = connectorViewModel.getServerBean();
                    if (serverItem == null) {
                        logger.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                        return;
                    }

                    // A null savePassword leaves stored credentials untouched; true or false
                    // triggers a one-time lookup of the stored credential.
                    if (connectResult.savePassword != null) {

                        final String uid = serverItem.getMacUid();
                        final LiveData<Credential> liveData = credentialViewModel.getCredential(new CredentialKey(serverUuid, uid));
                        if (liveData != null) {
                            liveData.observeForever(new Observer<Credential>() {
                                @Override
                                public void onChanged(Credential credential) {

                                    liveData.removeObserver(this);

                                    // On true, an existing credential is updated or a new one is
                                    // built, and it is only held in pendingCredential until
                                    // onSessionReady writes it.
                                    if (connectResult.savePassword) {
                                        if (credential == null) {
                                            pendingCredential = new Credential(serverUuid, uid)
                                                    .setHost(connectResult.host)
                                                    .setAccount(connectResult.user)
                                                    .setPassword(connectResult.password);
                                        } else {
                                            pendingCredential = credential
                                                    .setHost(connectResult.host)
                                                    .setAccount(connectResult.user)
                                                    .setPassword(connectResult.password);
                                        }
                                    } else {
                                        // On false, the stored host, account and password are
                                        // cleared right away, and only if a credential exists.
                                        if (credential != null) {
                                            credentialViewModel.write(credential.setHost(null).setAccount(null).setPassword(null));
                                        }
                                    }
                                }
                            });
                        }

                    }

                    // The dialog's host goes into the domain field, and the personal code is
                    // cleared, so the retry uses only the entered login.
                    serverItem.setMacOsAcct(connectResult.user);
                    serverItem.setMacOsPwd(connectResult.password);
                    serverItem.setMacOsDomain(connectResult.host);
                    serverItem.setMacPersonalCode(null);

                    // The retry starts at once without waiting for the credential lookup above.
                    connectorViewModel.retryConnect();
                }
                break;
            }
        }
    }

    //
    // Menu
    //

    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.cmpt_session, menu);
        }


        // Visibility is worked out again each time the menu is prepared, from the server's
        // capabilities and from whether a status event has arrived.
        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);

            MenuItem itemMenu;

            itemMenu = menu.findItem(R.id.cmd);
            if (itemMenu != null) {
                itemMenu.setVisible(server.isFileTransferSupported());
            }

            itemMenu = menu.findItem(R.id.chat);
            if (itemMenu != null) {
                itemMenu.setVisible(server.hasFlagBit0AndNotDenied());
            }

            itemMenu = menu.findItem(R.id.tcpclick);
            if (itemMenu != null) {
                itemMenu.setVisible(sessionStarted);
            }

            itemMenu = menu.findItem(R.id.addfavorite);
            if (itemMenu != null) {
                itemMenu.setVisible(sessionStarted);
            }

            itemMenu = menu.findItem(R.id.mirror);
            if (itemMenu != null) {
                itemMenu.setVisible(server.hasFeature24AndFlag2());
            }

        }

        // Returns true for each item handled here; any other id returns false so other handlers
        // can take it.
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.menu_stop) {
                stopSessionAndFinish();
                return true;
            } else if (id == R.id.menu_quit) {
                // Same rule as the back callback: before a session exists, quitting cancels the
                // connect directly; after that, a confirmation dialog is shown.
                if (sessionId == 0) {
                    connectorViewModel.cancel();
                    CmptActivity.this.finish();
                } else {
                    showQuitDialog();
                }
                return true;

            } else if (id == R.id.menu_home) {

                // The soft keyboard is hidden before navigating, and any error from hiding it is
                // logged so the navigation still runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        logger.error("hideSoftInputFromWindow Exception:\n", e);
                    }
                }

                NavController navController = Navigation.findNavController(CmptActivity.this, R.id.nav_host_fragment);
                navController.navigate(R.id.main_fragment);
                return true;

            } else if (id == R.id.mirror) {

                // Each hand-off builds a new config from the current options, starts the target
                // activity with the same server, and then ends this session.
                SessionConfig sessionOption = createSessionOption(0, CmptActivity.this.sessionOption);
                SessionSingleActivity.startSessionActivity(CmptActivity.this, server, sessionOption);

                stopSessionAndFinish();
                return true;

            } else if (id == R.id.cmd) {

                SessionConfig sessionOption = createSessionOption(3, CmptActivity.this.sessionOption);
                FileTransfer2Activity.start(CmptActivity.this, server, sessionOption);
                stopSessionAndFinish();
                return true;

            } else if (id == R.id.chat) {

                SessionConfig sessionOption = createSessionOption(2, CmptActivity.this.sessionOption);
                ChatActivity.start(CmptActivity.this, server, sessionOption);
                stopSessionAndFinish();
                return true;

            } else if (id == android.R.id.home) {
                CmptActivity.this.getOnBackPressedDispatcher().onBackPressed();
                return true;
            }

            return false;
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            MenuProvider.super.onMenuClosed(menu);

        }
    };

    /**
     * Builds a fresh SessionConfig for the given type from the app preferences, the logged-in
     * account's user preferences, the current feature set and the policy body, or null when there
     * is no policy bean. Display name and strategy come from the passed option, and offline and
     * sos are always false.
     */
    private SessionConfig createSessionOption(int sessionType, SessionConfig option) {

        RemoteApp application = (RemoteApp) getApplicationContext();

        AppPreferences appPrefs = application.getAppPreferences();

        AccountItem account = application.getLoginInfo().getLoginOption();

        UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);

        FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();

        SessionInfoProvider provider = new SessionBuilder.Builder(sessionType)
                .setFeature(featureSet)
                .setAppPrefs(appPrefs)
                .setUserPrefs(userPrefs)
                .setPolicy(PolicyManager.getInstance().getPolicyBean() != null ? PolicyManager.getInstance().getPolicyBean().body : null)
                .setDisplayName(option.clientVersion)
                .setOffline(false)
                .setSos(false)
                .setStrategy(option.quality)
                .build();

        return provider.createSessionInfo(getApplicationContext());
    }

    /**
     * This screen opts out of the base activity's update check.
     */
    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * The setup order matters: the login check and the launch parsing can end the activity early,
     * and connectSession runs last because it needs the view models created just before it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");

        binding = NavHostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Without an app config there is no account key for stored credentials, so the app logs
        // out with automatic login and this screen closes.
        AccountItem appConfig = ((AppContext) getApplication()).getAppConfig();
        if (appConfig == null) {
            ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }

        LaunchParams launchParams;
        try {
            launchParams = parseLaunchParams(getIntent());
            server = launchParams.server;
            sessionOption = launchParams.option;
        } catch (IllegalArgumentException e) {
            logger.warn("ChatActivity onCreate exception:\n", e);
            finish();
            return;
        }

        // Key under which stored credentials and server records are looked up, built from the
        // account config.
        serverUuid = AccountUtils.buildKey(appConfig.isSpecialAccount, appConfig.accountId, appConfig.normalizedEmail);

        FragmentManager manager = getSupportFragmentManager();
        NavHostFragment hostFragment = (NavHostFragment) manager.findFragmentById(R.id.nav_host_fragment);
        if (hostFragment != null) {
            NavController controller = hostFragment.getNavController();
            Bundle args = new Bundle();
            // The main destination gets the server, the options, the server's uid and the account
            // key as its arguments.
            new MainFragmentCMD.Args.Builder()
                    .server(launchParams.server)
                    .option(launchParams.option)
                    .uid(launchParams.server.getMacUid())
                    .serverUuid(serverUuid)
                    .build()
                    .writeTo(args);
            controller.navigate(R.id.main, args);
        }
        addMenuProvider(menuProvider);
        // Back follows the same rule as the quit menu item: it cancels directly before a session
        // id exists and asks for confirmation afterwards.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0) {
                    connectorViewModel.cancel();
                    finish();
                    return;
                }
                showQuitDialog();
            }
        });

        // The dispatcher exists before the observer is attached, so the first resource delivered
        // has a view to go to.
        connectorView = new ConnectResultDispatcher(new SessionConnectView(sessionListener));
        credentialViewModel = new ViewModelProvider(this, new CredentialViewModelFactory(this)).get(CredentialViewModel.class);
        serverViewModel = new ViewModelProvider(this, new MergeRecordViewModelFactory(this)).get(MergeServerViewModel.class);
        connectorViewModel = new ViewModelProvider(this, new SessionConnectViewModelFactory(this)).get(ConnectorViewModel.class);
        // Observation is tied to this activity's lifecycle, so results are delivered only while it
        // is active.
        connectorViewModel.get().observe(this, resourceObserver);
        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());

        connectSession();

    }

    /**
     * Forwards every non-null connect resource to the dispatcher, which drives sessionListener.
     */
    private final Observer<ConnectResource<ConnectResult>> resourceObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            if (resource == null) {
                return;
            }

            logger.trace("status:{}", resource.status);

            if (connectorView != null) {
                connectorView.dispatch(resource);
            }

            switch (resource.status) {
                default:
                    break;
            }
        }
    };

    /**
     * Launches this activity from any context with the server and options stored in the extras.
     * Start failures are logged, not thrown.
     */
    public static void start(@NonNull Context context, @NonNull ServerBean server, @NonNull SessionConfig option) {
        ((RemoteApp) context.getApplicationContext()).getAppPreferences();

        Intent intent = new Intent(context, CmptActivity.class);

        Bundle extras = new Bundle();

        // In guest mode, SessionArgs carrying the uid, session code and color depth are added to
        // the extras; otherwise only the server and options are stored.
        final boolean isChrome = option.guestMode;

        SessionArgs sessionArgs = isChrome
                ? new SessionArgs(server.getMacUid(), server.getSessionCode()
, option.colorDepth)
                : null;

        new LaunchParams(server, option, sessionArgs).writeToBundle(extras);

        // NEW_TASK is required when the context is not an activity. CLEAR_TOP reuses an existing
        // instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    // start with a new task root
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    // if activity in stack on top, clear it

        // Guest mode opens a separate task through the alias component, placed next to the caller
        // on Android N and later. Other launches use SINGLE_TOP so the instance on top is reused.
        if (isChrome) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            final String packagename = context.getPackageName();

            ComponentName componentName = new ComponentName(packagename, packagename + ".CmptActivityAlias");
            intent.setComponent(componentName);

        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        intent.putExtras(extras);

        // Any exception from startActivity, not only a missing activity, is caught and logged, so
        // callers never see a failed launch.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("start CmpActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start CmpActivity error:\n", e);
        }
    }

    /**
     * Intent payload of a server, options and optional SessionArgs; server and options must both
     * be present.
     */
    private static class LaunchParams {
        @NonNull
        public final ServerBean server;
        @NonNull
        public final SessionConfig option;
        public final SessionArgs chrome;

        private final static String SERVER_KEY = "KEY_8";
        private final static String OPTION_KEY = "KEY_9";

        /**
         * Fields are assigned before validation, and a missing server or option throws, which
         * makes onCreate finish the activity.
         */
        private LaunchParams(ServerBean server, SessionConfig option, SessionArgs chrome) throws IllegalArgumentException {
            this.server = server;
            this.option = option;
            this.chrome = chrome;
            if (this.server == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }
            if (this.option == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }

        /**
         * Unreadable SessionArgs count as absent rather than failing; only a missing server or
         * option throws.
         */
        public static LaunchParams fromBundle(@NonNull Bundle args) throws IllegalArgumentException {

            SessionArgs chrome;
            try {
                chrome = SessionArgs.fromBundle(args);
            } catch (IllegalArgumentException e) {
                chrome = null;
            }

            // The casts assume the same keys and types that writeToBundle put in.
            ServerBean server = (ServerBean) args.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) args.getSerializable(OPTION_KEY);
            return new LaunchParams(server, option, chrome);
        }

        /**
         * The SessionArgs are written first, then the server and options under their fixed keys.
         */
        public void writeToBundle(@NonNull Bundle args) {

            if (chrome != null) {
                chrome.toBundle(args);
            }

            args.putSerializable(SERVER_KEY, server);
            args.putSerializable(OPTION_KEY, option);
        }
    }

    /**
     * Each start binds the service again; registration and any re-posted limit check happen in the
     * connection callback.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");
        serviceListener.bindClientService(this);
        serviceListener.startSessionManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    /**
     * Dropping all handler messages stops tips from showing while the screen is hidden; they are
     * scheduled again after the next bind.
     */
    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // An IllegalArgumentException from unbinding is logged so onStop still completes.
        try {
            serviceListener.unbindClientService(this);
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * Only one quit dialog can be open; it cannot be cancelled, Quit stops the session and
     * finishes, and the negative button just closes the dialog.
     */
    public void showQuitDialog() {
        logger.trace("");

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment exist = (DialogFragment) fm.findFragmentByTag(SESSION_QUIT_TAG);
        if (exist != null) {
            return;
        }

        CommonDialog dialog = new CommonDialog.Builder()
                .setTitle(getString(R.string.quit_session_title))
                .setMessage(getString(R.string.quit_session_message))
                .setPositiveButton(getString(R.string.quit), quitClickListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .create();
        showFragmentOnce(dialog, SESSION_QUIT_TAG);
    }

    /**
     * Stops the session by id through the service, unlike stopSessionAndFinish, which cancels the
     * connector.
     */
    private final DialogInterface.OnClickListener quitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serviceListener.stopSession(sessionId);
            finish();
        }
    };

    /**
     * Replaces any tip that is already showing with the new text, so only the latest tip stays on
     * screen.
     */
    public void showControlTip(String tip) {
        logger.trace("");

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment exist = (DialogFragment) fm.findFragmentByTag("SessionControlTipDialog");
        // Removal runs synchronously in removeFragment, so the old dialog is gone before the new
        // one is shown under the same tag.
        if (exist != null) {
            removeFragment("SessionControlTipDialog");
        }
        try {
            SessionControlTipDialog.newInstance(new SessionControlTipDialog.SessionControlTipArgs(tip)).show(fm, "SessionControlTipDialog");
        } catch (Exception ex) {
            logger.warn("Exception:\n", ex);
        }
    }

    /**
     * Shows the dialog only if none with this tag exists; errors from show are logged instead of
     * propagated.
     */
    private void showFragmentOnce(DialogFragment dialog, final String tag) {
        logger.trace("tag:{}", tag);

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment exist = (DialogFragment) fm.findFragmentByTag(tag);
        if (exist != null) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            dialog.show(fm, tag);
        } catch (Exception ex) {
            logger.warn("Exception:\n", ex);
        }
    }

    /**
     * Commits the removal and runs pending transactions at once so a follow-up lookup by tag no
     * longer finds the fragment.
     */
    private void removeFragment(final String tag) {
        logger.trace("tag:{}", tag);

        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment exist = fm.findFragmentByTag(tag);
            // The transaction is opened even when nothing matches, but it is committed only when
            // the fragment exists.
            FragmentTransaction fmt = fm.beginTransaction();
            if (exist != null) {
                logger.trace("remove");
                fmt.remove(exist).commit();
                fm.executePendingTransactions();
            }
        } catch (Exception ex) {
            logger.warn("Exception:\n", ex);
        }
    }
}
