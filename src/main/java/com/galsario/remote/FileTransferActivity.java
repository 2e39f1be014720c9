/*
 * Hosts a two-pane file browser for one server, switching between a local and a remote file list
 * fragment so the user picks files on one side and a destination on the other. Storage permission
 * gates everything: once it is granted, the activity binds to the client service, starts a
 * file-transfer session through the session controller and attaches to it when the service reports
 * it initialized or restored. Connection state flows from controller status and service session
 * updates into connectState, the fragments and the upload button. Transfer progress from the
 * session's observable drives a small progress bar state machine. Two inner controllers hold the
 * progress and permission states, while the service connection and the session listener tie the
 * activity to the service, which is bound on the permission path from onStart and unbound in
 * onStop.
 */
package com.galsario.remote;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionParams;
import com.galsario.remote.dialog.ConfirmDialogFragment;
import com.galsario.remote.preference.UserPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceBinder;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.ClientStatus;
import com.galsario.remote.service.ServiceRegistry;
import com.galsario.remote.service.SessionUpdateObserver;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.filetransfer.browser.helper.DefaultFileTransferHelper;
import com.galsario.remote.session.filetransfer.browser.helper.FileTransferHelper;
import com.galsario.remote.session.filetransfer.browser.state.BrowserState;
import com.galsario.remote.session.filetransfer.task.TransferFile;
import com.galsario.remote.session.filetransfer.task.TransferProgress;
import com.galsario.remote.session.filetransfer.task.TransferTask;
import com.galsario.remote.session.launch.controller.DefaultSessionController;
import com.galsario.remote.session.launch.controller.SessionController;
import com.galsario.remote.session.launch.controller.SessionLaunchListener;
import com.galsario.remote.utils.FileHelper;
import com.galsario.remote.utils.SessionTracker;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the listener roles itself (view clicks, tab selection, fragment host callbacks, the
 * progress dialog listener, launch status and Observer for transfer progress), so fragments, the
 * controller and the session call straight back into this activity.
 */
public class FileTransferActivity extends AppCompatActivity implements View.OnClickListener,
        TabLayout.OnTabSelectedListener, FileTransferHost,
        FileTransferProgressDialog.Listener, SessionLaunchListener, Observer {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private ServerBean serverBean;
    private SessionParams sessionParams;
    private boolean serviceBound;
    private SessionController sessionController;
    private FileTransferSession session;
    /**
     * Id of the session this activity is attached to, with 0 meaning none yet. It is set by
     * attachSession, saved and restored across recreation, and compared against stop and removal
     * updates to decide whether to finish.
     */
    private long sessionId;
    /**
     * Id returned by sessionController.start for the launch in flight, used to stop that launch
     * from back press or exitTransfer; it is 0 when start failed.
     */
    private long connectingSessionId;
    private FileTransferHelper transferHelper;
    private UserPreferences preferences = null;
    private TabLayout tabLayout;
    private Button transferStartButton;
    private Button transferCancelButton;
    private Button uploadToButton;
    private String currentFragmentTag;
    private LinearLayout transferToButtonContainer;
    private LinearLayout transferActionContainer;
    private LinearLayout noPermissionViewContainer;
    private LinearLayout fragmentContainer;
    private Button permissionGrantButton;
    private ProgressBar outsideProgressBar;
    private ProgressController progressController;
    private PermissionController permissionController;
    private FileHelper fileHelper;
    /**
     * Starts at UNINIT, moves to CONNECTING on launch status, to CONNECT_SUCCESS in attachSession
     * and to CONNECT_FAILED on STOPPED.
     */
    private ConnectState connectState = ConnectState.UNINIT;
    /**
     * Tag handed to the transfer start listener when the start button is pressed; fragments set it
     * through onPendingTagChanged.
     */
    private String pendingFragmentTag = "";
    private TransferStartListener transferStartListener;
    /**
     * True while the local list is shown. showFragment keeps it in step with the tag it shows, and
     * onTabSelected uses it to ignore a selection of the side already shown.
     */
    private boolean localTab = true;
    /**
     * Holds the isTransferMode argument of the last showFragment call; it switches updateTitle to
     * per-side titles and makes checkPermission reopen transfer mode.
     */
    private boolean resumeFlag = false;
    /**
     * Last non-empty PAUSE message, passed to the remote list whenever that list is shown.
     */
    private String pauseMessage;
    /**
     * Moved only by showFragment calls with isNoticeCallBack true, so during switchTab and
     * enterTransferMode it still points at the fragment that holds the selection.
     */
    private Fragment currentFragment;
    private UserSession sessionManager;
    /**
     * Built during activity construction, so runnables posted to it run on the activity's thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Bundle key pairing the saved transfer tasks with their failed flag between
     * onSaveInstanceState and restoreProgressDialog.
     */
    private final String failedTrackingKey = "hasFailedTracking";

    private ServiceConnectionCallback serviceConnection = new ServiceConnectionCallback();
    private ServiceCallback clientServiceCallback = new ServiceCallback();
    private SessionUpdateListener sessionUpdateListener = new SessionUpdateListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);

        fileHelper = new FileHelper(this);

        // Without a user session the app switches to login handling and the activity ends; the
        // return leaves preferences, controllers and views uninitialized.
        sessionManager = ((UserSessionProvider) getApplication()).getUserSession();
        if (sessionManager == null) {
            ((RemoteApp) getApplicationContext()).applyLoginMode(false, true, false);
            finish();
            return;
        }
        preferences = new UserPreferences(getApplicationContext(), sessionManager);
        sessionController = new DefaultSessionController(this, preferences);

        // Must run before the helper below is built, because the helper takes the serverBean that
        // readIntent fills in.
        readIntent(getIntent());

        transferHelper = new DefaultFileTransferHelper(serverBean);
        // Also creates the progress and permission controllers that onStart and the click handlers
        // rely on.
        initViews();
    }

    /**
     * Receives the start of a transfer, with the pending fragment tag plus the helper and session
     * this activity currently holds.
     */
    public interface TransferStartListener {
        void onTransferStart(String targetTag, FileTransferHelper transferHelper, FileTransferSession session);
    }


    private void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }


    private void setPermissionController(PermissionController permissionController) {
        this.permissionController = permissionController;
    }


    /**
     * Both extras are keyed by canonical class name. A null intent, a missing bundle or a missing
     * key leaves the fields as they were.
     */
    private void readIntent(final Intent intent) {
        logger.trace("intent:{}", intent);

        if (intent == null) {
            return;
        }

        final Bundle bundle = intent.getExtras();

        if (bundle != null) {
            serverBean = (ServerBean) bundle.getSerializable(ServerBean.class.getCanonicalName());
            sessionParams = (SessionParams) bundle.getSerializable(SessionParams.class.getCanonicalName());
        }

    }


    @Override
    protected void onResume() {
        logger.trace("");
        // Resumes the attached session each time the activity comes forward; sessionId stays 0
        // until attachSession has run.
        serviceConnection.resumeSession(sessionId);
        super.onResume();
    }


    @Override
    protected void onStart() {
        logger.trace("");
        super.onStart();

        // Runs the permission check on every start. When access is granted, it shows a list and,
        // through the allowed state, binds the service again after onStop unbound it.
        permissionController.checkPermission();


    }


    @Override
    protected void onPause() {
        logger.trace("");
        // Pauses the attached session while the activity is in the background, mirroring onResume.
        serviceConnection.pauseSession(sessionId);
        super.onPause();
    }


    @Override
    protected void onStop() {
        logger.trace("");

        super.onStop();

        // Cleared before unbinding so that startSession refuses to launch until onServiceConnected
        // sets it again.
        serviceBound = false;
        // An IllegalArgumentException from unbinding is printed and ignored so that onStop still
        // completes.
        try {
            serviceConnection.unbind(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }


    public FileTransferSession getSession() {
        return session;
    }


    /**
     * Reads the selection from currentFragment, which must already be a FileListFragment set by a
     * showFragment call with isNoticeCallBack true.
     */
    public ArrayList<TransferFile> getTransferItems() {
        FileListFragment fragment = (FileListFragment) currentFragment;
        return fragment.getSelectedFiles();
    }


    private void setCurrentFragmentTag(String currentFragmentTag) {
        this.currentFragmentTag = currentFragmentTag;
    }

    /**
     * Falls back to the local list tag before any fragment has been shown.
     */
    private String getCurrentFragmentTag() {
        return currentFragmentTag == null ? "MAIN_FRAGMENT_LOCAL_FILE" : currentFragmentTag;
    }

    /**
     * Maps the saved last-tab preference to a fragment tag, with any unknown value meaning local.
     * The preference must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private String getStayTabFragmentTag() {
        final String lastFragmentTag = preferences.getLastStayTab();
        switch (lastFragmentTag) {
            case "LAST_STAY_TAB_FILE_REMOTE":
                return "MAIN_FRAGMENT_REMOTE_FILE";
            case "LAST_STAY_TAB_FILE_LOCAL":
                return "MAIN_FRAGMENT_LOCAL_FILE";
            default:
                return "MAIN_FRAGMENT_LOCAL_FILE";
        }
    }


    void setLocalTab(boolean localTab) {
        this.localTab = localTab;
    }


    boolean isLocalTab() {
        return localTab;
    }


    void setResumeFlag(boolean resumeFlag) {
        this.resumeFlag = resumeFlag;
    }


    boolean isResumeFlag() {
        return resumeFlag;
    }

    /**
     * onClick calls this listener directly, so it has to be set before the start button is used.
     */
    public void setFragmentCallback(TransferStartListener callBack) {
        this.transferStartListener = callBack;
    }


    /**
     * Lets the shown fragment consume a back press; returning true stops the activity from acting
     * on it.
     */
    public interface BackPressHandler {
        boolean onBackPress();
    }

    @Override
    public void onBackPressed() {
        // The fragment under the current tag gets the first chance at the back press.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getCurrentFragmentTag());
        if (fragment instanceof BackPressHandler && ((BackPressHandler) fragment).onBackPress()) {
            logger.warn("ActivityBack press action handled by fragment");
        } else {
            // While connecting, back cancels the pending launch and keeps the activity open. Once
            // connected, it asks for confirmation; otherwise it behaves as a normal back press.
            if (connectState != null && connectState == ConnectState.CONNECTING) {
                sessionController.stop(connectingSessionId);
            } else if (connectState != null && connectState == ConnectState.CONNECT_SUCCESS) {
                showSessionQuitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Follows the back press rules, except that a pending launch is stopped and the activity
     * finished as well. A connected session still goes through the quit dialog.
     */
    public void exitTransfer() {
        if (connectState != null && connectState == ConnectState.CONNECTING) {
            sessionController.stop(connectingSessionId);
            finish();
        } else if (connectState != null && connectState == ConnectState.CONNECT_SUCCESS) {
            showSessionQuitDialog();
        } else {
            finish();
        }
    }


    void setPendingFragmentTag(String pendingFragmentTag) {
        this.pendingFragmentTag = pendingFragmentTag;
    }


    String getPendingFragmentTag() {
        return pendingFragmentTag;
    }


    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.b(false);
        }

        // Tapping the small progress bar opens the full progress dialog through onClick.
        outsideProgressBar = findViewById(R.id.outside_progress_bar);
        outsideProgressBar.setOnClickListener(this);

        uploadToButton = findViewById(R.id.upload_to_button);
        uploadToButton.setOnClickListener(this);

        transferStartButton = findViewById(R.id.transfer_start_button);
        transferStartButton.setOnClickListener(this);

        transferCancelButton = findViewById(R.id.transfer_cancel_button);
        transferCancelButton.setOnClickListener(this);

        transferToButtonContainer = findViewById(R.id.transfer_to_button_container);

        transferActionContainer = findViewById(R.id.transfer_action_container);

        noPermissionViewContainer = findViewById(R.id.no_permission_view_container);

        fragmentContainer = findViewById(R.id.fragment_container);

        permissionGrantButton = findViewById(R.id.permission_grant_button);

        permissionGrantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The effect depends on the permission state: the request state asks again, the
                // denied state opens app settings, and the other states do nothing.
                permissionController.onGrantButtonClick();
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);

        // The progress controller starts idle, with the bar hidden.
        setProgressController(new ProgressController(outsideProgressBar));

        // Construction puts the controller in the pending state, which hides both the content and
        // the no-permission view until the check in onStart decides.
        setPermissionController(new PermissionController(noPermissionViewContainer, fragmentContainer));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the one used by requestStoragePermissions. Only the first result,
        // READ_EXTERNAL_STORAGE as listed first in that request, decides the outcome.
        switch (requestCode) {
            case 1:
                //Call when user interact with the dialog box of request permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logger.warn("Storage permission granted");
                    // The local list is shown before the allowed state runs, so a list is on
                    // screen when the session starts and the service binds.
                    showFragment("MAIN_FRAGMENT_LOCAL_FILE", true, false);
                    permissionController.onGranted();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0
                        && !shouldShowRequestPermissionRationale(permissions[0])) {
                    //With never ask again checked
                    logger.warn("Storage permission denied with never ask again checked");
                    // A denial with no rationale to show means the system will not ask again, so
                    // the denied state sends the grant button to app settings.
                    permissionController.onDeniedForever();
                } else {
                    logger.warn("Storage permission denied");
                    // A plain denial shows the no-permission view, whose button asks again.
                    permissionController.onDenied();
                }
                break;

        }
    }

    /**
     * Enabled only with a connection and at least one selected item; for example, connected with 0
     * items stays disabled. The label reads upload on the local side and download on the remote
     * side.
     */
    void updateUploadButton(int uploadCount) {
        boolean isConnected = getConnectState() == ConnectState.CONNECT_SUCCESS;

        uploadToButton.setEnabled(isConnected && uploadCount > 0);
        uploadToButton.setText(isLocalTab() ? R.string.upload_to : R.string.download_to);
    }


    void switchTab() {
        getSupportActionBar().b(false);

        // Shows the side opposite the last stay tab. For example, LAST_STAY_TAB_FILE_LOCAL gives
        // the remote list, and showFragment then records the remote tab as the last stay.
        String targetTag = getStayTabFragmentTag().equals("MAIN_FRAGMENT_LOCAL_FILE") ? "MAIN_FRAGMENT_REMOTE_FILE" : "MAIN_FRAGMENT_LOCAL_FILE";

        // isNoticeCallBack is false here, so currentFragment keeps the fragment whose selection is
        // refreshed and counted below.
        showFragment(targetTag, false, false);

        uploadToButton.setText(isLocalTab() ? R.string.upload_to : R.string.download_to);

        ((FileListFragment) currentFragment).refreshSelection();

        // Leaves transfer mode: the start and cancel bar goes away, and the transfer-to button
        // replaces the tabs.
        transferActionContainer.setVisibility(View.GONE);

        tabLayout.setVisibility(View.GONE);
        transferToButtonContainer.setVisibility(View.VISIBLE);

        boolean isConnected = getConnectState() == ConnectState.CONNECT_SUCCESS;

        // Uses the same rule as updateUploadButton, counting the selection of currentFragment.
        uploadToButton.setEnabled(isConnected && getTransferItems().size() > 0);
    }


    void cancelTransfer() {
        // Cancelling returns through the same path as switchTab, so the selection in
        // currentFragment stays intact.
        switchTab();
    }


    /**
     * In transfer mode, the title names the side shown: the server name for remote and a local
     * label for local, while unknown tags leave it unchanged. Outside transfer mode the title is
     * always the server name.
     */
    private void updateTitle(final String tag) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (isResumeFlag()) {
                switch (tag) {
                    case "MAIN_FRAGMENT_REMOTE_FILE":
                        ab.a(serverBean.getServerName());
                        break;
                    case "MAIN_FRAGMENT_LOCAL_FILE":
                        ab.a(R.string.bottom_nav_local_title);
                        break;
                }
            } else {
                ab.a(serverBean.getServerName());
            }
        }
    }


    /**
     * Makes the fragment for the tag the visible list, creating it on first use. It then brings
     * the tab state, preference, title and connection state in line with it, and returns that
     * fragment.
     */
    private Fragment showFragment(String tag, boolean isNoticeCallBack, boolean isTransferMode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only these two tags are managed; the loop passes whichever of them already exist to the
        // transaction before the target is handled.
        String tags[] = new String[]{"MAIN_FRAGMENT_LOCAL_FILE", "MAIN_FRAGMENT_REMOTE_FILE"};

        for (int i = 0; i < tags.length; ++i) {
            Fragment fragment = fragmentManager.findFragmentByTag(tags[i]);
            if (fragment != null) {
                fragmentTransaction.b(fragment);
            }
        }

        // Looking up by tag reuses a fragment created earlier, including one the fragment manager
        // brought back after recreation, with its state.
        FileListFragment showFragment = (FileListFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (showFragment == null) {
            switch (tag) {
                case "MAIN_FRAGMENT_LOCAL_FILE":
                    showFragment = new LocalFileFragment();
                    break;
                case "MAIN_FRAGMENT_REMOTE_FILE":
                    showFragment = new RemoteFileFragment();
                    break;
                default:
                    logger.warn("Unknown target fragment tag:{}", showFragment);
                    break;
            }

            if (showFragment != null) {
                // A new fragment receives the transfer mode and the server bean, keyed by simple
                // class name, before it is added under its tag.
                showFragment.setTransferMode(isTransferMode);

                Bundle bundle = new Bundle();

                bundle.putSerializable(ServerBean.class.getSimpleName(), serverBean);

                showFragment.g(bundle);

                fragmentTransaction.a(R.id.fragment_container, showFragment, tag);
            }
        } else {
            // An existing fragment only has its transfer mode updated.
            showFragment.setTransferMode(isTransferMode);

            fragmentTransaction.c(showFragment);
        }

        // Any tag other than the remote one records the local tab as the last stay.
        switch (tag) {
            case "MAIN_FRAGMENT_LOCAL_FILE":
            default:
                preferences.setLastStayTab("LAST_STAY_TAB_FILE_LOCAL");
                break;
            case "MAIN_FRAGMENT_REMOTE_FILE":
                preferences.setLastStayTab("LAST_STAY_TAB_FILE_REMOTE");
                break;
        }

        // The remote list gets the last pause message. Once a session is attached and still known
        // to the service, it also gets a helper set up with its browser state and that session's
        // transfer client.
        if (showFragment instanceof RemoteFileFragment) {
            RemoteFileFragment remoteFileFragment = (RemoteFileFragment) showFragment;

            remoteFileFragment.setPauseMessage(pauseMessage);

            if (sessionId != 0) {
                Session bindSession = serviceConnection.getSession(sessionId);

                if (bindSession != null) {
                    transferHelper.setup(remoteFileFragment.getBrowserState(),
                            ((FileTransferSession) bindSession).getTransferClient(), sessionId);
                    remoteFileFragment.setTransferHelper(transferHelper);
                }
            }
        }

        // Pushes the current connection state into the fragment, whether it is new or reused.
        showFragment.setConnectState(connectState);

        fragmentTransaction.c();

        setCurrentFragmentTag(tag);

        // Must be set before updateTitle, which reads the resume flag to choose the title.
        setResumeFlag(isTransferMode);

        updateTitle(tag);

        // localTab is updated before the tab is selected, so the resulting onTabSelected sees the
        // matching side and does not call showFragment again.
        setLocalTab(tag.equals("MAIN_FRAGMENT_LOCAL_FILE"));

        // Local maps to tab 0 and remote to tab 1.
        int selectTabIndex = !isLocalTab() ? 1 : 0;

        tabLayout.getTabAt(selectTabIndex).select();

        // Only callers passing true move currentFragment; the transfer mode paths leave it on the
        // fragment whose selection is being used.
        if (isNoticeCallBack) {
            currentFragment = showFragment;
        }

        return showFragment;
    }


    /**
     * When isShowFile is true, the last stay tab reopens in transfer mode; when false, the
     * opposite side is shown as the destination. For example, on the local tab with files
     * selected, upload shows the remote list for picking the target.
     */
    private void enterTransferMode(boolean isShowFile) {
        String targetTag = "MAIN_FRAGMENT_REMOTE_FILE";

        if (isShowFile) {
            final String lastFragmentTag = preferences.getLastStayTab();
            switch (lastFragmentTag) {
                case "LAST_STAY_TAB_FILE_REMOTE":
                    targetTag = "MAIN_FRAGMENT_REMOTE_FILE";
                    break;
                case "LAST_STAY_TAB_FILE_LOCAL":
                default:
                    targetTag = "MAIN_FRAGMENT_LOCAL_FILE";
                    break;
            }
        } else {
            targetTag = !isLocalTab() ? "MAIN_FRAGMENT_LOCAL_FILE" : "MAIN_FRAGMENT_REMOTE_FILE";
        }

        // This call leaves currentFragment unchanged, so setPickDestination below applies to the
        // fragment that held the selection.
        showFragment(targetTag, false, true);
        ((FileListFragment) currentFragment).setPickDestination(!isShowFile);

        getSupportActionBar().b(true);

        // Hides the tabs and the transfer-to button and shows the start and cancel bar, the
        // reverse of switchTab.
        setTabVisibility(false, false);

        transferActionContainer.setVisibility(View.VISIBLE);
    }

    void setTabVisibility(boolean showTab, boolean showTransferToButton) {
        tabLayout.setVisibility(showTab ? View.VISIBLE : View.GONE);

        transferToButtonContainer.setVisibility(!showTransferToButton ? View.GONE : View.VISIBLE);
    }


    private void logSessionStart(final Session session) {
        logger.trace("START, session:{}", session);
    }


    /**
     * Releases and records any stopped session the service reports, but finishes only when it is
     * the session this activity is attached to.
     */
    private void handleSessionStop(Session stopSession) {
        logger.trace("STOP, session:{}", stopSession);
        logger.trace("last sessionId:{}", sessionId);
        long stopSessionId = stopSession.sessionId;

        serviceConnection.releaseSession(stopSessionId, false);

        final String tokenId = sessionManager.tokenId;
        SessionTracker.getInstance(getApplicationContext()).onSessionStopped(tokenId, stopSession);

        if (sessionId == stopSessionId) {
            finish();
        }
    }


    /**
     * Attaches the activity to a session the service reports as initialized or restored.
     * Connection success is set only when the service still knows the id; otherwise sessionId is
     * stored and nothing else changes.
     */
    public void attachSession(long sid) {
        logger.trace("sessionId:{}", sid);
        // getHost returns this activity, so this check does not end the method.
        FragmentActivity host = getHost();
        if (host == null) {
            return;
        }

        sessionId = sid;
        Session attachSession = serviceConnection.getSession(sessionId);

        if (attachSession != null) {
            final String tokenId = sessionManager.tokenId;
            SessionTracker.getInstance(this).onSessionStarted(tokenId, attachSession);
            if (serviceConnection != null) {
                serviceConnection.resumeSession(sessionId);

                // The remote list, if it already exists, gets a helper tied to this session's
                // transfer client.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE_FILE");
                if (fragment != null) {
                    RemoteFileFragment remoteFileFragment = (RemoteFileFragment) fragment;

                    BrowserState state = remoteFileFragment.getBrowserState();
                    transferHelper.setup(state, ((FileTransferSession) attachSession).getTransferClient(), sessionId);
                    remoteFileFragment.setTransferHelper(transferHelper);
                }

                // A progress dialog that survived recreation is reconnected to the live session's
                // progress, client and id, and then redrawn.
                Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("FileTransferProgressDialog");
                if (dialogFragment != null) {
                    FileTransferSession s = (FileTransferSession) attachSession;
                    TransferProgress sessionProgress = s.getTransferProgress();
                    FileTransferProgressDialog progressDialog = (FileTransferProgressDialog) dialogFragment;

                    sessionProgress.addProgressObserver(progressDialog);
                    progressDialog.setTransferClient(s.getTransferClient());
                    progressDialog.setSessionId(sessionId);
                    progressDialog.setSession(s);
                    progressDialog.refreshProgress();
                }
            }

            setConnectState(ConnectState.CONNECT_SUCCESS);
        }
    }

    @Override
    public void onConnectStatusChanged(SessionBuilder.Status status, String message) {
        switch (status) {
            case INIT:
            case STARTED:
            case RESUME:
                setConnectState(ConnectState.CONNECTING);
                break;
            case PAUSE:
                if (!TextUtils.isEmpty(message)) {
                    pauseMessage = message;

                    Fragment remoteFileFragment = getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE_FILE");
                    if (remoteFileFragment != null) {
                        ((RemoteFileFragment) remoteFileFragment).setPauseMessage(message);
                    }
                }
                break;
            case STOPPED:
                setConnectState(ConnectState.CONNECT_FAILED);
                break;
        }
    }


    private void registerSessionObserver(FileTransferSession session) {
        if (session == null) {
            return;
        }

        TransferProgress sessionProgress = session.getTransferProgress();

        // Removing first keeps repeated resume updates from registering this activity more than
        // once.
        sessionProgress.deleteObserver(this);

        sessionProgress.addProgressObserver(this);
    }

    /**
     * Used on pause so that progress stops reaching the activity while the session is paused.
     */
    private void unregisterSessionObserver(FileTransferSession session) {
        if (session == null) {
            return;
        }

        TransferProgress sessionProgress = session.getTransferProgress();

        sessionProgress.deleteObserver(this);
    }

    public enum ConnectState {
        UNINIT,
        CONNECTING,
        CONNECT_SUCCESS,
        CONNECT_FAILED
    }


    /**
     * Pushes the state to the fragment under currentFragmentTag, if there is one. The upload
     * button is enabled on success regardless of the selection count, until updateUploadButton
     * applies the count.
     */
    private void setConnectState(ConnectState state) {
        connectState = state;

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment != null) {
            FileListFragment fragmentStatus = (FileListFragment) fragment;
            fragmentStatus.setConnectState(connectState);
        }

        boolean isConnected = connectState == ConnectState.CONNECT_SUCCESS;

        uploadToButton.setEnabled(isConnected);
    }

    private ConnectState getConnectState() {
        return connectState;
    }


    /**
     * Does nothing until the service is bound. It copies the intent's params or starts blank,
     * forces the file-transfer type, resets the state to UNINIT and launches; an id of 0 from the
     * controller is treated as STOPPED, which sets CONNECT_FAILED.
     */
    public void startSession() {
        if (!serviceBound) {
            return;
        }

        SessionParams.Builder actionBuilder = null;

        actionBuilder = sessionParams != null ?
                SessionParams.Builder.copyOf(sessionParams) : new SessionParams.Builder();

        SessionParams params = actionBuilder.setSessionType(Session.SESSION_TYPE.FILE_TRANSFER).build();

        setConnectState(ConnectState.UNINIT);

        connectingSessionId = sessionController.start(serverBean, params);

        if (connectingSessionId == 0) {
            onConnectStatusChanged(SessionBuilder.Status.STOPPED, "");
        }
    }


    public void stopSession() {
        // Stops the launch by connectingSessionId, not the attached sessionId.
        sessionController.stop(connectingSessionId);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);
        logger.trace("");

        if (inState == null) {
            return;
        }

        // sessionId is read only together with the server bean, matching onSaveInstanceState,
        // which writes both.
        if (inState.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) inState.getSerializable(ServerBean.class.getCanonicalName());
            sessionId = inState.getLong("mSessionId");
        }

        if (inState.containsKey(SessionParams.class.getCanonicalName())) {
            sessionParams = (SessionParams) inState.getSerializable(SessionParams.class.getCanonicalName());
        }

        // Runs after onStart, so the restored sessionId is in place before onResume resumes it.
        sessionController.restoreInstanceState(inState);
        // The saved task list goes to a progress dialog the fragment manager has restored.
        restoreProgressDialog(inState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.trace("");
        if (outState != null) {
            outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
            outState.putLong("mSessionId", sessionId);
            outState.putSerializable(SessionParams.class.getCanonicalName(), sessionParams);
            FileTransferSession sessionStatus = session;

            // The task list and failed flag are saved only when a session exists and has at least
            // one task; restoreProgressDialog likewise ignores an empty list.
            if (sessionStatus != null) {
                ArrayList<TransferTask> sessionsProgress = sessionStatus.getTransferProgress().getTasks();
                if (sessionsProgress != null && sessionsProgress.size() > 0) {
                    outState.putSerializable(TransferTask.class.getSimpleName(), sessionsProgress);
                    outState.putBoolean(failedTrackingKey, session.getTransferProgress().hasFailed());
                }
            }
        }
    }


    public void showSessionQuitDialog() {
        logger.trace("");

        Bundle bundle = new Bundle();

        String title = getString(R.string.session_quit_title);
        String message = getString(R.string.session_quit_message);

        // The title, message and button labels go to the dialog as arguments under these keys.
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("PositiveButton", getString(R.string.ok_button));
        bundle.putString("NegativeButton", getString(R.string.cancel_button));

        // An existing quit dialog is left in place, so repeated back presses do not stack dialogs.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("SessionQuitTag");
        if (dialog != null) {
            return;
        }

        dialog = new ConfirmDialogFragment();
        dialog.g(bundle);

        dialog.a(false);
        ((ConfirmDialogFragment) dialog).setOnPositiveClickListener(sessionQuitListener);
        showDialog(dialog, "SessionQuitTag");
    }

    /**
     * Confirming closes the attached session. The activity finishes later, when the service
     * reports the stop or removal of that id.
     */
    private DialogInterface.OnClickListener sessionQuitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serviceConnection.closeSession(sessionId);
        }
    };

    /**
     * Skips when a fragment with the tag is already present; any exception while showing is
     * printed and dropped.
     */
    private void showDialog(DialogFragment dialog, String tag) {
        logger.trace("tag:{}", tag);

        FragmentManager fm = getHost().getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(tag);
        if (df != null) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            dialog.a(fm, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.transfer_cancel_button:
                cancelTransfer();
                break;
            case R.id.upload_to_button:
                // Upload or download starts destination picking on the opposite side.
                enterTransferMode(false);
                break;
            case R.id.transfer_start_button:
                // The listener gets the pending tag set by the fragments, plus the current helper
                // and session; the session field stays null until an initialized or restored
                // update arrives.
                transferStartListener.onTransferStart(getPendingFragmentTag(), transferHelper, session);

                getSupportActionBar().b(false);
                // After the hand-off, select mode ends, the tab bar returns and the current side
                // is shown again, this time moving currentFragment.
                FileListFragment file = (FileListFragment) currentFragment;
                file.setSelectMode(false);
                transferActionContainer.setVisibility(View.GONE);

                tabLayout.setVisibility(View.VISIBLE);
                transferToButtonContainer.setVisibility(View.GONE);
                showFragment(isLocalTab() ? "MAIN_FRAGMENT_LOCAL_FILE" : "MAIN_FRAGMENT_REMOTE_FILE", true, false);
                break;
            case R.id.outside_progress_bar:

                progressController.showProgressDialog();
                break;
        }
    }


    @Override
    public void onTabVisibilityChanged(boolean hide) {
        // A true hide hides the tabs and shows the transfer-to button; false does the reverse.
        setTabVisibility(!hide, hide);
    }


    @Override
    public void onUploadCountChanged(int count) {
        updateUploadButton(count);
    }


    @Override
    public void onSwitchTabRequested() {
        switchTab();
    }


    @Override
    public void onTransferReadyChanged(boolean if_to_enable) {
        // Shows the start and cancel bar on every readiness change; only the start button's
        // enabled state follows the flag.
        transferActionContainer.setVisibility(View.VISIBLE);

        boolean enabled = if_to_enable;
        transferStartButton.setEnabled(enabled);
    }


    @Override
    public void onPendingTagChanged(String tag) {
        setPendingFragmentTag(tag);
    }


    @Override
    public void onProgressStart() {
        progressController.onStateStart();
    }


    @Override
    public FragmentActivity getHost() {
        return this;
    }


    @Override
    public void update(Observable observable, Object ojb) {
        logger.trace("");

        // The cast assumes only TransferProgress instances notify this observer. The bar is
        // updated through mainHandler, so the work runs on the activity's thread whatever thread
        // notified.
        final TransferProgress sessionProgress = (TransferProgress) observable;
        Runnable ui = new Runnable() {
            @Override
            public void run() {
                progressController.onSessionProgress(sessionProgress);
            }
        };
        mainHandler.post(ui);
    }


    @Override
    public void onSessionListChanged() {
        // Does nothing before a session is held. Otherwise, any active task starts the progress
        // controller and none stops it.
        if (session != null) {
            if (session.getTransferProgress().getActiveTasks().size() > 0) {
                progressController.onStateStart();
            } else {
                progressController.onStateStop();
            }
        }
    }

    /**
     * Called when the remaining count reaches 0, so that the shown list leaves its transferring
     * state.
     */
    void resetFragmentState() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getCurrentFragmentTag());
        if (fragment != null) {
            FileListFragment fileFragment = (FileListFragment) fragment;
            fileFragment.setTransferring(false);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Acts only when the selected tab differs from the side shown, which stops the selection
        // made inside showFragment from recursing.
        switch (tab.getPosition()) {
            case 0:
                if (!isLocalTab()) {
                    showFragment("MAIN_FRAGMENT_LOCAL_FILE", true, false);
                }
                break;
            case 1:

                if (isLocalTab()) {
                    showFragment("MAIN_FRAGMENT_REMOTE_FILE", true, false);
                }
                break;
        }
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Only a progress dialog already restored by the fragment manager receives the tasks; without
     * one, the saved tasks are dropped.
     */
    private void restoreProgressDialog(Bundle bundle) {
        logger.trace("");
        if (bundle == null) {
            return;
        }

        FileTransferProgressDialog progressDialog = (FileTransferProgressDialog) getSupportFragmentManager()
                .findFragmentByTag("FileTransferProgressDialog");
        if (progressDialog != null) {
            ArrayList tasks = (ArrayList) bundle.getSerializable(TransferTask.class.getSimpleName());
            boolean hasFailed = bundle.getBoolean(failedTrackingKey);
            if (tasks != null && tasks.size() > 0) {
                progressDialog.restoreTasks(tasks, hasFailed);
            }
        }
    }


    /**
     * Every hook defaults to doing nothing, so each state overrides only the events it reacts to.
     * onShow runs whenever the controller switches to the state.
     */
    private abstract class ProgressState {
        public void onEnter(ProgressController controller) {
        }

        public void onProgress(ProgressController controller, TransferProgress progress) {
        }

        public void onExit(ProgressController controller) {
        }

        public void onShow(ProgressController controller) {
        }
    }

    /**
     * State machine for the outside progress bar: the idle and hidden states keep it gone, and the
     * active state shows it. Start events enter active, stop events leave for hidden, and the
     * first progress update out of idle picks active or hidden by remaining count.
     */
    private class ProgressController {
        private ProgressState state;
        private ProgressBar progressBar;

        ProgressController(ProgressBar progressBar) {
            this.progressBar = progressBar;
            setState(new ProgressIdleState());
        }

        /**
         * The field is set before onShow because active's onShow can reach onStateStop through
         * updateProgress, and that exit must act on the new state.
         */
        private void setState(ProgressState stateNew) {
            state = stateNew;
            stateNew.onShow(this);
        }

        private void onSessionProgress(TransferProgress sessionProgress) {
            state.onProgress(this, sessionProgress);
        }


        private void onStateStart() {
            state.onEnter(this);
        }

        private void onStateStop() {
            state.onExit(this);
        }

        /**
         * Initial state. A progress update moves to active while tasks remain (for example, 3
         * remaining) and to hidden at 0.
         */
        private class ProgressIdleState extends ProgressState {
            @Override
            public void onProgress(ProgressController controller, TransferProgress progress) {
                final int count = progress.getRemainingCount();
                controller.setState((count > 0) ? new ProgressActiveState() : new ProgressHiddenState());
            }


            @Override
            public void onEnter(ProgressController controller) {
                controller.setState(new ProgressActiveState());
            }

            @Override
            public void onExit(ProgressController controller) {
                controller.setState(new ProgressHiddenState());
            }

            @Override
            public void onShow(ProgressController controller) {
                controller.setProgressVisibility(View.GONE);
            }
        }

        /**
         * Ignores progress updates and stop events; only a start event brings the bar back.
         */
        private class ProgressHiddenState extends ProgressState {
            @Override
            public void onEnter(ProgressController controller) {
                controller.setState(new ProgressActiveState());
            }

            @Override
            public void onShow(ProgressController controller) {
                controller.setProgressVisibility(View.GONE);
            }
        }


        /**
         * Ignores start events. Its progress updates can move it to hidden themselves once the
         * remaining count reaches 0.
         */
        private class ProgressActiveState extends ProgressState {
            @Override
            public void onProgress(ProgressController controller, TransferProgress sessionProgress) {
                controller.updateProgress(sessionProgress);

            }


            @Override
            public void onExit(ProgressController controller) {
                controller.setState(new ProgressHiddenState());
            }


            @Override
            public void onShow(ProgressController controller) {
                // Entering active redraws at once from the held session's current progress, so the
                // bar does not wait for the next update.
                controller.setProgressVisibility(View.VISIBLE);

                if (session != null) {
                    TransferProgress progress = session.getTransferProgress();
                    controller.updateProgress(progress);
                }
            }
        }


        private void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }


        private void showProgressDialog() {

            // Leaves the active state first, hiding the small bar while the dialog shows the
            // details. A non-null session is needed, since its transfer client is read below.
            ProgressController.this.onStateStop();
            FragmentManager fm = getHost().getSupportFragmentManager();
            FileTransferProgressDialog progressDialog = new FileTransferProgressDialog();

            progressDialog.setSessionId(sessionId);
            progressDialog.setTransferClient(session.getTransferClient());

            Bundle bundle = new Bundle();

            bundle.putSerializable(ServerBean.class.getSimpleName(), serverBean);

            progressDialog.g(bundle);
            progressDialog.a(fm, "FileTransferProgressDialog");
        }


        /**
         * Tints the bar with the fail color once any task has failed and sets it to the truncated
         * percentage, so 42.9 becomes 42. At 0 remaining, it stops the controller and resets the
         * list's transferring state.
         */
        private void updateProgress(TransferProgress sessionProgress) {
            final float percentage = sessionProgress.getPercentage();
            final boolean hasFailed = sessionProgress.hasFailed();
            final int count = sessionProgress.getRemainingCount();

            // The cast expects the bar's progress drawable to be a LayerDrawable with at least two
            // layers; the second layer is the one tinted.
            LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            Drawable mProgress = progressDrawable.getDrawable(1);
            mProgress.setColorFilter(
                    getResources().getColor(hasFailed ? R.color.progress_fail_color : R.color.progress_color),
                    PorterDuff.Mode.SRC_IN);

            progressBar.setProgress((int) percentage);

            if (count == 0) {
                ProgressController.this.onStateStop();

                resetFragmentState();
            }
        }

    }


    /**
     * Tracks storage access in four states: pending is initial with both views hidden, request and
     * denied show the no-permission view, and allowed shows the content and starts the session.
     * The grant button and checkPermission act through the current state's exit and enter hooks.
     */
    private class PermissionController {
        private PermissionState state;
        private View noPermissionView;
        private View contentView;

        PermissionController(View noPermissionView, View contentView) {
            this.noPermissionView = noPermissionView;
            this.contentView = contentView;
            setPermissionState(new PermissionPendingState());
        }

        /**
         * Each switch runs onShow at once, so entering the allowed state is what starts the
         * session and binds the service.
         */
        private void setPermissionState(PermissionState stateNew) {
            state = stateNew;
            stateNew.onShow(this);
        }

        private void onGranted() {
            setPermissionState(new PermissionAllowedState());
        }

        private void onDenied() {
            setPermissionState(new PermissionRequestState());
        }

        private void onDeniedForever() {
            setPermissionState(new PermissionDeniedState());
        }

        private void startRequest() {
            state.onEnter(this);
        }

        private void onGrantButtonClick() {
            state.onExit(this);
        }

        /**
         * Without READ_EXTERNAL_STORAGE, the current state's onEnter asks the system. With it,
         * transfer mode reopens if the resume flag is set, or else the saved tab's list is shown
         * and selected, and then the allowed state is entered.
         */
        private void checkPermission() {
            if (ActivityCompat.checkSelfPermission(FileTransferActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                startRequest();
            } else {

                if (isResumeFlag()) {
                    enterTransferMode(true);
                } else {
                    final String lastFragmentTag = preferences.getLastStayTab();
                    switch (lastFragmentTag) {
                        case "LAST_STAY_TAB_FILE_REMOTE":
                            showFragment("MAIN_FRAGMENT_REMOTE_FILE", true, false);
                            tabLayout.getTabAt(1).select();
                            break;
                        case "LAST_STAY_TAB_FILE_LOCAL":
                        default:
                            showFragment("MAIN_FRAGMENT_LOCAL_FILE", true, false);
                            tabLayout.getTabAt(0).select();
                            break;
                    }
                }
                setPermissionState(new PermissionAllowedState());
            }
        }

        private void requestStoragePermissions() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for read and write access with request code 1, which
                // onRequestPermissionsResult handles. Below API 23 nothing is requested, as
                // permissions are granted at install there.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        /**
         * Opens the system details page for this package, the only remaining route once the system
         * will not ask again.
         */
        private void openAppSettings() {
            final Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        }


        private void setViewVisibility(int visibility) {
            contentView.setVisibility(visibility);
        }


        private void setNoPermissionVisibility(int visibility) {
            noPermissionView.setVisibility(visibility);
        }

        private abstract class PermissionState {
            void onEnter(PermissionController controller) {
            }

            void onExit(PermissionController controller) {
            }


            void onShow(PermissionController controller) {
            }
        }

        private class PermissionAllowedState extends PermissionState {
            @Override
            void onEnter(PermissionController controller) {
            }

            @Override
            void onExit(PermissionController controller) {
            }

            @Override
            void onShow(PermissionController controller) {
                // Shows the content, then calls startSession, which returns at once unless the
                // service is already bound. It then binds and starts the client service; if the
                // service connects with no session, onServiceConnected starts one.
                controller.setNoPermissionVisibility(View.GONE);
                controller.setViewVisibility(View.VISIBLE);

                startSession();
                serviceConnection.bind(FileTransferActivity.this);
                serviceConnection.startClientService();
            }
        }


        /**
         * Both views stay hidden until the check or the result decides. onEnter asks the system,
         * and the grant button does nothing.
         */
        private class PermissionPendingState extends PermissionState {
            @Override
            void onEnter(PermissionController controller) {
                controller.requestStoragePermissions();
            }

            @Override
            void onExit(PermissionController controller) {
            }

            @Override
            void onShow(PermissionController controller) {
                controller.setNoPermissionVisibility(View.GONE);
                controller.setViewVisibility(View.GONE);
            }
        }


        /**
         * After a plain denial, both checkPermission and the grant button ask the system again.
         */
        private class PermissionRequestState extends PermissionState {
            @Override
            void onEnter(PermissionController controller) {
                controller.requestStoragePermissions();
            }

            @Override
            void onExit(PermissionController controller) {
                controller.requestStoragePermissions();
            }

            @Override
            void onShow(PermissionController controller) {
                controller.setNoPermissionVisibility(View.VISIBLE);
                controller.setViewVisibility(View.GONE);
            }
        }


        /**
         * After the system stops asking, the grant button opens app settings instead of
         * requesting.
         */
        private class PermissionDeniedState extends PermissionState {
            @Override
            void onEnter(PermissionController controller) {
                controller.requestStoragePermissions();
            }

            @Override
            void onExit(PermissionController controller) {

                controller.openAppSettings();
            }

            @Override
            void onShow(PermissionController controller) {
                controller.setNoPermissionVisibility(View.VISIBLE);
                controller.setViewVisibility(View.GONE);
            }
        }
    }

    /**
     * Status listener registered with the service. asBinder returns the same Binder created with
     * the listener each time, and status changes are ignored.
     */
    private static class ServiceCallback
            implements ClientService.StatusListener {
        private final Binder binder = new Binder();


        @Override
        public IBinder asBinder() {
            return binder;
        }


        @Override
        public void onStatusChanged(ClientStatus sessionInfo) {
        }

    };


    /**
     * Ties the service lifetime to the activity. On connect, it registers the listeners, attaches
     * the controller and decides whether to start a session; on disconnect or unbind, it removes
     * the same registrations.
     */
    private class ServiceConnectionCallback extends ClientServiceConnection {
        @Override
        public void onServiceConnected(ClientServiceBinder service) {
            logger.trace("");

            // Set first so that the startSession call at the end is allowed to launch.
            serviceBound = true;


            service.addStatusListener(clientServiceCallback);

            service.addSessionObserver(sessionUpdateListener);

            // The controller receives the connection before attach is called.
            sessionController.setServiceConnection(serviceConnection);
            sessionController.attach();

            serviceConnection.addSessionListener(transferHelper.getSessionListener());
            ServiceRegistry.register(getApplicationContext(), service);

            // A known session that is gone is not restarted
            FileTransferSession session = (FileTransferSession) getSession(sessionId);
            if (session == null && sessionId != 0) {
                final String txt = getString(R.string.session_disconnect_title);
                Toast.makeText(getHost(), txt, Toast.LENGTH_LONG).show();
                finish();
            } else if (session == null) {
                // A sessionId of 0 means nothing was attached before, so a fresh session is
                // launched.
                startSession();
            }


        }

        @Override
        public void onServiceDisconnected(ClientServiceBinder service) {
            logger.trace("");
            // Mirrors the registrations made in onServiceConnected; a null service leaves them in
            // place.
            if (service != null) {

                service.removeStatusListener(clientServiceCallback);

                service.removeSessionObserver(sessionUpdateListener);

                sessionController.detach();


                serviceConnection.removeSessionListener(transferHelper.getSessionListener());
            }
        }

        @Override
        public void onServiceUnbound(ClientServiceBinder service) {
            logger.trace("");
            // The same teardown as onServiceDisconnected, run on an explicit unbind.
            if (service != null) {

                service.removeStatusListener(clientServiceCallback);

                service.removeSessionObserver(sessionUpdateListener);

                sessionController.detach();


                serviceConnection.removeSessionListener(transferHelper.getSessionListener());
            }
        }
    };


    /**
     * Receives updates for every session the service reports and filters them down to this
     * activity's server and session type.
     */
    private class SessionUpdateListener extends SessionUpdateObserver {
        private final Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }


        @Override
        public void onSessionUpdate(long sessionId, Session.Status sessionStatus, Session session) {
            logger.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);

                // A null session means it was removed; the activity finishes only when the removed
                // id is the attached one.
                if (session == null) {
                    if (FileTransferActivity.this.sessionId == sessionId) {
                        FileTransferActivity.this.finish();
                    }
                    logger.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                    return;
                }

            boolean isFileTransferSession = session instanceof FileTransferSession;
            // Sessions match this activity by the server's MacUid, so serverBean must be set
            // before updates arrive.
            boolean isSameServer = serverBean.getMacUid().equals(session.serverBean.getMacUid());

            // Stop updates are handled before the type and server filter, so any stopped session
            // is released and tracked here.
            if (sessionStatus == Session.Status.STATUS_SESSION_STOP) {
                handleSessionStop(session);
                logger.warn("onSessionUpdate sessionStatus{} SKIP session already stopped", sessionStatus);
            } else if (isFileTransferSession && (isFileTransferSession && isSameServer)) {
                switch (sessionStatus) {
                    case STATUS_SESSION_START:
                        logSessionStart(session);
                        break;
                    case STATUS_SESSION_RESUME:
                        // A resume starts forwarding transfer progress to update.
                        registerSessionObserver((FileTransferSession) session);
                        break;
                    case STATUS_SESSION_PAUSED:
                        final String tokenId = session.tokenId;
                        final Session.SESSION_TYPE type = session.sessionType;
                        // A pause is recorded with the tracker, and progress forwarding stops.
                        SessionTracker.getInstance(getApplicationContext()).onSessionPaused(tokenId, sessionId, type);

                        unregisterSessionObserver((FileTransferSession) session);
                        break;
                    case STATUS_SESSION_INITILIZED:
                    case STATUS_SESSION_RESTORED: {
                        // Initialized and restored sessions are attached on the UI thread and
                        // tracked by the connection. They are also kept as the session field that
                        // progress, saving and the start listener use.
                        final long finalSessionId = sessionId;
                        getHost().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                attachSession(finalSessionId);
                            }
                        });
                        serviceConnection.trackSession(sessionId);
                        FileTransferActivity.this.session = (FileTransferSession) session;
                        break;
                    }
                }
            } else {
                logger.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransferSession, isSameServer, session.sessionType);
            }
        }
    };
}
