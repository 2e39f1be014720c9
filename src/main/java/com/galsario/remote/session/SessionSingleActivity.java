/*
 * Hosts one remote desktop session in a full-screen activity. Static start methods pack a
 * ServerBean and SessionConfig into a SessionParams bundle and launch the activity with task
 * flags. onCreate parses those parameters and shows a connect fragment; later callers swap in the
 * session fragment through showSessionFragment or restart the connection through
 * reconnectWithAuth. Disconnects arrive through notifyDisconnected and pass through a main-thread
 * Handler into exitSession, which updates counters and finishes the task. A forced-logout listener
 * is attached only while resumed, and a broadcast receiver finishes the task when the desktop-mode
 * exit action arrives.
 */
package com.galsario.remote.session;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AppMarker;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.ExitActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServiceDeskCallback;
import com.galsario.remote.SessionArgs;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.R;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.permission.PermissionChecker;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.session.builder.AuthArguments;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.tracking.TrackingContext;
import com.galsario.remote.utils.DeviceUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSingleActivity extends BaseActivity implements AppMarker {
    private static final Logger logger = LoggerFactory.getLogger("ST-RemoteView");
    /**
     * Message codes handled by uiCallback; MSG_IGNORED is accepted and dropped without a warning.
     */
    private static final int MSG_DISCONNECTED = 1;
    private static final int MSG_IGNORED = 2;
    public static final String SESSION_ID_KEY = "INTENT_KEY_SESSION_ID";
    public static final String DISPLAY_ID_KEY = "INTENT_KEY_DISPLAY_ID";

    private ConnectorViewModel connectorViewModel;
    private TextView hintView;

    /**
     * Assigned by parseIntent in onCreate. Methods that dereference serverBean or sessionOption
     * rely on onCreate having parsed the intent successfully.
     */
    @NonNull
    private ServerBean serverBean;
    @NonNull
    private SessionConfig sessionOption;

    /**
     * Set in onAttachFragment, which stores only SessionCreator or SessionConnectFragment
     * instances. Input, focus and leave-hint callbacks forward to it only when it is a
     * SessionCreator.
     */
    private Fragment currentFragment;

    /**
     * Created in onCreate and read by notifyDisconnected, which may be called from other threads,
     * hence volatile.
     */
    private volatile Handler uiHandler;
    private final Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Every message is reported as handled; unknown codes are only logged.
            switch (msg.what) {
                case MSG_DISCONNECTED:
                    logger.info("Session disconnected");
                    exitSession();
                    break;
                case MSG_IGNORED:
                    break;
                default:
                    logger.warn("Unsupported UI event " + msg.what);
            }
            return true;
        }

    };

    /**
     * mainWindow, displayId and multiSession come from the launching intent and are copied into
     * the SessionCreator parameters in showSessionFragment.
     */
    private boolean mainWindow;
    private Integer displayId;
    private boolean multiSession;
    private PermissionChecker permissionViewModel;

    private SessionParams sessionParams;

    /**
     * Copies every field of the bundled SessionParams into the activity. Throws
     * IllegalArgumentException when the intent or its extras are absent, and
     * SessionParams.fromBundle throws the same when the server or option entry is missing;
     * onCreate catches this and finishes.
     */
    private void parseIntent(Intent intent) throws IllegalArgumentException {
        logger.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }
        SessionParams sp = SessionParams.fromBundle(intent.getExtras());

        serverBean = sp.serverBean;
        sessionOption = sp.option;
        displayId = sp.displayId;
        mainWindow = sp.mainWindow;
        multiSession = sp.multiSession;
        sessionParams = sp;
    }

    /**
     * Ends the session. It bumps the app launch counter, and for SOS servers also bumps the
     * per-user SOS counter when login info is available. It then detaches the logout listener and
     * drops pending handler messages so a queued disconnect cannot re-enter here, then finishes
     * and removes the task.
     */
    private void exitSession() {
        logger.trace("");
        AppPreferences pref = ((RemoteApp) getApplicationContext()).getAppPreferences();
        pref.setTimes(pref.getTimes() + 1);
        if (serverBean.isSos()) {
            LoginManager2 loginManager = ((RemoteApp) getApplicationContext()).getLoginInfo();
            if (loginManager != null && loginManager.getLoginOption() != null) {
                UserPrefs userPrefs = new UserPrefs(this, loginManager.getLoginOption());
                userPrefs.setSosLaunchTimes(userPrefs.getSosLaunchTimes() + 1);
            }
        }
        ((RemoteApp) getApplicationContext()).getLoginInfo().removeMessageListener(logoutListener);
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        finishAndRemoveTask();
    }

    /**
     * Shows SessionConnectFragment for a first connection with session id 0. If a fragment with
     * that tag is already present nothing is replaced, so repeated calls show one fragment.
     * Exceptions from the transaction are logged, not thrown.
     */
    private void startConnectFragment(@NonNull ServerBean serverBean, @NonNull SessionConfig option) {
        logger.trace("");
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("SessionConnectFragment");
            if (null != fragment) {
                logger.trace("still show, go skip");
                return;
            }
            fragment = SessionConnectFragment.newInstance(new SessionConnectFragment.SessionArguments(serverBean, option, 0L));
            fm.beginTransaction()
                    .replace(R.id.session_container, fragment, "SessionConnectFragment")
                    .commit();
        } catch (Exception e) {
            logger.warn("startConnectFragment show fragment exception :\n", e);
        }
    }

    /**
     * Same flow as startConnectFragment but passes the given session id; reconnectWithAuth uses it
     * to resume a known session.
     */
    private void startConnectFragmentWithId(@NonNull ServerBean serverBean, @NonNull SessionConfig option, long sessionId) {
        logger.trace("");
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("SessionConnectFragment");
            if (null != fragment) {
                logger.trace("still show, go skip");
                return;
            }
            fragment = SessionConnectFragment.newInstance(new SessionConnectFragment.SessionArguments(serverBean, option, sessionId));
            fm.beginTransaction()
                    .replace(R.id.session_container, fragment, "SessionConnectFragment")
                    .commit();
        } catch (Exception e) {
            logger.warn("startConnectFragment show fragment exception :\n", e);
        }
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * Records the attached fragment so later touch, focus and leave-hint callbacks can reach the
     * session fragment.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SessionCreator || fragment instanceof SessionConnectFragment)
            currentFragment = fragment;
    }

    /**
     * Restarts the connection with a new SessionConfig derived from the current one, after writing
     * any supplied credentials into serverBean. connectMode starts at 1 and becomes 5 when the
     * tracking context carries a previous session token. The sub-session id can then override it:
     * 1 or 3 give mode 2 with local_server_1, and 2 gives mode 3 with local_server_2. For example,
     * a token present with sub-session 2 ends as mode 3. Nothing happens if a connect fragment is
     * still shown.
     */
    public void reconnectWithAuth(AuthArguments args, @NonNull TrackingContext sessionContext) {
        logger.trace("SessionContext:{}", sessionContext);
        if (connectorViewModel != null)
            connectorViewModel.reset();

        if (args != null) {
            serverBean.setMacOsAcct(args.getAccount());
            serverBean.setMacOsPwd(args.getPassword());
            serverBean.setMacOsDomain(args.getDomain());
            serverBean.setMacPersonalCode(args.getPersonalCode());
            serverBean.setExtra(args.getExtraAuth());
        }

        String localServer = null;
        int connectMode = 1;
        if (!StringUtils.isEmpty(sessionContext.prevSessionToken)) {
            serverBean.setPrevSessionToken(sessionContext.prevSessionToken);
            connectMode = 5;
        }
        int subSessionId = sessionContext.getSubSessionId();
        switch (subSessionId) {
            case 1:
            case 3:
                localServer = getString(R.string.local_server_1);
                connectMode = 2;
                break;
            case 2:
                localServer = getString(R.string.local_server_2);
                connectMode = 3;
                break;
            default:
                break;
        }
        // The tracking context is flagged as a reconnect before the new options are built from it.
        sessionContext.setReconnect(true);

        final SessionConfig option = SessionConfig.Builder.fromSession(sessionOption)
                .setMultiMonitor(true)
                .setSubSessionId(subSessionId)
                .setConnectMode(connectMode)
                .setLocalServer(localServer)
                .setProxyHost(sessionContext.proxyHost)
                .build();
        startConnectFragmentWithId(serverBean, option, sessionContext.sessionId);
    }

    /**
     * Posts the disconnect to uiHandler, so exitSession runs on the main thread whichever thread
     * calls this. If onCreate returned before creating the handler, the notification is dropped.
     */
    public void notifyDisconnected(Bundle bundle) {
        logger.trace("");
        if (connectorViewModel != null)
            connectorViewModel.reset();
        if (uiHandler != null) {
            logger.trace("");
            uiHandler.obtainMessage(MSG_DISCONNECTED, bundle).sendToTarget();
        }
    }

    /**
     * Replaces the connect fragment with the session fragment and fills in the window and display
     * values parsed from the intent. The builder is ignored when a fragment tagged SessionFragment
     * already exists.
     */
    public void showSessionFragment(@NonNull SessionCreator.SessionCreatorParams.SessionCreatorParamsBuilder builder) {
        logger.trace("");
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("SessionFragment");
            if (null != fragment) {
                logger.trace("still show, go skip");
                return;
            }
            builder.setMultiSession(multiSession)
                    .setDisplayId(displayId)
                    .setMainWindow(mainWindow);

            fragment = SessionCreator.newInstance(builder.build());
            fm.beginTransaction()
                    .replace(R.id.session_container, fragment, "SessionFragment")
                    .commit();
        } catch (Exception e) {
            logger.warn("showSessionFragment show fragment exception :\n", e);
        }
    }

    /**
     * Launches a session with mainWindow true, multiSession false and no display id. In guest mode
     * the intent carries SessionArgs and targets the alias component in a separate task; that task
     * opens adjacent on Android N and later and is hidden from recents in desktop mode. Otherwise
     * SINGLE_TOP with CLEAR_TOP lets an existing instance receive the intent through onNewIntent.
     */
    public static void startSessionActivity(@NonNull Context context, @NonNull ServerBean serverBean, @NonNull SessionConfig option) {
        Intent intent = new Intent(context, SessionSingleActivity.class);
        Bundle bundle = new Bundle();

        SessionArgs args = null;
        if (option.guestMode) {
            args = new SessionArgs(serverBean.getMacUid(), serverBean.getSessionCode(), option.colorDepth);
        }

        SessionParams sessionParams = new SessionParams(serverBean, option, true, false, null, args);
        sessionParams.toBundle(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (option.guestMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + ".SessionSingleActivityAlias"));
            if (DeviceUtils.isDesktopMode(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            logger.error("start SessionSingleActivity error :\n", ane);
        } catch (Exception e) {
            logger.error("start SessionSingleActivity error :\n", e);
        }
    }

    /**
     * Like startSessionActivity but with explicit window, multi-session and display values. The
     * separate-task path is taken in desktop mode as well as in guest mode. On the other path the
     * intent still targets the SessionSingleActivityAlias class.
     */
    public static void startSessionActivityWithOptions(@NonNull Context context, @NonNull ServerBean serverBean, @NonNull SessionConfig option, boolean mainWindow, boolean multiSession, int displayId) {
        Intent intent = new Intent(context, SessionSingleActivityAlias.class);
        Bundle bundle = new Bundle();

        // useChrome decides both whether SessionArgs is bundled and which launch flags are
        // applied.
        boolean useChrome = option.guestMode || DeviceUtils.isDesktopMode(context);
        SessionArgs chromeConfig = null;
        if (useChrome) {
            chromeConfig = new SessionArgs(serverBean.getMacUid(), serverBean.getSessionCode(), option.colorDepth);
        }
        SessionParams params = new SessionParams(serverBean, option, mainWindow, multiSession, displayId, chromeConfig);
        params.toBundle(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (useChrome) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + ".SessionSingleActivityAlias"));
            if (DeviceUtils.isDesktopMode(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            logger.error("start SessionSingleActivity error :\n", ane);
        } catch (Exception e) {
            logger.error("start SessionSingleActivity error :\n", e);
        }
    }

    /**
     * Registered in onResume and removed in onPause and exitSession, so forced logouts are acted
     * on only while the activity is resumed. The callback switches to the UI thread before
     * starting ExitActivity. Its boolean selects clearing the password rather than disabling
     * auto-login.
     */
    private final LoginManager2.LoginListenerRegistry logoutListener = new LoginManager2.LoginListenerRegistry() {
        @Override
        public void onForcedLogout(final String errorCode, final boolean sessionErrorNotRemoveUser) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExitActivity.start(SessionSingleActivity.this, errorCode, sessionErrorNotRemoveUser ? LogoutMode.LOGOUT_AND_CLEAR_PWD : LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                }
            });
        }
    };

    private final ExitReceiver knoxExitReceiver = new ExitReceiver();

    /**
     * Static, so it holds no activity reference. It finishes the task only when the action matches
     * and the delivering context is a SessionSingleActivity.
     */
    private static class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), KNOX_EXIT_ACTION) &&
                    context instanceof SessionSingleActivity) {
                ((SessionSingleActivity) context).finishAndRemoveTask();
            }
        }
    }

    /**
     * Each touch is reported as user activity to the session fragment before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (currentFragment instanceof SessionCreator) {
            ((SessionCreator) currentFragment).onUserActivity(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is forwarded to the permission checker; other results are left to
        // the superclass.
        switch (requestCode) {
            case 101:
                permissionViewModel.onActivityResult(this, requestCode);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private static final String KNOX_EXIT_ACTION = "android.app.action.EXIT_KNOX_DESKTOP_MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When checkAccountContext returns true, the base activity is created without restored
        // state and all session setup is skipped. uiHandler and the view models then stay null.
        if (BaseActivity.checkAccountContext(this)) {
            super.onCreate(null);
            return;
        }

        super.onCreate(savedInstanceState);
        logger.trace("");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppPreferences pref = ((RemoteApp) getApplicationContext()).getAppPreferences();
        // The screen is kept on unless the preferences allow it to lock during a session.
        if (!pref.isAllowLockScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            logger.info("ALLOW LOCK SCREEN");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_session_single);
        // Registered only on Android O and later, the same condition onDestroy uses to unregister
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter(KNOX_EXIT_ACTION);
            // API 33 and up use the flags argument added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(knoxExitReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(knoxExitReceiver, filter);
            }
        }

        // Created without an explicit Looper, so it binds to the looper of the main thread running
        // onCreate.
        uiHandler = new Handler(uiCallback);
        hintView = findViewById(R.id.session_hint);
        hintView.setVisibility(View.GONE);
        // A bad intent ends the activity before any view model or fragment is created.
        try {
            parseIntent(getIntent());
        } catch (IllegalArgumentException e) {
            logger.warn("SessionSingleActivity onCreate exception:\n", e);
            finish();
            return;
        }

        setTaskDescription(new ActivityManager.TaskDescription(serverBean.getServerName()));
        // Both view models are scoped to this activity and survive its configuration changes.
        connectorViewModel = new ViewModelProvider(this,
                new RemoteConfig.SessionConnectViewModelFactory(getApplicationContext()))
                .get(ConnectorViewModel.class);

        permissionViewModel = new ViewModelProvider(this, new PermissionViewModelFactory())
                .get(PermissionChecker.class);

        // On recreation the fragment manager restores the previous fragment, so the connect
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            startConnectFragment(serverBean, sessionOption);
        }

        // Sessions launched into a separate task register that task id with the file module,
        // together with the server uid, display text and color depth; onDestroy removes the entry.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getFileModule().addTask(
                    getTaskId(),
                    serverBean.getMacUid(),
                    ServerTextSupplier
                            .fromServerBean(serverBean)
                            .get(),
                    sessionOption.colorDepth);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
        // Pending disconnect messages are dropped so they cannot call exitSession after
        // destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            // Only a real finish removes the task entry; a destroy for a configuration change
            // keeps it.
            if (isFinishing()) {
                ((RemoteApp) getApplication()).getFileModule().removeTask(getTaskId());
            }
        }
        // If the receiver was never registered, unregisterReceiver throws; the catch absorbs
        // that.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unregisterReceiver(knoxExitReceiver);
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Reached when a launch reuses this instance. If the new parameters differ from the current
     * ones, this activity finishes and a fresh one is started through startSessionActivity with
     * the new server and option. That resets mainWindow, multiSession and display id to that
     * method's defaults.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SessionParams newParams = SessionParams.fromBundle(intent.getExtras());
        boolean matched = ObjectUtils.isEqual(newParams, sessionParams);
        if (!matched) {
            logger.warn("TODO: Support to switch session");
            finish();
            startSessionActivity(getApplicationContext(), newParams.serverBean, newParams.option);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.trace("");
        ((RemoteApp) getApplicationContext()).getLoginInfo().removeMessageListener(logoutListener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the activity-scoped permission checker after the default
        // handling.
        permissionViewModel.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.trace("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.trace("");
        ((RemoteApp) getApplicationContext()).getLoginInfo().addMessageListener(logoutListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        // Top-resumed changes are forwarded only when the current fragment is the session
        // fragment.
        if (currentFragment instanceof SessionCreator) {
            ((SessionCreator) currentFragment).onTopResumedActivityChanged(isTopResumedActivity);
        }
    }

    @Override
    public void onUserInteraction() {
        // User interaction is reported with a null event. Afterwards, onChannelsCleared is called
        // on the app notifier when one exists.
        if (currentFragment instanceof SessionCreator) {
            ((SessionCreator) currentFragment).onUserActivity(null);
        }
        super.onUserInteraction();
        ServiceDeskCallback notifier = ((RemoteApp) getApplication()).getNotifier();
        if (notifier != null) notifier.onChannelsCleared();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.trace("");
        // On a leave hint, the notifier receives this activity before the session fragment is
        // informed.
        ServiceDeskCallback notifier = ((RemoteApp) getApplication()).getNotifier();
        if (notifier != null) notifier.onActivityAttached(this);
        if (currentFragment instanceof SessionCreator) {
            ((SessionCreator) currentFragment).onUserLeaveHint();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        logger.trace("hasFocus:{}", hasFocus);
        // Each time focus returns, the system bars are hidden again to keep the session full
        // screen.
        if (hasFocus) {
            ViewUtils.hideSystemUi(getWindow().getDecorView());
        }
    }

    /**
     * Launch parameters passed between the start methods and the activity as separate bundle
     * entries. serverBean and option are mandatory; displayId and chromeConfig may be null.
     */
    public static class SessionParams implements Serializable {
        private static final String SERVER_BEAN_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        private static final String DISPLAY_ID_ARG_KEY = "KEY_1";
        private static final String MAIN_WINDOW_KEY = "KEY_2";
        private static final String MULTI_SESSION_KEY = "KEY_3";

        public long creationTime;
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig option;
        public final boolean mainWindow;
        public final Integer displayId;
        public final boolean multiSession;

        public final SessionArgs chromeConfig;

        /**
         * Rebuilds parameters written by toBundle. An absent display key gives null rather than 0,
         * so display 0 stays distinguishable from no display. SessionArgs that fail to parse count
         * as absent, and a missing server or option makes the constructor throw.
         */
        public static SessionParams fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            Integer displayId = bundle.containsKey(DISPLAY_ID_ARG_KEY)
                    ? Integer.valueOf(bundle.getInt(DISPLAY_ID_ARG_KEY))
                    : null;
            final boolean mainWindow = bundle.getBoolean(MAIN_WINDOW_KEY, false);
            final boolean multiSession = bundle.getBoolean(MULTI_SESSION_KEY, false);
            SessionArgs chromeConfig = null;
            try {
                chromeConfig = SessionArgs.fromBundle(bundle);
            } catch (IllegalArgumentException ignored) {
            }

            final ServerBean serverBean = (ServerBean) bundle.getSerializable(SERVER_BEAN_KEY);
            final SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);

            return new SessionParams(serverBean, option, mainWindow, multiSession, displayId, chromeConfig);
        }

        /**
         * Inverse of fromBundle: displayId and chromeConfig are written only when present, so
         * reading back yields null for them.
         */
        public void toBundle(@NonNull Bundle bundle) {
            if (displayId != null) {
                bundle.putInt(DISPLAY_ID_ARG_KEY, displayId);
            }
            bundle.putBoolean(MAIN_WINDOW_KEY, mainWindow);
            bundle.putBoolean(MULTI_SESSION_KEY, multiSession);
            if (chromeConfig != null) {
                chromeConfig.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_BEAN_KEY, serverBean);
            bundle.putSerializable(OPTION_KEY, option);
        }

        /**
         * Parameters are nullable so fromBundle can pass raw bundle values; a null server or
         * option is rejected here with IllegalArgumentException.
         */
        public SessionParams(@Nullable ServerBean serverBean, @Nullable SessionConfig option, boolean mainWindow, boolean multiSession, Integer displayId, @Nullable SessionArgs chromeConfig) throws IllegalArgumentException {
            this.serverBean = serverBean;
            this.option = option;
            this.mainWindow = mainWindow;
            this.displayId = displayId;
            this.multiSession = multiSession;
            this.chromeConfig = chromeConfig;
            if (serverBean == null)
                throw new IllegalArgumentException("ServerBean should not be empty");
            if (option == null)
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SessionParams that = (SessionParams) o;
            // creationTime takes part in equality and hashCode, so two parameter sets that differ
            // only in it count as different in onNewIntent.
            return creationTime == that.creationTime &&
                    mainWindow == that.mainWindow &&
                    multiSession == that.multiSession &&
                    this.serverBean.equals(that.serverBean) &&
                    this.option.equals(that.option) &&
                    ObjectUtils.isEqual(displayId, that.displayId) &&
                    ObjectUtils.isEqual(this.chromeConfig, that.chromeConfig);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(
                    serverBean,
                    option,
                    creationTime,
                    mainWindow,
                    displayId,
                    multiSession,
                    this.chromeConfig
            );
        }
    }
}
