/*
 * Base activity that gives subclasses an idle lock, handling of app updates and edge-to-edge
 * insets. onCreate reads the shared login session and per-account prefs, and creates an idle
 * detector for AppMarker subclasses only. It also starts polling the app's UpdateManager and
 * observes its state. onResume and onStop start and stop the idle timer, while onStart and onStop
 * register and unregister a local receiver. When idle fires, a dialog that cannot be cancelled
 * leads to a fingerprint unlock or to a logout that follows the stay-login setting. A downloaded
 * update is installed directly, installed after a permission prompt, or exported through a
 * document picker.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.fulong.FeatureSet;
import com.galsario.remote.detector.ActivityDetector;
import com.galsario.remote.detector.IdleDetector;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.UpdateDialogFragment;
import com.galsario.remote.dialog.UpdateDialogFragment.UpdateInfo;
import com.galsario.remote.dialog.fingerprint.FingerprintDialog;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.update.UpdateInstaller;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.update.UpdateManager.UpdateState;
import com.galsario.remote.utils.AccountUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity {

    private final static Logger LOG = LoggerFactory.getLogger("ST-Activity");

    /**
     * Sent by broadcastValidateIdleLock; localReceiver dismisses the idle-timeout dialog when it
     * arrives.
     */
    public static final String ACTION_VALIDATE_IDLE_LOCK = "com.galsario.remote.action.VALIDATE_IDLE_LOCK";

    /**
     * Looking a dialog up by this tag keeps a single idle dialog on screen and lets dismissDialog
     * find it.
     */
    private static final String IDLE_TIMEOUT_TAG = "IDLE TIMEOUT DIALOG";
    private PowerManager powerManager;
    /**
     * Set by startIdleTimer even when no timer was armed, and cleared only when onStop stops the
     * detector; onResume checks it so a running timer is not restarted.
     */
    private boolean idleTimerStarted;
    private ActivityDetector idleDetector;
    private UpdateManager updateManager;
    private LoginManager2 authSession;
    /**
     * Set when idle fires while the screen is off; onResume shows the dialog then and clears the
     * flag.
     */
    private boolean pendingIdleDialog;
    private UserPrefs preferences;
    /**
     * Night-mode bits captured in onCreate; onConfigurationChanged compares new configurations
     * against this value.
     */
    private int uiMode;
    /**
     * Registered during construction because the Activity Result API accepts registrations only
     * before the activity is started.
     */
    private final ActivityResultLauncher<Intent> exportApkLauncher;

    public BaseActivity() {
        super();
        final BaseActivity activity = this;
        // Handles the ACTION_CREATE_DOCUMENT export; it copies only if the result is OK and the
        // update state is still the downloaded state.
        exportApkLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            if (updateManager == null || updateManager.getState() == null) return;

            //copy the downloaded apk to target uri
            if (updateManager.getState().getValue() instanceof UpdateState.UpdateDownloadedState) {
                UpdateState.UpdateDownloadedState state = (UpdateState.UpdateDownloadedState) updateManager.getState().getValue();
                // The result Intent's data is the document URI the user chose; the APK path comes
                // from the downloaded state.
                copyApkToUri(activity, result.getData().getData(), new File(state.getApkPath()));
            }
        });
    }

    /**
     * Broadcast listener
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            LOG.trace("Local receiver, action:{}", intent.getAction());
            final String action = intent.getAction();
            if (action == null) return;

            // registerLocalReceiver adds only ACTION_VALIDATE_IDLE_LOCK, so the default branch
            // just logs anything else.
            switch (action) {
                case ACTION_VALIDATE_IDLE_LOCK:
                    dismissDialog(IDLE_TIMEOUT_TAG);
                    break;
                default:
                    LOG.warn("Unhandled Local Broadcast action:{}", action);
            }
        }
    };

    /**
     * Check the entry points are running in the same process of account context
     *
     * @return returns true if the process has been relaunched before calling the
     * entry point
     */
    public static boolean checkAccountContext(@Nullable Activity activity) {

        if (activity == null) {
            return false;
        }

        // A null login option is treated as a lost session. The mode is switched to logout with
        // auto-login and the activity is finished before true is returned, so a caller should not
        // continue its setup.
        RemoteApp app = (RemoteApp) activity.getApplication();
        if (app.getLoginInfo().getLoginOption() == null) {
            LOG.warn("missing account context, maybe application recreated");
            ((RemoteApp) activity.getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * For any other subclass idleDetector stays null, and every idle path (timer start, stop,
     * interaction notify) is skipped.
     */
    private boolean usesIdleDetection() {
        return this instanceof AppMarker;
    }

    /**
     * Runs from the detector's onIdle callback. With the screen off, the dialog is deferred to the
     * next onResume instead of being shown now.
     */
    private void onIdleDetected() {
        LOG.trace("");
        if (powerManager.isInteractive()) {
            showIdleTimeoutDialog();
        } else {
            pendingIdleDialog = true;
        }
    }

    private void registerLocalReceiver() {
        LOG.trace("");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_VALIDATE_IDLE_LOCK);

        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
    }

    private void unregisterLocalReceiver() {
        LOG.trace("");
        // Any exception from unregistering is swallowed so onStop always completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every started BaseActivity gets this broadcast, because each one registers localReceiver in
     * onStart and removes it in onStop.
     */
    public static void broadcastValidateIdleLock(Context context) {
        Intent intent = new Intent(ACTION_VALIDATE_IDLE_LOCK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The tag check stops a second fingerprint dialog from being stacked. The user key combines
     * the account's special flag, id and normalized email.
     */
    private void showFingerprintDialog() {
        FingerprintDialog dialog = (FingerprintDialog) getSupportFragmentManager().findFragmentByTag("DialogFingerprint");
        if (dialog != null) {
            LOG.trace("dialog has show!");
            return;
        }

        AccountItem account = ((RemoteApp) getApplicationContext()).getAppConfig();
        String userId = AccountUtils.buildKey(account.isSpecialAccount, account.accountId, account.normalizedEmail);
        FingerprintDialog fingerprintDialog = FingerprintDialog.newInstance(
                new FingerprintDialog.FingerprintArgs.Builder().setAccount(account)
                        .setUserId(userId)
                        .setPurpose(1)
                        .build()
        );
        fingerprintDialog.setCallback(new FingerprintDialog.ResultListener() {
            @Override
            public void onResult(boolean success, int purpose) {
                // A successful unlock re-arms the idle timer; any failure logs out by the
                // stay-login policy.
                if (success) {
                    startIdleTimer();
                } else {
                    logoutByPolicy();
                }
            }

            @Override
            public void onAliasRemoved(String userId) {
            }
        });
        fingerprintDialog.show(getSupportFragmentManager(), "DialogFingerprint");
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK opens the fingerprint unlock
     * when biometric lock is on, and otherwise logs out, which includes the case where preferences
     * is null.
     */
    private void showIdleTimeoutDialog() {
        FragmentManager manager = getSupportFragmentManager();
        CommonDialog dialog = (CommonDialog) manager.findFragmentByTag(IDLE_TIMEOUT_TAG);
        if (dialog != null) {
            LOG.trace("dialog has show!");
            return;
        }
        DialogFragment timeoutDialog =
                new CommonDialog.Builder()
                        .setTitle(getString(R.string.idle_timeout_title))
                        .setMessage(getString(R.string.idle_timeout_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok),
                                (dialog1, which) -> {
                                    if (preferences != null && preferences.isBiometricLockEnabled()) {
                                        showFingerprintDialog();
                                    } else {
                                        logoutByPolicy();
                                    }
                                })
                        .create();

        try {
            // showNow commits at once so a repeat call finds the tag; it throws once instance
            // state is saved, and that is only logged.
            timeoutDialog.showNow(manager, IDLE_TIMEOUT_TAG);
        } catch (Exception e) {
            LOG.warn("showIdleTimeoutDialog exception:\n", e);
        }
    }

    /**
     * Dismisses with state loss allowed and then also removes the fragment in its own transaction;
     * a failure of either is logged and ignored.
     */
    protected final void dismissDialog(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        if (dialog != null) {
            try {
                dialog.dismissAllowingStateLoss();
                manager.beginTransaction().remove(dialog).commit();
            } catch (Exception e) {
                LOG.warn("dismissDialog exception:\n", e);
            }
        }
    }

    private void startIdleTimer() {
        // Needs both an idle detector and a live session, so it returns early on non-AppMarker
        // activities.
        if (idleDetector == null || authSession.get() == null) {
            return;
        }

        // The idle logout value is in seconds: 300 gives start(300000, -1). A value of 0 or less
        // arms nothing but still marks the timer as started, so onResume won't retry until onStop
        // clears the flag.
        int logout = authSession.get().getIdleLogout();
        if (logout > 0) {
            idleDetector.start(TimeUnit.SECONDS.toMillis(logout), -1);
        }

        idleTimerStarted = true;
    }

    private void logoutByPolicy() {
        // With stay-login the password is kept but auto-login is turned off. Otherwise the saved
        // password is cleared. Without preferences the setting's default, stay-login, applies.
        final boolean stayLogin = preferences == null || preferences.isStayLogin();
        final RemoteApp app = (RemoteApp) getApplicationContext();
        if (!stayLogin) {
            app.applyLoginMode(LogoutMode.LOGOUT_AND_CLEAR_PWD);
        } else {
            app.applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
        }
    }

    /**
     * Subclasses return false to skip update polling and the state observer in onCreate.
     */
    protected boolean isUpdateCheckEnabled() {
        return true;
    }

    private final String UPDATE_DIALOG_TAG = "UPDATE_DIALOG";
    private final String PERMISSION_DIALOG_TAG = "InstallPackagePermissionDialog";

    /**
     * If an update dialog is already showing, its arguments are replaced with the new info rather
     * than opening a second dialog. The description is formatted from the app name, the fixed
     * installed-version string and the new version. Failures of showNow are silently ignored.
     */
    private void showUpdateDialog(String url, String version, String notesTxt, String notesHtml,
                                  String notesUrl) {
        UpdateInfo info = new UpdateInfo.UpdateInfoBuilder()
                .setNotes(notesTxt)
                .setNotesUrl(notesUrl)
                .setNotesHtml(notesHtml)
                .setDescription(String.format(getString(R.string.update_available_format),
                        getString(R.string.app_name),
                        "3.8.4.6", version))
                .setUrl(url)
                .setVersion(version)
                .build();

        FragmentManager manager = getSupportFragmentManager();
        UpdateDialogFragment fragment = (UpdateDialogFragment) manager.findFragmentByTag(UPDATE_DIALOG_TAG);
        if (fragment != null) {
            LOG.trace("already shown");
            Bundle bundle = new Bundle();
            info.toBundle(bundle);
            fragment.updateArguments(bundle);
            return;
        }
        fragment = (UpdateDialogFragment) UpdateDialogFragment.newInstance(info);
        try {
            fragment.showNow(manager, UPDATE_DIALOG_TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Only one permission dialog at a time. Cancel does nothing, and Allow opens the system
     * unknown-sources settings through installPermissionLauncher. A missing settings activity or
     * any other launch error is only logged.
     */
    protected void showInstallPermissionDialog() {
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(PERMISSION_DIALOG_TAG);
        if (dialog != null) return;

        dialog = new CommonDialog.Builder()
                .setTitle(String.format(getString(R.string.install_permission_title), getString(R.string.app_name)))
                .setMessage(getString(R.string.install_permission_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //empty
                            }
                        })
                .setPositiveButton(getString(R.string.install_permission_allow),
                        (dialogInterface, which) -> {
                            try {
                                final Intent intent = UpdateInstaller.getManageUnknownSourcesIntent(BaseActivity.this);
                                installPermissionLauncher.launch(intent);
                            } catch (ActivityNotFoundException e) {
                                LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                            } catch (Exception e) {
                                LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                            }
                        }
                )
                .create();

        try {
            dialog.show(manager, PERMISSION_DIALOG_TAG);
            // Running pending transactions makes the fragment findable by tag at once, so a quick
            // second call returns early.
            manager.executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showFailedDialogWithLogout exception:\n", e);
        }
    }

    /**
     * Runs on return from the settings screen whatever the result code, because it re-checks the
     * permission itself. If the permission is now granted, it installs from the current update
     * state, which it casts to the downloaded state.
     */
    private final ActivityResultLauncher<Intent> installPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        UpdateManager updateManager = ((RemoteApp) getApplicationContext()).getUpdateManager();
        // whether installing packages is allowed now
        if (UpdateInstaller.canInstallPackages(getApplicationContext())) {
            LOG.debug("Permission granted. Installing APK...");
            //Launch Installer if permission granted
            UpdateState.UpdateDownloadedState state = (UpdateState.UpdateDownloadedState) updateManager.getState().getValue();
            UpdateInstaller.installApk(getApplicationContext(), state.getApkPath());
        } else {
            LOG.debug("Permission NOT granted. Skip to install APK...");
        }
    });


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps only the night-mode bits, so other configuration changes such as rotation never
        // cause a recreate.
        final int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != mode) {
            AppPreferences pf = ((RemoteApp) getApplicationContext()).getAppPreferences();
            // Recreates only when the display-mode preference is "2". Otherwise uiMode keeps its
            // old value, so later changes are still compared against the onCreate value.
            if (pf.getDisplayMode().equals("2")) {
                recreate();
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences is built only when an app config exists; idle and logout code checks it for
        // null.
        authSession = ((RemoteApp) getApplicationContext()).getLoginInfo();
        if (((RemoteApp) getApplicationContext()).getAppConfig() != null) {
            preferences = new UserPrefs(this, ((RemoteApp) getApplicationContext()).getAppConfig());
        }

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (usesIdleDetection()) {
            // Only onIdle does any work; onActive and onTimeout are no-ops.
            IdleDetector detector = new IdleDetector();
            idleDetector = detector;
            detector.setListener(new ActivityDetector.ActivityListener() {

                @Override
                public void onIdle() {
                    onIdleDetected();
                }

                @Override
                public void onActive() {
                }

                @Override
                public void onTimeout() {
                }
            });
        }
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        AppPreferences prefs = ((RemoteApp) getApplicationContext()).getAppPreferences();
        updateManager = ((RemoteApp) getApplicationContext()).getUpdateManager();
        // The policy store must be set on the shared UpdateManager before polling starts later in
        // this method.
        updateManager.setPolicyStore(((RemoteApp) getApplicationContext()).getPolicyStore().get());

        // configure the installer with the current policy
        FeatureSet launch = PolicyManager.getInstance().getPolicy();
        PolicyHolder ph = PolicyManager.getInstance().getPolicyBean();
        com.galsario.remote.service.policy.PolicySource ps = ph != null ?
                ph.source : null;
        UpdateInstaller.configure(launch, false, ps != null ? ps.mode : null);

        // Polls every 5 s (5000 ms), passing the login-mode color. The observer is bound to this
        // activity's lifecycle.
        if (isUpdateCheckEnabled()) {
            updateManager.setLookupClient(((RemoteApp) getApplicationContext()).getLookupClient());
            try {
                long color = prefs.getLoginModeColor();
                updateManager.startPolling(
                        TimeUnit.SECONDS.toMillis(5L),
                        color);

                // observe
                updateManager.getState().observe(this, new Observer<UpdateState>() {
                    @Override
                    public void onChanged(UpdateState state) {
                        if (state != null) {
                            // Each branch acts only on states that are not yet consumed and marks
                            // them consumed afterwards, so every observing activity skips a state
                            // once it has been handled.
                            if (state instanceof UpdateState.UpdateAvailableState
                                    && !state.isConsumed()) {
                                UpdateState.UpdateAvailableState ls =
                                        (UpdateState.UpdateAvailableState) state;
                                // The dialog is skipped only when the version equals the skipped
                                // version and the state is not visible. For example, with skip
                                // version 2.1 and an invisible 2.1 state, it is only logged. It is
                                // consumed either way.
                                if (!ls.version.equals(prefs.getUpdateSkipVersion()) ||
                                        ls.isVisible()) {
                                    showUpdateDialog(ls.url, ls.version, ls.notes, ls.notesHtml,
                                            ls.notesUrl);
                                } else {
                                    LOG.debug("Updater, Skip the version:{}", ls.version);
                                }
                                state.consume();
                            } else if (state instanceof UpdateState.UpdateDownloadedState
                                    && !state.isConsumed()) {
                                UpdateState.UpdateDownloadedState ls =
                                        (UpdateState.UpdateDownloadedState) state;

                                Context context = getApplicationContext();
                                // Installs directly when allowed and shows a toast if no installer
                                // activity exists. Otherwise it asks for the install permission
                                // when that can be requested, or else exports the APK with a
                                // create-document picker whose result exportApkLauncher handles.
                                if (UpdateInstaller.canInstallPackages(context)) {
                                    try {
                                        UpdateInstaller.installApk(context, ls.getApkPath());
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(context, getString(R.string.install_apk_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (UpdateInstaller.canRequestInstallPermission(context)) {
                                        showInstallPermissionDialog();
                                    } else {
                                        LOG.warn("Not support to install the downloaded APK in App, so export to sdcard!");
                                        //export the apk
                                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("application/vnd.android.package-archive");
                                        intent.putExtra(Intent.EXTRA_TITLE, "RemoteClient.apk");
                                        exportApkLauncher.launch(intent);
                                    }
                                }
                                state.consume();
                            } else if (state instanceof UpdateState.UpdateErrorState
                                    && !state.isConsumed()
                                    && state.isVisible()) {
                                // Error and message states are shown only when visible. If there
                                // is no root view the method returns before consume, so the state
                                // stays pending for a later change.
                                View view = findViewById(android.R.id.content);
                                if(view==null){
                                    LOG.warn("BaseActivity UpdateManager state onChange, can't get the rootView");
                                    return;
                                }
                                Snackbar.make(view, R.string.update_error, Snackbar.LENGTH_LONG)
                                        .show();
                                state.consume();
                            } else if (state instanceof UpdateState.UpdateMessageState
                                    && !state.isConsumed()
                                    && state.isVisible()) {
                                View view = findViewById(android.R.id.content);
                                if(view==null){
                                    LOG.warn("BaseActivity UpdateManager state onChange, can't get the rootView");
                                    return;
                                }
                                Snackbar.make(view, R.string.update_message, Snackbar.LENGTH_LONG)
                                        .show();
                                state.consume();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A failure anywhere in the setup above is logged by message only, and the
                // observer may then be missing.
                LOG.error("start UpdateManager exception:{}", e.getMessage());
            }
        }

    }

    @Override
    protected void onPause() {
        LOG.trace("");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LOG.trace("");
        super.onResume();

        // The timer is armed here rather than in onCreate, and again after onStop has stopped it.
        if (!idleTimerStarted) {
            startIdleTimer();
        }
        if (pendingIdleDialog) {
            showIdleTimeoutDialog();
            pendingIdleDialog = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.trace("");
        // Paired with unregisterLocalReceiver in onStop, so only started activities react to the
        // idle-lock broadcast.
        registerLocalReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // With the screen off the detector keeps running, so idle can still fire and set
        // pendingIdleDialog for the next resume.
        if (idleDetector != null && powerManager.isInteractive()) {
            idleDetector.stop();
            idleTimerStarted = false;
        }

        unregisterLocalReceiver();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (idleDetector != null) {
            // Reports each user interaction to the idle detector when one exists.
            idleDetector.notifyActivity();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // Combines status bar, navigation bar and IME insets. The top inset becomes padding on the
        // action bar and on the pop title bar when present. Left, right and bottom insets become
        // margins of the root, for example a 48 px navigation bar giving bottomMargin 48.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars()
                        | WindowInsetsCompat.Type.navigationBars()
                        | WindowInsetsCompat.Type.ime());

                try {
                    // change padding for system-bar
                    View actionbar = view.findViewById(R.id.actionbar);
                    if (actionbar != null) {
                        actionbar.setPadding(0, systemBarInsets.top, 0, 0);
                    }

                    View popTitlebar = view.findViewById(R.id.pop_titlebar);
                    if (popTitlebar != null) {
                        popTitlebar.setPadding(0, systemBarInsets.top, 0, 0);
                    }

                    // change margin for system-bar
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    p.leftMargin = systemBarInsets.left;
                    p.rightMargin = systemBarInsets.right;
                    p.bottomMargin = systemBarInsets.bottom;
                    v.setLayoutParams(p);
                } catch (Exception exp) {
                    LOG.error("edge to edge error:", exp);
                }
                // Returning CONSUMED stops child views from applying the same insets again.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Copies in 8 KB chunks until read returns end of stream, then shows a toast on success. An
     * IOException from opening, reading or writing is logged and shown as a failure toast, and
     * try-with-resources closes both streams.
     */
    private void copyApkToUri(Context context, Uri uri, File sourceApk) {
        LOG.debug("");
        try (InputStream in = new FileInputStream(sourceApk);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {

            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            Toast.makeText(context, R.string.export_apk_done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            LOG.error("error:{}", e.getMessage(), e);
            Toast.makeText(context, R.string.export_apk_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
