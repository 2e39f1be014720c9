/*
 * Runs an interactive SSH terminal screen: it reads a server and session options from the launch
 * intent, asks a ConnectorViewModel to connect, and binds a client service whose status callbacks
 * decide when a terminal is attached, paused or torn down. On a resume status it builds a
 * TerminalEmulator, registers four event receivers on the session's SessionReceiver and starts it;
 * receivers that touch the UI hop to the main thread through a Handler with four message codes,
 * while terminal data is appended directly. Keystrokes leave through sendTerminalData, and size
 * changes wait in pendingSize until the handshake succeeds. Credential, fingerprint, failure and
 * quit prompts are DialogFragments found by tag, with results returning through onFragmentResult;
 * onStart binds and connects, onStop unbinds and drops queued messages.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.galsario.fulong.task.DisconnectSessionTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.RecordKey;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeRecordViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeServerViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.dialog.SshLoadingDialogFragment;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SshSession;
import com.galsario.remote.session.builder.TerminalListener;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.delegate.SimpleProgressDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectResultDispatcher;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.receiver.SessionReceiver;
import com.galsario.remote.session.ssh.SSHActivityRootView;
import com.galsario.remote.session.ssh.SshClient2;
import com.galsario.remote.session.ssh.SshConfig;
import com.galsario.remote.session.ssh.SshHostView;
import com.galsario.remote.session.ssh.SshKeyHandler;
import com.galsario.remote.session.ssh.SshMenuHelper;
import com.galsario.remote.session.ssh.SshPagerHelpers;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.thread.ReceiverThreads;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

import com.galsario.remote.session.RemoteConfig.SessionConnectViewModelFactory;
import app.ui.binding.TerminalActivityBinding;
import module.FileModule;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own Handler.Callback, so every message sent to the handler field ends up in
 * handleMessage; it also serves as the SshHostView that terminal helpers call back into and as the
 * FragmentResultListener for dialog results.
 */
public class SSHActivity extends BaseActivity implements AppMarker, Handler.Callback,
        SshHostView,
        FragmentResultListener {
    /**
     * All trace, debug and error output of this screen goes through this single logger tag.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-SSH");

    /**
     * Message codes that handleMessage switches on; they only need to differ from one another.
     */
    private static final int MSG_OSC = 10000;
    private static final int MSG_NOTIFY = 10001;
    private static final int MSG_SESSION_READY = 10002;
    private static final int MSG_SHOW_LOADING = 10003;

    /**
     * Bundle key under which saveToolbarInput stores non-empty toolbar text, read back by
     * setupPager after recreation.
     */
    private static final String TOOLBAR_TEXT_INPUT_KEY = "terminal_toolbar_text_input";
    /**
     * Written as true in every onSaveInstanceState call.
     */
    private static final String ACTIVITY_RECREATED_KEY = "activity_recreated";
    /**
     * Tag of the quit confirmation dialog; showQuitConfirm looks it up so that only one copy is
     * shown at a time.
     */
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    /**
     * Set only when a successful notify event arrives; until then onTerminalSizeChanged stores
     * sizes instead of sending them to the session.
     */
    private boolean handshakeDone = false;

    /**
     * Built in onCreate from the app preferences; attachSession reads its terminal configuration
     * when creating an emulator.
     */
    private SshConfig sshSettings;

    /**
     * Latest column and row count seen before the session could take it; onNotify flushes it on
     * success, and showOscDialog consumes and clears it when opening the credential dialog.
     */
    private Size pendingSize;

    /**
     * Id returned by the view model's connect call or delivered by onSessionReady; 0 means no
     * session yet, which the back handler uses to finish without asking.
     */
    private long sessionId;
    /**
     * Credential waiting to be stored; set by the credential dialog result and written on a
     * successful notify event or in onSessionReady, which also clears it.
     */
    private Credential pendingRecord;
    /**
     * Last OSC event received, kept so a handshake failure can reopen the credential dialog with
     * the same event.
     */
    private SshEvent.OscEvent pendingOsc;

    /**
     * True from onCreate until the first onResume; exposed through isNeedsResume.
     */
    private boolean needsResume = false;

    /**
     * Set by onSessionReady; startConnection returns early once it is true, so a later onStart
     * does not connect a second time.
     */
    private boolean sessionStarted = false;

    /**
     * Cleared when the service reports a start or initialized status; while still true,
     * attachSession posts MSG_SESSION_READY so the loading dialog goes away and the terminal is
     * shown.
     */
    private boolean waitingForStart = true;
    /**
     * Bottom system window inset, refreshed each time the content view receives window insets.
     */
    private int systemBottomInset;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper, the main
     * thread for an activity; receiver callbacks use it to reach the UI.
     */
    private final Handler handler = new Handler(this);

    private ConnectorViewModel sessionViewModel;
    private MergeServerViewModel mergeRecordViewModel;
    private CredentialViewModel sessionRecordViewModel;
    private ConnectResultDispatcher sessionView;
    private SessionConfig sessionOption;
    private boolean visible;

    private ExtraKeysView extraKeysView;

    private SshClient2 sshInputController;

    private SshKeyHandler sshTerminalClient;

    private ServerBean serverBean;

    private SshMenuHelper toolbarController;
    private TerminalActivityBinding binding;
    private TerminalView terminalView;
    private TerminalEmulator terminalSession;

    private String serverKey;

    /**
     * Feeds every non-null connection status from the view model's LiveData to the result
     * dispatcher, which forwards it to sessionDelegate.
     */
    private final Observer<ConnectResource<ConnectResult>> sessionStatusObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(@Nullable ConnectResource<ConnectResult> connectResource) {
            if (connectResource == null) {
                return;
            }
            logger.trace("status:{}", connectResource.status);

            sessionView.dispatch(connectResource);
        }
    };

    /**
     * Progress delegate handed to SessionConnectView; its overrides tie connection milestones to
     * this activity's state.
     */
    private final ConnectorCallback sessionDelegate = new SimpleProgressDelegate(
            () -> SSHActivity.this,
            SSHActivity.this,
            this
    ) {
        // Order matters: the loading dialog is queued first, a pending credential is persisted,
        // then the id is stored before the service is told to activate and start that session.
        @Override
        public void onSessionReady(final long sessionId) {
            logger.trace("sessionId:{}", sessionId);

            handler.sendEmptyMessage(MSG_SHOW_LOADING);

            if (pendingRecord != null) {
                sessionRecordViewModel.write(pendingRecord);
                pendingRecord = null;
            }

            SSHActivity.this.sessionId = sessionId;
            // The service is told about the session only when the view model holds one;
            // sessionStarted is set in either case.
            if (sessionViewModel.getSession() != null) {
                serviceConnector.setActiveSession(sessionId);
                serviceConnector.startSession(sessionId);//start session
            }

            SSHActivity.this.sessionStarted = true;
        }

        @Override
        public void onQuit() {
            logger.trace("");
            super.onQuit();
            SSHActivity.this.finish();
        }

        @Override
        public void onCancel() {
            logger.trace("");
            sessionViewModel.cancel();
        }
    };

    /**
     * Registers serviceCallback when the client service connects and removes it on disconnect or
     * unbind, so status events only arrive while bound.
     */
    private final ClientServiceConnection serviceConnector = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi clientService) {
            logger.trace("");
            clientService.registerSessionListener(serviceCallback);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientService) {
            logger.trace("");
            // Disconnect and unbind may pass a null service, in which case there is nothing to
            // unregister.
            if (clientService != null) {
                clientService.unregisterSessionListener(serviceCallback);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientService) {
            logger.trace("");
            if (clientService != null) {
                clientService.unregisterSessionListener(serviceCallback);
            }
        }
    };

    /**
     * Receives status changes for every session the service knows and reacts only to the one this
     * activity owns.
     */
    private final ClientService.SessionEventListener serviceCallback = new ClientServiceCallbackStub() {
        @Override
        public void onSessionStatusChanged(long sessionId, Session.SessionStatus status, Session session) {
            logger.trace("this:{},sessionId:{}, mSessionId:{}, sessionStatus:{}",
                    SSHActivity.this.hashCode(),
                    sessionId,
                    SSHActivity.this.sessionId,
                    status);

            // A null session means the service has dropped it; if it is ours the screen closes,
            // otherwise the event is ignored.
            if (session == null) {
                if (SSHActivity.this.sessionId == sessionId) {
                    logger.warn("onSessionUpdate session had removed, sessionId:{}",
                            sessionId);
                    finish();
                }
                return;
            }

            // Events are ignored unless the session is a TerminalListener, belongs to the same
            // server uid as serverBean and has the id this activity tracks.
            if (!(session instanceof TerminalListener)
                    || !serverBean.getMacUid()
                    .equals(session.serverBean.getMacUid())
                    || SSHActivity.this.sessionId != sessionId) {
                return;
            }


            SSHActivity.this.sessionId = sessionId;
            switch (status) {
                case STATUS_SESSION_STOP: {
                    // On stop the emulator is exited with code 0 and the receiver thread is
                    // stopped and joined before the dialog check below.
                    final TerminalEmulator emulator = getCurrentSession();
                    if (emulator != null) {
                        emulator.exit(0);
                    }
                    stopSession((SshSession) session);

                    DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("InputOscDialog");
                    // The activity finishes here only when the credential dialog is present and
                    // isAdded() holds. Otherwise it stays open showing the ended terminal.
                    if (fragment != null && fragment.isAdded()) {
                        finish();
                    }
                    break;
                }

                // A pause only stops the receiver; the emulator and activity remain, and a later
                // resume attaches a fresh emulator.
                case STATUS_SESSION_PAUSED:
                    stopSession((SshSession) session);
                    break;

                // Each resume builds a new emulator and starts the receiver again through
                // attachSession.
                case STATUS_SESSION_RESUME:
                    attachSession((SshSession) session);
                    break;

                // Once the session has started, later attachments no longer post
                // MSG_SESSION_READY.
                case STATUS_SESSION_START:
                case STATUS_SESSION_INITILIZED:
                    waitingForStart = false;
                    break;

            }
        }
    };

    /**
     * OSC events are handed to the main thread as MSG_OSC with the event as the message object.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> oscReceiver =
            event -> {
                if (event == null) {
                    return;
                }

                handler.obtainMessage(MSG_OSC, event)
                        .sendToTarget();
            };

    /**
     * Notify events go to the main thread as MSG_NOTIFY, where onNotify handles success or
     * failure.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> notifyReceiver =
            event -> {
                if (event == null) {
                    return;
                }
                handler.obtainMessage(MSG_NOTIFY, event)
                        .sendToTarget();
            };

    /**
     * Data events are appended to the emulator on the thread that delivers them, without going
     * through the handler.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> dataReceiver = event -> {
        if (event == null) {
            return;
        }
        // The cast relies on this receiver being registered only for the DATA event type in
        // attachSession.
        SshEvent.SshDataEvent dataEvent = (SshEvent.SshDataEvent) event;
        final TerminalEmulator emulator = getCurrentSession();
        if (emulator != null) {
            // Copies exactly length bytes out of the event buffer; for a length of 5 a 5-byte
            // array is filled and the buffer position advances by 5. When no emulator exists the
            // event is dropped unread.
            byte[] data = new byte[dataEvent.length];
            dataEvent.buffer.get(data);
            emulator.append(data, 0, dataEvent.length);
        }
    };

    /**
     * Only SshVerifyEvent instances are acted on; the fingerprint prompt is posted to the handler
     * so it is built on the main thread.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> verifyReceiver = event -> {
        if (event == null) {
            return;
        }

        if (event instanceof SshEvent.SshVerifyEvent) {
            logger.debug("SHH new accept a new fingerprint:{}",
                    ((SshEvent.SshVerifyEvent) event).fingerprint);
            handler.post(() -> showFingerprintDialog(((SshEvent.SshVerifyEvent) event).fingerprint));
        }
    };

    /**
     * Stops the session's receiver and waits for it through join(true); a missing session or
     * receiver makes this a no-op.
     */
    @WorkerThread
    private void stopSession(@Nullable SshSession session) {
        logger.trace("");

        if (session == null || session.sshReceiver == null) {
            return;
        }

        SessionReceiver<SshEvent> sshReceiver = session.sshReceiver;
        sshReceiver.stop();
        try {
            sshReceiver.join(true);
        } catch (InterruptedException e) {
            logger.error("SessionSshReceiverModelImpl stop exception:\n", e);
            // The interrupt flag is restored so callers further up still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Creates a terminal emulator for the session, hooks the input controller to it, subscribes
     * the four receivers by event type name and starts the receiver; returns false without doing
     * anything when the session or its receiver is missing.
     */
    @WorkerThread
    private boolean attachSession(@Nullable SshSession session) {
        logger.trace("");

        if (session == null || session.sshReceiver == null) {
            return false;
        }

        // The emulator is created before the receivers are registered, so data events arriving
        // after start have a terminal to append to.
        terminalSession = session.createTerminal(sshSettings.getTerminalConfig(), sshInputController);
        sshInputController.attachTerminal(terminalSession);

        SessionReceiver<SshEvent> receiver = session.sshReceiver;
        receiver.register(SshEvent.SshEventType.OSC.name(), oscReceiver);
        receiver.register(SshEvent.SshEventType.NOTIFY.name(), notifyReceiver);
        receiver.register(SshEvent.SshEventType.DATA.name(), dataReceiver);
        receiver.register(SshEvent.SshEventType.VERIFY.name(), verifyReceiver);

        ReceiverThreads.start(receiver);

        if (waitingForStart) {
            handler.sendEmptyMessage(MSG_SESSION_READY);
        }
        return true;
    }

    /**
     * Used by the back button and the home button: confirming the quit dialog stops the session
     * and removes the task.
     */
    private final DialogInterface.OnClickListener backClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitSession();
                }
            };

    /**
     * Must run after initViewModels, since the title is taken from serverBean; with needAppend
     * true the host name is shown as it is.
     */
    private void setupToolbar() {

        final Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowHomeEnabled(true);

            actionBar.setHomeButtonEnabled(true);

            updateTitle(serverBean.getMacName(), true);

        }


    }

    /**
     * Initialize the session arguments, the connect result dispatcher and the view models.
     */
    private void initViewModels() {
        // Account configuration decides which user preferences back serverKey below.
        final AccountItem account = ((AppContext) getApplication()).getAppConfig();

        // Throws IllegalArgumentException when the extras lack a server or an option, because the
        // SshArgs constructor checks both.
        SshArgs args = SshArgs.fromBundle(getIntent().getExtras());
        serverBean = args.server;
        sessionOption = args.option;

        UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);

        // The dispatcher wraps sessionDelegate, so connection results observed below end up in its
        // callbacks.
        sessionView = new ConnectResultDispatcher(new SessionConnectView(this.sessionDelegate));
        sessionRecordViewModel = new ViewModelProvider(this, new CredentialViewModelFactory(this)).get(CredentialViewModel.class);
        mergeRecordViewModel = new ViewModelProvider(this, new MergeRecordViewModelFactory(this)).get(MergeServerViewModel.class);
        // serverKey is the account part of every CredentialKey and RecordKey built here, keeping
        // stored credentials apart per account.
        serverKey = AccountUtils.buildKey(
                userPrefs.isAccountEnabled(),
                userPrefs.getAccountName(),
                userPrefs.getAccountKey()
        );

        // The connector view model is scoped to this activity, so a configuration change keeps the
        // same instance and its LiveData.
        sessionViewModel = new ViewModelProvider(this,
                new SessionConnectViewModelFactory(getApplicationContext())
        ).get(ConnectorViewModel.class);
        sessionViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());
        // Observed with the activity as lifecycle owner, so status updates stop after destruction.
        sessionViewModel.get().observe(SSHActivity.this, sessionStatusObserver);
    }

    /**
     * Settings opens the settings screen, quit stops the session and removes the task, and detach
     * cancels only the connector for sessionId before finishing, without calling stopSession.
     */
    private void setupMenu() {
        MenuProvider provider = new MenuProvider(){

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                final int itemId = menuItem.getItemId();
                if ( itemId == R.id.menu_settings ) {
                    startActivity(new Intent(SSHActivity.this, SSHSettingActivity.class));
                    return true;
                } else if ( itemId == R.id.menu_quit ) {
                    quitSession();
                    return true;
                } else if ( itemId == R.id.menu_detach ) {
                    serviceConnector.doConnectorCancel(sessionId);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                menuInflater.inflate(R.menu.ssh_session, menu);
            }
        };
        addMenuProvider(provider);
    }

    /**
     * setupTerminal must precede setupPager, because SshMenuHelper is built from the terminal view
     * and both clients that setupTerminal creates.
     */
    private void setupRootView(Bundle savedInstanceState) {
        binding.terminalRootView.setActivity(SSHActivity.this);
        binding.terminalRootView.setOnApplyWindowInsetsListener(new SSHActivityRootView.RootInsetsListener());
        // Records the bottom inset for later use and returns the insets unchanged so normal
        // dispatch continues.
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, insets) -> {
            systemBottomInset = insets.getSystemWindowInsetBottom();
            return insets;
        });
        setupTerminal();
        setupPager(savedInstanceState);
        registerForContextMenu(terminalView);
    }

    /**
     * Saves the toolbar text only when it is non-empty; setupPager reads it back and passes it to
     * the pager adapter.
     */
    private void saveToolbarInput(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final EditText textInput = findViewById(R.id.terminal_toolbar_text_input);
            if (textInput != null) {
                String textInputContent = textInput.getText().toString();
                if (!textInputContent.isEmpty()) {
                    savedInstanceState.putString(TOOLBAR_TEXT_INPUT_KEY, textInputContent);
                }
            }
        }
    }

    private void afterSetup() {
    }


    /**
     * The pager is made visible only when SshConfig enables it; otherwise its visibility is left
     * as the layout sets it.
     */
    private void setupPager(Bundle savedInstanceState) {
        logger.trace("");
        toolbarController = new SshMenuHelper(terminalView, sshTerminalClient, sshInputController);

        final ViewPager vp = getPager();
        if (SshConfig.isPagerEnabled()) {
            vp.setVisibility(View.VISIBLE);
        }

        String toolbarTextInputContent = null;
        if (savedInstanceState != null) {
            toolbarTextInputContent = savedInstanceState.getString(TOOLBAR_TEXT_INPUT_KEY);
        }

        // Restored toolbar text, or null on a fresh start, is given to the adapter so the input
        // page can refill it.
        final SshPagerHelpers.SshPagerAdapter pagerAdapter = new SshPagerHelpers.SshPagerAdapter(this, this,
                toolbarTextInputContent);
        vp.setAdapter(pagerAdapter);

        vp.addOnPageChangeListener(new SshPagerHelpers.PagerChangeListener(this, vp));
    }

    /**
     * The key handler is built on the input controller and set as the terminal view's client
     * before either is initialized.
     */
    private void setupTerminal() {
        logger.trace("");

        sshInputController = new SshClient2(this);
        sshTerminalClient = new SshKeyHandler(SSHActivity.this, sshInputController);
        terminalView = binding.terminalView;
        terminalView.setTerminalViewClient(sshTerminalClient);
        sshTerminalClient.init();


        sshInputController.init();
    }

    /**
     * With needAppend true the title is displayName alone; with false it becomes host(display),
     * for example "srv(user@box)". The emulator title is set to displayName whether or not an
     * action bar exists.
     */
    private void updateTitle(String displayName, boolean needAppend) {
        if (getSupportActionBar() != null) {
            String hostName = serverBean.getMacName();
            // When the server bean has no name, the name of the live session's server bean is used
            // instead.
            if (StringUtils.isEmpty(hostName)
                    && getSession() != null
                    && getSession().serverBean != null) {
                hostName = getSession().serverBean.getMacName();
            }
            String buildName = needAppend ? displayName : String.format(Locale.getDefault(),
                    "%s(%s)",
                    hostName,
                    displayName);

            getSupportActionBar().setTitle(buildName);
        }
        if (terminalSession != null) {
            terminalSession.setTitle(displayName);
        }
    }

    /**
     * Shows a dialog unless one with the same tag is already in the fragment manager; failures
     * from show, such as a commit after state is saved, are logged rather than thrown.
     */
    private void showFragment(DialogFragment dialog, final String tag) {
        logger.trace("tag:{}", tag);
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) manager
                .findFragmentByTag(tag);

        if (fragment != null) {
            //already show the fragment
            logger.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            dialog.show(manager, tag);
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * Opens the credential dialog at most once; it is read-only when policy forbids saving
     * credentials, and any pending size is passed as its host and user port values and then
     * cleared.
     */
    private void showOscDialog(SshEvent.OscEvent osc, String hintTitle) {
        logger.trace("");

        FragmentManager manager = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) manager
                .findFragmentByTag("InputOscDialog");
        if (fragment != null) {
            return;
        }
        boolean isReadOnly = !PolicyManager.getInstance().isSaveCredential();
        int hostPort = 0;
        int userPort = 0;
        if (pendingSize != null) {
            hostPort = pendingSize.getWidth();
            userPort = pendingSize.getHeight();
            pendingSize = null;
        }
        // Saved credentials for this account and server uid are given to the dialog as LiveData.
        LiveData<List<Credential>> cachedHosts = sessionRecordViewModel.getCredentials(new CredentialKey(serverKey, serverBean.getMacUid()));
        DialogFragment dialog = InputOscDialog.newInstance(
                new InputOscDialog.InputOscArgs.InputOscArgsBuilder()
                        .setServerBean(serverBean)
                        .setReadOnly(isReadOnly)
                        .setShowPassword(false)
                        .setDevType(9)
                        .setMode(8)
                        .setServerGroup(osc)
                        .setHostPort(hostPort)
                        .setUserPort(userPort)
                        .setHintTitle(hintTitle)
                        .build());
        // Results with the InputOscDialog key come back to onFragmentResult while this activity is
        // at least started.
        manager.setFragmentResultListener("InputOscDialog", this, this);
        ((InputOscDialog) dialog).setCachedHosts(cachedHosts);

        try {
            dialog.show(manager, "InputOscDialog");
            // Executing pending transactions right away makes the tag lookup find the dialog at
            // once, which the session-stop branch relies on.
            manager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showOscDialog exception:\n", e);
        }
    }

    /**
     * Asks whether to accept the host fingerprint; each button reports the choice to the current
     * session's client through doVerifyHost, resolving the session at click time.
     */
    private void showFingerprintDialog(String fingerprint) {
        new CommonDialog.Builder()
                .setTitle(getString(R.string.host_fingerprint_ask))
                .setMessage(getString(R.string.host_fingerprint_ask_message,
                        fingerprint))
                .setNegativeButton(getString(R.string.decline),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSession().sshClient.doVerifyHost(false);
                            }
                        })
                .setPositiveButton(getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSession().sshClient.doVerifyHost(true);
                            }
                        })
                .create()
                .show(getSupportFragmentManager(),
                        "confirm_dialog");

    }

    /**
     * Uses the same tag that handleMessage dismisses on each UI event; the dialog cannot be
     * cancelled by the user.
     */
    private void showLoadingDialog() {
        final String TAG = "SSHLoadingDialog";
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment loadingDialog = (DialogFragment) manager
                .findFragmentByTag(TAG);
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = new SshLoadingDialogFragment();
        loadingDialog.setCancelable(false);
        showFragment(loadingDialog, TAG);
    }

    /**
     * Looks up the service's session for the current sessionId and casts it, so it depends on the
     * service being bound.
     */
    private SshSession getSession() {
        return (SshSession) serviceConnector.getSession(sessionId);
    }

    private void dismissDialogByTag(final String tag) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * On success the handshake flag is set, a pending credential is written, the terminal is shown
     * and any stored size is sent; on failure the error code picks the next dialog.
     */
    private void onNotify(SshEvent.NotifyEvent notify) {

        if (notify.success) {
            handshakeDone = true;

            // Unlike onSessionReady, pendingRecord is not cleared here.
            if (pendingRecord != null) {
                sessionRecordViewModel.write(pendingRecord);
            }

            // Showing the terminal here also covers sessions that never post MSG_SESSION_READY.
            binding.terminalLayout.setVisibility(View.VISIBLE);

            if (pendingSize != null) {
                onTerminalSizeChanged(pendingSize.getWidth(), pendingSize.getHeight());
                pendingSize = null;
            }

        } else {
            handleHandshakeFailure(notify);
        }
    }

    /**
     * Builds the launch intent: guestMode adds SessionArgs and opens a separate task through the
     * activity alias, beside the current window on API 24 and above; otherwise the activity reuses
     * a single top instance. Launch errors are logged, not thrown.
     */
    public static void start(@NonNull Context context, @NonNull ServerBean serverBean,
                             @NonNull SessionConfig option) {

        Intent intent = new Intent(context, SSHActivity.class);
        Bundle bundle = new Bundle();
        final boolean hasMultiWindow = option.guestMode;
        SessionArgs chromeArgs = null;
        if (hasMultiWindow) {
            chromeArgs = new SessionArgs(
                    serverBean.getMacUid(),
                    serverBean.getServerName(),
                    option.colorDepth,
                    option.sessionName);
        }
        SshArgs args = new SshArgs(serverBean,
                option,
                chromeArgs);
        args.toBundle(bundle);
        // Both launch modes start a new task and clear activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        logger.debug("hasMultiWindow:{}", hasMultiWindow);
        if (hasMultiWindow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            // The multiple-task flag is what onCreate and onDestroy test to register and remove
            // this task with FileModule.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            final String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + ".SSHActivityAlias"));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            logger.error("start SSHActivity error:\n", e);
        }
    }

    /**
     * Error codes in the two listed groups reopen the credential dialog using the last OSC event,
     * with the server message as its hint title; any other code shows the failure dialog.
     */
    private void handleHandshakeFailure(SshEvent.NotifyEvent notifyEvent) {
                logger.warn("SSH handshake failed, error:{}, message:{}",
                        notifyEvent.error,
                        notifyEvent.message);

        switch (notifyEvent.error) {
            case 196609:
            case 196610:
            case 196611:
            case 196612:
            case 196613:
            case 196614: {
                showOscDialog(pendingOsc, notifyEvent.message);
                break;
            }
            case 200705:
            case 200706:
            case 200707:
            case 200708:
            case 200709:
            case 200710:
                showOscDialog(pendingOsc, notifyEvent.message);
                break;
            default:
                showFailedDialog(getString(R.string.connection_failed), notifyEvent.message);
                break;
        }
    }

    /**
     * True when the pager shows its page at index 1.
     */
    public boolean isSecondPageSelected() {
        final ViewPager vp = getPager();
        return vp.getCurrentItem() == 1;
    }

    /**
     * The root view is itself the global layout listener; onStop removes it and onStart adds it
     * back.
     */
    public void removeLayoutListener() {
        binding.terminalRootView.getViewTreeObserver().removeOnGlobalLayoutListener(binding.terminalRootView);
    }

    /**
     * Sends the size to the session only after a successful handshake; otherwise keeps only the
     * latest size, so 100x30 followed by 80x24 leaves just 80x24 to send later.
     */
    @Override
    public void onTerminalSizeChanged(int col, int row) {
        SshSession session = getSession();

        if (session != null && handshakeDone) {
            session.onSizeChanged(sessionId, col, row);
        } else {
            pendingSize = new Size(col, row);
        }
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * When a failure dialog is already shown, its title and message are replaced in place;
     * otherwise a new non-cancelable one is built whose OK button quits the session.
     */
    public void showFailedDialog(String titleId, String messageId) {
        logger.trace("");

        final String TAG = "DIALOG_FAILED_TAG";
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment failedDialog = (DialogFragment) manager
                .findFragmentByTag(TAG);
        if (failedDialog != null) {
            ((FailedDialog) failedDialog).setDialogTitle(titleId);
            ((FailedDialog) failedDialog).setDialogMessage(messageId);
        } else {
            failedDialog = new FailedDialog.FailedDialogBuilder()
                    .setTitle(titleId)
                    .setMessage(messageId)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitSession();
                        }
                    })
                    .setRequestKey(TAG)
                    .build(FailedDialog.class);

            try {
                failedDialog.show(manager, TAG);
                manager.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showFailedDialog exception:\n", e);
            }
        }
    }

    @Override
    public void setExtraKeysView(@Nullable ExtraKeysView view) {
        extraKeysView = view;
    }

    /**
     * Shows at most one quit confirmation; the positive button runs the given listener.
     */
    @MainThread
    public void showQuitConfirm(DialogInterface.OnClickListener listener) {
        logger.trace("");

        FragmentManager manager = getSupportFragmentManager();
        DialogFragment quitConfirmDialog = (DialogFragment) manager
                .findFragmentByTag(SESSION_QUIT_TAG);
        if (quitConfirmDialog != null) {
            return;
        }

        quitConfirmDialog = new CommonDialog.Builder()
                .setTitle(getString(R.string.session_quit_title))
                .setMessage(getString(R.string.session_quit_message))
                .setPositiveButton(getString(R.string.ok),
                        listener)
                .setNegativeButton(getString(R.string.cancel),
                        null)
                .setCancelable(false)
                .create();

        showFragment(quitConfirmDialog, SESSION_QUIT_TAG);
    }

    @Override
    public ExtraKeysView getExtraKeysView() {
        return extraKeysView;
    }

    /**
     * Connects at most once per activity. When the server has an account but no password it
     * connects right away; otherwise stored merged server data is looked up first.
     */
    public void startConnection() {
        logger.trace("");
        if (sessionStarted) {
            logger.trace("Already in session, then skip to start cmpt connector again");
            return;
        }


        // The config is built from sessionOption through its builder; only this config receives
        // the QUIC flag below.
        SessionConfig config = SessionConfig.Builder.fromSession(sessionOption).build();
        if (!StringUtils.isEmpty(serverBean.getMacOsAcct())
                && StringUtils.isEmpty(serverBean.getMacOsPwd())) {
            sessionId = sessionViewModel.connect(serverBean, config);
        } else {
            String uuid = serverBean.getMacUid();
            final LiveData<MergeServer> mergeLiveData =
                    mergeRecordViewModel.getMergeServer(
                            new CredentialKey(serverKey, uuid));

            // Without a LiveData to wait on, the connection starts immediately with the server
            // bean as it is.
            if (mergeLiveData == null) {
                sessionId = sessionViewModel.connect(serverBean, config);
            } else {
                // The observer is not tied to a lifecycle, so it removes itself on the first
                // value; the connect call therefore runs once, after the lookup completes.
                mergeLiveData.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer mergeServer) {
                        logger.trace("mergeServer:{}", mergeServer);
                        mergeLiveData.removeObserver(this);
                        final boolean isSaveCredential = PolicyManager.getInstance().isSaveCredential();
                        if (mergeServer != null) {
                            // Stored account, password and domain are copied into serverBean only
                            // when policy allows saving credentials; the QUIC flag is applied
                            // either way.
                            if (isSaveCredential) {
                                serverBean.setMacOsAcct(mergeServer.getAccount())
                                        .setMacOsPwd(mergeServer.getPassword())
                                        .setMacOsDomain(mergeServer.getDomain());
                            }

                            Boolean quicFlag = mergeServer.getQuicFlag();
                            config.setQuicEnabled(quicFlag);
                        }

                        sessionId = sessionViewModel.connect(serverBean, config);
                    }
                });
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isFirstPageSelected() {
        final ViewPager vp = getPager();
        return vp.getCurrentItem() == 0;
    }

    /**
     * Sends typed bytes to the current session; with no session they are dropped and a warning is
     * logged.
     */
    @Override
    public void sendTerminalData(byte[] data, int start, int length) {
        SshSession session = getSession();
        if (session == null) {
            logger.warn("session is null");
            return;
        }

        session.onData2(sessionId, data, start, length);


    }

    @Override
    public SshClient2 getSshClient() {
        return sshInputController;
    }

    @Override
    public SshConfig getSshSettings() {
        return sshSettings;
    }

    /**
     * Runs on the handler's thread. Every UI message except MSG_SHOW_LOADING first dismisses the
     * loading dialog, and returning false lets the Handler's own handleMessage run, which does
     * nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        logger.trace("what:{}, this:{}", msg.what, hashCode());

        switch (msg.what) {

            case MSG_OSC: {
                dismissDialogByTag("SSHLoadingDialog");
                // The OSC event is kept so a later handshake failure can reopen the same dialog.
                pendingOsc = (SshEvent.OscEvent) msg.obj;
                showOscDialog(pendingOsc, null);
                break;
            }
            case MSG_NOTIFY: {
                dismissDialogByTag("SSHLoadingDialog");
                onNotify((SshEvent.NotifyEvent) msg.obj);
                break;
            }
            case MSG_SESSION_READY: {
                dismissDialogByTag("SSHLoadingDialog");
                // terminalSession is set by attachSession before it posts this message, so its
                // title is available here.
                updateTitle(terminalSession.getTitle(), false);
                binding.terminalLayout.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_SHOW_LOADING: {
                showLoadingDialog();
                break;
            }
        }

        return false;
    }

    @Override
    public View getBottomSpaceView() {
        return binding.bottomSpaceView;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isNeedsResume() {
        return needsResume;
    }

    @Override
    public TerminalView getTerminalView() {
        return terminalView;
    }

    /**
     * Dispatches dialog results by request key; unknown keys are ignored.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        logger.debug("requestKey:{}", requestKey);
        switch (requestKey) {
            case "SessionProxyAuthorizationDialogFragment":
                // A null result is ignored; authorized retries the connection with a fresh session
                // tracker, and refusal cancels it.
                SessionProxyAuthorizationDialog.AuthResult authResult = SessionProxyAuthorizationDialog.AuthResult.fromBundle(bundle);
                if (authResult != null) {
                    if (authResult.authorized) {
                        sessionViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());
                        sessionViewModel.retryConnect();
                    } else {
                        sessionViewModel.cancel();
                    }
                }
                break;
            case "ALL_SESSION_TAG":
                FailedDialog.ButtonResult buttonResult =
                        FailedDialog.ButtonResult.fromBundle(bundle);
                if (buttonResult != null) {
                    // A negative answer with a key disconnects the session identified by that key
                    // in a background task; dismiss and cancel run in both cases.
                    if (!buttonResult.positive) {
                        SessionSupplier sessionSupplier = ((RemoteApp) (getActivity().getApplicationContext())).getPolicyStore();
                        String src = buttonResult.key;
                        if (!TextUtils.isEmpty(src)) {
                            new DisconnectSessionTask(sessionSupplier.get(),
                                    src).execute();
                        } else {
                            logger.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }

                    sessionDelegate.onDismiss();
                    sessionDelegate.onCancel();
                } else {
                    logger.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
                break;
            case "InputOscDialog":
                InputOscDialog.ConnectResult connectResult =
                        InputOscDialog.ConnectResult.fromBundle(bundle);
                // Results without a server are ignored. When passiveMode is false the connection
                // is cancelled and the session quit.
                if (connectResult != null
                        && connectResult.server != null) {
                    SshServer server = connectResult.server;
                    boolean passiveMode = connectResult.passiveMode;
                    if (passiveMode) {
                        logger.trace("server:{}", server);

                        // The title becomes the user@host name, numbered if that name is already
                        // in use.
                        updateTitle(buildSessionName(server, serverBean), false);

                        // A null savePassword leaves stored credentials untouched; otherwise the
                        // saved record for this server and address is looked up once.
                        if (connectResult.savePassword != null) {
                            String uid = serverBean.getMacUid();
                            String name = server.user;
                            String pwd = server.pwd;
                            // The address stored with the credential is the host in passive mode
                            // and the server name otherwise.
                            String address = server.isPassiveMode() ?
                                    server.host :
                                    server.name;
                            LiveData<Credential> recordLiveData = sessionRecordViewModel.getCredentialByRecord(new RecordKey(serverKey,
                                    uid,
                                    address));

                            if (recordLiveData != null) {
                                recordLiveData.observe(SSHActivity.this, new Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential credential) {
                                    // The observer removes itself on the first value, so the
                                    // record is handled once.
                                    recordLiveData.removeObserver(this);
                                    // Saving builds or updates pendingRecord, written later on
                                    // handshake success; not saving rewrites an existing record
                                    // with only the account name set by this code.
                                    if (connectResult.savePassword) {
                                        if (credential == null) {
                                            pendingRecord = new Credential(serverKey, uid)
                                                    .setAccount(name)
                                                    .setPassword(pwd)
                                                    .setHost(address);
                                        } else {
                                            pendingRecord = credential.setAccount(name)
                                                    .setPassword(pwd)
                                                    .setHost(address);
                                        }
                                    } else {
                                        if (credential != null) {
                                            sessionRecordViewModel.write(credential.setAccount(name));
                                        }

                                    }
                                    }
                                });
                            }
                        }
                        // With a live session, the account id, device name and server name are set
                        // before the credentials are sent for verification, and the loading dialog
                        // is shown either way.
                        SshSession session = getSession();

                        if (session != null) {
                            session.setRemoteIdentity(((AppContext) getApplication())
                                            .getAppConfig().accountId,
                                    SystemInfo.getDeviceName(this),
                                    server.name);
                            session.sshClient.doVerifyOsc(server);
                        }

                        showLoadingDialog();
                    } else {
                        logger.trace("");
                        sessionDelegate.onDismiss();
                        sessionDelegate.onCancel();
                        quitSession();
                    }
                }
                break;
            // Closing the progress or failure dialog ends the attempt and quits the session.
            case "DIALOG_CONNECTION_PROGRESS_TAG":
            case "DIALOG_FAILED_TAG":
                logger.trace("");
                sessionDelegate.onDismiss();
                sessionDelegate.onCancel();
                quitSession();
                break;
            // Applies the logout mode without auto login and closes this screen.
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext())
                        .applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag holds even when setup returns early.
        needsResume = true;
        super.onCreate(savedInstanceState);
        // When the account context check returns true, the rest of setup is skipped.
        if (BaseActivity.checkAccountContext(this)) {
            return;
        }

        // Phones are locked to portrait; tablets keep whatever orientation they have.
        if (!ViewUtils.isTablet(this)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        binding = TerminalActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // SshConfig.init runs before an SshConfig instance is created from the preferences.
        SshConfig.init(this);
        sshSettings = new SshConfig(((RemoteApp) getApplication()).getAppPreferences().getPreferences());

        setupMenu();
        // The root view and terminal must exist before initViewModels, and setupToolbar must
        // follow it because it reads serverBean.
        setupRootView(savedInstanceState);
        initViewModels();
        setupToolbar();

        afterSetup();
        // Before a session id exists, back cancels the connection and finishes; afterwards it asks
        // for confirmation first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0) {
                    sessionViewModel.cancel();
                    finish();
                } else {
                    showQuitConfirm(backClickListener);
                }
            }
        });

        // Tasks launched with the multiple-task flag register themselves with FileModule and hide
        // the pager; onDestroy removes the entry again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            final FileModule fileModule = ((RemoteApp) getApplication()).getFileModule();
            final int taskId = getTaskId();
            final String uuid = serverBean.getMacUid();
            final String macUuid = ServerTextSupplier.fromServerBean(serverBean).get();
            SessionConfig option = sessionOption;
            fileModule.addTask(taskId, uuid, macUuid, option.colorDepth, option.sessionName);
            binding.terminalPager.setVisibility(View.GONE);
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            final FileModule fileModule = ((RemoteApp) getApplication()).getFileModule();
            fileModule.removeTask(getTaskId());
        }
    }

    /**
     * Stops the session in the service and then removes this task, unlike detach, which only
     * cancels the connector.
     */
    private void quitSession() {
        logger.trace("");
        serviceConnector.stopSession(sessionId);
        finishAndRemoveTask();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // The up button asks for confirmation like the back button instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            showQuitConfirm(backClickListener);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the view model's session only when one exists.
        if (sessionViewModel.getSession() != null) {
            sessionViewModel.getSession().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        sshInputController.onResume();
        sshTerminalClient.onResume();

        // Cleared after the input components resume.
        needsResume = false;
        if (sessionViewModel.getSession() != null) {
            sessionViewModel.getSession().resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Runs after super so the toolbar text is added to the same bundle the framework saves.
        saveToolbarInput(savedInstanceState);
        savedInstanceState.putBoolean(ACTIVITY_RECREATED_KEY, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");

        // Binding the client service and starting the session manager come before startConnection,
        // so service callbacks can be registered for the session that results.
        serviceConnector.bindClientService(this);
        serviceConnector.startSessionManager();

        visible = true;

        if (sshInputController != null) {
            sshInputController.onStart();
        }

        if (sshTerminalClient != null) {
            sshTerminalClient.onStart();
        }


        // Pairs with removeLayoutListener in onStop.
        addLayoutListener();
        startConnection();
    }


    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");


        // Reverses onStart: the input components stop, the layout listener is removed and the
        // service is unbound.
        visible = false;

        sshInputController.onStop();

        sshTerminalClient.onStop();

        removeLayoutListener();

        try {
            serviceConnector.unbindClientService(this);
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }

        // Drops queued messages and posted runnables, including pending fingerprint prompts, so
        // nothing runs against a stopped screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies the pager visibility setting and focuses the toolbar text input when the pager is
     * shown on its second page.
     */
    @Override
    public void updatePagerVisibility() {
        final View pager = getPager();
        if (pager != null) {
            boolean showPager = SshConfig.isPagerVisible();
            pager.setVisibility(showPager ? View.VISIBLE : View.GONE);
            if (showPager && isSecondPageSelected()) {
                final View infoTextViewView = findViewById(R.id.terminal_toolbar_text_input);
                infoTextViewView.requestFocus();
            }
        }
    }

    public void addLayoutListener() {
        binding.terminalRootView.getViewTreeObserver().addOnGlobalLayoutListener(binding.terminalRootView);
    }


    @Override
    @Nullable
    public TerminalEmulator getCurrentSession() {
        // Returns null until the terminal view exists.
        if (terminalView != null)
            return terminalView.getCurrentSession();
        else
            return null;
    }

    /**
     * Builds "user@host", adding a "(n)" suffix when another SSH session of the server already uses that name.
     */
    public String buildSessionName(@NonNull SshServer server, @NonNull ServerBean serverBean) {
        // Gets the service's session list for this server uid to find names already in use.
        List<Session> sshSessions = serviceConnector.getSessionList(
                serverBean.getMacUid(),
                "",
                8
        );
        String hostName = server.name;
        // An empty server name falls back to the host.
        if (StringUtils.isEmpty(hostName)) {
            hostName = server.host;
        }
        String newName = String.format(
                Locale.getDefault(),
                "%s@%s",
                server.user,
                hostName);


        // With no other sessions the plain user@host is used.
        if (sshSessions == null || sshSessions.isEmpty()) {
            return newName;
        }

        Set<String> nameSet = new HashSet<>(sshSessions.size());
        for (int i = 0; i < sshSessions.size(); i++) {
            // The cast assumes every listed session is an SshSession.
            nameSet.add(((SshSession) sshSessions.get(i)).hostName);


        }
        if (!nameSet.contains(newName)) {
            return newName;
        }

        String indexedName = newName;
        // Tries suffixes from 1 upward; with "user@box" and "user@box(1)" taken, the result is
        // "user@box(2)".
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            indexedName = String.format(Locale.getDefault(),
                    "%s(%d)",
                    newName,
                    i);
            if (!nameSet.contains(indexedName)) {
                return indexedName;
            }
        }

        return indexedName;
    }

    @Override
    public SshMenuHelper getToolbarController() {
        return toolbarController;
    }

    @Override
    public ViewPager getPager() {
        return binding.terminalPager;
    }

    /**
     * Carries the server and session options under fixed bundle keys, plus optional SessionArgs
     * written to the same bundle.
     */
    private static class SshArgs {
        private static final String SERVER_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        @NonNull
        public final ServerBean server;
        @NonNull
        public final SessionConfig option;
        public final SessionArgs chrome;

        /**
         * A bundle without valid SessionArgs still parses with chrome set to null, but a missing
         * server or option makes the constructor throw.
         */
        public static SshArgs fromBundle(@NonNull final Bundle bundle) throws IllegalArgumentException {
            SessionArgs chromeArgs;
            try {
                chromeArgs = SessionArgs.fromBundle(bundle);
            } catch (IllegalArgumentException e) {
                chromeArgs = null;
            }
            ServerBean server = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new SshArgs(
                    server,
                    option,
                    chromeArgs
            );
        }

        /**
         * SessionArgs, when present, is written first, then the server and options as serializable
         * values.
         */
        public void toBundle(@NonNull Bundle bundle) {
            if (chrome != null) {
                chrome.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_KEY, server);
            bundle.putSerializable(OPTION_KEY, option);
        }

        /**
         * Fields are assigned before the null checks, which throw IllegalArgumentException for a
         * missing server or option.
         */
        private SshArgs(@NonNull ServerBean server,
                        @NonNull SessionConfig option,
                        @Nullable SessionArgs chrome)
                throws IllegalArgumentException {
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
    }
}
