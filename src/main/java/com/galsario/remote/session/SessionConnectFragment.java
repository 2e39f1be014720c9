/*
 * Drives one remote-session connection attempt inside a hosting activity. The server bean, session
 * config and session id come from the argument bundle, or from saved state after recreation. On
 * the first view creation, stored per-host credentials and options are merged into those objects
 * and a connection starts through an activity-scoped ConnectorViewModel. Each result from that
 * view model goes through a ConnectResultDispatcher to a DialogDelegate, and dialog answers come
 * back to onFragmentResult by request key. Those answers patch the server bean and retry, cancel,
 * or finish the activity. When the session is ready, the hosting SessionSingleActivity is asked to
 * show the session fragment, and pending credentials are saved at that point.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.task.DisconnectConcurrentSessionsTask;
import com.galsario.remote.AppContext;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.RecentServerFragment;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.Resolution;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeRecordViewModelFactory;
import com.galsario.remote.database.viewmodel.MergeServerViewModel;
import com.galsario.remote.dialog.AsAdminDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputAdPasswordDialog;
import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.InputPscDialog;
import com.galsario.remote.dialog.SessionNoteDialog;
import com.galsario.remote.dialog.SessionProxyAuthorizationDialog;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectResultDispatcher;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.note.SessionNoteClient;
import com.galsario.remote.session.note.SessionNote;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.StringUtils;

import viewbinding.SessionConnectBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is passed to its DialogDelegate as both of the last two constructor arguments, and
 * dialog outcomes are handled here in onFragmentResult by request key.
 */
public class SessionConnectFragment extends Fragment implements FragmentResultListener {
    public static final String TAG = "SessionConnectFragment";
    /**
     * Uses a fixed logger name instead of the class name. The delegate below logs through its own
     * inherited log field, not through this one.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");


    /**
     * SessionConnectFragment arguments
     */
    public static class SessionArguments implements Serializable {
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig sessionOption;
        public final long sessionId;

        /**
         * The fields are assigned before validation, but a null server or config throws
         * IllegalArgumentException, so the constructor never returns an instance holding either
         * null.
         */
        public SessionArguments(ServerBean serverBean, SessionConfig sessionOption, long sessionId) {
            this.serverBean = serverBean;
            this.sessionOption = sessionOption;
            this.sessionId = sessionId;

            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }

            if (sessionOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }

        /**
         * Returns null when the bundle has no entry under the canonical-name key. The cast fails
         * if some other type is stored under that key.
         */
        public static SessionArguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (SessionArguments) bundle.getSerializable(SessionArguments.class.getCanonicalName());
        }

        /**
         * Writes under the same key that fromBundle reads, so a round trip through
         * setArguments/getArguments restores this object.
         */
        public void saveToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionArguments.class.getCanonicalName(), this);
        }
    }

    /**
     * Obtained in onCreateView rather than onCreate, so it is null until the view exists. The
     * delegate callbacks and result handlers depend on it being set by then.
     */
    private ConnectorViewModel connectViewModel;
    /**
     * Activity-scoped: other fragments of the same activity that ask ViewModelProvider for this
     * class get the same instance.
     */
    private CredentialViewModel credentialViewModel;
    private MergeServerViewModel serverMergeViewModel;

    /**
     * Built in onCreate only after the app config check passes, so it stays null when onCreate
     * bails out early.
     */
    private ConnectResultDispatcher connectorView;
    private UserPrefs preference;

    /**
     * Set from the arguments in handleIntent and possibly replaced in restoreState.
     * mergeServerAndConnect and onSessionReady mutate these same objects in place.
     */
    private SessionConfig sessionOption;
    private ServerBean serverBean;

    /**
     * Only used to look up the session note when quitting.
     */
    private long sessionId;

    /**
     * Stores the arguments in the fragment's argument bundle rather than in fields, so the
     * framework can rebuild the fragment with the same input after process or configuration
     * recreation.
     */
    public static Fragment newInstance(@NonNull SessionArguments arguments) {
        SessionConnectFragment sessionConnectFragment = new SessionConnectFragment();
        Bundle args = new Bundle();
        arguments.saveToBundle(args);
        sessionConnectFragment.setArguments(args);
        return sessionConnectFragment;
    }

    /**
     * Forwards each non-null resource to the dispatcher. The null check on connectorView covers
     * the case where onCreate returned before building it.
     */
    private final Observer<ConnectResource<ConnectResult>> resourceObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> connectResult) {
            if (connectResult != null && connectorView != null) {
                connectorView.dispatch(connectResult);
            }
        }
    };

    /**
     * Holds a credential gathered from a dialog until the connection succeeds. onSessionReady
     * writes it and then clears it, so credentials typed for a failed attempt are not stored.
     */
    private Credential pendingCredential;

    /**
     * Overrides the delegate's ready, quit and cancel callbacks. In each one the base
     * implementation runs first and the fragment-specific work follows.
     */
    private final ConnectorCallback connectDelegate = new DialogDelegate(this::getActivity, this, this) {
        @Override
        public void onSessionReady(long sessionId) {
            log.trace("sessionId:{}", sessionId);
            super.onSessionReady(sessionId);
            // If the fragment has already been detached, the credential write and navigation are
            // skipped.
            final Activity a = getActivity();
            if (a == null) {
                return;
            }

            // Writing only here means the stored credential reflects a login that actually worked.
            // Nulling it prevents a second write if the callback fires again.
            if (pendingCredential != null) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }

            // Uses the live session's server, server info and state when present. Otherwise it
            // falls back to freshly built empty objects so the builder below still receives
            // non-null values.
            final Session session = connectViewModel.getSession();

            ServerBean serverBean;
            ServerInfoBean serverInfoBean;
            SessionState options;

            if (session != null) {
                final SessionDesktop desktop = (SessionDesktop) session;

                serverBean = desktop.serverBean;
                serverInfoBean = desktop.serverInfoBean;
                options = desktop.options;
            } else {
                serverBean = new ServerBean();
                serverInfoBean = new ServerInfoBean();
                options = new SessionState.SessionStateBuilder().build();
            }

            // A new password entered through the AD password dialog is stored as macOsNewPwd. Once
            // connected it becomes the current password, and the new-password slot is cleared so
            // later retries don't apply it again.
            if (!StringUtils.isEmpty(serverBean.getMacOsNewPwd())) {
                serverBean.setMacOsPwd(serverBean.getMacOsNewPwd());
                serverBean.setMacOsNewPwd(null);
            }

            // The category test reads the fragment's own serverBean field from the arguments. The
            // record update passes that field's server URI together with the MAC IP of the local
            // serverBean, which is the session's copy when a session exists.
            if (SessionConnectFragment.this.serverBean.getCategory() == 34 ||
                    SessionConnectFragment.this.serverBean.getCategory() == 35 ||
                    SessionConnectFragment.this.serverBean.getCategory() == 42) {
                SessionManager.INSTANCE.updateSessionRecord(
                        SessionConnectFragment.this.serverBean.getServerUri(),
                        serverBean.getMacIP()
                );
            }

            // The activity cast and the navigation call sit inside the try. Any exception,
            // including a host that isn't a SessionSingleActivity, is logged and ends with the
            // activity finishing instead of leaving the user on the connect screen.
            try {
                SessionCreator.SessionCreatorParams.SessionCreatorParamsBuilder creatorParams = new SessionCreator.SessionCreatorParams
                        .SessionCreatorParamsBuilder()
                        .setSessionId(sessionId)
                        .setServerBean(serverBean)
                        .setServerInfo(serverInfoBean)
                        .setSessionConfig(sessionOption)
                        .setSessionState(options);

                ((SessionSingleActivity) getActivity()).showSessionFragment(creatorParams);
            } catch (Exception e) {
                log.warn("SessionFragment Creator error exception\n", e);
                Activity tmpA = getActivity();
                if (tmpA != null) {
                    tmpA.finish();
                }
                return;
            }
        }

        // Finishes the activity either right away or, when a session note exists and notes are
        // enabled, only after the note dialog is dismissed with quit set.
        @Override
        public void onQuit() {
            log.warn("");
            super.onQuit();

            if (needsSessionNote()) {
                showSessionNoteDialogThenQuit();
            } else {
                Activity a = getActivity();
                if (a != null) {
                    a.finish();
                }
            }
        }

        // After the delegate's own cancel handling, the view model's in-flight connection is also
        // cancelled. Many result handlers below reach it through onDismiss followed by onCancel.
        @Override
        public void onCancel() {
            log.trace("");
            super.onCancel();
            connectViewModel.cancel();
        }
    };

    /**
     * True only until the first onCreateView runs. It is saved in instance state, so a recreated
     * fragment restores false and doesn't start a second connection. The activity-scoped view
     * model survives recreation, and LiveData redelivers its latest result to the new observer.
     */
    private boolean autoConnectEnabled = true;

    /**
     * Combined with a host name into a CredentialKey for every credential and merge-record lookup.
     * It is built once in onCreate from the user preferences.
     */
    private String accountKey;
    private final static String AUTO_CONNECT_MODE_ENABLE_KEY = "mAutoConnectModeEnable";

    /**
     * Looks up the dialog in the activity's fragment manager by tag, dismisses it, and also
     * removes it explicitly if it is still added. Any exception is logged and swallowed, so a
     * missing activity or fragment-manager state error doesn't crash the back handler.
     */
    private void dismissDialog(String tag) {
        logger.trace("tag:{}", tag);
        try {
            DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (dialogFragment == null) {
                logger.trace("can't find fragment tag:{}", tag);
                return;
            }
            dialogFragment.dismiss();
            if (dialogFragment.isAdded()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
            }
        } catch (Exception e) {
            logger.error("dismissDialog exception:\n", e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);

        // Without an app config, the app switches to the logout-with-auto-login mode and the
        // activity finishes. Returning here leaves the dispatcher, preferences and view models
        // unset.
        AccountItem appRemoteModel = ((AppContext) getActivity().getApplication()).getAppConfig();

        if (appRemoteModel == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // The view wraps the delegate, so each dispatched result ends up calling the
        // connectDelegate callbacks defined above.
        connectorView = new ConnectResultDispatcher(
                new SessionConnectView(connectDelegate)
        );

        preference = new UserPrefs(getActivity().getApplicationContext(), appRemoteModel);

        credentialViewModel = new ViewModelProvider(
                getActivity(), new CredentialViewModelFactory(getActivity())
        ).get(CredentialViewModel.class);

        serverMergeViewModel = new ViewModelProvider(
                getActivity(), new MergeRecordViewModelFactory(getActivity())
        ).get(MergeServerViewModel.class);

        // Must run before handleIntent and any merge, because the credential lookups use
        // accountKey.
        accountKey = AccountUtils.buildKey(
                preference.isAccountEnabled(),
                preference.getAccountName(),
                preference.getAccountKey()
        );

        // Bad arguments finish the activity. Returning skips state restoration, because there is
        // nothing valid to restore into.
        try {
            handleIntent(getArguments());

        } catch (IllegalArgumentException e) {
            logger.warn("SessionConnectFragment onCreate exception:\n", e);
            getActivity().finish();
            return;
        }

        // Runs after handleIntent, so saved copies of the server bean and config replace the
        // argument copies. Those saved copies may already hold merged credentials and dialog
        // edits.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            restoreDelegateState(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SessionConnectBinding binding = SessionConnectBinding.inflate(inflater, container, false);

        // The provider owner is the activity, but observation is bound to the view lifecycle, so
        // results stop arriving after onDestroyView and resume on a new view.
        connectViewModel = new ViewModelProvider(getActivity(),
                new RemoteConfig.SessionConnectViewModelFactory(requireContext())).get(ConnectorViewModel.class);
        connectViewModel.get().observe(getViewLifecycleOwner(), resourceObserver);

        // The connection starts only on the first view creation, and only when both inputs are
        // present. The session tracker is attached before connecting.
        if (autoConnectEnabled && serverBean != null && sessionOption != null) {
            connectViewModel.setSessionTracker(((RemoteApp) getActivity().getApplication()).getSessionTracker());
            mergeServerAndConnect(serverBean, sessionOption);
        }

        // Cleared even when no connection was started, so later view recreations never trigger the
        // auto-connect.
        autoConnectEnabled = false;

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
    }

    /**
     * Reads the same canonical-name keys that onSaveInstanceState writes. A missing auto-connect
     * flag defaults to true.
     */
    private void restoreState(final Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) savedInstanceState.getSerializable(ServerBean.class.getCanonicalName());
        }

        if (savedInstanceState.containsKey(SessionConfig.class.getCanonicalName())) {
            sessionOption = (SessionConfig) savedInstanceState.getSerializable(SessionConfig.class.getCanonicalName());
        }

        autoConnectEnabled = savedInstanceState.getBoolean(AUTO_CONNECT_MODE_ENABLE_KEY, true);
    }

    /**
     * Hands the whole saved bundle to the delegate so it can read its own entries back.
     */
    private void restoreDelegateState(final Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }

        connectDelegate.onRestoreState(savedInstanceState);

    }

    /**
     * Writes the current, possibly mutated, server bean and config plus the auto-connect flag
     * under the keys restoreState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
            outState.putSerializable(SessionConfig.class.getCanonicalName(), sessionOption);
            outState.putBoolean(AUTO_CONNECT_MODE_ENABLE_KEY, autoConnectEnabled);
        }
    }

    /**
     * Throws IllegalArgumentException for a null bundle or for null fields, and onCreate turns
     * that into finishing the activity. The field checks repeat the SessionArguments constructor's
     * rules after deserialization.
     */
    private void handleIntent(Bundle arguments) throws IllegalArgumentException {
        if (arguments == null) {
            throw new IllegalArgumentException("argument bundle should not be null");
        }
        SessionArguments sessionArguments = SessionArguments.fromBundle(arguments);

        serverBean = sessionArguments.serverBean;
        sessionOption = sessionArguments.sessionOption;
        sessionId = sessionArguments.sessionId;

        if (sessionOption == null) {
            logger.warn("SessionConnectFragment handleIntent missing SessionBuilderOption");
            throw new IllegalArgumentException("SessionBuilderOption should not be empty");
        }

        if (serverBean == null) {
            logger.warn("SessionConnectFragment handleIntent missing ServerBean");
            throw new IllegalArgumentException("ServerBean should not be empty");
        }
    }

    /**
     * Receives the server bean and config after any stored values have been applied, so the
     * connect call always sees the merged state.
     */
    private interface MergeCallback {
        void onMerged(ServerBean serverBean, @NonNull SessionConfig sessionConfig);
    }

    /**
     * Runs the lookup only for single-monitor sessions. It reads the stored merge record keyed by
     * account and host, using the relay host when one is set and the MAC IP otherwise. Matching
     * fields are applied onto the given objects, which are mutated in place, and then the
     * connection starts. Multi-monitor sessions, or a missing LiveData, connect immediately with
     * the objects unchanged.
     */
    private void mergeServerAndConnect(@NonNull final ServerBean serverBean, @NonNull final SessionConfig sessionOption) {
        logger.trace("");
        // Captured before any merge, so the auto-connect decision in the callback uses the
        // original colour depth.
        final int colorDepth = sessionOption.colorDepth;
        final MergeCallback callback = (bean, option) -> {
            connectViewModel.connect(bean, option);
            // With a colour depth of 0, the connected host's MAC IP is recorded as the
            // auto-connect id in the preferences.
            if (colorDepth == 0) {
                preference.setAutoConnectUuid(bean.getMacIP());
            }
        };

        if (!sessionOption.multiMonitor) {
            // Both policy flags are read once, before the asynchronous lookup, and the observer
            // uses those captured values.
            final boolean savePwd = PolicyManager.getInstance().isSaveCredential();
            final boolean saveCode = PolicyManager.getInstance().isSaveSecurityCode();

            String hostname;
            if (serverBean.hasRelayHost()) {
                hostname = serverBean.getRelayHost();
            } else {
                hostname = serverBean.getMacIP();
            }
            LiveData<MergeServer> mergeServerLiveData = serverMergeViewModel.getMergeServer(new CredentialKey(accountKey, hostname));
            if (mergeServerLiveData != null) {
                // observeForever is not tied to a lifecycle, so the lookup completes and connects
                // even if the view goes away in between. Removing the observer on the first value
                // makes this a one-shot read.
                mergeServerLiveData.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer mergeServer) {
                        logger.trace("mergeServer:{}", mergeServer);

                        mergeServerLiveData.removeObserver(this);

                        if (mergeServer != null) {
                            // Stored account, password and domain are applied only when the policy
                            // allows saving credentials. The stored security-code hash likewise
                            // needs its own policy flag.
                            if (savePwd) {
                                serverBean.setMacOsAcct(mergeServer.getAccount())
                                        .setMacOsPwd(mergeServer.getPassword())
                                        .setMacOsDomain(mergeServer.getDomain());
                            }

                            if (saveCode) {
                                serverBean.setPasswordHash(mergeServer.getPasswordHash());
                            }

                            // A stored encryption name wins. Without one, the encryption type is
                            // derived from whether the server bean is in RDP mode.
                            if (mergeServer.getEncryptionName() != null) {
                                sessionOption.setEncryptionTypeByName(mergeServer.getEncryptionName());
                            } else {
                                sessionOption.setEncryptionType(Resolution.ServerBeanKeyHelper.fromServerFlag(serverBean.isRdpMode()));
                            }

                            // Retry and QUIC settings from the record apply only to non-fullscreen
                            // sessions.
                            if (!sessionOption.fullScreen) {
                                final Boolean showRetry = mergeServer.getShowRetry();
                                if (showRetry != null) {
                                    int retry = sessionOption.getRetryCount();
                                    if (showRetry) {
                                        // A true showRetry clears the lowest bit of the retry
                                        // count and keeps the others. For example, 5 (binary 101)
                                        // becomes 4 (binary 100), and an even count stays
                                        // unchanged.
                                        sessionOption.setRetryCount(retry & ~0x01);
                                    }
                                }

                                final Boolean quicFlag = mergeServer.getQuicFlag();
                                // Applied even when the stored flag is null, so the record's value
                                // replaces whatever the config held.
                                sessionOption.setQuicEnabled(quicFlag);
                            }
                        }
                        // Reached whether or not a record exists. A null record simply connects
                        // with the argument values.
                        callback.onMerged(serverBean, sessionOption);
                    }
                });
            } else {
                callback.onMerged(serverBean, sessionOption);
            }

        } else {
            callback.onMerged(serverBean, sessionOption);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logger.trace("");

        // Tied to the view lifecycle, so the callback is removed with the view. On back it
        // dismisses the progress dialog, disables itself, and re-dispatches. Without
        // setEnabled(false), the re-dispatch would come straight back into this callback instead
        // of reaching the next handler or the default back behaviour.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logger.trace("");
                dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Each request key matches the tag of a dialog shown during connection. Cases that retry patch
     * the view model's server bean or config first, and declines generally dismiss and then
     * cancel.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        logger.trace("requestKey:{}", requestKey);

        switch (requestKey) {
            // These dialogs only end the attempt: dismiss, then cancel the connection. An invalid
            // session code additionally broadcasts the view model's current server bean through
            // RecentServerFragment.
            case "DIALOG_CONNECTION_PROGRESS_TAG":
            case "DIALOG_FAILED_TAG":
            case "AAPDialog":
            case "INVALID_SESSION_CODE_DIALOG_TAG":
            case "NO_SS_PERMISSION_HINT_DIALOG_TAG": {
                logger.trace("");
                connectDelegate.onDismiss();
                connectDelegate.onCancel();

                if ("INVALID_SESSION_CODE_DIALOG_TAG".equals(requestKey)) {
                    RecentServerFragment.broadcastServer(requireContext(), connectViewModel.getServerBean());
                }
                break;
            }

            // A result that can't be parsed exits without dismissing or cancelling. On the
            // negative button with a non-empty key, a task disconnecting the concurrent sessions
            // runs against the policy store. In both button cases the attempt is then dismissed
            // and cancelled.
            case "ALL_SESSION_TAG": {
                FailedDialog.ButtonResult buttonResult = FailedDialog.ButtonResult.fromBundle(result);
                if (buttonResult == null) {
                    logger.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                    break;
                }

                if (!buttonResult.positive) {
                    SessionSupplier store = ((RemoteApp) getActivity().getApplicationContext()).getPolicyStore();

                    String src = buttonResult.key;
                    if (!TextUtils.isEmpty(src)) {
                        new DisconnectConcurrentSessionsTask(store.get(), src).execute(new ConcurrentSessionCallback());
                    } else {
                        logger.warn("Null src uuid for disconnect the concurrent sessions");
                    }
                }
                connectDelegate.onDismiss();
                connectDelegate.onCancel();
                break;
            }
            // Logs out without auto-login and finishes, instead of cancelling through the
            // delegate.
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                getActivity().finish();
                break;

            // keepPassword is a Boolean with three states. Null leaves storage untouched, true
            // stores the hex of the hash, and false clears the hash on an existing credential. If
            // no credential exists and the choice is false, nothing is written. This write is
            // immediate, not deferred to onSessionReady.
            case "InputPasswordDialog": {
                final InputPasswordDialog.InputPasswordResult pswResult = InputPasswordDialog.InputPasswordResult.fromBundle(result);
                if (pswResult == null) {
                    break;
                }

                if (pswResult.submitted) {
                    logger.trace("");
                    final ServerBean serverBean = connectViewModel.getServerBean();
                    if (serverBean == null) {
                        logger.error("CONNECTING_EVENT_PASSWORD_CONFIRM error ServerBean is null");
                        break;
                    }

                    if (pswResult.keepPassword != null) {
                        String hostname;
                        if (serverBean.hasRelayHost()) {
                            hostname = serverBean.getRelayHost();
                        } else {
                            hostname = serverBean.getMacIP();
                        }

                        final LiveData<Credential> credentialLiveData = credentialViewModel.getCredential(new CredentialKey(accountKey, hostname));
                        if (credentialLiveData != null) {
                            credentialLiveData.observeForever(new Observer<Credential>() {
                                @Override
                                public void onChanged(Credential credential) {
                                    credentialLiveData.removeObserver(this);
                                    if (credential != null) {
                                        credentialViewModel.write(
                                                credential.setPasswordHash(pswResult.keepPassword ? HexUtils.bytesToHex(pswResult.passwordHash) : null)
                                        );
                                    } else if (pswResult.keepPassword) {
                                        credentialViewModel.write(
                                                new Credential(accountKey, hostname).setPasswordHash(HexUtils.bytesToHex(pswResult.passwordHash))
                                        );
                                    }
                                }
                            });
                        }
                    }
                    // The hash goes onto the bean whatever the save choice. retryConnect runs
                    // right away, so the retry doesn't wait for the asynchronous credential write.
                    serverBean.setMacPersonalCode(pswResult.passwordHash);

                    connectViewModel.retryConnect();

                } else {
                    logger.trace("");
                    connectDelegate.onDismiss();
                    connectDelegate.onCancel();
                }
                break;
            }
            // Same submit/decline split as the password dialog. The code only patches the bean for
            // the retry and touches no stored credential.
            case "InputPscDialog": {
                final InputPscDialog.InputPscResult inputPscResult = InputPscDialog.InputPscResult.fromBundle(result);
                if (inputPscResult == null) {
                    break;
                }

                if (inputPscResult.submitted) {
                    logger.trace("");
                    final ServerBean serverBean = connectViewModel.getServerBean();
                    if (serverBean == null) {
                        logger.error("CONNECTING_EVENT_PSC_CONFIRM handleConnectingEventMessage error ServerBean is null");
                        break;
                    }
                    serverBean.setMacPersonalCode(inputPscResult.passwordHash);
                    connectViewModel.retryConnect();

                } else {
                    logger.trace("");
                    connectDelegate.onDismiss();
                    connectDelegate.onCancel();
                }
                break;
            }
            // Only a result with saveCredentials set retries. Any other result dismisses and
            // cancels. On retry, the password is staged as macOsNewPwd, which onSessionReady
            // promotes to the current password after success.
            case "InputADPasswordDialog": {
                final InputAdPasswordDialog.PasswordResult adResult = InputAdPasswordDialog.PasswordResult.fromBundle(result);
                if (adResult == null) {
                    break;
                }

                if (adResult.saveCredentials) {
                    final ServerBean serverBean = connectViewModel.getServerBean();
                    if (serverBean == null) {
                        logger.error("CONNECTING_EVENT_PSC_CONFIRM handleConnectingEventMessage error ServerBean is null");
                        break;
                    }

                    String hostname;
                    if (serverBean.hasRelayHost()) {
                        hostname = serverBean.getRelayHost();
                    } else {
                        hostname = serverBean.getMacIP();
                    }

                    final LiveData<Credential> credentialLiveData = credentialViewModel.getCredential(new CredentialKey(accountKey, hostname));
                    if (credentialLiveData != null) {
                        credentialLiveData.observeForever(new Observer<Credential>() {
                            @Override
                            public void onChanged(Credential credential) {
                                credentialLiveData.removeObserver(this);
                                // An existing pending credential only gets the new password.
                                // Otherwise a pending copy is made from the stored credential, but
                                // only when that credential has a non-empty host. Either way, it
                                // is written only once the session is ready.
                                if (pendingCredential != null) {
                                    pendingCredential.setPassword(adResult.password);
                                } else if (credential != null && !StringUtils.isEmpty(credential.getHost())) {
                                    pendingCredential = credential.setAccount(adResult.serverName)
                                            .setPassword(adResult.password)
                                            .setDomain(credential.getDomain());
                                }
                            }
                        });
                    }
                    serverBean.setMacOsNewPwd(adResult.password);
                    connectViewModel.retryConnect();

                } else {
                    logger.trace("");
                    connectDelegate.onDismiss();
                    connectDelegate.onCancel();
                }
                break;
            }

            // Continues only when passiveMode is set. The previous pending credential is discarded
            // first, so only this dialog's values can be saved.
            case "InputOscDialog": {
                final InputOscDialog.ConnectResult oscResult = InputOscDialog.ConnectResult.fromBundle(result);
                if (oscResult == null) {
                    break;
                }

                if (oscResult.passiveMode) {
                    logger.trace("");
                    final ServerBean serverBean = connectViewModel.getServerBean();
                    if (serverBean == null) {
                        logger.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                        break;
                    }

                    pendingCredential = null;
                    if (oscResult.savePassword != null) {
                        String hostname;
                        if (serverBean.hasRelayHost()) {
                            hostname = serverBean.getRelayHost();
                        } else {
                            hostname = serverBean.getMacIP();
                        }

                        final LiveData<Credential> credentialLiveData = credentialViewModel.getCredential(new CredentialKey(accountKey, hostname));
                        if (credentialLiveData != null) {
                            credentialLiveData.observeForever(new Observer<Credential>() {
                                @Override
                                public void onChanged(Credential credential) {
                                    credentialLiveData.removeObserver(this);
                                    // With savePassword true, a pending credential is built from
                                    // the dialog fields, starting from the stored record or a new
                                    // one for this host. With false, an existing record's fields
                                    // are wiped immediately. With null, no lookup happens at all.
                                    if (oscResult.savePassword) {
                                        if (credential == null) {
                                            pendingCredential = new Credential(accountKey, hostname)
                                                    .setAccount(oscResult.host)
                                                    .setPassword(oscResult.user)
                                                    .setDomain(oscResult.password);
                                        } else {
                                            pendingCredential = credential.setAccount(oscResult.host)
                                                    .setPassword(oscResult.user)
                                                    .setDomain(oscResult.password);
                                        }
                                    } else if (credential != null) {
                                        // Clear the stored login fields.
                                        credentialViewModel.write(credential.setAccount(null)
                                                .setPassword(null)
                                                .setDomain(null));
                                    }
                                }
                            });
                        }
                    }

                    // The bean gets the same field mapping as the credential. The personal code
                    // and the staged new password are cleared so they don't interfere with this
                    // retry.
                    serverBean.setMacOsAcct(oscResult.host);
                    serverBean.setMacOsPwd(oscResult.user);
                    serverBean.setMacOsDomain(oscResult.password);
                    serverBean.setMacPersonalCode(null);
                    serverBean.setRdpAddress(oscResult.address);
                    serverBean.setMacOsNewPwd(null);
                    connectViewModel.retryConnect();
                } else {
                    logger.trace("");
                    connectDelegate.onDismiss();
                    connectDelegate.onCancel();
                }
                break;
            }

            // When authorized, the session tracker is attached again before retrying. A refusal
            // dismisses and cancels the view model directly, without going through the delegate's
            // onCancel.
            case "SessionProxyAuthorizationDialogFragment": {
                final SessionProxyAuthorizationDialog.AuthResult clientSettings = SessionProxyAuthorizationDialog.AuthResult.fromBundle(result);
                if (clientSettings == null) {
                    break;
                }
                if (clientSettings.authorized) {
                    connectViewModel.setSessionTracker(((RemoteApp) getActivity().getApplication()).getSessionTracker());
                    connectViewModel.retryConnect();
                } else {
                    connectDelegate.onDismiss();
                    connectViewModel.cancel();
                }
                break;
            }

            case "AS_ADMIN_DIALOG_TAG": {
                final AsAdminDialog.AsAdminResult asAdminResult = AsAdminDialog.AsAdminResult.fromBundle(result);
                if (asAdminResult == null) {
                    break;
                }

                // On the positive answer, the view model's current config is adjusted before
                // retrying. Type 1 enables input and clipboard, type 2 enables input without
                // clipboard, and any other type leaves both alone. The type value itself is also
                // passed to setConnectTimeout in every case.
                if (asAdminResult.positive) {
                    logger.trace("");
                    final SessionConfig mSessionOption = connectViewModel.getSessionOption();
                    if (mSessionOption != null) {
                        if (asAdminResult.type == 1) { //消除ss admin弹窗后，勾选输入控制、剪贴板等选项
                            mSessionOption.setInputEnabled(true);
                            mSessionOption.setClipboardEnabled(true);
                        } else if (asAdminResult.type == 2) {
                            mSessionOption.setInputEnabled(true);
                            mSessionOption.setClipboardEnabled(false);
                        }
                        mSessionOption.setConnectTimeout(asAdminResult.type);
                    }
                    connectViewModel.retryConnect();

                } else {
                    logger.trace("");
                    connectDelegate.onDismiss();
                    connectDelegate.onCancel();
                }
                break;
            }
            // The attempt is dismissed and cancelled before the result is inspected, so both
            // buttons end the connection. Only the positive button goes on to open the help page.
            case "NO_AR_PERMISSION_HINT_DIALOG_TAG": {
                final FailedDialog.ButtonResult buttonResult = FailedDialog.ButtonResult.fromBundle(result);
                logger.trace("");
                connectDelegate.onDismiss();
                connectDelegate.onCancel();

                if (buttonResult == null) {
                    logger.warn("onFragmentResult, NoARPermissionHintDialogTag with invalid result");
                    break;
                }

                if (!buttonResult.positive) {
                    break;
                }

                // Open the permission help page in a browser
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getActivity().getString(R.string.no_ar_permission_help_url)));
                // NO_HISTORY keeps the browser activity out of the history stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // A missing browser, or any other launch failure, is only logged. The connection
                // has already been cancelled by then.
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", e);
                } catch (Exception e) {
                    logger.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", e);
                }
                break;
            }
        }
    }

    /**
     * True only when a note exists for this session id and session notes are enabled in the app
     * preferences.
     */
    private boolean needsSessionNote() {
        final SessionNote sessionNote = SessionManager.INSTANCE
                .getNote(sessionId);

        return sessionNote != null && ((RemoteApp) requireContext()
                .getApplicationContext())
                .getAppPreferences()
                .isSessionNoteEnabled();
    }

    /**
     * Does nothing without an activity. The note dialog is built in quit mode with a note client
     * over the policy store, and the activity finishes only when the dialog reports quit as true.
     * If showing fails, the exception is logged and the activity is not finished here.
     */
    private void showSessionNoteDialogThenQuit() {
        if (getActivity() != null) {
            final FragmentManager fm = getActivity()
                    .getSupportFragmentManager();
            final SessionNote sessionNote = SessionManager.INSTANCE
                    .getNote(sessionId);

            final SessionNoteDialog dialog = new SessionNoteDialog.Builder(sessionNote)
                    .setQuit(true).build();
            dialog.setSessionDelegate(
                    new SessionNoteClient(((RemoteApp) getActivity()
                            .getApplication())
                            .getPolicyStore()));

            dialog.setDismissListener(quit -> {
                if (quit) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            try {
                dialog.show(fm, "SessionNoteDialog");
            } catch (Exception e) {
                logger.warn("showSessionNoteDialogThenQuit Exception:\n", e);
            }
        }
    }

}
