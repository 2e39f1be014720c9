/*
 * Runs a remote file-transfer screen for one server over an SFTP-style session. The static start
 * method packs a ServerBean and SessionConfig into the launch intent, and onCreate unpacks them
 * and wires the view models. onStart binds the client service and calls startConnection, and
 * ConnectorViewModel's results reach connectionHandler through ConnectResultDispatcher. When
 * onSessionReady fires, the activity marks itself in session and shows the remote-file fragment.
 * From then on, SessionStatusListener starts and stops the SSH event receiver, whose OSC, notify
 * and verify callbacks post dialogs through handler, while fragment and dialog results come back
 * through onFragmentResult. The sessionId, inSession, sessionBuilder, oscServer and
 * pendingCredential fields are shared by these paths.
 */
package com.galsario.remote;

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
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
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

import com.google.android.material.tabs.TabLayout;
import com.galsario.file.BackHandledFragment;
import com.galsario.file.FileHistoryFragment;
import com.galsario.file.RemoteFileFragment;
import com.galsario.file.datalist.FileListViewModel;
import com.galsario.file.preference.FileTransferSettingsFragment;
import com.galsario.fulong.task.DisconnectSessionTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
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
import com.galsario.remote.dialog.SessionControlTipDialog;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.RemoteConfig.SessionConnectViewModelFactory;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.SessionLimits;
import com.galsario.remote.session.builder.SftpSession;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectResultDispatcher;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;
import com.galsario.remote.session.receiver.SessionReceiver;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.thread.ReceiverThreads;

import app.ui.binding.TabbedToolbarBinding;
import events.ViewTransfersEvent;

import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the remote-files, history and settings fragments inside a tabbed toolbar. It receives
 * dialog and fragment results as the FragmentResultListener registered for each request key it
 * shows.
 */
public class FileTransfer2Activity extends BaseActivity
        implements AppMarker, FragmentResultListener {
    static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Set by registerSshReceiver from service callbacks, not by the connector. The dialogs and the
     * session-tip scheduling read it, and it stays null until the service first reports a start or
     * resume for a matching session.
     */
    private Session sessionBuilder;
    private SessionConfig sessionOption;
    private ServerBean serverBean;
    /**
     * Stays 0 until onSessionReady, or until it is restored from saved state. Service calls such
     * as pauseSession and stopSession pass it as it stands.
     */
    private long sessionId;
    /**
     * Tracks the fragment switchFragment last showed, so the back callback and the home item can
     * ask it to consume back navigation first.
     */
    private Fragment currentFragment;

    private ConnectorViewModel connectorViewModel;
    private CredentialViewModel credentialViewModel;
    private MergeServerViewModel mergeServerViewModel;
    private FileListViewModel listViewModel;

    /**
     * Routes each ConnectResource from the connector view model to a SessionConnectView that wraps
     * connectionHandler.
     */
    private ConnectResultDispatcher connectorView;

    /**
     * Back handling runs in three tiers: a BackHandledFragment gets the first chance through
     * onBackKey, then an active session asks for confirmation, and otherwise the pending
     * connection is cancelled. This callback does not call finish itself; exitOrQuit is the
     * variant that does.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            LOG.trace("");
            if (currentFragment instanceof BackHandledFragment
                    && ((BackHandledFragment) currentFragment).onBackKey()) {
                // The event is handled by current focus backHandledFragment
                LOG.warn("ActivityBack press action handled by fragment");
                return;
            }
            if (inSession) {
                showQuitDialog();
            } else if (connectorViewModel != null) {
                connectorViewModel.cancel();
            }
        }
    };
    private TabbedToolbarBinding binding;
    /**
     * Becomes true only in onSessionReady. It guards startConnection against reconnecting on every
     * onStart and decides whether back or quit asks for confirmation.
     */
    private boolean inSession = false;

    /**
     * Built in onCreate from the user prefs, and used in every credential and merged-server lookup
     * key together with the server's mac uid.
     */
    private String accountKey;
    private final ServiceConnectionListener serviceConnection = new ServiceConnectionListener();
    private final SessionStatusListener sessionStatusListener = new SessionStatusListener();

    /**
     * Derives a new SessionConfig for another session mode from the current one. It copies only
     * clientVersion as the display name and quality as the strategy, then combines the app prefs,
     * the per-account user prefs and the global feature set, with offline and sos forced to false.
     * The menu uses it to switch to the session, chat or cmpt screens.
     */
    public SessionConfig buildSessionOption(int sessionMode, SessionConfig mRemoteSessionOption) {
        RemoteApp application = (RemoteApp) getApplicationContext();
        AppPreferences appPrefs = application.getAppPreferences();
        AccountItem ai = application.getLoginInfo().getLoginOption();
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), ai);
        FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
        SessionBuilder.Builder sessionBuilderOptionBuilder = new SessionBuilder.Builder(sessionMode);
        return sessionBuilderOptionBuilder.setFeature(featureSet)
                .setAppPrefs(appPrefs)
                .setUserPrefs(userPrefs)
                .setDisplayName(mRemoteSessionOption.clientVersion)
                .setOffline(false)
                .setSos(false)
                .setStrategy(mRemoteSessionOption.quality)
                .build()
                .createSessionInfo(getApplicationContext())
                ;
    }

    /**
     * Stores the session as sessionBuilder first, so later dialog handlers act on the latest
     * session object. The transfer-map observer is attached through handler because
     * LiveData.observeForever must run on the main thread.
     */
    private void registerSshReceiver(@Nullable Session session) {
        LOG.trace("");
        sessionBuilder = session;
        handler.post(() -> {
            if (session != null) {
                session.createTask().getFileListViewModel().get().observeForever(fileOpObserver);
            }
        });
        // Only an SftpSession carries an SSH receiver. Each callback is keyed by the SshEvent type
        // name before the receiver thread is started, so no early event is dispatched without a
        // listener.
        if (session instanceof SftpSession) {
            SftpSession fileSession = (SftpSession) session;
            SessionReceiver<SshEvent> sshReceiver = fileSession.sshReceiver;
            sshReceiver.register(SshEvent.SshEventType.OSC.name(), oscObserver);
            sshReceiver.register(SshEvent.SshEventType.NOTIFY.name(), notifyObserver);
            sshReceiver.register(SshEvent.SshEventType.VERIFY.name(), verifyObserver);
            ReceiverThreads.start(sshReceiver);
        }
    }

    /**
     * Mirrors registerSshReceiver: the observer is removed through handler on the main thread, and
     * the receiver is stopped and then joined, so no SSH callback runs after this method returns.
     */
    private void stopSshReceiver(@Nullable Session session) {
        LOG.trace("");
        handler.post(() -> {
            if (session != null) {
                session.createTask().getFileListViewModel().get().removeObserver(fileOpObserver);
            }
        });
        if (session instanceof SftpSession) {
            SftpSession fileSession = (SftpSession) session;
            SessionReceiver<SshEvent> sshReceiver = fileSession.sshReceiver;
            sshReceiver.stop();
            try {
                sshReceiver.join(true);
            } catch (InterruptedException ignore) {
                LOG.error("FileTransfer2Activity stop sshReceiver exception:\n", ignore);
                // Restores the interrupt flag that join cleared, so the calling thread still sees
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Carries the launch arguments through an intent bundle. A SessionArguments instance always
     * holds a non-null server and option, because the constructor throws when either one is
     * missing.
     */
    private static class SessionArguments {
        private static final String SERVER_BUNDLE_KEY = "KEY_8";
        private static final String OPTION_BUNDLE_KEY = "KEY_9";

        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig sessionOption;
        public final SessionArgs chromeArguments;

        /**
         * Guest-mode SessionArgs are optional: when they fail to decode they become null instead
         * of aborting. A missing server or option still throws IllegalArgumentException from the
         * constructor.
         */
        public static SessionArguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionArgs sessionArgs;
            // Try decode chrome arguments
            try {
                sessionArgs = SessionArgs.fromBundle(bundle);
            } catch (IllegalArgumentException ignore) {
                sessionArgs = null;
            }

            ServerBean serverBean = (ServerBean) bundle.getSerializable(SERVER_BUNDLE_KEY);
            SessionConfig sessionOption = (SessionConfig) bundle.getSerializable(OPTION_BUNDLE_KEY);

            return new SessionArguments(serverBean, sessionOption, sessionArgs);
        }

        /**
         * Writes the optional SessionArgs first and then the two serializable values, under the
         * same keys that fromBundle reads.
         */
        public void saveToBundle(@NonNull Bundle bundle) {
            if (chromeArguments != null) {
                chromeArguments.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_BUNDLE_KEY, serverBean);
            bundle.putSerializable(OPTION_BUNDLE_KEY, sessionOption);
        }

        /**
         * The fields are assigned before the checks, but the exception prevents a half-built
         * instance from escaping to the caller.
         */
        private SessionArguments(ServerBean serverBean,
                                 SessionConfig sessionOption,
                                 SessionArgs chromeArguments) throws IllegalArgumentException {
            this.serverBean = serverBean;
            this.sessionOption = sessionOption;
            this.chromeArguments = chromeArguments;
            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            } else if (sessionOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }
    }

    /**
     * Attaches sessionStatusListener to the client service once it binds, and detaches it on
     * either disconnect or unbind. Both detach paths accept a null API.
     */
    private class ServiceConnectionListener extends ClientServiceConnection {
        @Override
        public void onClientServiceConnected(ClientServiceApi clientServiceApi) {
            LOG.trace("");
            clientServiceApi.registerSessionListener(sessionStatusListener);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientServiceApi) {
            LOG.trace("");
            if (clientServiceApi != null) {
                clientServiceApi.unregisterSessionListener(sessionStatusListener);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientServiceApi) {
            LOG.trace("");
            if (clientServiceApi != null) {
                clientServiceApi.unregisterSessionListener(sessionStatusListener);
            }
        }
    }

    /**
     * Receives session updates from the client service. It reacts only to file-transfer sessions
     * for the same server uid, and to feature changes for this activity's sessionId.
     */
    private class SessionStatusListener extends ClientServiceCallbackStub {

        @Override
        public void onSessionStatusChanged(final long sessionID, final Session.SessionStatus sessionStatus, final Session session) {
            LOG.trace("sessionId:{}, sessionStatus:{}", sessionID, sessionStatus);
            // A null session means the service has already dropped it. The activity finishes only
            // when that id is its own, for example 42 == 42, and other ids are just logged.
            if (session == null) {
                if (sessionId == sessionID) {
                    finish();
                }
                LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionID);
                return;
            }
            // A session counts as file transfer when createTask returns a task, and it must target
            // the same mac uid as this screen's server; otherwise the update is skipped.
            boolean isFileTransfer = session.createTask() != null;
            boolean isSameUuid = serverBean.getMacUid().equals(session.serverBean.getMacUid());
            if (isFileTransfer && isSameUuid) {
                switch (sessionStatus) {
                    // Start and resume both register the receiver again. The upload and edit
                    // switches are then seeded from the session option flags at indices 16 and 17,
                    // with true as the third argument to SessionFlags.get.
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME: {
                        registerSshReceiver(session);
                        BitSet featureGroup = sessionBuilder.options.flags;
                        listViewModel.uploadEnabled.postValue(SessionFlags.get(featureGroup, 16, true));
                        listViewModel.editEnabled.postValue(SessionFlags.get(featureGroup, 17, true));
                        break;
                    }
                    // Pause only stops the receiver, so resuming later can register it again. Stop
                    // also ends the screen, and it shows the session-stopped toast first when the
                    // disconnect reason code is 6.
                    case STATUS_SESSION_PAUSED:
                    case STATUS_SESSION_STOP: {
                        stopSshReceiver(session);
                        if (Session.SessionStatus.STATUS_SESSION_STOP == sessionStatus) {
                            if (session.getDisconnectReason().reason == 6) {
                                String content = getString(R.string.session_stopped);
                                showToast(content);
                            }
                            finish();
                        }
                        break;
                    }
                }
            } else {
                LOG.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransfer, isSameUuid, session.sessionType);
            }
        }

        /**
         * types and statuses are read as parallel arrays by index. Feature 16 drives
         * uploadEnabled, feature 17 drives editEnabled, and any other type is ignored. For
         * example, types [16, 5] with statuses [false, true] turns upload off and leaves the rest
         * unchanged.
         */
        @Override
        public void onFeaturesChanged(long sessionId, int[] types, boolean[] statuses) {
            LOG.trace("ASP changed, sessionId:{} ,type:{} -> {}", sessionId, types, statuses);
            if (sessionId != FileTransfer2Activity.this.sessionId) {
                LOG.trace("mSessionId:{} ", FileTransfer2Activity.this.sessionId);
                return;
            }
            for (int i = 0; i < types.length; i++) {
                final int feature = types[i];
                final boolean enable = statuses[i];
                switch (feature) {
                    case 16:
                        listViewModel.uploadEnabled.postValue(enable);
                        break;
                    case 17:
                        listViewModel.editEnabled.postValue(enable);
                        break;
                }
            }
        }
    }

    /**
     * Receives connector outcomes through the DialogDelegate base, with this activity as context,
     * fragment-result owner and listener.
     */
    final ConnectorCallback connectionHandler = new DialogDelegate(() -> FileTransfer2Activity.this, this, this) {
        @Override
        public void onSessionReady(long sessionId) {
            logger.trace("sessionId:{}", sessionId);
            // A credential prepared by an OSC dialog is persisted only once the session is ready,
            // and cleared so it is not written twice.
            if (pendingCredential != null) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }
            FileTransfer2Activity.this.sessionId = sessionId;
            // Starting and resuming through the service makes it report the session back to
            // SessionStatusListener. Message 700 then schedules the session tips 50 ms later.
            if (connectorViewModel.getSession() != null) {
                serviceConnection.startSession(sessionId);
                serviceConnection.resumeSession(sessionId);
                handler.sendEmptyMessageDelayed(700, 50);
            }
            // The content area becomes visible and the remote-files fragment is shown only after
            // the connection succeeds.
            inSession = true;
            FileTransfer2Activity.this.binding.rlContent.setVisibility(View.VISIBLE);
            switchFragment(FragType.MAIN_FRAGMENT_FILE_TRANSFER);
        }

        @Override
        public void onQuit() {
            logger.trace("");
            super.onQuit();
            FileTransfer2Activity.this.finish();
        }

        @Override
        public void onCancel() {
            logger.trace("");
            connectorViewModel.cancel();
        }
    };

    /**
     * Null resources are dropped. Every other connector state is passed to the dispatcher, which
     * calls the matching connectionHandler method.
     */
    private final Observer<ConnectResource<ConnectResult>> connectorStateObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            if (resource == null) return;
            LOG.trace("status:{}", resource.status);
            connectorView.dispatch(resource);
        }
    };

    /**
     * Copies the session task's transfer map into the shared view model with setValue, which needs
     * the main thread; that holds because LiveData delivers observer callbacks there. The
     * transferItems observer in onCreate then refreshes the history badge.
     */
    private final Observer<Map<String, TransferItem<FileInfo2>>> fileOpObserver = map -> {
        if (map == null) {
            return;
        }
        listViewModel.transferItems.setValue(map);
    };

    private TabLayout.Tab remoteFileTab;
    private TabLayout.Tab historyTab;

    /**
     * Tab selection is compared by identity with remoteFileTab, so any other tab, which here can
     * only be historyTab, opens the history fragment.
     */
    private void setupTabs() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        remoteFileTab = binding.tab.newTab();
        remoteFileTab.setText(R.string.tab_remote_files);
        binding.tab.addTab(remoteFileTab);

        historyTab = binding.tab.newTab();
        historyTab.setText(R.string.tab_history);
        binding.tab.addTab(historyTab);

        binding.tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == remoteFileTab) {
                    switchFragment(FragType.MAIN_FRAGMENT_FILE_TRANSFER);
                } else {
                    switchFragment(FragType.MAIN_FRAGMENT_HISTORY);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Keeps the last OSC event in oscServer so NotifyRunnable can reopen the same prompt with an
     * error hint after a failed handshake. The dialog is posted through handler rather than shown
     * on the receiver's callback.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> oscObserver = event -> {
        if (event == null) return;

        oscServer = (SshEvent.OscEvent) event;
        FileTransfer2Activity.this.handler.post(() -> showOscDialog((SshEvent.OscEvent) event, null));
    };

    /**
     * Inside this lambda, this is the enclosing activity, and it is passed to the static
     * NotifyRunnable that runs through handler.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> notifyObserver = event -> {
        if (event == null) return;
        SshEvent.NotifyEvent notify = (SshEvent.NotifyEvent) event;
        FileTransfer2Activity.this.handler.post(new NotifyRunnable(this, notify));
    };
    /**
     * Only SshVerifyEvent instances go on to the fingerprint dialog; other event types on this key
     * are ignored.
     */
    private final SessionReceiver.ReceiverCallback<SshEvent> verifyObserver = event -> {
        if (event == null) return;
        if (event instanceof SshEvent.SshVerifyEvent) {
            SshEvent.SshVerifyEvent verify = (SshEvent.SshVerifyEvent) event;
            String fingerprint = verify.fingerprint;
            LOG.debug("SHH new accept a new fingerprint:{}", fingerprint);
            FileTransfer2Activity.this.handler.post(new FingerprintRunnable(this, fingerprint));
        }
    };

    /**
     * Builds the toolbar menu from file_transfer_session. The session, chat and cmpt entries are
     * shown or hidden according to the server's capability checks each time the menu is prepared.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onMenuClosed(Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
            MenuItem item = menu.findItem(R.id.menu_session);
            if (item != null) {
                item.setVisible(serverBean.hasFeature24AndFlag2());
            }
            item = menu.findItem(R.id.menu_chat);
            if (item != null) {
                item.setVisible(serverBean.hasFlagBit0AndNotDenied());
            }
            item = menu.findItem(R.id.menu_cmpt);
            if (item != null) {
                item.setVisible(serverBean.hasSecureFeature());
            }
        }

        // The session, chat and cmpt items each cancel this connector, launch the other screen
        // with an option rebuilt for mode 0, 2 or 4, and finish this activity. Close only cancels
        // and finishes.
        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            // Home is offered to the current fragment through onBackPressed, a different hook from
            // the onBackKey used by the back callback, before falling back to exitOrQuit.
            if (id == android.R.id.home) {
                if (currentFragment != null
                        && currentFragment instanceof BackHandledFragment
                        && ((BackHandledFragment) currentFragment).onBackPressed()) {
                    return true;
                }
                exitOrQuit();
                return true;
            } else if (id == R.id.menu_close) {
                serviceConnection.doConnectorCancel(sessionId);
                finish();
                return true;
            } else if (id == R.id.menu_session) {
                serviceConnection.doConnectorCancel(sessionId);
                SessionConfig option = buildSessionOption(0, sessionOption);
                SessionSingleActivity.startSessionActivity(FileTransfer2Activity.this, serverBean, option);
                finish();
                return true;
            } else if (id == R.id.menu_chat) {
                serviceConnection.doConnectorCancel(sessionId);
                SessionConfig option = buildSessionOption(2, sessionOption);
                ChatActivity.start(FileTransfer2Activity.this, serverBean, option);
                finish();
                return true;
            } else if (id == R.id.menu_cmpt) {
                serviceConnection.doConnectorCancel(sessionId);
                SessionConfig option = buildSessionOption(4, sessionOption);
                CmptActivity.start(FileTransfer2Activity.this, serverBean, option);
                finish();
                return true;
            } else if (id == R.id.menu_quit) {
                exitOrQuit();
                return true;
            } else if (id == R.id.menu_settings) {
                switchFragment(FragType.MAIN_FRAGMENT_SETTING);
                return true;
            }
            return false;
        }

        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.file_transfer_session, menu);
        }

    };

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * Shows one of the three tabbed fragments and hides the others. It reuses a fragment already
     * added under the same tag, so each tag has at most one instance. It returns null for an
     * unknown type and sets currentFragment to the fragment now shown.
     */
    @MainThread
    private Fragment switchFragment(int fragType) {
        LOG.trace("+, type:{}", fragType);
        String tag = null;
        switch (fragType) {
            case FragType.MAIN_FRAGMENT_FILE_TRANSFER: {
                tag = "MAIN_FRAGMENT_REMOTE_FILE";
                break;
            }
            case FragType.MAIN_FRAGMENT_HISTORY: {
                tag = "MainFragmentFileHistory";
                break;
            }
            case FragType.MAIN_FRAGMENT_SETTING: {
                tag = "SETTING";
                // Opening settings turns editMode on, and the editMode observer in onCreate then
                // hides the tabs and sets the settings title.
                listViewModel.editMode.setValue(true);
                break;
            }
        }
        if (tag == null) {
            LOG.warn("-, Unknown frag type:{}", fragType);
            return null;
        }
        Fragment targetFragment;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Every known tag is hidden first, so exactly one of the three fragments is visible once
        // the transaction runs.
        String[] tags = new String[]{
                "MAIN_FRAGMENT_REMOTE_FILE",
                "MainFragmentFileHistory",
                "SETTING",
        };
        for (String s : tags) {
            Fragment f = fm.findFragmentByTag(s);
            if (f != null) {
                ft.hide(f);
            }
        }

        targetFragment = fm.findFragmentByTag(tag);
        if (targetFragment == null) {
            switch (fragType) {
                case FragType.MAIN_FRAGMENT_SETTING:
                    targetFragment = new FileTransferSettingsFragment();
                    break;
                case FragType.MAIN_FRAGMENT_HISTORY:
                    targetFragment = new FileHistoryFragment();
                    break;
                // The FILE_OP_TAG listener is registered only when the remote-files fragment is
                // first created. If construction throws IllegalStateException, the app logs out
                // with auto-login and this screen finishes.
                case FragType.MAIN_FRAGMENT_FILE_TRANSFER: {
                    try {
                        targetFragment = new RemoteFileFragment();
                        fm.setFragmentResultListener("FILE_OP_TAG", this, this);
                    } catch (IllegalStateException ignore) {
                        ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                        finish();
                    }
                    break;
                }
            }
            ft.add(R.id.fragment_container, targetFragment, tag);
        } else {
            LOG.trace("fragment:{} already in stack", tag);
            ft.show(targetFragment);
        }

        // commitAllowingStateLoss avoids an exception when the switch comes after state was saved.
        // executePendingTransactions applies it at once, so currentFragment matches what is on
        // screen when this method returns.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        listViewModel.tabType.postValue(fragType);
        currentFragment = targetFragment;
        LOG.trace("-");
        return targetFragment;
    }

    /**
     * Removes a fragment by tag and applies the removal at once; any failure is logged instead of
     * being thrown.
     */
    private void removeFragmentByTag(String tag) {
        LOG.trace("tag:{}", tag);
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null) {
                LOG.trace("remove");
                ft.remove(fragment).commit();
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Starts the connector only while not in session, because onStart calls this every time the
     * activity becomes visible. The option is copied from sessionOption, so later changes to the
     * copy do not touch the stored config.
     */
    public void startConnection() {
        LOG.trace("");
        if (inSession) {
            LOG.trace("Already in session, then skip to start file connector again");
            return;
        }
        SessionConfig option = SessionConfig.Builder.fromSession(sessionOption).build();
        // The saved merged-server record is looked up when the server has no account or already
        // has a password. An account with an empty password connects directly with what the server
        // holds.
        if (StringUtils.isEmpty(serverBean.getMacOsAcct()) || !StringUtils.isEmpty(serverBean.getMacOsPwd())) {
            String serverID = serverBean.getMacUid();
            LiveData<MergeServer> mergeLiveData = mergeServerViewModel.getMergeServer(new CredentialKey(accountKey, serverID));
            if (mergeLiveData == null) {
                connectorViewModel.connect(serverBean, option);
                return;
            }
            // Used as a one-shot observer: it removes itself on the first value and then connects.
            // Saved account, password and domain are copied into serverBean only when policy
            // allows saving credentials, and setQuicEnabled receives the record's isSavePassword
            // value.
            mergeLiveData.observeForever(new Observer<MergeServer>() {
                @Override
                public void onChanged(MergeServer mergeServer) {
                    LOG.trace("mergeServer:{}", mergeServer);
                    mergeLiveData.removeObserver(this);

                    boolean saveCredential = PolicyManager.getInstance().isSaveCredential();
                    if (mergeServer != null) {
                        if (saveCredential) {
                            serverBean.setMacOsAcct(mergeServer.getAccount())
                                    .setMacOsPwd(mergeServer.getPassword())
                                    .setMacOsDomain(mergeServer.getDomain());
                        }
                        Boolean savePwd = mergeServer.isSavePassword();
                        option.setQuicEnabled(savePwd);
                    }
                    connectorViewModel.connect(serverBean, option);
                }
            });
            return;
        }
        connectorViewModel.connect(serverBean, option);
    }

    /**
     * Cancels any pending connection, and does nothing when the view model was never created.
     */
    public void disconnectConnector() {
        LOG.trace("");
        if (connectorViewModel != null) {
            connectorViewModel.cancel();
        }
    }

    /**
     * Skips the dialog when one with the same tag is already attached. A failed show, such as one
     * after state was saved, is logged instead of thrown.
     */
    private void showFragment(DialogFragment fragment, final String tag) {
        LOG.trace("tag:{}", tag);

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(tag);
        if (df != null) {
            LOG.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            fragment.show(fm, tag);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Shows the initial tip once per session, then schedules the timeout warning. For example,
     * maxDuration 3600 s and warnTime 300 s give 3,300,000 ms; with startTime at uptime 1,000,000
     * and now 1,600,000, the warning is due in 2,700,000 ms. startTime must come from
     * SystemClock.uptimeMillis for this subtraction to hold.
     */
    private void scheduleSessionTip() {
        if (sessionBuilder == null || sessionBuilder.getQualityInfo() == null) {
            return;
        }
        SessionLimits limits = sessionBuilder.getQualityInfo();
        if (!limits.warnShown) {
            limits.warnShown = true;
            showSessionControlTip(limits.initMsg);
        }
        if (!limits.timeoutShown) {
            long timeoutMillis = TimeUnit.SECONDS.toMillis((long) limits.maxDuration - limits.warnTime);
            long checkpoint = SystemClock.uptimeMillis();
            long remaining = timeoutMillis - (checkpoint - limits.startTime);
            // A negative remaining time means the warning point has already passed, so nothing is
            // scheduled. The delayed 701 message is cleared in onStop, and the 700 sent in onStart
            // recomputes it from the current uptime.
            if (remaining >= 0) {
                Message msg = handler.obtainMessage(701, limits.warnMsg);
                handler.sendMessageDelayed(msg, remaining);
            }
        }
    }

    /**
     * Any tip already shown is removed first, so the newest message replaces it instead of being
     * skipped as a duplicate.
     */
    public void showSessionControlTip(String content) {
        LOG.trace("");
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag("SessionControlTipDialog");
        if (df != null) {
            removeFragmentByTag("SessionControlTipDialog");
        }
        try {
            SessionControlTipDialog instance = (SessionControlTipDialog) SessionControlTipDialog.newInstance(new SessionControlTipDialog.SessionControlTipArgs(content));
            instance.show(fm, "SessionControlTipDialog");
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    // 700: schedule the session tips, 701: show the delayed session control tip
    private final Handler.Callback messageCallback = message -> {
        // The timeoutShown flag is set when the delayed warning fires rather than when it is
        // scheduled, so a warning cancelled by onStop is scheduled again on the next onStart.
        // Every message is reported as handled.
        switch (message.what) {
            case 700: {
                scheduleSessionTip();
                return true;
            }
            case 701: {
                if (sessionBuilder != null && sessionBuilder.getQualityInfo() != null) {
                    sessionBuilder.getQualityInfo().timeoutShown = true;
                }
                showSessionControlTip((String) message.obj);
                return true;
            }
        }
        return true;
    };
    /**
     * Declared after the lambdas that use it; they read the field only when they run, which is
     * after construction has finished.
     */
    private final Handler handler = new SessionEventHandler(messageCallback);

    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    /**
     * Asks for confirmation only once at a time. The dialog cannot be cancelled, so the user must
     * choose, and the negative button simply closes it.
     */
    public void showQuitDialog() {
        LOG.trace("");
        FragmentManager fm = getSupportFragmentManager();
        if ((DialogFragment) fm.findFragmentByTag(SESSION_QUIT_TAG) != null) {
            return;
        }
        DialogFragment fragment = new CommonDialog.Builder()
                .setTitle(getString(R.string.quit_title))
                .setMessage(getString(R.string.quit_message))
                .setPositiveButton(getString(R.string.ok), quitClickListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .create();
        showFragment(fragment, SESSION_QUIT_TAG);
    }

    /**
     * Confirming only asks the service to stop the session. Finishing the screen is left to
     * SessionStatusListener when it receives the matching stop status.
     */
    private final DialogInterface.OnClickListener quitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serviceConnection.stopSession(sessionId);
        }
    };

    /**
     * Handles results by request key. The progress and failure dialogs end the connection attempt
     * through onDismiss and onCancel, and a positive failure answer also stops the session and
     * finishes. The remaining keys drive proxy authorization, OSC input, file-operation errors and
     * logout.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        LOG.trace("requestKey:{}", requestKey);
        switch (requestKey) {
            case "DIALOG_CONNECTION_PROGRESS_TAG":
                connectionHandler.onDismiss();
                connectionHandler.onCancel();
                break;
            case "DIALOG_FAILED_TAG":
                LOG.trace("ConnectionFailedDialogFragment.TAG");
                connectionHandler.onDismiss();
                connectionHandler.onCancel();
                try {
                    FailedDialog.ButtonResult btnResult = FailedDialog.ButtonResult.fromBundle(result);
                    if (btnResult != null && btnResult.positive) {
                        serviceConnection.stopSession(sessionId);
                        finish();
                    }
                } catch (Exception e) {
                    LOG.warn("FileTransfer2Activity onFragmentResult ConnectionFailedDialogFragment exception:\n", e);
                }
                break;
            // A negative answer that carries a source uuid disconnects the other concurrent
            // sessions through DisconnectSessionTask; an empty uuid is only logged. Either answer
            // then ends this connection attempt.
            case "ALL_SESSION_TAG": {
                FailedDialog.ButtonResult btnResult = FailedDialog.ButtonResult.fromBundle(result);
                if (btnResult != null) {
                    if (!btnResult.positive) {
                        SessionSupplier supplier = ((RemoteApp) getApplicationContext()).getPolicyStore();
                        String srcUuid = btnResult.key;
                        if (!TextUtils.isEmpty(srcUuid)) {
                            new DisconnectSessionTask(supplier.get(), srcUuid)
                                    .execute(new ConcurrentSessionCallback());
                        } else {
                            LOG.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    connectionHandler.onDismiss();
                    connectionHandler.onCancel();
                } else {
                    LOG.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
                break;
            }
            // Authorization attaches the session tracker again and retries the same connection;
            // refusal cancels it. A result that cannot be decoded is ignored.
            case "SessionProxyAuthorizationDialogFragment": {
                SessionProxyAuthorizationDialog.AuthResult authResult = SessionProxyAuthorizationDialog.AuthResult.fromBundle(result);
                if (authResult == null) {
                    break;
                }
                if (authResult.authorized) {
                    connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());
                    connectorViewModel.retryConnect();
                } else {
                    connectorViewModel.cancel();
                }
                break;
            }
            // A result with an SSH server goes to the SSH login path; anything else, including a
            // null result, goes to the plain confirm path, which rejects null.
            case "InputOscDialog": {
                InputOscDialog.ConnectResult connectResult = InputOscDialog.ConnectResult.fromBundle(result);
                if (connectResult != null && connectResult.server != null) {
                    handleSshOscResult(connectResult);
                } else {
                    handleOscConfirmResult(connectResult);
                }
                break;
            }
            // The message is read from the result under the same FILE_OP_TAG key and shown as an
            // error hint with a title id of 0.
            case "FILE_OP_TAG":
                connectionHandler.showErrorHint(result.getString("FILE_OP_TAG"), 0);
                break;

            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            default:
                LOG.warn("Unhandled fragment request, key:{}", requestKey);
        }
    }

    /**
     * Continues SSH login after the OSC dialog. When passiveMode is set, it may prepare a
     * credential, sets the remote identity and asks the SSH client to verify the entered server.
     * Otherwise it abandons the attempt, stops the session and finishes.
     */
    private void handleSshOscResult(InputOscDialog.ConnectResult connectResult) {
        LOG.trace("");
        if (connectResult == null || connectResult.server == null) {
            LOG.warn("Invalid SSH OSC result");
            return;
        }
        if (connectResult.passiveMode) {
            SshServer server = connectResult.server;
            LOG.trace("server:{}", (Object) server);
            Boolean saveCredential = connectResult.savePassword;
            if (saveCredential != null) {
                String serverUid = serverBean.getMacUid();
                String username = server.user;
                String password = server.pwd;
                // The credential record is keyed by host when the server is in passive mode, and
                // by server name otherwise.
                String host = server.isPassiveMode() ? server.host : server.name;
                LiveData<Credential> credentialLiveData;
                credentialLiveData = credentialViewModel.getCredentialByRecord(new RecordKey(accountKey, serverUid, host));
                if (credentialLiveData != null) {
                    // Bound to this activity's lifecycle and not removed after the first value.
                    // With saving on, a new or updated credential is only held in
                    // pendingCredential, and NotifyRunnable writes it after a successful
                    // handshake. With saving off, only the username is written.
                    credentialLiveData.observe(this, cred -> {
                        if (connectResult.savePassword) {
                            if (cred == null) {
                                pendingCredential = new Credential(accountKey, serverUid)
                                        .setAccount(username)
                                        .setPassword(password)
                                        .setHost(host);
                            } else {
                                pendingCredential = cred.setAccount(username)
                                        .setPassword(password)
                                        .setHost(host);
                            }
                        } else {
                            if (cred != null) {
                                credentialViewModel.write(cred.setAccount(username));
                            }
                        }
                    });
                }
            }
            // Assumes sessionBuilder is an SftpSession once an OSC event has arrived, since only
            // SftpSession registers the OSC callback. Nothing is sent while no session is stored.
            Session session = sessionBuilder;
            if (session != null) {
                ((SftpSession) session).setRemoteIdentity(((AppContext) getApplication()).getAppConfig().accountId,
                        SystemInfo.getAndroidId(this),
                        server.name);
                ((SftpSession) session).sshClient.doVerifyOsc(server);
                connectionHandler.showProgressDialog(null, null, null, serverBean);
            }
        } else {
            LOG.trace("");
            connectionHandler.onDismiss();
            connectionHandler.onCancel();
            serviceConnection.stopSession(sessionId);
            finish();
        }
    }

    /**
     * The last OSC event received, kept so a failed login can reopen the same prompt.
     */
    SshEvent.OscEvent oscServer;
    /**
     * A credential waiting to be persisted. onSessionReady writes it and clears it, while
     * NotifyRunnable writes it on handshake success without clearing it.
     */
    Credential pendingCredential;

    /**
     * Handles OSC confirmation during connection. The entered account, password and host are
     * written into the connector's server bean, and the personal code is cleared before retrying.
     * The credential lookup runs asynchronously, so pendingCredential may be filled after
     * retryConnect has started.
     */
    private void handleOscConfirmResult(InputOscDialog.ConnectResult connectResult) {
        LOG.trace("");
        if (connectResult == null) {
            LOG.warn("Invalid OSC result");
            return;
        }
        if (connectResult.passiveMode) {
            LOG.trace("");
            // Works on the connector's copy of the server bean, which shadows the field of the
            // same name, because retryConnect reads from the connector.
            ServerBean serverBean = connectorViewModel.getServerBean();
            if (serverBean == null) {
                LOG.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                return;
            }

            if (connectResult.savePassword != null) {
                String serverUid = serverBean.getMacUid();
                LiveData<Credential> credentialLiveData;
                credentialLiveData = credentialViewModel.getCredential(new CredentialKey(accountKey, serverUid));
                if (credentialLiveData != null) {
                    // One-shot: it removes itself on the first value. Declining to save clears
                    // account, password and host from an existing stored credential instead of
                    // deleting it.
                    credentialLiveData.observeForever(new Observer<Credential>() {
                        @Override
                        public void onChanged(Credential credential) {
                            credentialLiveData.removeObserver(this);
                            if (connectResult.savePassword) {
                                if (credential == null) {
                                    pendingCredential = new Credential(accountKey, serverUid)
                                            .setAccount(connectResult.user)
                                            .setPassword(connectResult.password)
                                            .setHost(connectResult.host);
                                } else {
                                    pendingCredential = credential.setAccount(connectResult.user)
                                            .setPassword(connectResult.password)
                                            .setHost(connectResult.host);
                                }
                            } else {
                                if (credential != null) {
                                    credentialViewModel.write(credential
                                            .setAccount(null)
                                            .setPassword(null)
                                            .setHost(null));
                                }
                            }
                        }
                    });
                }
            }
            serverBean.setMacOsAcct(connectResult.user);
            serverBean.setMacOsPwd(connectResult.password);
            serverBean.setMacOsDomain(connectResult.host);
            serverBean.setMacPersonalCode(null);
            connectorViewModel.retryConnect();
        } else {
            LOG.trace("");
            connectionHandler.onDismiss();
            connectionHandler.onCancel();
        }
    }

    /**
     * Updates a failure dialog that is already showing instead of stacking another one. The result
     * listener is registered before showing, so the positive button reaches onFragmentResult under
     * DIALOG_FAILED_TAG.
     */
    final void showFailedDialog(String titleText, String message) {
        LOG.trace("");
        FragmentManager fm = getSupportFragmentManager();

        FailedDialog failedDialogFragment = (FailedDialog) fm.findFragmentByTag("DIALOG_FAILED_TAG");
        if (failedDialogFragment != null) {
            failedDialogFragment.setTitle(titleText);
            failedDialogFragment.setMessage(message);
            return;
        }
        DialogFragment dialog = new FailedDialog.FailedDialogBuilder()
                .setTitle(titleText)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null)
                .setRequestKey("DIALOG_FAILED_TAG")
                .build(FailedDialog.class);

        try {
            fm.setFragmentResultListener("DIALOG_FAILED_TAG", this, this);
            dialog.show(fm, "DIALOG_FAILED_TAG");
            fm.executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * Shows a long toast on this activity.
     */
    private void showToast(final String content) {
        Toast.makeText(FileTransfer2Activity.this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Tag for the fingerprint dialog, used to avoid showing it twice.
     */
    private final String TAG = "SshKeyConfigDialogTag";

    /**
     * Asks the user to accept or reject a new SSH host fingerprint. Each button sends the answer
     * to the SSH client only when sessionBuilder is still an SftpSession.
     */
    final void showFingerprintDialog(String fingerprint) {
        LOG.trace("");
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(TAG);
        if (df != null) {
            return;
        }
        DialogFragment fragment = new CommonDialog.Builder()
                .setTitle(getString(R.string.ssh_fingerprint_title))
                .setMessage(getString(R.string.ssh_fingerprint_message, fingerprint))
                .setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sessionBuilder instanceof SftpSession) {
                            ((SftpSession) sessionBuilder).sshClient.doVerifyHost(false);
                        }
                    }
                })
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sessionBuilder instanceof SftpSession) {
                            ((SftpSession) sessionBuilder).sshClient.doVerifyHost(true);
                        }
                    }
                })
                .create();
        fragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Opens the OSC credential dialog at most once at a time. hintTitle is null on the first
     * prompt and carries the handshake error message when NotifyRunnable reopens it.
     */
    final void showOscDialog(SshEvent.OscEvent oscServer, String hintTitle) {
        LOG.trace("");
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag("InputOscDialog");
        if (df != null) {
            LOG.warn("OSC dialog already shown");
            return;
        }
        // Credentials become read-only in the dialog when policy forbids saving them. The stored
        // credentials for this server are passed in as cached hosts.
        boolean readOnly = !PolicyManager.getInstance().isSaveCredential();
        LiveData<List<Credential>> credentialsLiveData = credentialViewModel.getCredentials(new CredentialKey(accountKey, serverBean.getMacUid()));

        InputOscDialog.InputOscArgs args = new InputOscDialog.InputOscArgs.InputOscArgsBuilder()
                .setServerBean(serverBean)
                .setReadOnly(readOnly)
                .setShowPassword(false)
                .setDevType(9)
                .setMode(sessionOption.colorDepth)
                .setServerGroup(oscServer)
                .setHintTitle(hintTitle)
                .build();
        df = InputOscDialog.newInstance(args);
        // The listener is registered before show, so the result reaches onFragmentResult under the
        // InputOscDialog key.
        fm.setFragmentResultListener("InputOscDialog", this, this);
        ((InputOscDialog) df).setCachedHosts(credentialsLiveData);
        try {
            df.show(fm, "InputOscDialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showOscDialog exception:\n", e);
        }
    }

    /**
     * Launches this screen for a server. Guest mode adds SessionArgs built from the server uid,
     * session code and color depth, and opens in a separate task through an activity alias.
     * Otherwise the activity is single-top and brought to the front with CLEAR_TOP.
     */
    public static void start(@NonNull Context context, @NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption) {
        Intent intent = new Intent(context, FileTransfer2Activity.class);
        Bundle bundle = new Bundle();

        SessionArguments sessionArguments;
        if (sessionOption.guestMode) {
            String uuid = serverBean.getMacUid();
            String token = serverBean.getSessionCode();
            SessionArgs chromeArgs = new SessionArgs(uuid, token, sessionOption.colorDepth);
            sessionArguments = new SessionArguments(serverBean, sessionOption, chromeArgs);
        } else {
            sessionArguments = new SessionArguments(serverBean, sessionOption, null);
        }
        sessionArguments.saveToBundle(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ACTIVITY_LAUNCH_ADJACENT exists only from API level N, so older devices get only
        // the multiple-task flag.
        if (sessionOption.guestMode) {
            /* Add in a multiple task */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            String pkg = context.getPackageName();
            String activityAliasClassName = pkg + ".FileTransfer2ActivityAlias";
            intent.setComponent(new ComponentName(pkg, activityAliasClassName));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.error("start FileTransfer2Activity error:\n", e);
        }
    }

    /**
     * Fragment kinds accepted by switchFragment; each maps to one fragment tag.
     */
    private static class FragType {
        public static final int MAIN_FRAGMENT_FILE_TRANSFER = 2;
        public static final int MAIN_FRAGMENT_HISTORY = 3;
        public static final int MAIN_FRAGMENT_SETTING = 4;
    }

    private void setActionBarTitle(@NonNull String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Binds the service before connecting, so the session listener is in place for the updates
     * that follow. On a return to an active session, message 700 re-arms the session tips that
     * onStop cleared.
     */
    @Override
    protected void onStart() {
        LOG.trace("");
        super.onStart();
        serviceConnection.bindClientService(this);
        serviceConnection.startSessionManager();
        startConnection();
        if (inSession) {
            handler.sendEmptyMessageDelayed(700, 50);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Setup runs in a fixed order: a missing app config sends the user to log in again, missing
     * extras finish the screen, and the view models are built before they are observed and before
     * the restored session check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LOG.trace("");
        super.onCreate(savedInstanceState);
        binding = TabbedToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        AccountItem appConfig = ((AppContext) getApplication()).getAppConfig();
        if (appConfig == null) {
            ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }

        Bundle localBundle = getIntent() != null ? getIntent().getExtras() : null;
        if (localBundle == null) {
            LOG.warn("start FileTransfer2Activity with empty argument");
            finish();
            return;
        }
        // Throws IllegalArgumentException when the server or option is missing from the extras.
        SessionArguments sessionArguments = SessionArguments.fromBundle(localBundle);
        serverBean = sessionArguments.serverBean;
        sessionOption = sessionArguments.sessionOption;
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), appConfig);
        connectorView = new ConnectResultDispatcher(new SessionConnectView(connectionHandler));

        credentialViewModel = new ViewModelProvider(this, new CredentialViewModelFactory(this)).get(CredentialViewModel.class);
        mergeServerViewModel = new ViewModelProvider(this, new MergeRecordViewModelFactory(this)).get(MergeServerViewModel.class);
        // The account key must be ready before any credential or merged-server lookup, since every
        // lookup key starts with it.
        accountKey = AccountUtils.buildKey(userPrefs.isAccountEnabled(), userPrefs.getAccountName(), userPrefs.getAccountKey());

        connectorViewModel = new ViewModelProvider(this, new SessionConnectViewModelFactory(getApplicationContext())).get(ConnectorViewModel.class);
        connectorViewModel.setSessionTracker(((RemoteApp) getApplication()).getSessionTracker());

        listViewModel = new ViewModelProvider(this).get(FileListViewModel.class);
        listViewModel.serverBean.setValue(serverBean);

        try {
            parseIntentArguments(getIntent());
        } catch (IllegalArgumentException ignore) {
            LOG.warn("FileTransfer2Activity onCreate exception:\n", ignore);
            finish();
            return;
        }

        addMenuProvider(menuProvider);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        setupTabs();

        // Guest-mode launches carry the multiple-task flag and are recorded with the file module
        // under this task id; onDestroy removes the same entry.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getFileModule().addTask(getTaskId(), serverBean.getMacUid(), ServerTextSupplier.fromServerBean(serverBean).get(), sessionOption.colorDepth);
        }

        // The session id is restored only when the saved server key is present, which
        // onSaveInstanceState always writes.
        if (savedInstanceState != null && savedInstanceState.containsKey(ServerBean.class.getCanonicalName())) {
            sessionId = savedInstanceState.getLong("mSessionId");
        }
        // A saved session id with no live session in the connector means the session cannot be
        // recovered, so the screen reports it and finishes.
        if (connectorViewModel.getSession() == null && sessionId != 0L) {
            Toast.makeText(this, getString(R.string.session_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        connectorViewModel.get().observe(this, connectorStateObserver);
        // Leaving edit mode shows the tabs again and reopens the fragment for the selected tab,
        // where position 0 is remote files and anything else is history.
        listViewModel.editMode.observe(this, newMode -> {
            if (newMode == null) return;
            if (newMode) {
                binding.tab.setVisibility(View.GONE);
                setActionBarTitle(getString(R.string.settings_title));
            } else {
                binding.tab.setVisibility(View.VISIBLE);
                setActionBarTitle("");
                if (binding.tab.getSelectedTabPosition() == 0) {
                    switchFragment(FragType.MAIN_FRAGMENT_FILE_TRANSFER);
                } else {
                    switchFragment(FragType.MAIN_FRAGMENT_HISTORY);
                }
            }
        });
        // Selection mode swaps the back icon for a close icon, hides the tabs and titles the bar
        // with the selected count.
        listViewModel.selectionMode.observe(this, newMode -> {
            if (Boolean.TRUE.equals(newMode)) {
                binding.tab.setVisibility(View.GONE);
                binding.toolbar.setNavigationIcon(R.drawable.ic_close);
                setActionBarTitle(getString(R.string.selected_count, listViewModel.getSelectedCount()));
            } else {
                binding.tab.setVisibility(View.VISIBLE);
                binding.toolbar.setNavigationIcon(R.drawable.ic_back);
                setActionBarTitle("");
            }
        });
        // The count in the title is refreshed only while selection mode is on.
        listViewModel.selectedCount.observe(this, selectedCount -> {
            if (Boolean.TRUE.equals(listViewModel.selectionMode.getValue())) {
                setActionBarTitle(getString(R.string.selected_count, listViewModel.getSelectedCount()));
            }
        });
        listViewModel.transferItems.observe(this, map -> updateTransferCount(map));
    }

    /**
     * Counts transfers that are neither cancelled nor successful. For example, one SUCCESS, one
     * CANCEL and one other status give a badge of 1, shown; an empty map gives 0 and hides the
     * badge.
     */
    private void updateTransferCount(Map<String, TransferItem<FileInfo2>> map) {
        boolean transferActive = false;
        int transferCount = 0;
        for (TransferItem<FileInfo2> transfer : map.values()) {
            if (transfer.status == TransferItem.Status.CANCEL
                    || transfer.status == TransferItem.Status.SUCCESS) {
                continue;
            }
            transferCount++;
        }
        if (transferCount > 0) {
            transferActive = true;
        }
        historyTab.getOrCreateBadge().setNumber(transferCount);
        historyTab.getOrCreateBadge().setVisible(transferActive);
    }

    /**
     * Reads the same launch arguments again; a null intent or missing extras throw, and onCreate
     * then finishes.
     */
    private void parseIntentArguments(Intent intent) throws IllegalArgumentException {
        LOG.trace("intent:{}", intent);

        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }
        SessionArguments sessionArguments = SessionArguments.fromBundle(intent.getExtras());
        serverBean = sessionArguments.serverBean;
        sessionOption = sessionArguments.sessionOption;
    }

    /**
     * Resumes the connector's session object directly, while the service-side pause happens in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (connectorViewModel.getSession() != null) {
            connectorViewModel.getSession().resume();
        }
    }


    /**
     * Pauses through the service with the current sessionId before the superclass runs.
     */
    @Override
    protected void onPause() {
        LOG.trace("");
        serviceConnection.pauseSession(sessionId);
        super.onPause();
    }

    /**
     * Unbinding may throw IllegalArgumentException, which is logged. All pending handler messages,
     * including a delayed 701 warning, are dropped, and EventBus is unregistered to match the
     * registration in onStart.
     */
    @Override
    protected void onStop() {
        LOG.trace("");
        super.onStop();
        try {
            serviceConnection.unbindClientService(this);
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }

        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes the task entry that onCreate added for multiple-task launches.
     */
    @Override
    protected void onDestroy() {
        LOG.trace("");
        super.onDestroy();
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getFileModule().removeTask(getTaskId());
        }
    }

    /**
     * Saves the server, session id and option under the keys that onCreate and
     * onRestoreInstanceState read.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LOG.trace("");
        outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
        outState.putLong("mSessionId", sessionId);
        outState.putSerializable(SessionConfig.class.getCanonicalName(), sessionOption);
    }

    /**
     * The session id is restored together with the server only when the server key is present; the
     * option is restored separately. The delegate then restores its own dialog state.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LOG.trace("");
        if (savedInstanceState.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) savedInstanceState.getSerializable(ServerBean.class.getCanonicalName());
            sessionId = savedInstanceState.getLong("mSessionId");
        }
        if (savedInstanceState.containsKey(SessionConfig.class.getCanonicalName())) {
            sessionOption = (SessionConfig) savedInstanceState.getSerializable(SessionConfig.class.getCanonicalName());
        }

        connectionHandler.onRestoreState(savedInstanceState);
    }

    /**
     * Same decision as the back callback, except that outside a session it also finishes the
     * screen after cancelling.
     */
    public void exitOrQuit() {
        if (inSession) {
            showQuitDialog();
        } else {
            if (connectorViewModel != null) {
                connectorViewModel.cancel();
            }
            finish();
        }
    }

    /**
     * Runs on the main thread while registered between onStart and onStop. Selecting the history
     * tab fires the tab listener, which opens the history fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferFileEvent(ViewTransfersEvent event) {
        binding.tab.selectTab(historyTab);
    }

    /**
     * Handles the SSH handshake result on the handler's thread, holding the activity through an
     * explicit field instead of an inner-class link.
     */
    private static class NotifyRunnable implements Runnable {

        final FileTransfer2Activity activity;
        final SshEvent.NotifyEvent event;

        private NotifyRunnable(final FileTransfer2Activity activity, final SshEvent.NotifyEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            // On success, any pending credential is written and the progress dialog dismissed; the
            // credential is not cleared here.
            if (event.success) {
                if (activity.pendingCredential != null) {
                    activity.credentialViewModel.write(activity.pendingCredential);
                }
                activity.connectionHandler.onDismiss();
                return;
            }
            LOG.warn("SSH handshake failed, error:{}, message:{}", event.error, event.message);
            // The two groups of error codes reopen the OSC prompt with the error message as hint
            // title, 262145 shows an error hint under the SSH error title, and every other code
            // opens the failure dialog.
            switch (event.error) {
                case 196609:
                case 196610:
                case 196611:
                case 196612:
                case 196613:
                case 196614:
                    activity.showOscDialog(activity.oscServer, event.message);
                    break;
                case 200705:
                case 200706:
                case 200707:
                case 200708:
                case 200709:
                case 200710:
                    activity.showOscDialog(activity.oscServer, event.message);
                    break;
                case 262145:
                    activity.connectionHandler.showErrorHint(event.message, R.string.ssh_error_title);

                    break;
                default: {
                    String errorTitle = activity.getString(R.string.failed_title);
                    activity.showFailedDialog(errorTitle, event.message);
                    break;
                }
            }
        }
    }

    /**
     * Shows the fingerprint dialog on the handler's thread for a fingerprint received by the
     * verify callback.
     */
    private static class FingerprintRunnable implements Runnable {

        final FileTransfer2Activity activity;
        final String fingerprint;

        private FingerprintRunnable(final FileTransfer2Activity activity, final String fingerprint) {
            this.activity = activity;
            this.fingerprint = fingerprint;
        }

        @Override
        public void run() {
            activity.showFingerprintDialog(fingerprint);
        }
    }
}
