/*
 * Runs the main screen after login: four tab fragments under a bottom navigation bar, a side
 * drawer with account and settings entries, and a banner area. In onStart it binds to the client
 * service through sessionManager, which registers the session, client and preference-version
 * callbacks; onStop unbinds it again. App links, chat notifications, list clicks and dialog
 * results are all turned into a SessionConfig by buildConnectOption and handed to connectServer,
 * which either brings an existing session task to the front or starts the activity that matches
 * the session type. Feature-set and purchase observers are attached only between onResume and
 * onPause, and the saved last tab, link-handling flags and rating flag carry the screen's state
 * across recreation.
 */
package com.galsario.remote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.galsario.chat.database.ChatMessage;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.service.ApkDownloader;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.bean.ComputerOption;
import com.galsario.remote.bean.PurchaseInfo;
import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.Resolution;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.VideoInfo;
import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.database.LocalServer;
import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.database.TaskQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import report.AccountViewModel;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.MacViewModelFactory;
import com.galsario.remote.database.viewmodel.TeamViewModel;
import com.galsario.remote.database.viewmodel.repository.ChatRepositoryImpl;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.StbDownloadDialogFragment;
import com.galsario.remote.dialog.QuitDialog;
import com.galsario.remote.dialog.SessionChooseDialog;
import com.galsario.remote.dialog.SocialDialogFragment;
import com.galsario.remote.dialog.SwitchAccountDialog;
import com.galsario.remote.dialog.SwitchDisplayModeDialog;
import com.galsario.remote.dialog.WindowsCmdTypeDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.iap.common.BillResult;
import com.galsario.remote.iap.common.IapManager;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.messagecenter.MessageViewModel;
import com.galsario.remote.messagecenter.MessageViewModelFactory;
import com.galsario.remote.permission.PermissionChecker;
import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.policy.AppLinkParser;
import com.galsario.remote.policy.AppLinkChecks;
import com.galsario.remote.policy.DefaultAppLinkParser;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.FragmentGeneral;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerGroup;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerClient;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.serverlist.ServerRefreshViewModel;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.NoOpClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.ServiceCallback;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.TokenUuidHelper;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionAuth;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.SessionType;
import com.galsario.remote.session.channel.PlayPackConfig;
import com.galsario.remote.session.channel.VideoProfiles;
import com.galsario.remote.tracking.PerformanceEntry;
import com.galsario.remote.update.UpdateInstaller;
import com.galsario.remote.usb.UsbController;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.LinkUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.SelectionHelper;
import com.galsario.remote.utils.ServiceHelper;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.video.VideoPrefs;

import chat.ChatViewModel;
import chat.ChatViewModelFactory;
import app.ui.binding.NavDrawerBinding;
import perf.PerfFlags;
import sessionpolicy.FileTransferPolicy;
import sessionpolicy.MultiSessionPolicy;
import sessionpolicy.SessionPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the list, selection, recent-connect and APK download callbacks so the tab fragments
 * and the downloader call straight back into this activity instead of holding their own connection
 * logic.
 */
public class MainActivity extends BaseActivity implements
        ServerListFragment.ServerActionListener,
        AppMarker,
        View.OnClickListener,
        ServerListFragment.SelectionListener,
        RecentServerFragment.ServerConnectListener,
        ApkDownloader.DownloadListener {
    final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Read from the application in onCreate and null before that; checkRatingDialog,
     * buildConnectOption, setupNavigation, the drawer listener and the purchase observer all read
     * it, so none of them may run before onCreate has assigned it.
     */
    AppPreferences preferences2 = null;
    /**
     * Per-account preferences built in onCreate from accountInfo; showMainFragment writes the last
     * visited tab here, setupNavigation and featureObserver read it back, and it also holds the
     * banner-hidden and quick-control flags.
     */
    UserPrefs tabPreferences = null;

    private NavDrawerBinding binding;

    private PermissionChecker permissionChecker;

    /**
     * Used as the fragment tag of the switch-account confirmation; showSwitchAccountConfirm
     * returns early while a fragment with this tag is present, so repeated taps cannot stack a
     * second dialog.
     */
    private static final String SWITCH_ACCOUNT_DIALOG_TAG = "switch_account_confirm_dialog";

    /**
     * Number of session launches that must pass per rating prompt; checkRatingDialog multiplies it
     * by the stored prompt count plus one to get the next threshold.
     */
    private static final int RATING_LAUNCH_INTERVAL = 5;
    /**
     * Activity-scoped view model; onCreate gives it the two server groups, the session callback
     * schedules refreshes on it and onStop stops it.
     */
    private ServerListViewModel serverListViewModel;
    /**
     * Both groups start with no servers in onCreate; loadLocalServers replaces their contents with
     * the same list and pushes them to the view model again.
     */
    private ServerGroup sessionServerList;
    private ServerGroup recentServerList;

    private IapManager iapManager;

    /**
     * Passed to the permission checker as the request code and matched in
     * onRequestPermissionsResult, which forwards only this code back to the checker.
     */
    public static final int REQUEST_CODE_PERMISSION = 1;

    /**
     * Captured from the action view in onCreateMenu, so it stays null until the menu exists;
     * handleIntent and hideKeyboard check for null before using it.
     */
    private SearchView searchView;

    /**
     * Backs connectByUuid, which looks up a recent record for the current account key and uuid.
     */
    private MacViewModel databaseViewModel;

    /**
     * The login option taken in onCreate; its account flags and normalized email build the account
     * key, and the team chosen in the team observer is written into its teamName.
     */
    private AccountItem accountInfo;
    private AccountViewModel accountViewModel;
    /**
     * Created near the end of onCreate, after the refresh observer that uses it is registered; a
     * lifecycle-bound LiveData observer only receives values once the activity is started, by
     * which time this field is set.
     */
    private AddComputerViewModel applinkViewModel;

    /**
     * Holds the instruction object from the last successful server-list refresh; its link, or null
     * when it is absent, is pushed to applinkViewModel.
     */
    private InstructionLink cachedAccount;

    /**
     * Built in onCreate and driven by this activity's lifecycle: start in onStart, onResume,
     * onPause from onStop, and onDestroy; showMainFragment sets its placement for each tab.
     */
    private BannerManager mainTabController;

    /**
     * Each string serves both as the dialog's fragment tag and as its fragment-result request key,
     * which lets restoreDialogListeners find the dialog and re-register the listener under the
     * same name.
     */
    private static final String SESSION_ALL_QUIT_TAG = "SessionAllQuitFragmentTag";
    private static final String SESSION_RECENT_QUIT_TAG = "SessionRecentQuitFragmentTag";

    /**
     * The application timestamp recorded when a URI was last examined; saved in instance state so
     * handleUriLaunch can tell a recreated activity of the same launch from a new launch, in which
     * case the handled flag is reset.
     */
    private long launchUriTimestamp;

    private final boolean autoConnectEnabled = false;
    /**
     * Set to true by handleAppLink and saved in instance state, so a link is not acted on a second
     * time after recreation unless handleUriLaunch sees a new launch timestamp.
     */
    private boolean hadHandleUri = false;

    /**
     * The accepted link from handleUriLaunch, or the one kept by the application after recreation;
     * connectWithToken with category 33, the session-choose results and the fallback branch of
     * handleAppLink read their computer fields from it.
     */
    AppLinkInfo pendingLink = null;

    /**
     * Set by exitApp and cleared by finishWithoutExit; onDestroy terminates the application only
     * when this is true and the activity is finishing.
     */
    private boolean shouldExitApp = false;

    /**
     * Static, so it outlives this instance: cleared when onCreate restores saved state, and set
     * back to true by onDestroy and whenever handleUriLaunch accepts a new link.
     */
    static boolean freshLaunch = true;

    /**
     * Refreshes iapManager on every notification; when a billing result is passed along and its
     * product is the yearly or monthly anywhere-access plan, the purchase time and product id are
     * saved to PurchaseStore, while other products only trigger the refresh.
     */
    private final Observer iapObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            iapManager.refresh();
            if (arg != null) {
                BillResult billResult = (BillResult) arg;
                String pId = billResult.getProductId();
                if (IapManager.Catalog.Product.ANYWHERE_ACCESS_YEARLY.id.equals(pId)
                        || IapManager.Catalog.Product.ANYWHERE_ACCESS_MONTHLY.id.equals(pId)) {
                    PurchaseStore.getInstance().savePurchase(billResult.getPurchaseTime(), billResult.getProductId());
                }
            }
        }
    };

    /**
     * Tag and request key of the failure dialog; any result under this key logs the account out
     * without auto-login and closes the activity without terminating the app.
     */
    private final String failedLogoutTag = "FailedDialogWithLogoutTag";

    /**
     * Set once checkRatingDialog has run in this activity and saved in instance state, so a
     * rotation does not evaluate the rating prompt again.
     */
    private boolean hadCheckRatingDialog = false;

    /**
     * Registered with the client service on connect; it reacts to each session status change by
     * updating removal, performance tracking, list refresh and USB bookkeeping, then reports the
     * session to ServiceHelper.
     */
    private class SessionListener extends ClientServiceCallbackStub {
        @Override
        public void onSessionStatusChanged(final long sid, Session.SessionStatus status, final Session session) {
            logger.trace("session:{}", session);
            // A null session means the service no longer holds it, so nothing is reported for that
            // id.
            if (session == null) {
                logger.warn("onSessionUpdate session had removed, sessionId:{}", sid);
                return;
            }

            // Built the same way as userKey in onCreate, so ServiceHelper receives the key of the
            // logged-in account with each stop or update.
            String key = AccountUtils.buildKey(accountInfo.isSpecialAccount, accountInfo.accountId, accountInfo.normalizedEmail);
            // Looked up on every change but only the paused branch reads it.
            ServerListFragment fragment = (ServerListFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE");

            switch (status) {
                // A stop while the session is reconnecting keeps the session, since its own
                // activity handles the reconnect; otherwise desktop sessions are measured and the
                // session is removed. Either way the stop is reported, the list refreshes ten
                // seconds later and USB sessions are released, and the return skips the generic
                // update below.
                case STATUS_SESSION_STOP: {
                    int statusCode = session.getDisconnectReason().reason;
                    if (session.reconnectState.isReconnecting()) {
                        logger.warn("reconnect last session, the stopped session won't auto removed, each session Activity should take handle to reconnect session");
                    } else {
                        if (session instanceof SessionDesktop) {
                            // Only desktop sessions are measured, and only on a final stop, before
                            // the session is removed from the manager.
                            trackSessionPerformance((SessionDesktop) session);
                        }
                        sessionManager.doSessionRemove(sid);
                    }
                    ServiceHelper.getInstance(getApplicationContext()).onSessionStop(key, session);
                    serverListViewModel.scheduleRefresh(10L, TimeUnit.SECONDS);

                    // release sessionId to UsbController to kill sessions belong to the detached usb
                    UsbController usbController = AppContext.AppLocator.resolve(MainActivity.this.getApplicationContext()).getUsbDeviceManager();
                    if (usbController != null)
                        usbController.releaseSession(sid);
                    return;
                }
                // The refresh is scheduled here only when the remote list fragment is absent; the
                // paused status then falls through to the generic update like every status other
                // than stop.
                case STATUS_SESSION_PAUSED:
                    if (fragment == null) {
                        serverListViewModel.scheduleRefresh(10L, TimeUnit.SECONDS);
                    }
                    break;
                default:
                    break;
            }
            ServiceHelper.getInstance(getApplicationContext()).onSessionUpdate(key, session);
        }
    }

    /**
     * Service connection owned by this activity as sessionManager: on connect it registers the
     * session listener, the client stub and the preference-version callback; on disconnect it
     * removes all three, and unbindClientApi removes the client and session listener.
     */
    public class ServiceListener
            extends ClientServiceConnection {

        @Override
        public void onClientServiceConnected(ClientServiceApi service) {
            logger.trace("");
            service.registerSessionListener(sessionListener);
            service.registerClient(serviceListener);
            service.setUpdatePreferenceCallback(serviceVersionListener);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi service) {
            logger.trace("");
            // The service reference can be null on disconnect, in which case there is nothing to
            // unregister.
            if (service != null) {
                service.unregisterClient(serviceListener);
                service.unregisterSessionListener(sessionListener);
                service.setUpdatePreferenceCallback(null);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi service) {
            logger.trace("");
            if (service != null) {
                service.unregisterClient(serviceListener);
                service.unregisterSessionListener(sessionListener);
            }
        }

    }

    /**
     * Bound in onStart and unbound in onStop; besides the connection it is used for session
     * lookups, credentials, stop requests and the session counts checked on back press.
     */
    public final ServiceListener sessionManager = new ServiceListener();

    private final NoOpClientServiceStub serviceListener = new MainActivityStatusListener(this);
    private final SessionListener sessionListener = new SessionListener();

    /**
     * Observed forever between onResume and onPause; each posted purchase info gets the stored
     * device id when that id is positive, and keeps its own id when the stored value is zero or
     * negative.
     */
    private final androidx.lifecycle.Observer<PurchaseInfo> sessionLiveData = deviceData -> {
        long deviceId = preferences2.getDeviceId();
        if (deviceId > 0) {
            deviceData.setDeviceId(deviceId);
        }
    };

    /**
     * Runs for each new feature set while resumed: shows the failure dialog when the flavor policy
     * rejects the features, updates the service tab, and stores the anywhere-access state and
     * level.
     */
    private final androidx.lifecycle.Observer<FeatureSet> featureObserver = features -> {
        if (features == null) {
            return;
        }

        if (!FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).isFeatureEnabled(features)) {
            showFailedDialog(getString(R.string.failed_dlg_title), getString(R.string.invalid_feature_account_status));
        }

        MenuItem serviceMenuItem = binding.navView.getMenu().findItem(R.id.tab_service);
        if (serviceMenuItem != null) {
            // Same visibility rule as setupNavigation: policy feature 39 must be allowed and the
            // feature set must have function 42; the null check is not needed here because null
            // sets return above.
            serviceMenuItem.setVisible(PolicyManager.getInstance().isFeatureAllowed(39) && features.hasFunction(42));
            if (!serviceMenuItem.isVisible()) {
                // When the service tab becomes hidden, any service fragment is removed, and if the
                // saved last tab was the service tab the remote tab is shown so the bar and the
                // content stay on a visible tab.
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                final Fragment serviceFragment = fm.findFragmentByTag("MAIN_FRAGMENT_SERVICE");
                if (serviceFragment != null) {
                    ft.remove(serviceFragment).commitAllowingStateLoss();
                    if ("LAST_STAY_TAB_SERVICE".equals(tabPreferences.getLastStayTab())) {
                        showMainFragment("MAIN_FRAGMENT_REMOTE");
                    }
                }
            }
        }

        PurchaseStore.getInstance().saveAapState(features.hasFeature("anywhere_access"), features.getFeatureLevel("anywhere_access"));
    };

    /**
     * Receives results of the notification permission request made in
     * requestNotificationPermission, which uses request id 1; results for other ids are only
     * followed by the reset below.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private final androidx.lifecycle.Observer<PermissionResult<Integer>> permissionObserver = resource -> {
        if (resource == null) {
            return;
        }
        logger.trace("resource:{}", resource);

        final int code = resource.data;
        final PermissionResult.Status status = resource.status;

        if (code == 1) {
            // Both deny outcomes show a long snackbar with an adjust action: after a never-ask
            // denial the system will not show the prompt again, so the action opens the app
            // details settings, while a plain denial re-requests with interrupted set to false.
            switch (status) {
                case DENY_NEVER_ASK:
                case DENY:
                    Snackbar.make(
                            findViewById(R.id.nav_host_fragment_content_main),
                            getText(R.string.notification_permission_denied),
                            Snackbar.LENGTH_LONG)
                            .setAction(R.string.adjust_preference, (View v) -> {
                                if (status == PermissionResult.Status.DENY_NEVER_ASK) {
                                    PermissionChecker.openSettings(this, android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    return;
                                }
                                requestNotificationPermission(false);
                            }).show();
                    break;
                default:
                    break;
            }
        }

        // to prevent duplicated result status
        if (permissionChecker != null) {
            permissionChecker.reset();
        }
    };

    /**
     * Called by the client service with a preference version; the version is passed with the
     * current policy to serverRefreshViewModel, which onCreate creates before onStart binds the
     * service.
     */
    private ServiceCallback serviceVersionListener = new ServiceCallback() {
        @Override
        public void onUpdatePreference(int version) {
            serverRefreshViewModel.onServiceVersion(((RemoteApp) getApplicationContext()).getPolicyStore().get(), version);
        }
    };

    /**
     * Banner callbacks: a visibility change updates the drawer badge and home icon, and a tapped
     * notification opens the system message dialog with the notification text.
     */
    private final BannerManager.BannerListener navigationListener = new BannerManager.BannerListener() {
        @Override
        public void onVisibilityChanged(boolean hasSysMsg, int count) {
            updateNotificationBadge(hasSysMsg, count);
        }

        @Override
        public void onNotificationClick(FulongNotificationJson notification) {
            showSysMsgDialog(getString(R.string.action_sys_msg), notification.getText());
        }
    };

    /**
     * One listener for all four request keys; it dispatches on the key, and each key matches both
     * the tag and the request key its dialog was shown with.
     */
    private final FragmentResultListener dialogResultListener = new FragmentResultListener() {
        @Override
        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
            switch (requestKey) {
                // Only a positive button stops every session and goes through exitApp, so
                // onDestroy then terminates the app; a negative or missing result changes nothing.
                case SESSION_ALL_QUIT_TAG: {
                    CommonDialog.ButtonResult r = CommonDialog.ButtonResult.fromBundle(result);
                    if (r != null && r.code == DialogInterface.BUTTON_POSITIVE) {
                        ClientService.stopAllSessions(MainActivity.this);
                        exitApp();
                    }
                    break;
                }
                // The dialog returns the chosen session type under its own key; each choice
                // connects with the pending link's token under category 33, so connectWithToken
                // also copies the link's name, uuid and server type.
                case "SessionChooseDialog": {
                    int resultCode = result.getInt("SessionChooseDialog");
                    switch (resultCode) {
                        case SessionChooseDialog.SESSION_TYPE_REMOTE: {
                            String token = pendingLink.getToken();
                            if (token != null) {
                                connectWithToken(token, 33, SessionType.REMOTE);
                                return;
                            }
                            break;
                        }
                        case SessionChooseDialog.SESSION_TYPE_FILE: {
                            String token = pendingLink.getToken();
                            int serverType = pendingLink.getServerType();
                            if (token != null) {
                                // Server type 15 selects an SFTP file session, every other type a
                                // plain file session.
                                connectWithToken(token, 33, serverType == 15 ? SessionType.SFTP : SessionType.FILE);
                                return;
                            }
                            break;
                        }
                        case SessionChooseDialog.SESSION_TYPE_COMMAND: {
                            String token = pendingLink.getToken();
                            if (token != null) {
                                connectWithToken(token, 33, SessionType.CMPT);
                                return;
                            }
                            break;
                        }
                        case SessionChooseDialog.SESSION_TYPE_CHAT: {
                            String token = pendingLink.getToken();
                            if (token != null) {
                                connectWithToken(token, 33, SessionType.CHAT);
                                return;
                            }
                            break;
                        }
                        // Extended command builds the server info straight from the pending link
                        // and picks SSH for server type 15 or CMPT_ALT otherwise; when
                        // SelectionHelper says the OS needs a command type, the choice dialog
                        // connects later instead.
                        case SessionChooseDialog.SESSION_TYPE_EXTENDED_COMMAND: {
                            int targetOS = pendingLink.getServerType();
                            ServerInfo serverInfo = new ServerInfo();
                            serverInfo.setToken(pendingLink.getToken(), 33);
                            serverInfo.setName(pendingLink.getComputerName());
                            serverInfo.setUuid(pendingLink.getUuid());
                            serverInfo.setServerType(pendingLink.getServerType());

                            final ServerItem item = new ServerItem(serverInfo);
                            final SessionConfig config = buildConnectOption(targetOS == 15 ? SessionType.SSH : SessionType.CMPT_ALT, false);
                            if (SelectionHelper.needsCmdTypeSelection(targetOS)) {
                                showWindowsCmdTypeDialog(item, config);
                                return;
                            }
                            // A copy of the built option with connection id 0 is used for the
                            // direct connect, leaving the original config for the dialog path.
                            final SessionConfig sessionConfig = SessionConfig.Builder.fromSession(config).setConnectionId(0).build();
                            connectServer(item, sessionConfig);
                            return;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Any result from the failure dialog applies the logout-without-auto-login mode
                // and finishes without terminating the app, so the application can open its login
                // flow.
                case failedLogoutTag: {
                    // remove current account and launch to LoginActivity
                    RemoteApp applicationContext = (RemoteApp) getApplicationContext();
                    applicationContext.applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);

                    finishWithoutExit();
                    return;
                }
                // The result bundle only carries the button, so the session id is read from the
                // quit dialog fragment itself; with a positive button and a known id that single
                // session is stopped.
                case SESSION_RECENT_QUIT_TAG: {
                    CommonDialog.ButtonResult r = CommonDialog.ButtonResult.fromBundle(result);
                    if (r != null && r.code == DialogInterface.BUTTON_POSITIVE) {
                        DialogFragment dlg = (DialogFragment) getSupportFragmentManager().findFragmentByTag(SESSION_RECENT_QUIT_TAG);
                        Long sessionId = (dlg != null) ? ((QuitDialog) dlg).getQuitId() : null;
                        if (sessionId != null) {
                            sessionManager.stopSession(sessionId);
                            return;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; a canceled pick or one with no target URI is ignored, otherwise the
     * file from the app's external apk folder is copied into the chosen document.
     */
    private final ActivityResultLauncher<Intent> apkExportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        String dir = new File(getApplicationContext().getExternalFilesDir(null), "apk").getAbsolutePath();
        copyApkToUri(this, uri, new File(dir, "example_app_arm.apk"));
    });

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("");
        RemoteApp app = (RemoteApp) getApplicationContext();

        // Phones are locked to portrait, and the request is skipped when portrait is already set;
        // tablets keep free rotation.
        if (!ViewUtils.isTablet(this)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                //lock orientation to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }

        // When the account check returns true, onCreate stops here and none of the fields below
        // are assigned.
        if (BaseActivity.checkAccountContext(this)) return;

        final LoginManager2 loginManager = app.getLoginInfo();
        accountInfo = loginManager.getLoginOption();
        preferences2 = app.getAppPreferences();
        // record tab last use to preference
        tabPreferences = new UserPrefs(getApplicationContext(), accountInfo);

        // track last user key
        userKey = AccountUtils.buildKey(accountInfo.isSpecialAccount, accountInfo.accountId, accountInfo.normalizedEmail);

        binding = NavDrawerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        // The menu provider is active only while the activity is resumed.
        addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED);

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // init view models config
        serverRefreshViewModel = new ViewModelProvider(this).get(ServerRefreshViewModel.class);

        serverListViewModel = new ViewModelProvider(this, new ServerListViewModelFactory(getApplicationContext())).get(ServerListViewModel.class);

        // init server list data
        {
            // The account's list is grouped and sorted by online status, the local recent list is
            // not; both start empty and are handed together to the view model.
            sessionServerList =
                    ServerGroup.forAccount(((RemoteApp) getApplicationContext()).getPolicyStore().get(), loginManager.getLoginOption().normalizedEmail)
                            .setSortByStatus(true).setGrouped(true)
                            .setServers(null);
            recentServerList =
                    ServerGroup.forLocal(null, loginManager.getLoginOption().normalizedEmail)
                            .setServers(null);
            serverListViewModel.setServerGroups(sessionServerList, recentServerList);
        }

        // Only a successful refresh with data is used: its instruction is cached and its link, or
        // null, is pushed to applinkViewModel; loading and error results are ignored.
        serverListViewModel.getRefreshResult().observe(this, new androidx.lifecycle.Observer<Resource<ServerClient.Result>>() {
            @Override
            public void onChanged(Resource<ServerClient.Result> resource) {
                if (resource != null) {
                    switch (resource.status) {
                        case SUCCESS:
                            if (resource.data != null) {
                                cachedAccount = resource.data.instruction;
                                applinkViewModel.setLink((cachedAccount != null) ? cachedAccount.getLink() : null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        databaseViewModel = new ViewModelProvider(this, new MacViewModelFactory(this)).get(MacViewModel.class);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // If the application cannot provide the notify listener, the exception is logged and the
        // banner manager is built with a null message view model.
        MessageViewModel messageViewModel = null;
        try {
            CloudNotifyListener persist = ((AppContext) getApplication()).getRemoteService();
            messageViewModel = new ViewModelProvider(this, new MessageViewModelFactory(persist, 3)).get(MessageViewModel.class);
        } catch (RuntimeException ex) {
            logger.error("getApplication getMsgPersist error:\n", ex);
        }
        // init static container
        mainTabController = new BannerManager(this, messageViewModel, binding.bannerContainer, binding.bannerIndicator);
        mainTabController.setListener(navigationListener); // assign navigation update badge callback
        // setupNavigation shows the last tab, and showMainFragment calls setPlacement on
        // mainTabController and writes tabPreferences, so both must be set before this call.
        setupNavigation();

        // update current Banner in stack
        mainTabController.setupObservers();

        // On recreation the handled-link flag and its launch timestamp come back from the bundle,
        // the pending link from the application, the dialog listeners are re-attached, and
        // freshLaunch is cleared.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("mHadHandleUri")) {
                setHadHandleUri(savedInstanceState.getBoolean("mHadHandleUri"));
            }
            if (savedInstanceState.containsKey("mLaunchUriTimestamp")) {
                setLaunchUriTimestamp(savedInstanceState.getLong("mLaunchUriTimestamp"));
            }

            pendingLink = app.getAppLinkUri();
            restoreDialogListeners(savedInstanceState);
            freshLaunch = false;
        }

        // Runs after the restored flags are in place, so handleUriLaunch compares the saved launch
        // timestamp against the application's current one.
        handleIntent(getIntent());

        // Badge on the recent tab for unread chat messages, limited to three characters and offset
        // a few dp from the icon.
        final BadgeDrawable badge = binding.navView.getOrCreateBadge(R.id.tab_recent);
        badge.setMaxCharacterCount(3);
        badge.setBackgroundColor(getResources().getColor(R.color.toolbar_red));
        badge.setHorizontalOffset(ViewUtils.dpToPx(this.getBaseContext(), 5));
        badge.setVerticalOffset(ViewUtils.dpToPx(this.getBaseContext(), 3));

        //For chatroom notification badge
        final ServerRoomDatabase database = ServerRoomDatabase.getInstance(this.getBaseContext());
        final ChatRepositoryImpl chatRepository = new ChatRepositoryImpl(database.chatDao());
        chatViewModel = new ViewModelProvider(this, new ChatViewModelFactory(chatRepository)).get(ChatViewModel.class);

        // Shows the unread count for the current account key, and hides the badge for a null or
        // empty list.
        chatViewModel.getUnreadMessages(userKey).observe(this, new androidx.lifecycle.Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(List<ChatMessage> chatMsgs) {
                if (chatMsgs != null && chatMsgs.size() > 0) {
                    badge.setVisible(true);
                    badge.setNumber(chatMsgs.size());
                    return;
                }
                badge.setVisible(false);
            }
        });
        applinkViewModel = new ViewModelProvider(this).get(AddComputerViewModel.class);

        // Only Android 13 and later need the runtime notification permission; the first request
        // passes interrupted as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission(true);
        }

        // Teams are loaded only when policy feature 88 is allowed; the observer acts only on a
        // successful, non-empty list when the app config is present.
        if (PolicyManager.getInstance().isFeatureAllowed(88)) {
            deviceViewModel = new ViewModelProvider(MainActivity.this).get(TeamViewModel.class);
            deviceViewModel.loadTeams(((RemoteApp) getApplicationContext()).getPolicyStore().get()).observe(MainActivity.this, resource -> {
                if (resource.status == Resource.Status.SUCCESS && resource.data != null && !resource.data.isEmpty()) {
                    AccountItem aInfo = ((RemoteApp) getApplication()).getAppConfig();
                    if (aInfo != null) {
                        for (TeamItem item : resource.data) {
                            // Skips every team except the one to show. A default team is taken as
                            // is when the account holds no team ids. Otherwise the stb, sos and sta
                            // team ids must all equal the account's. The first accepted team wins.
                            if ((!item.isDefault() || aInfo.isActiveInfoValid()) && (!ObjectUtils.isEqual(aInfo.getStbTeamId(), item.getStbId())
                                    || !ObjectUtils.isEqual(aInfo.getSosTeamId(), item.getSosId())
                                    || !ObjectUtils.isEqual(aInfo.getStaTeamId(), item.getStaId()))) {
                                continue;
                            }
                            // The chosen team's name goes into accountInfo and the drawer header;
                            // an empty name hides the header field instead of showing a blank
                            // line.
                            MainActivity.this.accountInfo.teamName = item.getName();
                            if (TextUtils.isEmpty(MainActivity.this.accountInfo.teamName)) {
                                MainActivity.this.binding.teamName.setVisibility(View.GONE);
                            } else {
                                MainActivity.this.binding.teamName.setText(MainActivity.this.accountInfo.teamName);
                                MainActivity.this.binding.teamName.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // freshLaunch returns to true so the next instance starts as a fresh launch, and pending
        // handler callbacks are removed so a delayed account switch cannot run against a destroyed
        // activity.
        super.onDestroy();
        logger.trace("");

        freshLaunch = true;

        if (mainTabController != null) {
            mainTabController.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        boolean finishFlag = isFinishing();
        logger.trace("isFinishing:{}", finishFlag);
        // A rotation is not finishing and a finishWithoutExit leaves the flag false, so only
        // exitApp followed by a real finish terminates the app.
        if (finishFlag && shouldExitApp) {
            ((RemoteApp) getApplication()).terminate(this, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.trace("");
        // setIntent makes later getIntent calls return this intent; the URI is parsed first, then
        // the chat-notification extras are checked.
        setIntent(intent);
        handleIntent(intent);
        handleChatNotification(intent);
    }

    @Override
    protected void onPause() {
        logger.trace("");
        super.onPause();

        // Mirrors the observeForever calls in onResume; without the removal both observers would
        // keep running after the activity left the foreground.
        FeatureManager.getInstance().get().removeObserver(featureObserver);
        PurchaseStore.getInstance().get().removeObserver(sessionLiveData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the notification request code is forwarded to the checker, which turns the raw
        // arrays into its LiveData result.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                if (permissionChecker != null) {
                    permissionChecker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                }
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.trace("");

        if (savedInstanceState != null) {
            // The rating flag is restored here, while the link flags are restored in onCreate.
            if (savedInstanceState.containsKey("mHadCheckRatingDialog")) {
                hadCheckRatingDialog = savedInstanceState.getBoolean("mHadCheckRatingDialog");
            }
        }
    }

    @Override
    protected void onResume() {
        logger.trace("");
        super.onResume();

        // checkRatingDialog runs on each resume but shows at most once per activity instance
        // because it sets the checked flag.
        checkRatingDialog();

        mainTabController.onResume();

        // observeForever delivers the current value right away when one exists, so the feature and
        // purchase checks run on every resume.
        FeatureManager.getInstance().get().observeForever(featureObserver);
        PurchaseStore.getInstance().get().observeForever(sessionLiveData);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.trace("");

        // These three values are restored in onCreate and onRestoreInstanceState under the same
        // keys.
        outState.putBoolean("mHadHandleUri", hadHandleUri);
        outState.putLong("mLaunchUriTimestamp", launchUriTimestamp);
        outState.putBoolean("mHadCheckRatingDialog", hadCheckRatingDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");

        // Binding comes before starting the session manager so the service is requested before it
        // receives the login context.
        sessionManager.bindClientService(this);

        // set login-context to client service
        sessionManager.startSessionManager();

        // try update current banner
        mainTabController.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");

        mainTabController.onPause();

        // Unbinding when the service is not bound throws IllegalArgumentException, which is logged
        // instead of crashing onStop.
        try {
            sessionManager.unbindClientService(this);
        } catch (IllegalArgumentException ex) {
            logger.warn("Exception:\n", ex);
        }

        // Stops list refreshing while the activity is not visible.
        serverListViewModel.stop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key resets the application's idle monitor when one exists.
        IdleMonitor monitor = ((RemoteApp) getApplication()).getIdleMonitor();
        if (monitor != null) {
            monitor.reset();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.trace("");
        IdleMonitor monitor = ((RemoteApp) getApplication()).getIdleMonitor();
        if (monitor != null) {
            // Tells the idle monitor the user is leaving by Home or a similar action.
            monitor.onLeave(this);
        }
    }

    @MainThread
    final void connectByUuid(String uuid) {
        final LiveData<RecentRecord> data = databaseViewModel.getLiveByQuery(new TaskQuery(userKey, uuid, 0));
        if (null == data) {
            return;
        }
        data.observeForever(new androidx.lifecycle.Observer<RecentRecord>() {
          @Override
          public void onChanged(RecentRecord record) {
            data.removeObserver(this);
            ServerInfo serverInfo;
            // With no stored record the server info carries only the uuid and is treated as
            // unattended by its defaults; with a record the attended flag comes from the record.
            if (record == null) {
                serverInfo = new ServerInfo();
            } else {
                serverInfo = record.toServerInfo();
            }
            serverInfo.setUuid(uuid);
            connectServer(new ServerItem(serverInfo),
                    buildConnectOption(SessionType.REMOTE, serverInfo.isAttended()));
          }
        });
    }

    @MainThread
    final void handleAppLink(final AppLinkInfo shortcut) {
        setHadHandleUri(true);
        if (AppLinkChecks.isAddComputer(shortcut)) {
            openAppLinkLaunch(shortcut);
        } else if (AppLinkChecks.isCustomToken(shortcut)) {
            connectCustomToken(shortcut);
        } else if (AppLinkChecks.isSosCode(shortcut)) {
            connectBySosCode(shortcut);
        } else if (AppLinkChecks.isSessionRequest(shortcut)) {
            showSessionChooseDialog(shortcut);
        } else if (AppLinkChecks.isMacAddress(shortcut)) {
            logger.warn("URL launch by macAddress is not support");
        } else {
            showMainFragment("MAIN_FRAGMENT_REMOTE");
            final ServerInfo infoBean = new ServerInfo();
            // The fallback reads name, uuid and MAC from pendingLink, while the type checks above
            // read the shortcut argument.
            infoBean.setName(pendingLink.getComputerName());
            infoBean.setUuid(pendingLink.getUuid());
            infoBean.setMacAddress(pendingLink.getMacAddress());
            // A MAC target uses session type 8, all other links type 0.
            final int connectType = AppLinkChecks.isMacTarget(shortcut) ? 8 : 0;

            final SessionConfig config = buildConnectOption(connectType, false);
            // When the link carries a resolution value it is parsed by
            // Resolution.ServerBeanKeyHelper and stored through setEncryptionType on the built
            // option.
            if (pendingLink.getResolution() != null) {
                config.setEncryptionType(Resolution.ServerBeanKeyHelper.parse(pendingLink.getResolution()));
            }
            connectServer(new ServerItem(infoBean), config);
        }
    }

    private void updateTitleForTab(String tag) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        // An unknown tag leaves the current title unchanged.
        switch (tag) {
            case "MAIN_FRAGMENT_REMOTE":
                actionBar.setTitle(R.string.title_tab_remote);
                break;
            case "MAIN_FRAGMENT_RECENT":
                actionBar.setTitle(R.string.title_tab_recent);
                break;
            case "MAIN_FRAGMENT_SOS":
                actionBar.setTitle(R.string.tab_stb);
                break;
            case "MAIN_FRAGMENT_SERVICE":
                actionBar.setTitle(R.string.title_tab_support);
                break;
        }
    }

    @MainThread
    @Nullable
    private Fragment showMainFragment(final String tag) {
        logger.trace("tag:{}", tag);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // detach all main tab fragments before attaching the target one
        String[] candidateTag = {"MAIN_FRAGMENT_REMOTE", "MAIN_FRAGMENT_SOS", "MAIN_FRAGMENT_SERVICE", "MAIN_FRAGMENT_RECENT"};
        for (String fTag : candidateTag) {
            Fragment fragment = fm.findFragmentByTag(fTag);
            if (fragment != null) {
                ft.detach(fragment);
                ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }

        // An existing fragment is re-attached and keeps its state; a missing one is created and
        // added to the container under its tag.
        Fragment targetFragment = fm.findFragmentByTag(tag);
        if (targetFragment == null) {
            switch (tag) {
                case "MAIN_FRAGMENT_SERVICE":
                    targetFragment = new ServiceDeskFragment();
                    break;
                case "MAIN_FRAGMENT_RECENT":
                    targetFragment = new RecentServerFragment();
                    break;
                case "MAIN_FRAGMENT_REMOTE":
                    targetFragment = new ServerListFragment();
                    break;
                case "MAIN_FRAGMENT_SOS":
                    targetFragment = new SosFragment();
                    break;
                default:
                    logger.warn("Unknown target fragment tag:{}", targetFragment);
                    break;
            }
            if (targetFragment != null) {
                ft.add(R.id.fragment_container, targetFragment, tag);
            }
        } else {
            logger.trace("fragment:{} already in stack", tag);
            ft.attach(targetFragment);
        }
        // Every switch also rewrites the saved last tab, which setupNavigation and featureObserver
        // read back.
        updateTitleForTab(tag);
        // Example: for MAIN_FRAGMENT_RECENT the saved tab becomes LAST_STAY_TAB_RECENT, the recent
        // item is checked and the banner placement is 1; only the service tab uses placement 2.
        int tabId = R.id.tab_remote;
        switch (tag) {
            case "MAIN_FRAGMENT_SERVICE": {
                tabPreferences.setLastStayTab("LAST_STAY_TAB_SERVICE");
                tabId = R.id.tab_service;
                mainTabController.setPlacement(2);
                break;
            }
            case "MAIN_FRAGMENT_RECENT": {
                tabPreferences.setLastStayTab("LAST_STAY_TAB_RECENT");
                tabId = R.id.tab_recent;
                mainTabController.setPlacement(1);
                break;
            }
            case "MAIN_FRAGMENT_REMOTE": {
                tabPreferences.setLastStayTab("LAST_STAY_TAB_REMOTE");
                tabId = R.id.tab_remote;
                mainTabController.setPlacement(1);
                break;
            }
            case "MAIN_FRAGMENT_SOS": {
                tabPreferences.setLastStayTab("LAST_STAY_TAB_SOS");
                tabId = R.id.tab_stb;
                mainTabController.setPlacement(1);
                break;
            }
            default:
                break;
        }
        // Checking the bottom item keeps the bar in step when the switch comes from code instead
        // of a tap.
        binding.navView.getMenu().findItem(tabId).setChecked(true);

        ft.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);
        ft.commit();
        return targetFragment;
    }

    /**
     * Builds a server info from a token and category, derives the uuid where the category calls
     * for it, and connects with an option whose attended flag comes from that server info.
     * Example: openGroupSchedule with 7 and true passes token "7" with category 35, so the uuid is
     * derived from "7".
     */
    private void connectWithToken(String token, int category, int type) {
        final ServerInfo serverInfo = new ServerInfo();
        serverInfo.setToken(token, category);
        // scheduler groups, scheduler computers and SOS codes carry their uuid in the token
        if ((category == 34) || (category == 35) || (category == 42)) {
            serverInfo.setUuid(TokenUuidHelper.INSTANCE.toUuid(token));
        }
        if (category == 33) {
            // remote access join via URI scheme
            serverInfo.setName(pendingLink.getComputerName());
            serverInfo.setUuid(pendingLink.getUuid());
            serverInfo.setServerType(pendingLink.getServerType());
        }

        connectServer(new ServerItem(serverInfo), buildConnectOption(type, serverInfo.isAttended()));
    }

    /**
     * Opens an email with a report whose title carries the current time and whose body carries the
     * app name, two fixed literals, device build fields and the locale's language and country.
     */
    private void sendLogReport() {
        final Locale locale = Locale.getDefault();
        // The timestamp uses Locale.US so its digits and separators do not change with the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
        String timestamp = sdf.format(new Date());
        final String title = getString(R.string.report_title, timestamp);
        final String message = getString(R.string.report_text, getString(R.string.app_name),
                "3.8.4.6", (Integer) 30804060,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.PRODUCT, Build.DEVICE, Build.HARDWARE,
                locale.getLanguage(), locale.getCountry()
        );
        EmailReportHelper.sendEmail(this, message, false, title, null);
    }

    private boolean checkRatingDialog() {
        boolean dialogShow = false;
        // Skipped entirely when this instance has already checked or when rating prompts are
        // turned off in preferences.
        if (!hadCheckRatingDialog && preferences2.getAskRating()) {
            int sessionLaunchTimes = preferences2.getTimes();
            int ratingCount = preferences2.getAskRatingLater();
            logger.trace("session launch times:{}, rating cnt:{}", sessionLaunchTimes, ratingCount);
            // With an interval of 5 and ratingCount 0, the dialog first shows at 5 launches. At 12
            // launches the count becomes 12/5 = 2, so the next prompt needs 5 * 3 = 15 launches.
            if (sessionLaunchTimes >= RATING_LAUNCH_INTERVAL * (ratingCount + 1)) {
                preferences2.setAskRatingLater(sessionLaunchTimes / RATING_LAUNCH_INTERVAL);
                showSocialDialog(SocialDialogFragment.DialogType.DIALOG_RATING);
                dialogShow = true;
            }
        }
        // notify hasChecked status each time onResume had invoked
        hadCheckRatingDialog = true;
        // Returns whether the dialog was requested; callers may ignore it.
        return dialogShow;
    }

    /**
     * Collects the stopped desktop session's settings and video figures into one performance entry
     * and reports it; if the entry cannot be created from the session state, the exception is
     * logged and nothing is reported.
     */
    private void trackSessionPerformance(@NonNull final SessionDesktop session) {
        logger.trace("");

        // The session's own options as the engine reports them: several video streams (so another
        // display can be mirrored) and the redirected microphone.
        boolean allowGapMirror = session.serverInfoBean != null && session.serverInfoBean.multiVideoStream;
        boolean allowMic = session.getMicStatus() != 0;
        FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();

        // The session policy combines the current features with the mirror and microphone flags;
        // its multi-session check uses index 0 and its file-transfer check index 2, and either is
        // false when that policy is absent.
        final SessionPolicy sessionPolicyTool = new SessionPolicy(featureSet)
                .setGapMirror(allowGapMirror).setMic(allowMic);
        boolean multiDisplay = featureSet.isEnabled("business_team", 26, false);
        MultiSessionPolicy policyMultiSession = sessionPolicyTool.getMultiSessionPolicy();
        boolean allowSessionA = (policyMultiSession != null) && policyMultiSession.isAllowed(0);
        FileTransferPolicy policyFileTransfer = sessionPolicyTool.getFileTransferPolicy();
        boolean allowSessionB = (policyFileTransfer != null) && policyFileTransfer.isAllowed(2);

        // Uses 0 as the play-pack config when the session has no server info; flag 0 feeds the
        // enabled value and flag 1 the allowed value.
        int playPackConfig = session.serverInfoBean != null ? session.serverInfoBean.ppConfig : 0;
        boolean enablePP = PlayPackConfig.hasFlag(playPackConfig, 0);
        boolean allowPP = PlayPackConfig.hasFlag(playPackConfig, 1);

        boolean quickCntlEnabled = tabPreferences.isQuickControlEnabled();

        final SessionStateBuilder perfInfo = session.sessionMode;
        final PerformanceEntry metrics;
        try {
            metrics = TrackingHelper.createPerformanceEntry(perfInfo);
        } catch (Exception ex) {
            logger.warn("doPerformancePackTracking exception:\n", ex);
            return;
        }
        final Point resolution = session.getResolution();
        if (resolution != null) {
            metrics.setResolution(resolution.x, resolution.y);
        }

        // Device and alt are fixed at 1, and each PerfFlags value pairs an allowed flag with an
        // enabled flag.
        metrics.setVideoProfile(VideoPrefs.getPreferredProfile())
                .setDeviceInfo(session.getDeviceInfo())
                .setFramerate(session.getFramerate())
                .setBitrate(session.getBitrate())
                .setPlayPackEnabled(PerfFlags.of(true, enablePP))
                .setSessionB(PerfFlags.of(allowSessionB, allowPP))
                .setSessionA(PerfFlags.of(allowSessionA, true))
                .setDevice(1)
                .setMultiDisplay(PerfFlags.of(multiDisplay, quickCntlEnabled))
                .setAlt(1);

        final VideoInfo video = session.videoTracker.getVideoInfo();
        final ServerInfoBean st = session.serverInfoBean;
        // Live video info wins; without it only the profile from the server info is recorded, and
        // only when VideoProfiles accepts it.
        if (video != null) {
            metrics.setCodec(video.getCodec())
                    .setProfile(video.getProfile())
                    .setLevel(video.getLevel())
                    .setFps(video.getFps())
                    .setLatency(video.getLatency())
                    .setVideoResolution(video.getResolution());
        } else {
            if (st != null && VideoProfiles.isValid(st.videoProfile)) {
                metrics.setProfile(st.videoProfile);
            }
        }
        TrackingReporter.report(metrics);
    }

    /**
     * Switches to the remote tab, decodes the link's custom token with the team id as text (empty
     * when there is no team feature), and connects with category 32 only when the team feature has
     * function 19 and decoding gave a token.
     */
    private void connectCustomToken(@NonNull final AppLinkInfo shortcut) {
        showMainFragment("MAIN_FRAGMENT_REMOTE");

        final FeatureItem featureTeam = FeatureManager.getInstance().getFeatureSet().getFeature("business_team");
        final String teamName = (featureTeam != null) ? String.valueOf(featureTeam.getTeamId()) : "";
        final String token = LinkUtils.decodeCustomToken(teamName, shortcut.getCustomToken());
        if ((featureTeam == null) || !featureTeam.hasFunction(19)) {
            logger.error("Custom-token-access is not allowed for current account");
            return;
        } else if (token == null) {
            logger.error("Invalid custom token for remote access");
            return;
        }

        connectWithToken(token, 32, SessionType.REMOTE);
    }

    /**
     * Streams the file into the chosen document in 8 KB chunks; try-with-resources closes both
     * streams on success and failure, and the toast reports which outcome occurred.
     */
    private void copyApkToUri(Context context, Uri destinationUri, File file) {
        logger.debug("");
        try (InputStream src = new FileInputStream(file);
             OutputStream dst = context.getContentResolver().openOutputStream(destinationUri)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of file, which stops the loop.
            while ((len = src.read(buffer)) > 0) {
                dst.write(buffer, 0, len);
            }
            Toast.makeText(context, R.string.export_apk_success_msg, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            logger.error("error:{}", e.getMessage(), e);
            Toast.makeText(context, R.string.export_apk_failure_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Supported app-link actions go to handleUriLaunch and stop there; a search action puts the
     * query into the search view and submits it; other actions are ignored.
     */
    private void handleIntent(Intent intent) {
        logger.trace("intent:{}", intent != null ? intent.getAction() : null);
        if (intent != null && intent.getAction() != null) {
            if (AppLinkParser.isSupportedAction(intent.getAction())) {
                handleUriLaunch(intent);
                return;
            }
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_SEARCH)) {
                String query = intent.getStringExtra("query");
                logger.trace("voice query:{}", query);
                if (searchView != null) {
                    searchView.setQuery(query, true);
                }
            }
        }
    }

    private void connectBySosCode(@NonNull AppLinkInfo shortcut) {
        // Category 42 makes connectWithToken derive the uuid from the SOS code.
        connectWithToken(shortcut.getSosCode(), 42, SessionType.REMOTE);
    }

    /**
     * Hands the link's instruction code, address, last IP and short URL code to the add-computer
     * view model with scripting install off, then lands on the service tab for service targets and
     * on the SOS tab otherwise.
     */
    private void openAppLinkLaunch(AppLinkInfo shortcut) {
        {
            final ComputerOption bean =
                    new ComputerOption.Builder()
                            .setInstructionCode(shortcut.getInstructionCode())
                            .setAddress(shortcut.getAddress())
                            .setLastIp(shortcut.getLastIp()) // fill last target streamer IP
                            .setScriptingInstall(false)
                            .setShortUrlCode(shortcut.getShortUrlCode())
                            .build();
            applinkViewModel.setOption(bean);
        }

        // UI should land on target fragment specified by shortcut
        if (AppLinkChecks.isServiceTarget(shortcut)) {
            final boolean assigned = showMainFragment("MAIN_FRAGMENT_SERVICE") instanceof ServiceDeskFragment;
            return;
        }
        final boolean assigned = showMainFragment("MAIN_FRAGMENT_SOS") instanceof SosFragment;
    }

    /**
     * dir 0 opens the switch-account dialog; dir 1 stops the service for the switch and then, on
     * the next handler pass, applies the switch-account logout mode, closes the drawer and
     * finishes; any other value only closes the drawer.
     */
    private void performAccountAction(final int dir) {
        switch (dir) {
            case 0: {
                showSwitchAccountDialog();
                break;
            }
            case 1: {
                // let service exits first then remove all profiles
                ClientService.stopForSwitchAccount(this);

                final MainActivity activity = this;
                // A zero delay still posts to the message queue, so the service stop request is
                // issued before logout runs; onDestroy clears the handler, dropping the task if
                // the activity is destroyed first.
                handler.postDelayed(() -> {
                    RemoteApp applicationContext = (RemoteApp) activity.getApplicationContext();
                    applicationContext.applyLoginMode(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                    activity.binding.drawerLayout.closeDrawers();
                    activity.finish();
                }, 0L);
                break;
            }
            default:
                binding.drawerLayout.closeDrawers();
                break;
        }
    }

    /**
     * Turns banner state into the drawer badge and home icon. Example: no system message and count
     * 150 shows "99+" in the gray style, count 5 shows "5", and any system message shows "!" in
     * red; with nothing to show the badge is INVISIBLE, which keeps its layout space.
     */
    private void updateNotificationBadge(boolean hasSysMsg, int count) {

        final boolean activate = hasSysMsg || (count > 0);
        binding.notificationBadge.setVisibility(activate ? View.VISIBLE : View.INVISIBLE);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(activate ? R.drawable.ic_alert : R.drawable.ic_menu);
        }
        if (activate) {
            binding.notificationBadge.setText((hasSysMsg) ? "!" : ((count < 100) ? ("" + count) : "99+"));

            final int bg_id = (hasSysMsg) ? R.drawable.notification_red_18dp : R.drawable.notification;
            binding.notificationBadge.setBackgroundResource(bg_id);

            final int color_id = (hasSysMsg) ? R.color.format_text_font_color_negative : com.galsario.remote.R.color.holo_gray;
            //noinspection deprecation
            binding.notificationBadge.setTextColor(getResources().getColor(color_id));
        }
    }

    /**
     * Only examines intents with an action and data. The stored launch timestamp is replaced by
     * the application's; a different value means a new launch, so the handled flag is cleared.
     * Example: saved state held T1 and the app still reports T1, so a link handled before rotation
     * stays handled; after a process restart the app reports a new value and the flag resets.
     */
    private void handleUriLaunch(Intent intent) {
        logger.trace("");
        if (intent != null && intent.getAction() != null && intent.getData() != null) {

            // identify a new launch of the app
            long timestamp = launchUriTimestamp;
            setLaunchUriTimestamp(((RemoteApp) getApplication()).getAppTimestamp());
            if (timestamp != launchUriTimestamp) {
                hadHandleUri = false;
            }

            if (!hadHandleUri) {
                final Uri uri = intent.getData();
                logger.trace("uri:{}", uri);
                try {
                    final DefaultAppLinkParser parser = new DefaultAppLinkParser();
                    AppLinkInfo shortcut = parser.createLink(uri);
                    // An accepted link is stored as pendingLink and marks a fresh launch; parsing
                    // failures and rejected links leave pendingLink as it was.
                    if (AppLinkChecks.isAcceptable(shortcut)) {
                        freshLaunch = true;
                        pendingLink = shortcut;
                    } else {
                        logger.warn("Reject the URI launch autoConnect command due to lack of target Streamer MacAddress/UUID or SOS code");
                    }
                } catch (Exception ex) {
                    logger.error("handleUriLaunch exception:\n", ex);
                }
            }
        }
    }

    private void hideKeyboard() {

        // Clearing the search focus first keeps the search view from taking input again once the
        // keyboard hides.
        if ((searchView != null) && searchView.hasFocus()) {
            searchView.clearFocus();
        }

        View focusedView = getCurrentFocus();
        // Falls back to the drawer layout when nothing has focus; with no window token there is no
        // keyboard to hide.
        View view = (focusedView != null) ? focusedView : binding.drawerLayout;
        IBinder iBinder = view.getWindowToken();
        if (iBinder != null) {
            InputMethodManager inputMethodManager = ContextCompat.getSystemService(this, InputMethodManager.class);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * Fills the drawer header, sets tab visibility and the tab listener, restores the last tab,
     * and wires drawer buttons, drawer width and keyboard hiding.
     */
    private void setupNavigation() {

        // Header (User-Info)
        updateUserInfo();

        // Navigation bar
        MenuItem sosMenuItem = binding.navView.getMenu().findItem(R.id.tab_stb);
        if (sosMenuItem != null) {
            sosMenuItem.setVisible(true);
        } else {
            logger.warn("SosMenuItem NullException");
        }

        MenuItem serviceMenuItem = binding.navView.getMenu().findItem(R.id.tab_service);
        if (serviceMenuItem != null) {
            FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
            // Here the feature set may be null, so the service tab stays hidden until the feature
            // observer sees a set with function 42.
            serviceMenuItem.setVisible(PolicyManager.getInstance().isFeatureAllowed(39) && (featureSet != null) && featureSet.hasFunction(42));
        }

        binding.navView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        // Each switch away from the recent tab ends its action mode so a selection does not linger
        // on a hidden list; returning true lets the bar mark the item selected.
        binding.navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                final RecentServerFragment recentFragment = (RecentServerFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_RECENT");
                final int itemId = item.getItemId();
                if (itemId == R.id.tab_remote) {
                    showMainFragment("MAIN_FRAGMENT_REMOTE");
                    if (recentFragment != null) {
                        recentFragment.finishActionMode();
                    }
                } else if (itemId == R.id.tab_stb) {
                    showMainFragment("MAIN_FRAGMENT_SOS");
                    if (recentFragment != null) {
                        recentFragment.finishActionMode();
                    }
                } else if (itemId == R.id.tab_service) {
                    showMainFragment("MAIN_FRAGMENT_SERVICE");
                    if (recentFragment != null) {
                        recentFragment.finishActionMode();
                    }
                } else if (itemId == R.id.tab_recent) {
                    showMainFragment("MAIN_FRAGMENT_RECENT");
                }
                return true;
            }
        });
        // restore the last visited tab
        String action = tabPreferences.getLastStayTab();
        int tabId;
        switch (action) {
            case "LAST_STAY_TAB_SERVICE": {
                showMainFragment("MAIN_FRAGMENT_SERVICE");
                tabId = R.id.tab_service;
                break;
            }
            case "LAST_STAY_TAB_SOS":
                showMainFragment("MAIN_FRAGMENT_SOS");
                tabId = R.id.tab_stb;
                break;
            case "LAST_STAY_TAB_RECENT":
                showMainFragment("MAIN_FRAGMENT_RECENT");
                tabId = R.id.tab_recent;
                break;
            case "LAST_STAY_TAB_REMOTE":
                showMainFragment("MAIN_FRAGMENT_REMOTE");
                tabId = R.id.tab_remote;
                break;
            // Any other saved value opens the SOS tab for accounts without the business_team
            // feature and the remote tab for accounts with it.
            default: {
                if (!FeatureManager.getInstance().getFeatureSet().hasFeature("business_team")) {
                    showMainFragment("MAIN_FRAGMENT_SOS");
                    tabId = R.id.tab_stb;
                    break;
                }
                showMainFragment("MAIN_FRAGMENT_REMOTE");
                tabId = R.id.tab_remote;
                break;
            }
        }
        binding.navView.getMenu().findItem(tabId).setChecked(true);

        // Navigation drawer
        if (FeatureManager.getInstance().getFeatureSet().hasUpgradeLink()) {
            binding.upgradeButton.setVisibility(View.VISIBLE);
            // The URL is read at click time from the current feature set, and any failure to build
            // or start the view intent is logged.
            binding.upgradeButton.setOnClickListener(view -> {
                try {
                    final String url = FeatureManager.getInstance().getFeatureSet().getPortal().getLinks().upgradeUrl;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);
                } catch (Exception ex) {
                    logger.error("open url error!", ex);
                }
            });
        }
        binding.navPreference.setOnClickListener(this);
        binding.accountActions.setOnClickListener(this);
        binding.accountActions.setVisibility(View.VISIBLE);

        binding.navReport.setOnClickListener(this);
        binding.navQuality.setOnClickListener(this);
        binding.navShare.setVisibility(View.VISIBLE);
        binding.navShare.setOnClickListener(this);
        binding.chatMessage.setOnClickListener(this);
        // The stream quality preference is parsed as an index into the quality labels; the drawer
        // listener repeats this on open so a change made from the quality dialog shows up.
        binding.qualityValue.setText(getResources().getStringArray(R.array.stream_quality)[Integer.valueOf(preferences2.getStreamQuality())]);

        if (ViewUtils.isTablet(getApplicationContext())) {
            ViewGroup.LayoutParams layoutParams = binding.drawerContent.getLayoutParams();
            // Tablets get a fixed 360 dp drawer instead of the layout default.
            layoutParams.width = ViewUtils.dpToPx(getApplicationContext(), 360);
            binding.drawerContent.setLayoutParams(layoutParams);
        }

        binding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                binding.qualityValue.setText(getResources().getStringArray(R.array.stream_quality)[Integer.valueOf(preferences2.getStreamQuality())]);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Any drag or settle of the drawer hides the keyboard, so it is gone before the
                // drawer covers the search field.
                if (newState != DrawerLayout.STATE_IDLE) {
                    hideKeyboard();
                }
            }
        });
        binding.drawerContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the drawer content so taps on empty drawer space do not
                // reach the views below it.
                return true;
            }
        });
    }

    private void dismissBanner(final View view) {
        // Collapses the banner over 300 ms and remembers the choice in the account's preferences.
        BannerManager.collapseView(binding.banner.bannerRoot, 300L);
        tabPreferences.setFreemiumBannerHidden(true);
    }

    /**
     * Maps each local entry to a server info with its address and name and sets the same list on
     * both groups; an empty list clears both before they are pushed to the view model.
     */
    private void loadLocalServers(List list) {
        logger.trace("Load local manually added server, list:{}, size:{}", list, list.size());
        List<ServerInfo> servers = new ArrayList<>();
        if (list.size() > 0) {
            for (LocalServer server : (List<LocalServer>) list) {
                servers.add(new ServerInfo().setAddress(server.address).setName(server.name));
            }
        }
        sessionServerList.setServers(servers);
        recentServerList.setServers(servers);
        serverListViewModel.setServerGroups(sessionServerList, recentServerList);
    }

    /**
     * Acts only when the chat-notifier extra holds its own key as value and a server is attached:
     * notifications for that server are turned off and a chat session is opened with the server's
     * attended flag.
     */
    private void handleChatNotification(Intent intent) {
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        String msg = extras.getString("INTENT_TYPE_CHAT_MSG_NOTIFIER");
        if (msg != null && msg.equals("INTENT_TYPE_CHAT_MSG_NOTIFIER")) {
            ServerBean serverInfo = (ServerBean) extras.getSerializable("server");
            if (serverInfo != null) {
                ((AppContext) getApplication()).getChatNotifier().setNotificationEnabled(false, serverInfo.getMacUid());
                SessionConfig config = buildConnectOption(SessionType.CHAT, serverInfo.isAttended());
                ServerInfo chatServerInfo = ServerBeanConverter.toServerInfo(serverInfo);
                connectServer(new ServerItem(chatServerInfo), config);
            }
        }
    }

    private void handleAccountActionClick(final int dir) {
        logger.trace("");
        performAccountAction(dir);
    }

    // launch PreferenceViewActivity with the code of a sub-preference page
    private void openPreferencePage(final int code) {
        logger.trace("");
        Intent intent = new Intent(MainActivity.this, PreferenceViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_KEY_PREFS_CODE", code);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            logger.error("start PreferenceViewActivity error:\n", ex);
        } catch (Exception ex) {
            logger.error("start PreferenceViewActivity error:\n", ex);
        }
    }

    /**
     * The flag is set before finish so onDestroy, which checks it, terminates the application.
     */
    private void exitApp() {
        shouldExitApp = true;
        finish();
    }

    /**
     * The checker is activity-scoped so a pending request survives rotation; the request uses id
     * 1, which permissionObserver matches, and the result is observed with this activity's
     * lifecycle.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void requestNotificationPermission(boolean interrupted) {
        logger.trace("");

        permissionChecker =
                new ViewModelProvider(this, new PermissionViewModelFactory()).get(PermissionChecker.class);

        String[] target = {Manifest.permission.POST_NOTIFICATIONS};
        PermissionRequest request = new PermissionRequest(target, 1);

        LiveData<PermissionResult<Integer>> permissionResult = permissionChecker.request(this, REQUEST_CODE_PERMISSION, request, interrupted);

        // attach view lifecycle to listen update
        permissionResult.observe(this, permissionObserver);
    }

    /**
     * Re-attach the result listeners of dialogs that survived a configuration change.
     */
    private void restoreDialogListeners(final Bundle bundle) {
        logger.trace("");
        // A fragment-result listener tied to the old activity is gone after recreation, so it is
        // re-registered for each dialog still present under its tag.
        if (bundle != null) {
            final FragmentManager fm = getSupportFragmentManager();

            if (fm.findFragmentByTag(failedLogoutTag) != null) {
                fm.setFragmentResultListener(failedLogoutTag, this, dialogResultListener);
            }
            if (fm.findFragmentByTag(SESSION_ALL_QUIT_TAG) != null) {
                fm.setFragmentResultListener(SESSION_ALL_QUIT_TAG, this, dialogResultListener);
            }
            if (fm.findFragmentByTag(SESSION_RECENT_QUIT_TAG) != null) {
                fm.setFragmentResultListener(SESSION_RECENT_QUIT_TAG, this, dialogResultListener);
            }
            if (fm.findFragmentByTag("SessionChooseDialog") != null) {
                fm.setFragmentResultListener("SessionChooseDialog", this, dialogResultListener);
            }
        }
    }

    /**
     * Only changes are logged, so repeated calls with the same value are quiet.
     */
    private void setHadHandleUri(boolean mark) {
        if (hadHandleUri != mark) {
            hadHandleUri = mark;
            logger.trace("set mHadHandleUri --> {}", mark);
        }
    }

    private void setLaunchUriTimestamp(long timestamp) {
        if (launchUriTimestamp != timestamp) {
            launchUriTimestamp = timestamp;
            logger.trace("set mLaunchUriTimestamp --> {}", timestamp);
        }
    }

    /**
     * With a user name the header shows the name and email, and the avatar takes the first letter
     * of the name and of its second space-separated word. Example: "Ada Lovelace" gives "AL",
     * "Ada" gives "A", and "Ada  L" splits into "Ada", "" and "L", so the empty second part gives
     * "A". Without a name the email is shown instead and the account line is hidden.
     */
    private void updateUserInfo() {
        final FulongVerifyJson.FulongUserJson userJson = ((RemoteApp) getApplication()).getLoginInfo().getUser();
        if (userJson != null && !TextUtils.isEmpty(userJson.getName())) {
            binding.userName.setText(userJson.getName());
            binding.accountName.setText(accountInfo.normalizedEmail);
            binding.accountName.setVisibility(View.VISIBLE);
            String[] splitData = userJson.getName().split(" ");
            if (splitData != null && splitData.length > 1 && !TextUtils.isEmpty(splitData[1])) {
                binding.avatar.setText("" + userJson.getName().charAt(0) + splitData[1].charAt(0));
            } else {
                binding.avatar.setText(String.valueOf(userJson.getName().charAt(0)));
            }
        } else {
            binding.userName.setText(accountInfo.normalizedEmail);
            binding.avatar.setText(String.valueOf(accountInfo.normalizedEmail.charAt(0)));
            binding.accountName.setVisibility(View.GONE);
        }
        // The beta tag shows only for account type 1.
        binding.betaTag.setVisibility(preferences2.getAccountType() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the command-type choice once; while it is open further requests are ignored, and the
     * selected command connects with the item and option the dialog returns.
     */
    private void showWindowsCmdTypeDialog(final ServerItem serverItem, final SessionConfig option) {
        final FragmentManager fm = getSupportFragmentManager();
        WindowsCmdTypeDialog fragment = (WindowsCmdTypeDialog) fm.findFragmentByTag("WindowsCmdTypeDialog");

        if (fragment != null) {
            logger.warn("dialog is showing");
            return;
        }
        final WindowsCmdTypeDialog dlg = WindowsCmdTypeDialog.newInstance(
                new WindowsCmdTypeDialog.CmdTypeArgs.CmdTypeArgsBuilder()
                        .setServer(serverItem)
                        .setOption(option)
                        .build());
        dlg.setListener(new WindowsCmdTypeDialog.CmdTypeListener() {
            @Override
            public void onCommandSelected(ServerItem item, RecentServer recent, SessionConfig opt) {
                connectServer(item, opt);
            }

        });
        dlg.show(fm, "WindowsCmdTypeDialog");
    }

    /**
     * try to open a common Dialog fragment
     */
    private void showDialog(DialogFragment dialog, final String tag) {
        logger.trace("tag:{}", tag);
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            dialog.show(fm, tag);
            fm.executePendingTransactions();
        } catch (Exception ex) {
            logger.error("showDialog exception:\n", ex);
        }
    }

    /**
     * An open failure dialog only gets its title and message replaced; otherwise the result
     * listener is registered before the non-cancelable dialog is shown, so pressing OK reaches the
     * logout branch.
     */
    private void showFailedDialog(final String title, final String message) {
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment existing = (DialogFragment) fm.findFragmentByTag(failedLogoutTag);

        if (existing != null) {
            CommonDialog dialog = (CommonDialog) existing;
            dialog.setTitle(title);
            dialog.setMessage(message);
            return;
        }
        fm.setFragmentResultListener(failedLogoutTag, this, dialogResultListener);

        final String text_positive = getString(com.galsario.remote.R.string.ok);
        DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text_positive, null)
                .setRequestKey(failedLogoutTag)
                .build(CommonDialog.class);
        try {
            dialog.show(fm, failedLogoutTag);
            fm.executePendingTransactions();
        } catch (Exception ex) {
            logger.error("showFailedDialogWithLogout exception:\n", ex);
        }
    }

    /**
     * Uses the same title and message as the feature observer's rejection path.
     */
    private void showDefaultFailedDialog() {
        final String title = getString(R.string.failed_dlg_title);
        final String message = getString(R.string.invalid_feature_account_status);

        showFailedDialog(title, message);
    }

    /**
     * The intent comes from the flavor policy; a missing activity or any other start failure is
     * logged.
     */
    private void openIap() {
        try {
            startActivity(FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).buildActivityIntent(this));
        } catch (ActivityNotFoundException ex) {
            logger.error("start IAPActivity error:\n", ex);
        } catch (Exception ex) {
            logger.error("start IAPActivity error:\n", ex);
        }
    }

    /**
     * A session id selects the single-session quit dialog under the recent tag; null selects the
     * quit-all dialog. A new dialog is built only when none is present under that tag, and the
     * session id travels in the dialog for the result handler.
     */
    private void showSessionQuitDialog(Long sessionId, String title) {
        logger.trace("");

        final String text_title, text_message, fragTag;
        if (sessionId != null) {
            text_title = getString(com.galsario.remote.R.string.quit_session_title);
            text_message = getString(com.galsario.remote.R.string.quit_session_message);
            fragTag = SESSION_RECENT_QUIT_TAG;
        } else {
            text_title = getString(com.galsario.remote.R.string.quit_all_title);
            text_message = getString(com.galsario.remote.R.string.quit_all_message);
            fragTag = SESSION_ALL_QUIT_TAG;
        }

        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(fragTag);
        if (dialog == null) {
            fm.setFragmentResultListener(fragTag, this, dialogResultListener);
            DialogFragment fragment = new QuitDialog.QuitDialogBuilder()
                    .setSessionId(sessionId)
                    .setTitle(text_title)
                    .setMessage(text_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(com.galsario.remote.R.string.ok), null)
                    .setNegativeButton(getString(com.galsario.remote.R.string.cancel), null)
                    .setRequestKey(fragTag)
                    .build(QuitDialog.class);
            showDialog(fragment, fragTag);
        }
    }

    /**
     * Each session choice needs its bit in the link's permission mask plus a team feature flag:
     * bit 1 for file transfer, bit 2 for chat and bit 8 for terminal. Example: mask 11 with both
     * features on enables file, chat and terminal; mask 4 enables none.
     */
    private void showSessionChooseDialog(AppLinkInfo shortcut) {
        logger.trace("");

        final String computerName = shortcut.getComputerName();
        final int osType = shortcut.getServerType();
        final int permissionMask = shortcut.getPermissionMask();

        boolean fileTransferAllowed = FeatureManager.getInstance().getFeatureSet().isEnabled("business_team", 22, false);
        boolean isAllowFT = (permissionMask & 1) != 0 && fileTransferAllowed;

        // chat and terminal share the same team permission
        boolean chatAllowed = FeatureManager.getInstance().getFeatureSet().isEnabled("business_team", 39, false);
        boolean hasChat = (permissionMask & 2) != 0 && chatAllowed;
        boolean hasTerminal = (permissionMask & 8) != 0 && chatAllowed;

        final SessionChooseDialog.SessionChooseArgs args = new SessionChooseDialog.SessionChooseArgs.SessionChooseArgsBuilder()
                .setServerType(osType)
                .setServerName(computerName)
                .setFileEnabled(isAllowFT)
                .setChatEnabled(hasChat)
                .setCommandEnabled(hasTerminal)
                .build();

        final FragmentManager fm = getSupportFragmentManager();
        SessionChooseDialog dialog = (SessionChooseDialog) fm.findFragmentByTag("SessionChooseDialog");
        // An open dialog is rebound to the new arguments rather than replaced, and the listener is
        // registered again before showing.
        if (dialog != null) {
            dialog.bindSession(args);
        } else {
            dialog = (SessionChooseDialog) SessionChooseDialog.newInstance(args);
        }
        dialog.setCancelable(false);
        fm.setFragmentResultListener("SessionChooseDialog", this, dialogResultListener);
        try {
            dialog.show(fm, "SessionChooseDialog");
            fm.executePendingTransactions();
        } catch (Exception ex) {
            logger.warn("Exception:\n", ex);
        }

    }

    /**
     * The dialog type travels as its ordinal in the arguments; nothing is shown while a social
     * dialog is already present.
     */
    private void showSocialDialog(SocialDialogFragment.DialogType type) {
        logger.trace("");
        if ((DialogFragment) getSupportFragmentManager().findFragmentByTag("SOCIAL_DIALOG_FRAGMENT") != null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type.ordinal());
        SocialDialogFragment dialog = new SocialDialogFragment();
        dialog.setArguments(bundle);
        dialog.setCancelable(true);
        showDialog(dialog, "SOCIAL_DIALOG_FRAGMENT");
    }

    /**
     * The positive button runs performAccountAction with the same dir; cancel only dismisses.
     */
    private void showSwitchAccountConfirm(final int dir) {
        logger.trace("");
        if ((CommonDialog) getSupportFragmentManager().findFragmentByTag(SWITCH_ACCOUNT_DIALOG_TAG) != null) return;

        final String text_title = getString(R.string.switch_account_confirm_title);
        final String text_message = getString(R.string.switch_account_confirm_body);
        new CommonDialog.Builder()
                .setTitle(text_title)
                .setMessage(text_message)
                .setPositiveButton(getString(com.galsario.remote.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performAccountAction(dir);
                            }
                        })
                .setNegativeButton(getString(com.galsario.remote.R.string.cancel), null)
                .build(CommonDialog.class)
                .show(getSupportFragmentManager(), SWITCH_ACCOUNT_DIALOG_TAG);
    }

    /**
     * Opens the account switcher once; show failures are logged.
     */
    private void showSwitchAccountDialog() {
        logger.trace("");

        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("SwitchAccountDialog");
        if (dialog == null) {
            dialog = new SwitchAccountDialog();
            try {
                dialog.show(fm, "SwitchAccountDialog");
            } catch (Exception ex) {
                logger.warn("Exception:\n", ex);
            }
        }
    }

    /**
     * Same reuse-or-create pattern as the failure dialog, but with no request key and no listener,
     * so dismissing it triggers nothing.
     */
    private void showSysMsgDialog(final String title, final String message) {
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment existing = (DialogFragment) fm.findFragmentByTag(sysMsgTag);

        if (existing != null) {
            CommonDialog dialog = (CommonDialog) existing;
            dialog.setTitle(title);
            dialog.setMessage(message);
            return;
        }

        final String text_positive = getString(com.galsario.remote.R.string.ok);
        DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text_positive, null)
                .build(CommonDialog.class);
        try {
            dialog.show(fm, sysMsgTag);
            fm.executePendingTransactions();
        } catch (Exception ex) {
            logger.error("showFailedDialogWithLogout exception:\n", ex);
        }
    }

    @Deprecated
    private void startSessionActivity(long sessionId) {
        logger.trace("");
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, SessionSingleActivity.class);
        intent.putExtra("INTENT_KEY_SESSION_ID", sessionId);
        Session session = sessionManager.getSession(sessionId);
        ServerInfoBean serverInfo;
        ServerBean serverBean;
        SessionState options;
        if (session != null) {
            serverInfo = session.serverInfoBean;
            serverBean = session.serverBean;
            options = session.options;
        } else {
            serverBean = new ServerBean();
            serverInfo = new ServerInfoBean();
            options = new SessionState.SessionStateBuilder().build();
        }
        bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), serverInfo);
        bundle.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
        bundle.putSerializable(SessionState.class.getCanonicalName(), options);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            logger.error("start SessionSingleActivity error:\n", ex);
        } catch (Exception ex) {
            logger.error("start SessionSingleActivity error:\n", ex);
        }
    }

    /**
     * launch session Activity to connect streamer
     */
    private void connectServer(@NonNull final ServerBean serverBean, @NonNull final SessionConfig opt, @Nullable final SessionAuth credentials) {
        logger.trace("");
        if (opt == null) {
            logger.error("No BuilderOption to start connecting");
            return;
        }

        if (credentials != null) {
            ServerBeanConverter.applyCredentials(serverBean, credentials);
        }

        Integer id;
        // reuse the task of an already launched session Activity for the same server
        if (opt.reuseSession) {
            id = ((RemoteApp) getApplicationContext()).getFileModule().findTaskId(serverBean.getMacUid(), ServerTextSupplier.fromServerBean(serverBean).get(), opt.sessionType, opt.sessionTag);
        } else {
            id = null;
        }

        if (id != null) {
            final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            logger.trace("moveTaskToFront, id:{}", id);
            manager.moveTaskToFront(id, 0);
            return;
        }

        switch (opt.sessionType) {
            case SessionType.CHAT:
                ChatActivity.start(this, serverBean, opt);
                break;
            case SessionType.FILE:
            case SessionType.SFTP:
                FileTransfer2Activity.start(this, serverBean, opt);
                break;

            case SessionType.CMPT: {
                CmptActivity.start(this, serverBean, opt);
                break;
            }

            case SessionType.SSH: {
                SSHActivity.start(this, serverBean, opt);
                break;
            }

            case SessionType.CMPT_ALT: {
                CmptV2Activity.start(this, serverBean, opt);
                break;
            }

            default: {
                SessionSingleActivity.startSessionActivity(this, serverBean, opt);
                break;
            }
        }
    }

    /**
     * Public entry for fragments; a concrete id always selects the single-session quit dialog.
     */
    public void showQuitDialog(long sessionId, String macName) {
        showSessionQuitDialog(sessionId, macName);
    }

    @Override
    public boolean onDownloadFailed(ApkDownloader.DownloadInfo info, String error, Throwable certThrowable) {
        // Returning false leaves failure handling to the downloader.
        return false;
    }

    /**
     * Connect to the server of the given list item.
     */
    @Override
    public void connectServer(final ServerItem serverItem, @NonNull final SessionConfig option) {
        if (serverItem == null) {
            logger.warn("doConnectToServer with an empty ServerListItem");
            return;
        }

        final ServerInfo internalInfo = serverItem.getServerInfo();
        internalInfo.setType(serverItem.getListType());

        if (serverItem.getServerInfo().hasSosCode()) {
            internalInfo.setUuid(TokenUuidHelper.INSTANCE.toUuid(serverItem.getServerInfo().getSosCode()));
        }

        final String uuid = internalInfo.getUuid();
        final int sessionType = option.sessionType;
        final SessionAuth credentials = (sessionType != SessionType.REMOTE && sessionType != SessionType.FILE
                && sessionType != SessionType.CMPT && sessionType != SessionType.CMPT_ALT
                && sessionType != SessionType.SFTP) ? null : sessionManager.getSessionAuth(uuid);
        logger.trace("object:{}, item:{}", serverItem.hashCode(), serverItem);
        logger.trace("option:{}", option);
        connectServer(ServerBeanConverter.toServerBean(internalInfo), option, credentials);
    }

    /**
     * The display alias is the SOS alias for attended sessions when the account has support_team,
     * otherwise the STB alias; an empty or missing alias falls back to the login email. Strategy
     * is 1 unless the feature set hides the group alias, and the policy body is passed only when a
     * policy bean exists.
     */
    SessionConfig buildConnectOption(int sessionType, boolean attended) {
        LoginManager2 loginManager2 = ((RemoteApp) getApplication()).getLoginInfo();
        FulongVerifyJson.FulongUserJson userJson = loginManager2.getUser();
        FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
        String alias = null;
        if (userJson != null) {
            if (attended && featureSet.hasFeature("support_team")) {
                alias = userJson.getSosAlias();
            } else {
                alias = userJson.getStbAlias();
            }
        }
        if (TextUtils.isEmpty(alias)) {
            // reset alias to login account
            alias = loginManager2.getEmail();
        }

        boolean needGroupAlias = !featureSet.hideGroupAlias();
        return new SessionBuilder.Builder(sessionType)
                .setFeature(featureSet)
                .setAppPrefs(preferences2)
                .setUserPrefs(tabPreferences)
                .setPolicy((PolicyManager.getInstance().getPolicyBean() == null) ? null : PolicyManager.getInstance().getPolicyBean().body)
                .setDisplayName(alias)
                .setOffline(false)
                .setSos(attended)
                .setStrategy(needGroupAlias ? 1 : 0)
                .build().createSessionInfo(this);
    }

    public BannerManager getBannerManager() {
        return mainTabController;
    }

    /**
     * Clears the exit flag so onDestroy leaves the application running.
     */
    public void finishWithoutExit() {
        shouldExitApp = false;
        finish();
    }

    /**
     * Does nothing unless the download dialog is attached. Example: 5,242,880 of 10,485,760 bytes
     * gives 524,288,000 / 10,485,760 = 50 percent; the multiplication is done in long, and the
     * dialog closes once the value reaches 100. runOnUiThread puts the update on the main thread
     * whatever thread reports progress.
     */
    @Override
    public void onDownloadProgress(final long size, final long downloaded) {
        final StbDownloadDialogFragment progressDialog = (StbDownloadDialogFragment) getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD");
        if ((progressDialog == null) || !progressDialog.isAdded()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int percent = (int) ((downloaded * 100) / size);
                progressDialog.setProgress(percent);
                if (percent >= 100) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Installs directly when the app may install packages, asks for the install permission when it
     * can be requested, and otherwise lets the user pick a document to export the APK to, which
     * apkExportLauncher then fills.
     */
    @Override
    public void onDownloadComplete(final ApkDownloader.DownloadInfo downloadInfo) {
        if (UpdateInstaller.canInstallPackages(getApplicationContext())) {
            try {
                UpdateInstaller.installApk(getApplicationContext(), downloadInfo.getFile().getPath());
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_install_intent_failed), Toast.LENGTH_SHORT).show();
            }
        } else if (UpdateInstaller.canRequestInstallPermission(getApplicationContext())) {
            showInstallPermissionDialog();
        } else {
            logger.warn("Not support to install the downloaded APK in App, so export to sdcard!");
            final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_TITLE, "ExampleApp.apk");
            apkExportLauncher.launch(intent);
        }
    }

    /**
     * Undoes onSelectionStarted: toolbar and divider return and every bottom tab is enabled again.
     */
    @Override
    public void onSelectionCleared() {
        // Reset optional menu item and tab-navigations for normal behavior
        binding.toolbar.setVisibility(View.VISIBLE);
        binding.navDivider.setVisibility(View.VISIBLE);
        for (int i = 0; i < binding.navView.getMenu().size(); i++) {
            binding.navView.getMenu().getItem(i).setEnabled(true);
        }
    }

    /**
     * Schedules use category 35 and plain groups category 34, with the group id as the token text,
     * so connectWithToken derives the uuid from it.
     */
    @Override
    public void openGroupSchedule(final Integer groupId, boolean isSchedule) {
        if (isSchedule) {
            connectWithToken(groupId.toString(), 35, SessionType.REMOTE);
            return;
        }
        connectWithToken(groupId.toString(), 34, SessionType.REMOTE);
    }

    /**
     * Same flow as connectServer for list items: SOS codes become the uuid, credentials are looked
     * up only for the five credential-bearing session types, and the recent entry is converted to
     * a server bean.
     */
    @Override
    public void connectToRecent(RecentServer recent, SessionConfig option) {
        logger.trace("");
        if (recent == null) {
            logger.warn("doConnectToRecent with an empty RecentServerItem");
            return;
        }
        if (recent.hasSosCode()) {
            recent.setUuid(TokenUuidHelper.INSTANCE.toUuid(recent.getSosCode()));
        }
        final String uuid = recent.getUuid();
        final int sessionType = option.sessionType;
        final SessionAuth credentials = (sessionType != SessionType.REMOTE && sessionType != SessionType.FILE
                && sessionType != SessionType.CMPT && sessionType != SessionType.CMPT_ALT
                && sessionType != SessionType.SFTP) ? null : sessionManager.getSessionAuth(uuid);
        logger.debug("object:{}, item:{}", recent.hashCode(), recent);
        logger.debug("option:{}", option);
        connectServer(RecentServer.toServerBean(recent), option, credentials);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.trace("requestCode:{}, resultCode:{}, data:{}", requestCode, resultCode, data);
    }

    /**
     * Drawer clicks: preferences and share close the drawer and open a preference page by code,
     * account actions open the switch dialog, report opens the preference screen without a code,
     * quality opens the display-mode dialog and chat opens the message center.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nav_preference) {
            binding.drawerLayout.closeDrawers();
            openPreferencePage(FragmentGeneral.PREFS_CODE_ACCOUNT);
        } else if (id == R.id.account_actions) {
            handleAccountActionClick(0);
        } else if (id == R.id.main_activity_drawer_report) {
            binding.drawerLayout.closeDrawers();
            try {
                startActivity(new Intent(MainActivity.this, PreferenceViewActivity.class));
            } catch (ActivityNotFoundException e) {
                logger.error("start PreferenceViewActivity exception:\n", e);
            } catch (Exception e) {
                logger.error("start PreferenceViewActivity exception:\n", e);
            }
        } else if (id == R.id.nav_quality) {
            showDialog(new SwitchDisplayModeDialog(), "SwitchDisplayModeDialog");
        } else if (id == R.id.nav_share) {
            binding.drawerLayout.closeDrawers();
            openPreferencePage(FragmentGeneral.PREFS_CODE_HELP);
        } else if (id == R.id.chat_message) {
            try {
                startActivity(new Intent(this, MessageCenterActivity.class));
            } catch (ActivityNotFoundException e) {
                logger.error("start MessageCenterActivity exception:\n", e);
            } catch (Exception e) {
                logger.error("start MessageCenterActivity exception:\n", e);
            }
        }
    }

    /**
     * Hides the toolbar and disables every tab during a selection; the back callback reads the
     * hidden toolbar as the sign that this mode is active.
     */
    @Override
    public void onSelectionStarted() {
        // Hide optional menu item and availability of tab-navigations
        binding.toolbar.setVisibility(View.GONE);
        binding.navDivider.setVisibility(View.GONE);
        for (int i = 0; i < binding.navView.getMenu().size(); i++) {
            binding.navView.getMenu().getItem(i).setEnabled(false);
        }
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so posted tasks run
     * there; performAccountAction posts to it and onDestroy clears it.
     */
    private final Handler handler = new Handler();

    private final MenuProvider menuProvider = new MenuProvider() {
        // Home opens the drawer; search, preferences, bug report and latest notification are
        // consumed; online help launches the flavor's activity and then falls through to return
        // false.
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            logger.trace("");
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                binding.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            } else if (itemId == R.id.title_search) {
                return true;
            } else if (itemId == R.id.title_preference) {
                try {
                    startActivity(new Intent(MainActivity.this, PreferenceViewActivity.class));
                } catch (ActivityNotFoundException e) {
                    logger.error("start PreferenceViewActivity exception:\n", e);
                } catch (Exception e) {
                    logger.error("start PreferenceViewActivity exception:\n", e);
                }
                return true;
            } else if (itemId == R.id.title_reportbug) {
                sendLogReport();
                return true;
            } else if (itemId == R.id.menu_latest_notification) {
                List<FulongNotificationJson> bannerNotifications = NotificationStore.getFilteredNotifications(true);
                if ((bannerNotifications != null) && (bannerNotifications.size() > 0)) {
                    showSysMsgDialog(getString(R.string.action_sys_msg), bannerNotifications.get(0).getText());
                }
                return true;
            } else if (itemId == R.id.title_online_help) {
                FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).launchActivity(MainActivity.this);
            }
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            logger.trace("");
            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView().findViewById(R.id.search_server);
            }
            if (FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).isAvailable(getApplicationContext())) {
                MenuItem onlineHelpItem = menu.findItem(R.id.title_online_help);
                if (onlineHelpItem != null) {
                    onlineHelpItem.setVisible(true);
                }
            }
            MenuItem preferenceItem = menu.findItem(R.id.title_preference);
            if (preferenceItem != null) {
                preferenceItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            MenuItem latestNotificationItem = menu.findItem(R.id.menu_latest_notification);
            if (latestNotificationItem != null) {
                if (NotificationStore.hasKind(true)) {
                    FulongNotificationJson notify = NotificationStore.getFilteredNotifications(true).get(0);
                    if ((notify.getId() == null) || (notify.getId().intValue() != preferences2.getSysMsgId())) {
                        mainTabController.showNotification(notify, preferences2);
                    } else {
                        latestNotificationItem.setIcon(R.drawable.ic_notification_read);
                        latestNotificationItem.setVisible(true);
                    }
                } else {
                    latestNotificationItem.setVisible(false);
                }
            }
        }
    };

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        // Back is handled in order: during selection the stop-share button is clicked, and a
        // missing button's exception is swallowed; an open drawer closes; running sessions or
        // builders bring the quit-all dialog; otherwise every session stops and the app exits.
        @Override
        public void handleOnBackPressed() {
            logger.trace("");
            final boolean supportMode = binding.toolbar.getVisibility() != View.GONE;
            if (!supportMode) {
                try {
                    findViewById(R.id.btn_stop_share_sos).performClick();
                } catch (Exception ex) {
                    // eat exception
                }
            } else if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
            } else if ((sessionManager.getSessionCount() > 0) || (sessionManager.getSessionBuilderCount() > 0)) {
                showSessionQuitDialog(null, null);
            } else {
                // let service exit first then remove all profiles
                ClientService.stopAllSessions(MainActivity.this);
                exitApp();
            }
        }
    };

    /**
     * Tag for the system message dialog, used to find and update an open one.
     */
    private final String sysMsgTag = "SysMsg";

    /**
     * Account key built in onCreate; it scopes the unread chat query and the recent-record
     * lookups.
     */
    private String userKey;
    private ChatViewModel chatViewModel;
    private TeamViewModel deviceViewModel;
    private ServerRefreshViewModel serverRefreshViewModel;

}
