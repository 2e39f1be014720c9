/*
 * Shows an SSH terminal for one server session and drives that session's connect, attach and quit
 * lifecycle. onCreate reads a ServerBean and SessionConfig from the intent extras and builds the
 * terminal view, key handler, toolbar pager and view models. onStart binds the client service and
 * calls connectSession, which may first read a stored merge record to fill in credentials before
 * asking ConnectorViewModel to connect. Connect progress flows from the connector LiveData through
 * ConnectResultDispatcher into a ProgressDelegate. Once the session is ready, service status
 * callbacks post work to a Handler that attaches a TerminalEmulator; SSH DATA events are appended
 * to it and keystrokes go back through sendTerminalData. Dialog results reach onFragmentResult and
 * retry, cancel or quit the connection.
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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.session.RemoteConfig.SessionConnectViewModelFactory;
import module.FileModule;
import app.ui.binding.TerminalActivityBinding;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeRecordViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeServerViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.Session;

import com.galsario.remote.session.builder.SshSessionCmpt;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.delegate.ProgressDelegate;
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
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.thread.ReceiverThreads;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler.Callback routes the MSG_* codes to handleMessage, SshHostView exposes the terminal,
 * pager, client and settings to the SSH helper classes, and FragmentResultListener receives the
 * dialog results handled in onFragmentResult.
 */
public class CmptV2Activity extends BaseActivity implements AppMarker,
        Handler.Callback,
        SshHostView,
        FragmentResultListener {

    /**
     * Posted by serviceCallback when the service reports STATUS_SESSION_RESUME; handleMessage then
     * looks up the current session and attaches it on the handler's thread.
     */
    private static final int MSG_RESUME_SESSION = 10000;
    private static final int MSG_UNUSED_10001 = 10001;
    /**
     * Posted by attachSession only while resumeNeeded is still true; handleMessage makes the
     * terminal layout visible.
     */
    private static final int MSG_SHOW_TERMINAL = 10002;

    /**
     * Bundle key for the toolbar text input. saveToolbarInput writes it only when the text is
     * non-empty, and initPager passes the restored value to the pager adapter.
     */
    private static final String TOOLBAR_TEXT_INPUT_KEY = "terminal_toolbar_text_input";
    /**
     * Set to true in every bundle written by onSaveInstanceState.
     */
    private static final String ACTIVITY_RECREATED_KEY = "activity_recreated";

    /**
     * Fragment tag for the disconnect confirmation dialog; showQuitDialog checks it so that only
     * one copy is shown at a time.
     */
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    private static final Logger LOG3 = LoggerFactory.getLogger("ST-SSH");

    /**
     * Set to true in onCreate before super.onCreate and cleared in onResume; isNeedsResume reports
     * it to the SSH helpers.
     */
    private boolean paused = false;
    /**
     * Set once onSessionReady has run; connectSession checks it so that the onStart after every
     * return to the foreground does not open a second connection.
     */
    private boolean sessionStarted = false;
    /**
     * Starts true and is cleared when the service reports START or INITILIZED for this session;
     * while it is true, attachSession also posts MSG_SHOW_TERMINAL.
     */
    private boolean resumeNeeded = true;
    /**
     * True between onStart and onStop; returned by isVisible.
     */
    private boolean visible;

    /**
     * Latest bottom system window inset, updated by the content view's insets listener in
     * setupViews.
     */
    private int bottomInset;
    private TerminalActivityBinding binding;

    private SessionConfig serverOption;
    private ServerBean serverBean;

    private SshKeyHandler sshKeyHandler;
    private TerminalView terminalView;
    private ExtraKeysView extraKeysView;

    /**
     * Emulator most recently created by attachSession for the attached session.
     */
    private TerminalEmulator emulatorSession;

    private SshClient2 sshClient;

    private SshConfig sshConfig;

    private SshMenuHelper sshMenuHelper;

    /**
     * Terminal size reported before any session exists. attachSession replays it through
     * onTerminalSizeChanged and then clears it, so the remote side gets the real size after a late
     * attach.
     */
    private Size pendingSize;
    private Toast toast;

    /**
     * Stays 0 until connect returns an id and is set again by onSessionReady. serviceCallback uses
     * it to filter events, and the back handler treats 0 as not yet connected.
     */
    private long sessionId;
    /**
     * Credential built from the InputOscDialog result when the user chose to save the password; it
     * is written only in onSessionReady, so a failed login is never stored.
     */
    private Credential pendingCredential;

    private CredentialViewModel credentialViewModel;
    private MergeServerViewModel mergeViewModel;
    /**
     * Account-derived key; paired with the host IP it forms the CredentialKey for both the
     * credential and merge-server lookups.
     */
    private String deviceId;

    private ConnectorViewModel connectorViewModel;
    private ConnectResultDispatcher connectorView;

    /**
     * Created together with the activity, so its messages run handleMessage on the main looper;
     * onStop drops any that are still queued.
     */
    private final Handler handler = new Handler(this);
    /**
     * Ignores null resources and hands every other status update to connectorView, which
     * dispatches it to the SessionConnectView built around sessionDelegate.
     */
    private final androidx.lifecycle.Observer<ConnectResource<ConnectResult>> sessionStatusObserver =
            new androidx.lifecycle.Observer<ConnectResource<ConnectResult>>() {
                @Override
                public void onChanged(ConnectResource<ConnectResult> resource) {

                    if (resource == null) return;

                    LOG3.trace("status:{}", resource.status);
                    connectorView.dispatch(resource);
                }
            };

    /**
     * Progress delegate that receives the connector outcomes; it overrides ready, quit and cancel
     * to tie them to this activity's session state.
     */
    private final ConnectorCallback sessionDelegate =
            new ProgressDelegate(() -> CmptV2Activity.this, this, CmptV2Activity.this) {

                @Override
                public void onSessionReady(long sessionId) {
                    logger.trace("sessionId:{}", sessionId);

                    // The credential is persisted only now that the login has worked, and it is
                    // cleared afterwards so a later ready event cannot write it again.
                    if (pendingCredential != null) {
                        credentialViewModel.write(pendingCredential);
                        pendingCredential = null;
                    }
                    CmptV2Activity.this.sessionId = sessionId;
                    // The service is told to make the session active and start it only while the
                    // connector still holds a session object; sessionStarted is set in either
                    // case.
                    if (connectorViewModel.getSession() != null) {
                        sessionService.setActiveSession(sessionId);
                        sessionService.startSession(sessionId);
                    }

                    sessionStarted = true;
                }

                @Override
                public void onQuit() {
                    logger.trace("");
                    super.onQuit();

                    // After the delegate's own quit handling the activity closes; the service
                    // session is not stopped here.
                    CmptV2Activity.this.finish();
                }

                @Override
                public void onCancel() {
                    logger.trace("");
                    // Cancels the pending connect attempt only; the activity stays open.
                    connectorViewModel.cancel();
                }
            };

    /**
     * Registers serviceCallback when the client service connects and unregisters it on disconnect
     * or unbind. onStart binds it and onStop unbinds it, so status events arrive only while the
     * activity is started.
     */
    private final ClientServiceConnection sessionService = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            LOG3.trace("");
            api.registerSessionListener(serviceCallback);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi api) {
            LOG3.trace("");
            if (api != null) {
                api.unregisterSessionListener(serviceCallback);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi api) {
            LOG3.trace("");
            if (api != null) {
                api.unregisterSessionListener(serviceCallback);
            }
        }
    };

    /**
     * Registered by attachSession for DATA events only, which is why the event is cast to
     * SshDataEvent without a type check. The data is copied into a new array of exactly length
     * bytes and appended to the terminal view's current emulator; when there is no emulator, the
     * data is dropped.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> outputReceiver = event -> {

        if (event == null) {
            return;
        }

        SshEvent.SshDataEvent sshDataEvent = (SshEvent.SshDataEvent) event;

        TerminalEmulator emulator = getCurrentSession();

        if (emulator != null) {
            final byte[] buffer = new byte[sshDataEvent.length];
            // Reading into the array advances the buffer's position by length bytes.
            sshDataEvent.buffer.get(buffer);
            emulator.append(buffer, 0, sshDataEvent.length);
        }
    };

    /**
     * Reacts only to status changes for this activity's sessionId, except for the removal of its
     * own session.
     */
    private final ClientService.SessionEventListener serviceCallback = new ClientServiceCallbackStub() {
        @Override
        public void onSessionStatusChanged(final long sessionId, Session.SessionStatus sessionStatus, final Session session) {
            LOG3.trace("this:{},sessionId:{}, mSessionId:{}, sessionStatus:{}", CmptV2Activity.this.hashCode(), sessionId, CmptV2Activity.this.sessionId, sessionStatus);

            // A null session means the service removed it: if it was ours, the activity closes,
            // and for any other id the event is ignored.
            if (session == null) {
                if (CmptV2Activity.this.sessionId == sessionId) {
                    LOG3.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                    finish();
                }
                return;
            } else if (CmptV2Activity.this.sessionId != sessionId) {
                return;
            }

            switch (sessionStatus) {
                case STATUS_SESSION_START:
                // Once the service reports a fresh start or initialisation, a later attach does
                // not need to post MSG_SHOW_TERMINAL.
                case STATUS_SESSION_INITILIZED: {
                    resumeNeeded = false;
                }
                break;
                case STATUS_SESSION_RESUME: {
                    // attachSession is marked @MainThread, so the resume is posted to the handler
                    // instead of being done inside this callback.
                    handler.obtainMessage(MSG_RESUME_SESSION).sendToTarget();
                }
                break;
                case STATUS_SESSION_PAUSED: {
                    // Stops the receiver and blocks until its thread has ended, so no more DATA
                    // events reach the emulator while the session is paused.
                    stopSessionReceiver((SshSessionCmpt) session);
                }
                break;
                case STATUS_SESSION_STOP: {
                    // On stop the emulator is exited with status 0 and the receiver is joined; the
                    // activity finishes only if the InputOscDialog is currently added, otherwise
                    // it stays open.
                    final TerminalEmulator emulator = getCurrentSession();
                    if (emulator != null) {
                        emulator.exit(0);
                    }

                    stopSessionReceiver((SshSessionCmpt) session);

                    final Fragment codeDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("InputOscDialog");
                    if (codeDialog != null && codeDialog.isAdded()) {
                        finish();
                    }
                    }
                    break;

            }
        }
    };

    /**
     * Depends on initTerminal having created terminalView, sshKeyHandler and sshClient, which
     * setupViews guarantees by calling it first. The pager becomes visible only when SshConfig
     * enables it, and any toolbar text saved before recreation is handed to the adapter.
     */
    private void initPager(Bundle savedInstanceState) {
        LOG3.trace("");

        sshMenuHelper = new SshMenuHelper(terminalView, sshKeyHandler, sshClient);

        final ViewPager pager = getPager();

        if (SshConfig.isPagerEnabled()) {
            pager.setVisibility(View.VISIBLE);
        }

        final String textInput = savedInstanceState != null ? savedInstanceState.getString(TOOLBAR_TEXT_INPUT_KEY) : null;

        SshPagerHelpers.SshPagerAdapter sshPagerAdapter = new SshPagerHelpers.SshPagerAdapter(this, this, textInput);
        pager.setAdapter(sshPagerAdapter);

        pager.addOnPageChangeListener(new SshPagerHelpers.PagerChangeListener(this, pager));
    }

    /**
     * Order matters: the key handler wraps the client, and it is set as the terminal view's client
     * before either of them is initialised.
     */
    private void initTerminal() {
        LOG3.trace("");

        sshClient = new SshClient2(this);

        sshKeyHandler = new SshKeyHandler(this, sshClient);

        terminalView = binding.terminalView;
        terminalView.setTerminalViewClient(sshKeyHandler);

        sshKeyHandler.init();
        sshClient.init();
    }

    private void initEmpty() {
    }

    /**
     * Does nothing if a fragment with the same tag already exists. Exceptions from show are logged
     * instead of thrown, so a failed show leaves the activity running without the dialog.
     */
    private void showFragment(DialogFragment fragment, final String tag) {
        LOG3.trace("tag:{}", tag);

        final FragmentManager fm = getSupportFragmentManager();

        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment != null) {
            LOG3.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            fragment.show(fm, tag);
        } catch (Exception e) {
            LOG3.warn("Exception:\n", e);
        }

    }

    /**
     * Builds the launch intent from the server and option, carried in a SessionArguments bundle.
     * guestMode selects the multi-window path, and SessionArgs with the host IP, name, colour
     * depth and session name are created only on that path.
     */
    public static void start(@NonNull Context context, @NonNull ServerBean serverBean, @NonNull SessionConfig serverOption) {
        final Intent intent = new Intent(context, CmptV2Activity.class);
        final Bundle bundle = new Bundle();
        final boolean enableMultiWindow = serverOption.guestMode;
        final SessionArgs chromeArgs = enableMultiWindow ? new SessionArgs(serverBean.getMacIP(), serverBean.getServerName(), serverOption.colorDepth, serverOption.sessionName) : null;
        final SessionArguments sessionArguments = new SessionArguments(serverBean, serverOption, chromeArgs);

        sessionArguments.writeToBundle(bundle);
        // NEW_TASK lets a non-activity context start this activity, and CLEAR_TOP brings an
        // existing instance forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LOG3.debug("hasMultiWindow:{}", enableMultiWindow);
        // Multi-window launches open a separate task, placed beside the current one on Android N
        // and later, through the activity alias. Otherwise SINGLE_TOP reuses a top instance and
        // NO_USER_ACTION suppresses the user-leave callback on the launching activity.
        if (enableMultiWindow) {
            // use the activity alias for the multi window activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Appended to the package name to form the alias component, so the intent names it
            // explicitly instead of this class.
            final String activityAlias = ".CmptV2ActivityAlias";
            final String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + activityAlias));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);
        // A failed start is only logged; the caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG3.error("start CmptV2Activity error:\n", e);
        }
    }

    /**
     * Stops the session's receiver and waits for it; a null session or receiver does nothing. If
     * the join is interrupted, the thread's interrupt flag is restored so the caller can still see
     * it.
     */
    @WorkerThread
    private void stopSessionReceiver(@Nullable SshSessionCmpt session) {
        LOG3.trace("");

        if (session != null) {
            final SessionReceiver<SshEvent> sessionReceiver = session.sshReceiver;
            if (sessionReceiver != null) {
                sessionReceiver.stop();
                try {
                    sessionReceiver.join(true);
                } catch (InterruptedException e) {
                    LOG3.error("SessionSshReceiverModelImpl stop exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Returns false without any change when the session or its receiver is missing. Otherwise it
     * creates the emulator from the terminal config, attaches it to the client, shows the
     * terminal, replays any pending size, subscribes outputReceiver to DATA events by the enum's
     * name and starts the receiver thread.
     */
    @MainThread
    private boolean attachSession(@Nullable SshSessionCmpt session) {
        LOG3.trace("");

        if (session != null && session.sshReceiver != null) {
            // create Emulator with session
            final TerminalEmulator emulator = session.createTerminal(sshConfig.getTerminalConfig(), sshClient);
            this.emulatorSession = emulator;

            sshClient.attachTerminal(emulator);

            binding.terminalLayout.setVisibility(View.VISIBLE);

            // Replay happens after the emulator is attached, so a size measured before the session
            // existed reaches the session now.
            if (pendingSize != null) {
                onTerminalSizeChanged(pendingSize.getWidth(), pendingSize.getHeight());
                pendingSize = null;
            }

            final SessionReceiver<SshEvent> sessionReceiver = session.sshReceiver;
            sessionReceiver.register(SshEvent.SshEventType.DATA.name(), outputReceiver);

            ReceiverThreads.start(sessionReceiver);

            if (resumeNeeded) {
                handler.sendEmptyMessage(MSG_SHOW_TERMINAL);
            }
            return true;
        }

        return false;
    }


    /**
     * Stops the session in the service, not just the screen, and removes the whole task, which
     * also closes a multi-window task.
     */
    private void quitSession() {
        LOG3.trace("");
        sessionService.stopSession(sessionId);
        finishAndRemoveTask();
    }

    /**
     * Looks the session up in the service by the current sessionId; it is null before connect or
     * after removal, and the cast assumes an SSH session.
     */
    private SshSessionCmpt currentSession() {
        return (SshSessionCmpt) sessionService.getSession(sessionId);
    }

    private void setupActionBar() {
        final Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The title shows the server's MacName through the ssh_session_title format string.
            String title = getString(R.string.ssh_session_title, serverBean.getMacName());
            actionBar.setTitle(title);
        }
    }

    /**
     * Must run before the first onStart, because connectSession needs serverBean, deviceId and the
     * view models. SessionArguments.fromBundle throws if the server or option is missing from the
     * intent.
     */
    private void initViewModels() {
        final AccountItem accountItem = ((AppContext) getApplication()).getAppConfig();

        final SessionArguments args = SessionArguments.fromBundle(getIntent().getExtras());
        serverBean = args.serverBean;
        serverOption = args.serverOption;

        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), accountItem);

        connectorView = new ConnectResultDispatcher(new SessionConnectView(sessionDelegate));
        final CredentialViewModelFactory credentialModelFactory = new CredentialViewModelFactory(this);
        credentialViewModel = new androidx.lifecycle.ViewModelProvider(this, credentialModelFactory).get(CredentialViewModel.class);

        final MergeRecordViewModelFactory mergeRecordViewModelFactory = new MergeRecordViewModelFactory(this);
        mergeViewModel = new androidx.lifecycle.ViewModelProvider(this, mergeRecordViewModelFactory).get(MergeServerViewModel.class);

        // The key is built from whether the account is enabled, the account name and the account
        // key, so stored credentials are scoped per account.
        deviceId = AccountUtils.buildKey(
                userPrefs.isAccountEnabled(),
                userPrefs.getAccountName(),
                userPrefs.getAccountKey()
        );

        final SessionConnectViewModelFactory connectViewModelFactory =
                new SessionConnectViewModelFactory(getApplicationContext());
        connectorViewModel =
                new androidx.lifecycle.ViewModelProvider(this, connectViewModelFactory).get(ConnectorViewModel.class);

        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());

        // Observing with this activity as the lifecycle owner delivers status updates only while
        // it is started and removes the observer when it is destroyed.
        connectorViewModel.get().observe(this, sessionStatusObserver);
    }

    /**
     * Settings opens SSHSettingActivity; quit stops the session and removes the task; detach only
     * pauses the session in the service and finishes, so the session can be resumed later.
     */
    private void setupMenu() {
        addMenuProvider(new MenuProvider() {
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
                int id = menuItem.getItemId();
                if (id == R.id.menu_settings) {
                    startActivity(new Intent(CmptV2Activity.this, SSHSettingActivity.class));
                    return true;
                } else if (id == R.id.menu_quit) {
                    quitSession();
                    return true;
                } else if (id == R.id.menu_detach) {
                    sessionService.pauseSession(sessionId);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.ssh_session, menu);
            }
        });
    }

    /**
     * Root insets go to the root view's own listener, while the content view records the bottom
     * inset. initTerminal must precede initPager, and the terminal view is registered for a
     * context menu.
     */
    private void setupViews(Bundle savedInstanceState) {
        binding.terminalRootView.setActivity(this);
        binding.terminalRootView.setOnApplyWindowInsetsListener(new SSHActivityRootView.RootInsetsListener());
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, insets) -> {
            bottomInset = insets.getSystemWindowInsetBottom();
            return insets;
        });

        initTerminal();
        initPager(savedInstanceState);
        registerForContextMenu(terminalView);

    }

    /**
     * Does nothing without a bundle or without the toolbar input view; empty text is not saved, so
     * recreation passes null to the pager adapter.
     */
    private void saveToolbarInput(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        EditText editText = findViewById(R.id.toolbar_text_input);
        if (editText != null) {
            String textInput = editText.getText().toString();
            if (!textInput.isEmpty())
                savedInstanceState.putString(TOOLBAR_TEXT_INPUT_KEY, textInput);
        }
    }

    /**
     * An existing failed dialog is reused and only gets the new title and message. A new one
     * cannot be cancelled and uses the tag as its request key, so its result arrives in
     * onFragmentResult under DIALOG_FAILED_TAG.
     */
    public void showFailedDialog(String title, String message) {
        LOG3.trace("");

        final FragmentManager fm = getSupportFragmentManager();

        DialogFragment existed = (DialogFragment) fm.findFragmentByTag("DIALOG_FAILED_TAG");
        if (existed != null) {
            // reuse exists dialog to change the message
            ((FailedDialog) existed).setDialogTitle(title);
            ((FailedDialog) existed).setDialogMessage(message);
            return;
        }

        final DialogFragment dialog = new FailedDialog.FailedDialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setLinkify(true)
                .setCancelable(false)
                .setRequestKey("DIALOG_FAILED_TAG")
                .instantiate(FailedDialog.class);
        try {
            dialog.show(fm, "DIALOG_FAILED_TAG");
            // Runs the show transaction at once, so an immediate second call finds the dialog by
            // tag and reuses it instead of adding another.
            fm.executePendingTransactions();
        } catch (Exception e) {
            LOG3.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * The positive button runs the listener, the negative button only closes the dialog, and the
     * dialog cannot be cancelled by touch or back.
     */
    @MainThread
    public void showQuitDialog(final DialogInterface.OnClickListener listener) {
        LOG3.trace("");

        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment exist = (DialogFragment) fm.findFragmentByTag(SESSION_QUIT_TAG);

        if (exist != null) {
            return;
        }

        final CommonDialog dialog = new CommonDialog.Builder()
                .setTitle(getString(com.galsario.remote.R.string.confirm_disconnect_title))
                .setMessage(getString(com.galsario.remote.R.string.confirm_disconnect_message))
                .setPositiveButton(getString(com.galsario.remote.R.string.confirm_disconnect_ok), listener)
                .setNegativeButton(getString(com.galsario.remote.R.string.confirm_disconnect_cancel), null)
                .setCancelable(false)
                .create();
        showFragment(dialog, SESSION_QUIT_TAG);
    }

    /**
     * Connects at most once per activity after a session has been reported ready. A host with an
     * IP and no UID is connected directly; otherwise the merge record stored under (deviceId, IP)
     * is read first and may supply credentials and the QUIC flag.
     */
    public void connectSession() {
        LOG3.trace("");
        if (sessionStarted) {
            // Already exists one SSH connection, then skip to start it again
            LOG3.trace("Already in session, then skip to start cmpt connector again");
            return;
        }

        // The session config is copied from the launch option with both buffer sizes set to 80.
        SessionConfig sessionConfig = SessionConfig.Builder
                .fromSession(serverOption)
                .setBufferSizes(80, 80)
                .build();

        if (!StringUtils.isEmpty(serverBean.getMacIP()) && StringUtils.isEmpty(serverBean.getMacUid())) {
            sessionId = connectorViewModel.connect(serverBean, sessionConfig);
        } else {
            final String host = serverBean.getMacIP();

            final CredentialKey key = new CredentialKey(deviceId, host);
            androidx.lifecycle.LiveData mergeServerData = mergeViewModel.getMergeServer(key);
            // With no LiveData to observe, the connection starts straight away with the launch
            // values.
            if (mergeServerData == null) {
                sessionId = connectorViewModel.connect(serverBean, sessionConfig);
                return;
            }

            // observeForever is used because the result is needed regardless of lifecycle; the
            // observer removes itself on its first value, so only one connect is made. The
            // sessionId is set only when that value arrives.
            mergeServerData.observeForever(new androidx.lifecycle.Observer<MergeServer>() {
                @Override
                public void onChanged(MergeServer mergeServer) {
                    LOG3.trace("mergeServer:{}", mergeServer);
                    mergeServerData.removeObserver(this);

                    // Account, password and domain are copied only when PolicyManager allows
                    // saving credentials, but the QUIC flag is applied whenever a record exists.
                    final boolean canSaveAcctPwd = PolicyManager.getInstance().isSaveCredential();
                    if (mergeServer != null) {
                        if (canSaveAcctPwd) {
                            serverBean.setMacOsAcct(mergeServer.getAccount());
                            serverBean.setMacOsPwd(mergeServer.getPassword());
                            serverBean.setMacOsDomain(mergeServer.getDomain());
                        }

                        Boolean quicFlag = mergeServer.getQuicFlag();
                        sessionConfig.setQuicEnabled(quicFlag);
                    }
                    sessionId = connectorViewModel.connect(serverBean, sessionConfig);
                }
            });
        }
    }

    /**
     * Before a session exists, the size is kept in pendingSize for attachSession; after that it
     * goes straight to the session under the current id.
     */
    @Override
    public void onTerminalSizeChanged(int cols, int rows) {
        final SshSessionCmpt sessionSsh = currentSession();
        if (sessionSsh == null) {
            pendingSize = new Size(cols, rows);
        } else {
            sessionSsh.onSizeChanged(sessionId, cols, rows);
        }
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    @Override
    public void setExtraKeysView(ExtraKeysView extraKeysView) {
        this.extraKeysView = extraKeysView;

    }

    @Override
    public ExtraKeysView getExtraKeysView() {
        return this.extraKeysView;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Page 0 is the first pager page; isTerminalPage checks page 1.
     */
    @Override
    public boolean isFirstPageSelected() {
        return getPager().getCurrentItem() == 0;
    }

    @Override
    public ViewPager getPager() {
        return binding.terminalPager;
    }

    /**
     * Keystroke bytes are sent to the current session; with no session they are dropped and a
     * warning is logged.
     */
    @Override
    public void sendTerminalData(byte[] data, int offset, int count) {
        final SshSessionCmpt sessionSsh = currentSession();
        if (sessionSsh == null) {
            LOG3.warn("session is null");
            return;
        }

        sessionSsh.onData2(sessionId, data, offset, count);
    }

    @Override
    public SshClient2 getSshClient() {
        return sshClient;
    }

    @Override
    public SshConfig getSshSettings() {
        return sshConfig;
    }

    /**
     * Always returns false, so the message is not marked as consumed; message codes without a case
     * are ignored.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        LOG3.trace("what:{}, this:{}", msg.what, hashCode());

        switch (msg.what) {
            // Looks the session up again at handling time, so a session removed in between leaves
            // attachSession with null and nothing happens.
            case MSG_RESUME_SESSION: {
                SshSessionCmpt sessionSsh = currentSession();
                attachSession(sessionSsh);
            }
            break;
            case MSG_SHOW_TERMINAL: {
                binding.terminalLayout.setVisibility(View.VISIBLE);

            }
            break;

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

    /**
     * Reports the paused flag, which stays true from onCreate until the first onResume.
     */
    @Override
    public boolean isNeedsResume() {
        return paused;
    }

    @Override
    public TerminalView getTerminalView() {
        return terminalView;
    }

    /**
     * The first lines mark the activity as paused and, on phones, lock portrait. The later setup
     * order matters: views, then view models, then the action bar, whose title needs serverBean
     * from initViewModels.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        paused = true;
        super.onCreate(savedInstanceState);

        // If the account check returns true, onCreate returns before any view or session setup.
        if (BaseActivity.checkAccountContext(this)) {
            return;
        } else if (!ViewUtils.isTablet(this) &&
                getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        binding = TerminalActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // SshConfig's static state is initialised before the instance settings and the views that
        // read them are created.
        SshConfig.init(this);
        sshConfig = new SshConfig(((RemoteApp) getApplication()).getAppPreferences().getPreferences());

        setupMenu();

        setupViews(savedInstanceState);

        initViewModels();

        setupActionBar();

        initEmpty();


        // Before any session id exists, back cancels the connect and closes the screen; afterwards
        // it asks for confirmation and quits the session only on the positive button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0L) {
                    connectorViewModel.cancel();
                    finish();
                    return;
                }
                showQuitDialog(quitListener);
            }
        });


        // register the task of the multi window activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            // A multi-window launch records this task with the host IP, display name, colour depth
            // and session name, and hides the toolbar pager.
            final FileModule multiWindowMod = ((RemoteApp) getApplication()).getFileModule();
            final int taskId = getTaskId();
            final String hostAccount = serverBean.getMacIP();
            final String hostName = ServerTextSupplier.fromServerBean(serverBean).get();
            final SessionConfig sessionConfig = this.serverOption;
            final int colorDepth = sessionConfig.colorDepth;

            multiWindowMod.addTask(taskId, hostAccount, hostName, colorDepth, sessionConfig.sessionName);

            getPager().setVisibility(View.GONE);
        }
    }

    /**
     * Removes the multi-window task entry added in onCreate, keyed by the same task id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getFileModule().removeTask(getTaskId());
        }
    }

    /**
     * The toolbar home button asks for confirmation instead of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            showQuitDialog(quitListener);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pausing and resuming the connector's session follows the activity's foreground state;
     * nothing happens when the connector holds no session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (connectorViewModel.getSession() != null) {
            connectorViewModel.getSession().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sshClient.onResume();
        sshKeyHandler.onResume();
        paused = false;
        if (connectorViewModel.getSession() != null) {
            connectorViewModel.getSession().resume();
        }
    }

    /**
     * The toolbar text is saved so that initPager can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        saveToolbarInput(savedInstanceState);

        savedInstanceState.putBoolean(ACTIVITY_RECREATED_KEY, true);
    }

    /**
     * Binds the service and starts its session manager before connecting, forwards the start to
     * the client and key handler, and adds the root layout listener. connectSession runs on every
     * start but is guarded by sessionStarted.
     */
    @Override
    public void onStart() {
        super.onStart();
        LOG3.trace("");
        sessionService.bindClientService(this);
        sessionService.startSessionManager();
        visible = true;
        if (sshClient != null) {
            sshClient.onStart();
        }
        if (sshKeyHandler != null) {
            sshKeyHandler.onStart();
        }
        addLayoutListener();

        connectSession();
    }

    /**
     * Shared by the back handler and the home button; confirming the dialog stops the session and
     * removes the task.
     */
    private final DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            quitSession();
        }
    };

    /**
     * Mirrors onStart: the layout listener is removed and the service unbound, with an
     * IllegalArgumentException from the unbind logged instead of thrown. Queued messages are
     * dropped so that no attach or show runs while the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LOG3.trace("");
        visible = false;
        sshClient.onStop();
        sshKeyHandler.onStop();
        removeLayoutListener();
        try {
            sessionService.unbindClientService(this);
        } catch (IllegalArgumentException e) {
            LOG3.warn("Exception:\n", e);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches dialog results by request key; unknown keys are ignored.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        LOG3.trace("requestKey:{}", requestKey);

        switch (requestKey) {
            case "InputOscDialog": {
                // Passive mode means the user supplied new credentials to retry with; any other
                // result dismisses and cancels the connect, and a null result does nothing.
                InputOscDialog.ConnectResult connectResult = InputOscDialog.ConnectResult.fromBundle(result);
                if (connectResult != null) {
                    if (connectResult.passiveMode) {
                        LOG3.trace("");

                        final ServerBean serverBean = connectorViewModel.getServerBean();

                        if (serverBean == null) {
                            LOG3.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                            return;
                        }

                        // savePassword is tri-state: null leaves stored credentials alone, true
                        // prepares a credential to save once the session is ready, and false
                        // clears the fields of an existing record now.
                        if (connectResult.savePassword != null) {
                            final String host = serverBean.getMacIP();
                            final CredentialKey primeKey = new CredentialKey(deviceId, host);
                            androidx.lifecycle.LiveData credentialData = credentialViewModel.getCredential(primeKey);

                            if (credentialData != null) {
                                credentialData.observeForever(new androidx.lifecycle.Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential cred) {
                                        credentialData.removeObserver(this);
                                        if (connectResult.savePassword) {
                                            if (cred == null) {
                                                // The same field mapping is applied to serverBean
                                                // below, so the saved credential matches the values
                                                // used for the retry.
                                                pendingCredential = new Credential(deviceId, host)
                                                        .setAccount(connectResult.host)
                                                        .setPassword(connectResult.user)
                                                        .setDomain(connectResult.password);

                                            } else {
                                                pendingCredential = cred.setAccount(connectResult.host)
                                                        .setPassword(connectResult.user)
                                                        .setDomain(connectResult.password);
                                            }
                                        } else {
                                            if (cred != null) {
                                                credentialViewModel.write(cred.setAccount(null)
                                                        .setPassword(null)
                                                        .setDomain(null));
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        // The retry uses these values with the personal code cleared; it does not
                        // wait for the credential lookup above, which completes on its own.
                        serverBean.setMacOsAcct(connectResult.host);
                        serverBean.setMacOsPwd(connectResult.user);
                        serverBean.setMacOsDomain(connectResult.password);
                        serverBean.setMacPersonalCode(null);

                        connectorViewModel.retryConnect();
                    } else {
                        LOG3.trace("");
                        // not passive mode, then stop the dialog
                        sessionDelegate.onDismiss();

                        sessionDelegate.onCancel();
                    }
                }
                break;
            }
            // Closing the failed or progress dialog dismisses the delegate, cancels the connect
            // and quits the session, which also removes the task.
            case "DIALOG_FAILED_TAG":
            case "DIALOG_CONNECTION_PROGRESS_TAG": {
                LOG3.trace("");
                sessionDelegate.onDismiss();

                sessionDelegate.onCancel();

                quitSession();
                break;
            }
            // A negative button with a non-empty key starts a task that disconnects the concurrent
            // session with that source uuid; in both cases the current connect is dismissed and
            // cancelled.
            case "ALL_SESSION_TAG": {
                final FailedDialog.ButtonResult buttonResult = FailedDialog.ButtonResult.fromBundle(result);
                if (buttonResult != null) {
                    if (!buttonResult.positive) {
                        final RemoteApp remoteApp = (RemoteApp) getActivity().getApplicationContext();
                        final SessionSupplier supplier = remoteApp.getPolicyStore();
                        final String srcUuid = buttonResult.key;
                        if (!TextUtils.isEmpty(srcUuid)) {
                            new com.galsario.fulong.task.DisconnectSessionTask(supplier.get(), srcUuid).execute();
                        } else {
                            LOG3.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    sessionDelegate.onDismiss();

                    sessionDelegate.onCancel();
                } else {
                    LOG3.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
                break;
            }
            // Applies the logout mode without auto login and closes the terminal.
            case "FailedDialogWithLogoutTag": {
                ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            }
            // Authorization sets the session tracker again and retries the connect; refusal
            // cancels it; a null result does nothing.
            case "SessionProxyAuthorizationDialogFragment": {
                final SessionProxyAuthorizationDialog.AuthResult authResult = SessionProxyAuthorizationDialog.AuthResult.fromBundle(result);
                if (authResult != null) {
                    if (authResult.authorized) {
                        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());
                        connectorViewModel.retryConnect();
                    } else {
                        connectorViewModel.cancel();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The root view is its own global layout listener; it is added in onStart and removed in
     * onStop.
     */
    public void addLayoutListener() {
        binding.terminalRootView.getViewTreeObserver().addOnGlobalLayoutListener(binding.terminalRootView);
    }

    /**
     * Visibility follows SshConfig.isPagerVisible; when the pager is shown on the terminal page,
     * focus moves to the toolbar text input.
     */
    @Override
    public void updatePagerVisibility() {
        final View pager = getPager();
        if (pager != null) {
            final boolean visible = SshConfig.isPagerVisible();
            pager.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && isTerminalPage()) {
                findViewById(R.id.toolbar_text_input).requestFocus();
            }
        }
    }

    /**
     * Returns the emulator held by the terminal view, which is null before initTerminal has run.
     */
    @Override
    @Nullable
    public TerminalEmulator getCurrentSession() {
        return terminalView != null ? terminalView.getCurrentSession() : null;
    }

    public boolean isTerminalPage() {
        return getPager().getCurrentItem() == 1;
    }

    @Override
    public SshMenuHelper getToolbarController() {
        return sshMenuHelper;
    }

    public void removeLayoutListener() {
        binding.terminalRootView.getViewTreeObserver().removeOnGlobalLayoutListener(binding.terminalRootView);
    }

    /**
     * Bundle format shared by start and initViewModels; the server and option are required, and
     * the multi-window SessionArgs are optional.
     */
    private static class SessionArguments {
        /**
         * The same keys are used by writeToBundle and fromBundle, so both sides must change
         * together.
         */
        private static final String SERVER_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig serverOption;
        public final SessionArgs chrome;

        /**
         * A bundle without SessionArgs is accepted because their IllegalArgumentException is
         * swallowed. A missing server or option still throws from the constructor.
         */
        public static SessionArguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionArgs chromeArgs = null;
            try {
                chromeArgs = SessionArgs.fromBundle(bundle);
            } catch (IllegalArgumentException e) {
                // ignore
            }

            ServerBean serverBean = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new SessionArguments(serverBean, option, chromeArgs);
        }

        /**
         * SessionArgs are written only when present, which matches fromBundle treating them as
         * optional.
         */
        public void writeToBundle(@NonNull Bundle bundle) {

            if (this.chrome != null) {
                this.chrome.toBundle(bundle);
            }

            bundle.putSerializable(SERVER_KEY, this.serverBean);
            bundle.putSerializable(OPTION_KEY, this.serverOption);
        }

        /**
         * Fields are assigned first and then checked; a null server or option throws
         * IllegalArgumentException, so a created instance always holds both.
         */
        private SessionArguments(ServerBean serverBean, SessionConfig option, SessionArgs chromeArgs) throws IllegalArgumentException {
            this.serverBean = serverBean;
            this.serverOption = option;
            this.chrome = chromeArgs;
            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }
            if (option == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }
    }
}
