/*
 * Shows one server's details and lets the user rename it, edit its note, make a shortcut, start an
 * upgrade, wake it, and pick per-server resolution, power plan and QUIC options. Delete, clear
 * credentials, restart, reboot and disconnect go through confirm dialogs keyed by tag strings.
 * Their results come back through dialogResultListener, which starts a DetailViewModel request
 * watched by one of the Resource observers. Spinner choices are merged into the shared
 * userSettings and written through resolutionViewModel. finish reports to the caller whether a
 * refresh is needed.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.bean.Resolution;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.UserSettings;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.database.viewmodel.ResolutionViewModel;
import com.galsario.remote.database.viewmodel.ResolutionViewModelFactory;
import com.galsario.remote.detail.DetailConfig;
import com.galsario.remote.detail.DetailViewModel;
import com.galsario.remote.detail.ServerDetailBinder;
import com.galsario.remote.detail.ServerShortcutCreator;
import com.galsario.remote.detail.UpgradeController;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.NoteDialogFragment;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ServiceHelper;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.vault.VaultSearch;
import com.galsario.remote.wol.WakeOnLanHelperJni;
import com.galsario.remote.wol.WolViewModel;
import com.galsario.remote.wol.WolViewModelFactory;
import app.ui.binding.ComputerDetailBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * serverItem, binding, userPrefs and log are package-visible, and QuicSelectionCallback reads all
 * four through its activity reference.
 */
public class SRSDetailActivity extends BaseActivity implements AppMarker {
    /**
     * Each tag string does two jobs: it is the fragment tag that stops a dialog from opening
     * twice, and it is the fragment-result request key that dialogResultListener switches on.
     */
    private final static String deleteComputerTag = "TAG_DELETE_COMPUTER";
    private final static String restartStreamerTag = "TAG_RESTART_STREAMER";
    private final static String normalRebootTag = "TAG_NORMAL_REBOOT";
    private final static String safeModeRebootTag = "TAG_SAFE_MODE_REBOOT";
    private final static String clearCredentialsTag = "TAG_CLEAR_CREDENTIALS";
    private final static String disconnectSessionTag = "TAG_DISCONNECT_SESSION";
    private final static String hintDialogTag = "HintDialogTag";
    private final static String remoteWakeResultTag = "RemoteWakeResultTag";
    private final static String authFailedTag = "TAG_AUTH_FAILED";
    private final static String upgradeTag = "TAG_UPGRADE";
    private final static String shortcutTipTag = "shortcut_tip_dialog";

    private static final String compatibleWarningTag = "COMPATIBLE_WARNING_TAG";

    final static Logger log = LoggerFactory.getLogger("ST-Detail");

    /**
     * When no login option exists, onCreate ends early. Otherwise this item feeds serverKey,
     * userPrefs and the detail binder.
     */
    private AccountItem accountItem;
    ComputerDetailBinding binding;
    /**
     * Set only by markRefresh. finish returns it to the caller as the boolean extra "refresh".
     */
    private boolean refreshNeeded;

    /**
     * Account key built in initData by AccountUtils.buildKey. Paired with getServerId, it forms
     * the CredentialKey under which credentials and UserSettings are stored.
     */
    private String serverKey;
    /**
     * Comes from the launching intent, or from saved state after recreation. Most methods read
     * getServerInfo from it without a null check.
     */
    ServerItem serverItem;

    private ServerDetailBinder detailController;
    private ServerShortcutCreator shortcutHelper;
    private UpgradeController detailPresenter;
    private DetailViewModel detailViewModel;
    private LoginManager2 loginManager;
    private SessionStateBuilder sessionBuilder;
    private SessionSupplier sessionSupplier;
    private NoteDialogFragment.NoteViewModel noteViewModel;

    /**
     * Created in onCreate. onDestroy and onSaveInstanceState clear its pending callbacks.
     */
    private Handler handler;

    /**
     * offline-mode skips fetching the server detail
     **/
    private boolean offlineMode;

    private ResolutionViewModel resolutionViewModel;

    /**
     * Filled by setupResolutionSpinner and searched by key in loadQuicSelection. It stays empty
     * for special-type servers, whose resolution row is hidden.
     */
    private final List<ResolutionItem> resolutions = new ArrayList<>();

    /**
     * scheduler for delayed update of detail info
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Created in initData before loadQuicSelection runs, because QuicSelectionCallback reads it.
     */
    UserPrefs userPrefs;


    /**
     * Full list of eight choices. The context argument is ignored and labels come from the
     * activity's getString. Both places that select an entry search by resolution key, not by
     * position, so the order here does not affect stored choices.
     */
    private final ResolutionProvider allResolutions = context -> new ResolutionItem[]{
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_800_600,
                    getString(R.string.resolution800x600)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1024_768,
                    getString(R.string.resolution1024x768)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1280_800,
                    getString(R.string.resolution1280x800)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1366_768,
                    getString(R.string.resolution1366x768)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1600_900,
                    getString(R.string.resolution1600x900)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1920_1080,
                    getString(R.string.resolution1920x1080)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_SERVER_NATIVE,
                    getString(R.string.resolutionServerNative)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_CLIENT_NATIVE,
                    getString(R.string.resolutionClientNative)
            ),
    };

    /**
     * Used for proxy connections: the full list without the server-native entry, seven items.
     */
    private final ResolutionProvider noNativeResolutions = context -> new ResolutionItem[]{
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_800_600,
                    getString(R.string.resolution800x600)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1024_768,
                    getString(R.string.resolution1024x768)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1280_800,
                    getString(R.string.resolution1280x800)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1366_768,
                    getString(R.string.resolution1366x768)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1600_900,
                    getString(R.string.resolution1600x900)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_1920_1080,
                    getString(R.string.resolution1920x1080)
            ),
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_CLIENT_NATIVE,
                    getString(R.string.resolutionClientNative)
            ),
    };

    /**
     * Used for direct-type servers: the server-native entry only.
     */
    private final ResolutionProvider nativeOnlyResolutions = context -> new ResolutionItem[]{
            new ResolutionItem(
                    Resolution.ServerBeanKeyHelper.RESOLUTION_SERVER_NATIVE,
                    getString(R.string.resolutionServerNative)
            ),
    };

    /**
     * Position 0 is Off and 1 is On. PowerPlanSwitchListener and the stored powerPlan flag both
     * map to these indexes.
     */
    private final OptionsProvider powerPlanOptions = context -> {
        List<String> options = new ArrayList<>();

        options.add(context.getString(R.string.optionOff));
        options.add(context.getString(R.string.optionOn));

        return options.toArray(new String[0]);
    };

    /**
     * Same Off/On order as the power plan list. QuicSwitchListener and QuicSelectionCallback treat
     * position 1 as On.
     */
    private final OptionsProvider quicOptionsEnabled = context -> {
        List<String> options = new ArrayList<>();

        options.add(context.getString(R.string.optionOff));
        options.add(context.getString(R.string.optionOn));

        return options.toArray(new String[0]);
    };

    /**
     * Single-entry list for servers without feature 95. That spinner is hidden and gets no
     * listener.
     */
    private final OptionsProvider quicOptionsDisabled = context -> {
        List<String> options = new ArrayList<>();

        options.add(context.getString(R.string.quicNotSupported));

        return options.toArray(new String[0]);
    };

    /**
     * Receives every dialog result under the request key the dialog was shown with. Confirm-type
     * cases act only on BUTTON_POSITIVE, so cancelling or dismissing does nothing. Server requests
     * also need ensureNetwork to pass, and their LiveData is observed with this activity as owner.
     */
    private FragmentResultListener dialogResultListener = new FragmentResultListener() {
        @Override
        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
            switch (requestKey) {
                case "RenameDialogFragment": {
                    String newName = result.getString("RenameDialogFragment");
                    // The new name is sent only when a network is available. nameObserver handles
                    // the outcome, including a failure that reopens the rename dialog.
                    if (ensureNetwork()) {
                        detailViewModel.renameServer(sessionSupplier.get(), serverItem.getServerInfo().getSiteName(), newName).observe(SRSDetailActivity.this, nameObserver);
                    }
                }
                break;
                // Reached when the non-cancelable auth-failure dialog is confirmed. The app
                // switches to logged-out without auto login and the screen closes; the case
                // returns instead of breaking.
                case authFailedTag: {
                    ((RemoteApp)getApplication()).applyLoginMode(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                    finish();
                    return;
                }
                case "NoteDialogFragment": {
                    String noteValue = "";
                    // A missing holder leaves the note as an empty string, and that empty string
                    // is sent as the new note.
                    final NoteDialogFragment.NoteHolder holder = NoteDialogFragment.NoteHolder.fromBundle(result);
                    if (holder != null) {
                        noteValue = holder.note;
                    }
                    if (ensureNetwork()) {
                        detailViewModel.updateNote(sessionSupplier.get(), serverItem.getServerInfo().getSiteName(), noteValue).observe(SRSDetailActivity.this, noteObserver);
                    }
                }
                break;
                // A confirmed delete sends the command for this site. On success, deleteObserver
                // closes the screen with the refresh flag set.
                case deleteComputerTag: {
                    final CommonDialog.ButtonResult br = CommonDialog.ButtonResult.fromBundle(result);
                    if (br != null && br.code == DialogInterface.BUTTON_POSITIVE) {
                        if (ensureNetwork()) {
                            detailViewModel.sendCommand(sessionSupplier.get(), serverItem.getServerInfo().getSiteName()).observe(SRSDetailActivity.this, deleteObserver);
                        }
                    }
                }
                break;
                case clearCredentialsTag: {
                    final CommonDialog.ButtonResult br = CommonDialog.ButtonResult.fromBundle(result);
                    if (br != null && br.code == DialogInterface.BUTTON_POSITIVE) {
                        final ServerInfo info = serverItem.getServerInfo();
                        // Special-type servers have their stored credential deleted. Other servers
                        // get a Credential built from only the account key and server id, written
                        // under the same key.
                        if (info.isSpecialType()) {
                            credentialViewModel.delete(new CredentialKey(serverKey, getServerId()));
                        } else {
                            credentialViewModel.write(new Credential(serverKey, getServerId()));
                        }
                    }
                }
                break;
                // Restart, normal reboot and safe-mode reboot each send a different
                // DetailViewModel call but share rebootObserver, which maps an error code to one
                // of the three titles.
                case restartStreamerTag: {
                    final CommonDialog.ButtonResult br = CommonDialog.ButtonResult.fromBundle(result);
                    if (br != null && br.code == DialogInterface.BUTTON_POSITIVE) {
                        if (ensureNetwork()) {
                            detailViewModel.checkUpgradable(sessionSupplier.get(), serverItem.getServerInfo().getSiteName()).observe(SRSDetailActivity.this, rebootObserver);
                        }
                    }
                }
                break;
                case normalRebootTag: {
                    final CommonDialog.ButtonResult br = CommonDialog.ButtonResult.fromBundle(result);
                    if (br != null && br.code == DialogInterface.BUTTON_POSITIVE) {
                        if (ensureNetwork()) {
                            detailViewModel.fetchStatus(sessionSupplier.get(), serverItem.getServerInfo().getSiteName()).observe(SRSDetailActivity.this, rebootObserver);
                        }
                    }
                }
                break;
                case safeModeRebootTag: {
                    final CommonDialog.ButtonResult br = CommonDialog.ButtonResult.fromBundle(result);
                    if (br != null && br.code == DialogInterface.BUTTON_POSITIVE) {
                        if (ensureNetwork()) {
                            detailViewModel.fetchAuthStatus(sessionSupplier.get(), serverItem.getServerInfo().getSiteName()).observe(SRSDetailActivity.this, rebootObserver);
                        }
                    }
                }
                break;
                case disconnectSessionTag: {
                    final CommonDialog.ButtonResult br = CommonDialog.ButtonResult.fromBundle(result);
                    if (br != null && br.code == DialogInterface.BUTTON_POSITIVE) {
                        final ServerInfo serverInfo = serverItem.getServerInfo();
                        String siteName = serverInfo.getSiteName();
                        // Local sessions are grouped by a key derived from the session id when
                        // there is one, else by site name. Every matching local session is stopped
                        // before the server is asked. The refresh flag is set even when there is
                        // no network.
                        final String sessionKey = serverInfo.hasSessionId() ? ServiceHelper.toSessionKey(serverInfo.getSessionId()) : siteName;
                        final List<Long> sessions = ServiceHelper.getInstance(SRSDetailActivity.this).getSessionIds(sessionKey);
                        if (!sessions.isEmpty()) {
                            for (int i = 0; i < sessions.size(); i++) {
                                stopSession(sessions.get(i));
                            }
                        }

                        if (ensureNetwork()) {
                            detailViewModel.requestStatusCheck(sessionSupplier.get(), serverInfo.getSiteName()).observe(SRSDetailActivity.this, disconnectObserver);
                        }
                        markRefresh();
                    }
                }
                break;
                case remoteWakeHintTag: {
                    final CommonDialog.ButtonResult buttonResult = CommonDialog.ButtonResult.fromBundle(result);
                    if (buttonResult != null && buttonResult.code == DialogInterface.BUTTON_POSITIVE) {
                        // Confirming the wake hint starts the wake request with both retry flags
                        // on. wakeObserver reports progress and the result.
                        wolViewModel.setRetryPolicy(true, true)
                                .setListener(serverItem.getServerInfo())
                                .observe(SRSDetailActivity.this, wakeObserver);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private final String remoteWakeHintTag = "RemoteWakeHintTag";

    private CredentialViewModel credentialViewModel;
    private WolViewModel wolViewModel;
    private UserSettings userSettings = null;

    /**
     * Pressing OK on the wake-result dialog sets the refresh flag, so the caller reloads after any
     * wake attempt.
     */
    private final DialogInterface.OnClickListener onWakeResultOk = (dialog, which) -> {
        log.trace("");
        markRefresh();
    };

    /**
     * If a wake-result dialog already exists under its tag, only its title and message are
     * changed, so repeated results update one dialog instead of stacking. A new dialog is
     * cancelable and linkified.
     */
    private void showWakeResult(String title, String message) {
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(
                remoteWakeResultTag);
        if (dialog != null) {
            final CommonDialog dlg = ((CommonDialog) dialog);
            dlg.setTitle(title);
            dlg.setMessage(message);
        } else {
            final DialogFragment newDlg = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setLinkify(true)
                    .setPositiveButton(getString(R.string.ok), onWakeResultOk)
                    .create();
            try {
                newDlg.show(fm, remoteWakeResultTag);
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a null activity, item or server info before launching. A
     * failed launch is only logged, so the caller gets no signal that the screen did not open.
     */
    public static void start(Activity activity, ServerItem item) {
        if (activity == null || item == null || item.getServerInfo() == null) {
            throw new IllegalArgumentException("activity or SeverListItem is null");
        }
        Intent intent = new Intent(activity, SRSDetailActivity.class);
        intent.putExtra("ServerListItem", item);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.error("start SRSDetailActivity error:\n", e);
        } catch (Exception e) {
            log.error("start SRSDetailActivity error:\n", e);
        }
    }

    /**
     * When no network is available, shows the network-error hint and returns false; callers then
     * skip their request.
     */
    private boolean ensureNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showHint(
                    getString(R.string.networkErrorTitle),
                    getString(R.string.networkErrorMessage)
            );
            return false;
        }
        return true;
    }

    private final ServerServiceListener serviceListener = new ServerServiceListener();

    /**
     * Same checks and extra as start, but returns the intent instead of launching it.
     */
    public static Intent createIntent(Activity activity, ServerItem item) {
        if (activity == null || item == null || item.getServerInfo() == null) {
            throw new IllegalArgumentException("activity or SeverListItem is null");
        }
        final Intent intent = new Intent(activity, SRSDetailActivity.class);
        intent.putExtra("ServerListItem", item);
        return intent;
    }

    /**
     * On success, the binder applies the detail, the current note text and read-only state are
     * copied into noteViewModel, and the detail goes to the upgrade controller. On error, the
     * controller is asked to retry. Loading shows no progress dialog.
     */
    private final Observer<Resource<FulongServerDetailJson>> serverDetailObserver = new Observer<>() {
        @Override
        @MainThread
        public void onChanged(Resource<FulongServerDetailJson> resource) {
            switch (resource.status) {
                case SUCCESS: {
                    final FulongServerDetailJson detail = resource.data;

                    detailController.applyActions(detail);
                    boolean readOnly = false;
                    final Integer result = (Integer) binding.noteText.getTag();
                    // tag 16 marks the note as not editable
                    if (result != null && 16 == result) {
                        readOnly = true;
                    }
                    final String noteValue = binding.noteText.getText().toString();
                    noteViewModel.setNote(noteValue);
                    noteViewModel.setReadOnly(readOnly);

                    if (detailPresenter != null) {
                        detailPresenter.updateFromServerDetail(detail);
                    }
                }
                break;
                case ERROR: {
                    if (detailPresenter != null) {
                        detailPresenter.retryUpgrade();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The name shown is the result's data when that is a non-empty string, else an empty string.
     * Success updates the header and the in-memory ServerInfo and sets the refresh flag. An auth
     * error opens the auth-failed dialog. Any other error shows a toast, reopens the rename dialog
     * with that name, then falls through to default to dismiss the progress dialog.
     */
    private final Observer<Resource<DetailViewModel.TaskResult>> nameObserver = new Observer<>() {
        @Override
        public void onChanged(Resource<DetailViewModel.TaskResult> resource) {
            final DetailViewModel.TaskResult result = resource.data;
            String name = result != null && !TextUtils.isEmpty((String) result.data) ? (String) result.data : "";
            switch (resource.status) {
                case SUCCESS: {
                    dismissProgress();

                    binding.nameText.setText(name);
                    serverItem.getServerInfo().setName(name);

                    markRefresh();
                }
                return;
                case LOADING: {
                    showProgress(getString(R.string.loading));
                }
                return;
                case ERROR: {
                    if (result != null && result.authError) {
                        showDialog(null, resource.message, authFailedTag, false);
                        return;
                    }
                    Toast.makeText(SRSDetailActivity.this, resource.message, Toast.LENGTH_LONG).show();
                    showRenameDialog(name);
                }
                default:
                    dismissProgress();
            }
        }
    };

    /**
     * Same pattern as nameObserver, but an empty or missing note becomes the noteEmpty string, and
     * that string is written into the note view on success. On a plain error the note dialog
     * reopens, read-only when the note view carries tag 16.
     */
    private final Observer<Resource<DetailViewModel.TaskResult>> noteObserver = new Observer<>() {
        @Override
        public void onChanged(Resource<DetailViewModel.TaskResult> resource) {
            final DetailViewModel.TaskResult result = resource.data;
            String noteValue = result != null && !TextUtils.isEmpty((String) result.data) ? (String) result.data : getString(R.string.noteEmpty);
            switch (resource.status) {
                case SUCCESS: {
                    dismissProgress();
                    binding.noteText.setText(noteValue);
                }
                return;
                case LOADING: {
                    showProgress(getString(R.string.loading));
                }
                return;
                case ERROR: {
                    if (result != null && result.authError) {
                        showDialog(null, resource.message, authFailedTag, false);
                        return;
                    }
                    Toast.makeText(SRSDetailActivity.this, resource.message, Toast.LENGTH_LONG).show();
                    boolean readOnly = false;
                    final Integer noteTag = (Integer) binding.noteText.getTag();
                    if (noteTag != null && 16 == noteTag) {
                        readOnly = true;
                    }
                    showNoteDialog(noteValue, readOnly);
                }
                default:
                    dismissProgress();
            }
        }
    };

    /**
     * Success sets the refresh flag, dismisses progress and finishes, so the caller receives
     * refresh true. Error dismisses progress, then shows either the auth-failed dialog for auth
     * errors or a hint with the message. Any other status only dismisses progress.
     */
    private final Observer<Resource<DetailViewModel.TaskResult>> deleteObserver = resource -> {
        final DetailViewModel.TaskResult result = resource.data;
        switch (resource.status) {
            case SUCCESS: {
                markRefresh();
                dismissProgress();
                finish();
            }
            return;
            case LOADING: {
                showProgress(getString(R.string.loading));
            }
            return;
            case ERROR: {
                dismissProgress();
                if (result != null && result.authError) {
                    showDialog(null, resource.message, authFailedTag, false);
                    return;
                }
            }
            showHint(null, resource.message);
            return;
        }
        dismissProgress();
    };

    /**
     * Only errors get special handling. The result's data is an Integer code mapped to the hint
     * title: 1 to normalReboot, 2 to restartStreamer, 3 to safeModeReboot, and any other code to
     * no title. Success falls to default and only dismisses progress.
     */
    private final Observer<Resource<DetailViewModel.TaskResult>> rebootObserver = resource -> {
        final DetailViewModel.TaskResult result = resource.data;
        switch (resource.status) {
            case ERROR: {
                dismissProgress();
                if (result != null) {
                    if (result.authError) {
                        showDialog(null, resource.message, authFailedTag, false);
                        return;
                    }
                    String hint = null;
                    final int res = (Integer) result.data;
                    switch (res) {
                        case 1:
                            hint = getString(R.string.normalReboot);
                            break;
                        case 2:
                            hint = getString(R.string.restartStreamer);
                            break;
                        case 3:
                            hint = getString(R.string.safeModeReboot);
                            break;
                    }
                    showHint(hint, resource.message);
                }
            }
            break;
            case LOADING:
                showProgress(getString(R.string.loading));
                break;
            default:
                dismissProgress();
                break;
        }
    };

    /**
     * An error with auth failure opens the auth-failed dialog; other errors show a hint titled
     * disconnectSession. Success and any other status only dismiss the progress dialog.
     */
    private final Observer<Resource<DetailViewModel.TaskResult>> disconnectObserver = resource -> {
        final DetailViewModel.TaskResult result = resource.data;
        switch (resource.status) {
            case LOADING: {
                showProgress(getString(R.string.loading));
            }
            break;
            case ERROR: {
                dismissProgress();
                if (result != null && result.authError) {
                    showDialog(null, resource.message, authFailedTag, false);
                    return;
                }
                showHint(getString(R.string.disconnectSession), resource.message);
            }
            break;
            default: {
                dismissProgress();
            }
            break;
        }
    };

    /**
     * Typed as a raw Resource because on error its data is read as an Integer code. Success
     * without a message builds one: the formatted success text with the server name (empty if info
     * is null), a blank line, then the detail text. Error without a message uses the failed text
     * plus the unavailable line when the code is 4, else the failed-detail line.
     */
    private final Observer<Resource> wakeObserver = resource -> {
        if (resource != null) {
            log.trace("ST-Wake, status:{}", resource.status);
            switch (resource.status) {
                case SUCCESS: {
                    dismissProgress();

                    ServerInfo serverInfo = serverItem.getServerInfo();
                    String title = getString(R.string.remoteWakeTitle);
                    String message = resource.message;
                    if (TextUtils.isEmpty(resource.message)) {
                        message = String.format(getString(R.string.remoteWakeSuccess), serverInfo == null ? "" : serverInfo.getName()) + "\n\n";
                        message += getString(R.string.remoteWakeSuccessDetail);
                    }

                    showWakeResult(title, message);
                }
                break;

                case ERROR: {
                    dismissProgress();
                    String title = getString(R.string.remoteWakeTitle);
                    String message = !TextUtils.isEmpty(resource.message) ? resource.message : null;
                    if (message == null) {
                        Integer result = (Integer) resource.data;
                        if (result != null && result == 4) {
                            message = getString(R.string.remoteWakeFailed) + "\n";
                            message += getString(R.string.remoteWakeUnavailable);
                        } else {
                            message = getString(R.string.remoteWakeFailed) + "\n";
                            message += getString(R.string.remoteWakeFailedDetail);
                        }
                    }
                    showWakeResult(title, message);
                }
                break;

                case LOADING: {
                    showProgress(getString(R.string.loading));
                }
                break;
            }
        }
    };

    /**
     * SUCCESS and ERROR break out of the switch and reach the token step below; LOADING and other
     * statuses return early. When data is present, the shortcut is created from its token and the
     * tip may follow. Null data shows a short toast instead.
     */
    private final Observer<Resource<FulongServiceTokenJson>> shortcutTokenObserver = resource -> {
        switch (resource.status) {
            case SUCCESS:
                break;
            case ERROR:
                dismissProgress();
                showHint(getString(R.string.disconnectSession), resource.message);
                break;
            case LOADING:
                showProgress(getString(R.string.loading));
                return;
            default:
                dismissProgress();
                return;
        }
        dismissProgress();

        final String token;
        final FulongServiceTokenJson data = resource.data;
        if (data == null) {
            Toast.makeText(this, "data error!", Toast.LENGTH_SHORT).show();
            return;
        }
        token = data.getToken();
        log.trace("shortcut token:{}", token);
        shortcutHelper.createShortcut(token, serverItem);
        showShortcutTip();
    };

    /**
     * Receives updates from the requestDetachAll upgrade request. Each non-null update goes to the
     * upgrade controller with the currently cached server detail, which is null if none has
     * loaded. Statuses other than SUCCESS and LOADING also show any non-empty message as a toast.
     */
    private final Observer<Resource<DetailViewModel.TaskResult>> resultObserver = new Observer<>() {
        @Override
        public void onChanged(Resource<DetailViewModel.TaskResult> result) {
            if (result == null) {
                return;
            }
            if (detailPresenter != null) {
                FulongServerDetailJson serverDetail = detailViewModel.getServerDetail().getValue() != null
                        ? detailViewModel.getServerDetail().getValue().data : null;
                detailPresenter.onUpgradeResult(result, serverDetail);
            }

            switch (result.status) {
                case SUCCESS:
                case LOADING:
                    break;

                default:
                    if (!TextUtils.isEmpty(result.message)) {
                        Toast.makeText(getBaseContext(), result.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Spinner entry that pairs a resolution key with its label. ArrayAdapter displays entries
     * through toString, so the label is what the user sees.
     */
    private static class ResolutionItem {
        final Resolution.ServerBeanKeyHelper resolution;
        final String label;

        public ResolutionItem(Resolution.ServerBeanKeyHelper resolution, String label) {
            this.resolution = resolution;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Supplies one of the three resolution lists chosen in setupResolutionSpinner.
     */
    private interface ResolutionProvider {
        ResolutionItem[] getResolutions(Context context);
    }

    /**
     * Wired as the upgrade button of the dialog from showUpgradeDialog. It sends the same
     * requestDetachAll request as the upgradeAction view, observed by resultObserver.
     */
    private final DialogInterface.OnClickListener onShortcutConfirm = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            detailViewModel.requestDetachAll(sessionSupplier.get(), serverItem.getServerInfo().getSiteName())
                    .observe(SRSDetailActivity.this, resultObserver);
        }
    };

    private final DialogInterface.OnClickListener onHelpClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The help URL is the upgradeHelpUrl string formatted with the current language code
            // under Locale.US. NO_HISTORY keeps the viewer out of the back stack, and a missing
            // handler is only logged.
            final String language = LocaleUtils.getLanguageCode(Locale.getDefault());
            final String url = String.format(Locale.US,
                    getString(R.string.upgradeHelpUrl),
                    language);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                log.error("startActivity error :\n", e);
            }
        }
    };

    /**
     * Returns before any setup when no login option exists, switching the app to logged-out with
     * auto login. Saved state replaces the intent's item and re-registers dialog result listeners.
     * Order matters: serverItem must be set before setupClickListeners and initData read it, and
     * setupClickListeners installs the QUIC adapter that initData's loadQuicSelection later
     * selects in.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onCreate(savedInstanceState);

        loginManager = ((RemoteApp) getApplicationContext()).getLoginInfo();
        accountItem = loginManager.getLoginOption();
        if (accountItem == null) {
            ((RemoteApp) getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }

        // Phones are forced into portrait; tablets keep whatever orientation was requested.
        if (!ViewUtils.isTablet(this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        binding = ComputerDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //do not show toolbar content title
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        serverItem = (ServerItem) getIntent().getSerializableExtra("ServerListItem");

        if (savedInstanceState != null) {
            serverItem = (ServerItem) savedInstanceState.getSerializable("ServerListItem");
            restoreDialogListeners(savedInstanceState);
        }


        setupClickListeners();

        initData();

        // Scoped to this activity. serverDetailObserver and showNoteDialog both write note text
        // and read-only state into it.
        noteViewModel = new ViewModelProvider(this).get(NoteDialogFragment.NoteViewModel.class);

        handler = new Handler();

        // Each builder field falls back to an empty string, or to 0 for the connection type, when
        // server info is null.
        sessionBuilder = new SessionStateBuilder().setServerName(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getName() : "").setVersion(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getVersion() : "").setConnectionType(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getConnectionType() : 0).setSrcUuid(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getSiteName() : "");

        // The upgrade controller restores its own state from savedInstanceState. It also receives
        // the single-thread scheduler and fetchServerDetail as the action passed with its timeout.
        detailPresenter = new UpgradeController(binding, savedInstanceState).setServerName(
                serverItem.getServerInfo() != null ? serverItem.getServerInfo().getName() : ""
        ).setSessionContext(sessionBuilder).setTimeout(scheduler, () -> fetchServerDetail());
    }

    /**
     * Drops any queued handler work and stops the scheduler with shutdownNow, so nothing still
     * queued on it runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scheduler.shutdownNow();
    }

    /**
     * The home arrow goes through the back-press dispatcher, so it follows the same path as a
     * system back press.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // app icon in action bar clicked
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The ServerItem is saved so that onCreate prefers it over the intent extra. Pending handler
     * callbacks are cleared only when the upgrade controller exists.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("ServerListItem", serverItem);

        if (detailPresenter != null) {
            detailPresenter.saveState(outState);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binding here is paired with the unbind in onStop, so the client service is held only while
     * the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        serviceListener.bindClientService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        serviceListener.unbindClientService(this);
    }

    /**
     * Implemented by QuicSelectionCallback. A null argument means no stored QUIC choice exists,
     * and the policy default applies.
     */
    interface SelectionCallback {
        void onSelected(Integer savedSelection);
    }

    private interface OptionsProvider {
        String[] getOptions(Context context);
    }

    /**
     * Builds everything that depends on the account and server. resolutionViewModel and userPrefs
     * must exist before loadQuicSelection. setupResolutionSpinner must fill resolutions before
     * stored settings are matched against it. fetchServerDetail runs last, after the binder is
     * bound.
     */
    private void initData() {
        sessionSupplier = ((RemoteApp) this.getApplicationContext()).getPolicyStore();

        shortcutHelper = new ServerShortcutCreator(SRSDetailActivity.this, "stb", PolicyManager.getInstance().getSubPolicy());

        offlineMode = false;

        // serverKey identifies the signed-in account and is combined with getServerId in every
        // credential and settings key.
        serverKey = AccountUtils.buildKey(accountItem.isSpecialAccount, accountItem.accountId, accountItem.normalizedEmail);

        detailViewModel = new ViewModelProvider(this).get(DetailViewModel.class);

        // If any of the seven cached results is still empty, a leftover progress dialog is
        // dismissed. An existing one stays only when all seven already hold values.
        if (detailViewModel.getServerDetail().getValue() == null
                || detailViewModel.getCommandResult().getValue() == null
                || detailViewModel.getStatusResult().getValue() == null
                || detailViewModel.getNoteResult().getValue() == null
                || detailViewModel.getRenameResult().getValue() == null
                || detailViewModel.getModeResult().getValue() == null
                || detailViewModel.getTokenResult().getValue() == null) {
            dismissProgress();
        }
        resolutionViewModel = new ViewModelProvider(this, new ResolutionViewModelFactory(this)).get(ResolutionViewModel.class);
        credentialViewModel = new ViewModelProvider(this, new CredentialViewModelFactory(this)).get(CredentialViewModel.class);

        // The wake view model is built from the session supplier and the native wake-on-LAN
        // helper.
        wolViewModel = new ViewModelProvider(this, new WolViewModelFactory(sessionSupplier, WakeOnLanHelperJni.getInstance())).get(WolViewModel.class);

        userPrefs = new UserPrefs(this, accountItem);

        ServerInfo serverInfo = serverItem.getServerInfo();
        setupResolutionSpinner(serverInfo);

        // The shortcut refresh control is shown only when pinned shortcuts are supported and the
        // policy exists and has feature 27. A null policy counts as not having it.
        com.galsario.fulong.FeatureSet policyHolder = PolicyManager.getInstance().getPolicy();
        boolean hasShortcutPolicy = policyHolder == null ? false : policyHolder.hasFeature(27);
        boolean isShortcutSupport = shortcutHelper.isPinShortcutSupported();
        //is shortcut enable
        boolean shortcutEnable = isShortcutSupport && hasShortcutPolicy;
        // Most sections are switched on unconditionally. The varying inputs are the server's
        // special, direct or proxy kind, the license level, encryption, online and session state,
        // and the shortcut flag.
        DetailConfig detailConfig = new DetailConfig.Builder()
                .setSpecialType(serverInfo.isSpecialType())
                .setDirectAccess(serverInfo.isProxyConnection() || serverInfo.isDirectType())
                .setShowHeader(true)
                .setShowRefresh(shortcutEnable)
                .setLicenseLevel(FeatureManager.getInstance().getFeatureSet().getLicenseLevel())
                .setShowStatus(true)
                .setShowQuic(true)
                .setShowLegacy(true)
                .setShowOs(true)
                .setShowNotes(true)
                .setShowVault(true)
                .setShowShortcut(true)
                .setShowUpgrade(true)
                .setShowBackup(true)
                .setShowWol(true)
                .setEncrypted(serverInfo.isEncrypted())
                .setOnline(serverInfo.isOnline())
                .setSessionActive(serverItem.getServerInfo().hasSessionId())
                .setSecondary(serverInfo.isSecondaryServer())
                .build();
        detailController = new ServerDetailBinder.Builder()
                .setBinding(binding)
                .setServerListItem(serverItem)
                .setServerBean(serverInfo)
                .setPolicy(detailConfig)
                .setAccount(accountItem)
                .build();
        detailController.bind();

        // Theme colors follow the list item's online flag. They are applied before stored settings
        // load and before the detail fetch starts.
        applyTheme(serverInfo.isOnline());
        loadQuicSelection();
        fetchServerDetail();
    }

    /**
     * Special-type servers hide the resolution row and leave resolutions empty. Otherwise proxy is
     * checked first: a proxy server gets noNativeResolutions even if it is also direct type. A
     * direct server gets only server-native, and every other server gets the full eight.
     */
    private void setupResolutionSpinner(ServerInfo serverInfo) {
        if (serverInfo.isSpecialType()) {
            binding.resolutionLayout.setVisibility(View.GONE);
        } else {
            ResolutionProvider provider = allResolutions;
            if (serverInfo.isProxyConnection()) {
                provider = noNativeResolutions;
            } else if (serverInfo.isDirectType()) {
                provider = nativeOnlyResolutions;
            }
            resolutions.clear();
            resolutions.addAll(Arrays.asList(provider.getResolutions(this)));
            final ArrayAdapter<ResolutionItem> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, resolutions);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.resolutionSpinner.setAdapter(adapter);

            // The default comes from fromServerFlag on the proxy flag and is matched by key. When
            // the list lacks that key, no selection is made and the spinner keeps its first item.
            Resolution.ServerBeanKeyHelper defaultKey = Resolution.ServerBeanKeyHelper.fromServerFlag(serverInfo.isProxyConnection());
            for (int i = 0; i < resolutions.size(); i++) {
                ResolutionItem item = resolutions.get(i);
                if (item.resolution.equals(defaultKey)) {
                    binding.resolutionSpinner.setSelection(i);
                    break;
                }
            }

            // touched stays false until the first touch, so the onItemSelected call the spinner
            // makes after its adapter and selection are set in code is skipped. After any touch it
            // stays true, so later selections, including those made by loadQuicSelection, are
            // written too.
            final class ResolutionSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
                boolean touched = false;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!touched) {
                        log.warn("Skip to trigger write resolution for first onItemSelected called");
                        return;
                    }

                    final ResolutionItem item = adapter.getItem(position);
                    if (resolutionViewModel != null) {
                        // A loaded userSettings is updated in place. Otherwise a new one is
                        // created holding only the resolution, with power plan and QUIC null.
                        // Either way the whole object is written.
                        if (userSettings != null) {
                            userSettings.setResolution(item.resolution.name());
                        } else {
                            log.warn("ResolutionSpinner onItemSelected flush legacy mode to null");
                            // Constructor arguments, as used throughout this class: account key,
                            // server id, resolution name, power plan, QUIC.
                            userSettings = new UserSettings(serverKey, getServerId(), item.resolution.name(), null, null);
                        }

                        resolutionViewModel.write(userSettings);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touched = true;
                    // Returning false leaves the touch unconsumed, so the spinner still handles it
                    // and opens.
                    return false;
                }
            }

            final ResolutionSpinnerListener listener = new ResolutionSpinnerListener();
            binding.resolutionSpinner.setOnTouchListener(listener);
            binding.resolutionSpinner.setOnItemSelectedListener(listener);
        }
    }

    /**
     * Wires every button and the power plan and QUIC spinners. Server actions that need
     * confirmation open a confirm dialog whose result reaches dialogResultListener. Rename, note,
     * shortcut and upgrade go to their dialog or view model directly.
     */
    private void setupClickListeners() {
        ServerInfo serverInfo = serverItem.getServerInfo();

        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                                                 boolean showTitle = true;

                                                 @Override
                                                 public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                                     // Collapsed means the offset has used the whole
                                                     // scroll range; for example, a range of 300 and an
                                                     // offset of -300 sum to 0, and the server name
                                                     // becomes the title. showTitle makes the blank title
                                                     // get set once per expansion instead of on every
                                                     // offset change.
                                                     if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                                                         // Collapsed
                                                         binding.collapsingToolbar.setTitle(binding.nameText.getText());
                                                         showTitle = true;
                                                     } else {
                                                         // Not collapsed
                                                         if (showTitle) {
                                                             binding.collapsingToolbar.setTitle(" ");
                                                             showTitle = false;
                                                         }
                                                     }
                                                 }
                                             }

        );

        binding.expandButton.setOnClickListener(v -> {
            if (detailController != null) {
                detailController.setCollapsed(false);
            }
        });


        binding.ipAddress.setOnClickListener(v -> {
            if (detailController != null) {
                detailController.wrapIpAddresses();
            }
        });

        binding.editNameButton.setOnClickListener(v -> {
            // Tag 16 on the edit button blocks renaming with a toast; the note view uses the same
            // marker for read-only.
            Integer result = (Integer) binding.editNameButton.getTag();
            if (result != null && 16 == result) {
                Toast.makeText(SRSDetailActivity.this, getText(R.string.renameNotPermitted), Toast.LENGTH_LONG).show();
                return;
            }
            showRenameDialog(binding.nameText.getText().toString());
        });

        binding.noteText.setOnClickListener(v -> {
            final Integer result = (Integer) binding.noteText.getTag();
            // Read-only notes ignore the click, so the dialog opened below always receives false.
            final boolean readOnly = result != null && 16 == result;
            if (readOnly) {
                return;
            }
            showNoteDialog(binding.noteText.getText().toString(), readOnly);
        });

        // The shortcut flow first fetches a service token; shortcutTokenObserver creates the
        // shortcut once it arrives.
        binding.shortcutButton.setOnClickListener(v -> {
            detailViewModel.fetchServiceToken(sessionSupplier.get(), serverItem.getServerInfo().getSiteName())
                    .observe(SRSDetailActivity.this, shortcutTokenObserver);
        });

        binding.vaultButton.setOnClickListener(v -> {
            try {
                // Any failure here, whether from the feature chain or from starting the view
                // intent, is logged and the click does nothing else.
                String vaultUrl = FeatureManager.getInstance().getFeatureSet().getLicense().getPlan().vaultUrl;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(VaultSearch.buildVaultUrl(vaultUrl, binding.nameText.getText().toString())));
                startActivity(intent);
            } catch (Exception e) {
                log.error("open url error!", e);
            }
        });

        binding.wakeButton.setOnClickListener(v -> {
            String name = serverInfo == null ? "" : serverInfo.getName();
            showWakeHint(name);
        });

        binding.disconnectButton.setOnClickListener(v -> {
            String hint = getString(R.string.disconnectSessionMessage);
            // When the fetched detail names who is connected, the confirm message includes that
            // name; otherwise the plain message is used.
            FulongServerDetailJson serverDetail = serverItem.getServerDetail();
            if (serverDetail != null && serverDetail.getInfo() != null && !TextUtils.isEmpty(serverDetail.getInfo().getConnectedBy())) {
                hint = getString(R.string.disconnectSessionConnectedBy, serverDetail.getInfo().getConnectedBy());
            }
            showConfirm(getString(R.string.disconnectSession), hint, disconnectSessionTag);
        });

        binding.deleteButton.setOnClickListener(v ->
                showConfirm(getString(R.string.deleteComputer), getString(R.string.confirmMessage), deleteComputerTag)
        );

        binding.clearCredentialsButton.setOnClickListener(v ->
                showConfirm(getString(R.string.clearCredentials), getString(R.string.clearCredentialsMessage), clearCredentialsTag)
        );

        binding.restartStreamerButton.setOnClickListener(v ->
                showConfirm(getString(R.string.restartStreamer), getString(R.string.confirmMessage), restartStreamerTag)
        );

        binding.rebootButton.setOnClickListener(v ->
                showConfirm(getString(R.string.normalReboot), getString(R.string.confirmMessage), normalRebootTag)
        );
        binding.safeModeRebootButton.setOnClickListener(v ->
                showConfirm(getString(R.string.safeModeReboot), getString(R.string.confirmMessage), safeModeRebootTag)
        );
        // Starts the upgrade with no confirm dialog. The same request backs the upgrade button in
        // showUpgradeDialog.
        binding.upgradeAction.setOnClickListener(v -> {
            detailViewModel.requestDetachAll(sessionSupplier.get(), serverItem.getServerInfo().getSiteName())
                    .observe(SRSDetailActivity.this, resultObserver);
        });
        binding.updateStatus.setOnClickListener(v -> {
            showUpgradeDialog();
        });

        // The power plan row appears only for server types 3 and 5 that have no session id and are
        // neither direct, proxy nor special type. Every other server hides it.
        int serverType = serverInfo.getServerType();
        if ((3 == serverType || 5 == serverType)
                && !serverInfo.hasSessionId()
                && !serverInfo.isDirectType()
                && !serverInfo.isProxyConnection()
                && !serverInfo.isSpecialType()) {
            binding.powerPlanLayout.setVisibility(View.VISIBLE);

            // Adapter order follows powerPlanOptions, so position 1 is On.
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(SRSDetailActivity.this, R.layout.spinner_item, powerPlanOptions.getOptions(SRSDetailActivity.this));

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.powerPlanSpinner.setAdapter(adapter);
            final PowerPlanSwitchListener listener = new PowerPlanSwitchListener();
            binding.powerPlanSpinner.setOnTouchListener(listener);
            binding.powerPlanSpinner.setOnItemSelectedListener(listener);
        } else {
            binding.powerPlanLayout.setVisibility(View.GONE);
        }

        FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();

        boolean isShowTest = false;
        try {
            // The QUIC row depends on this feature check. An exception from it is swallowed and
            // leaves the row hidden.
            isShowTest = featureSet.isEnabled("business_team", 51, false);
        } catch (Exception e) {
        }
        if (isShowTest) {
            binding.quicLayout.setVisibility(View.VISIBLE);

            // With feature 95, the server gets the Off/On list and a listener. Without it, the
            // spinner is hidden and the unsupported text is shown instead; that text contains a
            // help link built from the current language and made clickable with
            // LinkMovementMethod.
            final boolean hasServerQuicFeature = serverInfo.getFeatures().hasFeature(95);

            final OptionsProvider select = hasServerQuicFeature ? quicOptionsEnabled : quicOptionsDisabled;
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, select.getOptions(this));
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.quicSpinner.setAdapter(adapter);

            if (hasServerQuicFeature) {
                final QuicSwitchListener listener = new QuicSwitchListener();
                binding.quicSpinner.setOnTouchListener(listener);
                binding.quicSpinner.setOnItemSelectedListener(listener);

                binding.quicSpinner.setVisibility(View.VISIBLE);
                binding.quicHint.setEnabled(true);
                binding.quicUnsupportedText.setVisibility(View.GONE);
            } else {
                binding.quicSpinner.setVisibility(View.GONE);
                binding.quicHint.setEnabled(false);
                binding.quicUnsupportedText.setVisibility(View.VISIBLE);

                final String language = LocaleUtils.getLanguageCode(Locale.getDefault());
                final String url = String.format(Locale.US, getString(R.string.quicHelpUrl), language);
                final CharSequence quicHint = Html.fromHtml(getString(R.string.quicNotSupported, url));
                binding.quicUnsupportedText.setText(quicHint);
                binding.quicUnsupportedText.setEnabled(true);
                binding.quicUnsupportedText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            binding.quicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the QUIC choice only after a user touch: position 0 stores false and position 1
     * stores true in the shared userSettings. If none has loaded, a new one is created with only
     * QUIC set. Nothing is written while resolutionViewModel is null.
     */
    private final class QuicSwitchListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!touched) {
                log.warn("Skip to trigger write quic option for first onItemSelected called");
                return;
            }
            if (position == 0) {
                if (resolutionViewModel != null) {
                    if (userSettings != null) {
                        userSettings.setQuic(Boolean.FALSE);
                    } else {
                        log.warn("QuicSwitch on Click flush resolution option to null");
                        userSettings = new UserSettings(serverKey, getServerId(), null, null, Boolean.FALSE);
                    }

                    resolutionViewModel.write(userSettings);
                }

            } else if (position == 1) {
                if (resolutionViewModel != null) {
                    if (userSettings != null) {
                        userSettings.setQuic(Boolean.TRUE);
                    } else {
                        log.warn("QuicSwitch onPositiveButton flush the resolution to null");
                        userSettings = new UserSettings(serverKey, getServerId(), null, null, Boolean.TRUE);
                    }
                    resolutionViewModel.write(userSettings);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touched = true;
            return false;
        }
    }

    /**
     * use local db store powerPlan isEnabled or isDisabled.
     */
    private final class PowerPlanSwitchListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private boolean touched = false;

        /**
         * Choosing Off writes false at once. Choosing On writes nothing yet and opens the
         * compatibility warning; its OK writes true and its cancel moves the spinner back to Off.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!touched) {
                log.warn("Skip to trigger write resolution for first onItemSelected called");
                return;
            }
            if (position == 0) {
                if (resolutionViewModel != null) {
                    if (userSettings != null) {
                        userSettings.setPowerPlan(Boolean.FALSE);
                    } else {
                        log.warn("LegacyPPSwitch on Click flush resolution to null");
                        userSettings = new UserSettings(serverKey, getServerId(), null, Boolean.FALSE, null);
                    }

                    resolutionViewModel.write(userSettings);
                }

            } else if (position == 1) {
                showCompatibleWarning();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touched = true;
            return false;
        }
    }

    /**
     * Returns the session id when the server has one, else the site name. This value is the second
     * half of every CredentialKey and UserSettings built here.
     */
    private String getServerId() {
        final ServerInfo info = serverItem.getServerInfo();
        return info.hasSessionId() ? info.getSessionId() : info.getSiteName();
    }

    /**
     * Skipped in offline mode and for servers with a session id. Otherwise the detail request is
     * observed by serverDetailObserver.
     */
    private void fetchServerDetail() {
        log.trace("offline-mode:{}", offlineMode);
        if (!offlineMode && !serverItem.getServerInfo().hasSessionId()) {
            detailViewModel.fetchServerDetail(sessionSupplier.get(), serverItem.getServerInfo().getSiteName()).observe(this, serverDetailObserver);
        }
    }

    /**
     * Observes stored UserSettings for this account and server, and each emission builds a fresh
     * QuicSelectionCallback. With no stored row, or no stored QUIC value, policy decides the QUIC
     * choice. A stored row is kept in userSettings, so the spinner listeners update it instead of
     * creating a new one. Its resolution and power plan go to their spinners unless the server is
     * special type. A null LiveData means nothing is observed.
     */
    private void loadQuicSelection() {
        final CredentialKey key = new CredentialKey(serverKey, getServerId());

        final LiveData<UserSettings> result = resolutionViewModel.observeSettings(key);
        if (result == null) {
            return;
        }

        result.observe(this, userSettings -> {
            final QuicSelectionCallback callback = new QuicSelectionCallback(SRSDetailActivity.this);

            if (userSettings == null) {
                callback.onSelected(null);
                return;
            }
            SRSDetailActivity.this.userSettings = userSettings;
            final ServerInfo info = serverItem.getServerInfo();
            if (info == null || !info.isSpecialType()) {
                // The stored resolution name is mapped back with fromName and matched by key. If
                // the current list lacks it, the spinner keeps its current selection.
                final Resolution.ServerBeanKeyHelper value = Resolution.ServerBeanKeyHelper.fromName(userSettings.getResolution());
                for (int i = 0; i < resolutions.size(); i++) {
                    final ResolutionItem item = resolutions.get(i);
                    if (item.resolution.equals(value)) {
                        binding.resolutionSpinner.setSelection(i);
                        break;
                    }
                }
                final Boolean powerPlan = userSettings.getPowerPlan();
                if (powerPlan != null) {
                    binding.powerPlanSpinner.setSelection(powerPlan ? 1 : 0);
                }
            }
            final Boolean quic = userSettings.getQuic();
            if (quic == null) {
                callback.onSelected(null);
                return;
            }

            log.debug("Apply the user quic selection from RoomDB");
            // Stored true selects position 1 (On); stored false selects position 0.
            callback.onSelected(quic ? 1 : 0);
        });
    }

    /**
     * Each color and drawable has an online and an offline variant chosen by this one flag. The
     * light status-bar appearance, with dark icons, is requested only in day mode for an offline
     * server; for example, offline by day gives true, while online or night gives false.
     */
    private void applyTheme(boolean online) {
        int primaryDarkColor = online ? R.color.statusBarOnline : R.color.statusBarOffline;
        int primaryColor = online ? R.drawable.header_online : R.drawable.header_offline;
        int textColor = online ? R.color.textOnline : R.color.textOffline;
        int textHintColor = online ? R.color.textOnline : R.color.textOffline;
        int backgroundRes = online ? R.drawable.home_up_online : R.drawable.home_up_offline;
        int ic_edit = online ? R.drawable.edit_online : R.drawable.edit_offline;

        binding.collapsingToolbar.setContentScrim(ContextCompat.getDrawable(this, primaryColor));
        binding.appBar.setBackgroundResource(primaryColor);
        binding.collapsingToolbar.setStatusBarScrimColor(getResources().getColor(primaryDarkColor));
        binding.nameText.setTextColor(getResources().getColor(textColor));
        binding.noteText.setTextColor(getResources().getColor(textHintColor));
        binding.noteText.setHintTextColor(getResources().getColor(textHintColor));
        binding.editNameButton.setImageDrawable(ContextCompat.getDrawable(this, ic_edit));
        binding.collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(textColor));

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, backgroundRes));

        View decorView = getWindow().getDecorView();
        WindowCompat.getInsetsController(getWindow(), decorView).setAppearanceLightStatusBars((!(ViewUtils.isNightMode(this) || online)));
    }

    /**
     * Result listeners registered with the previous activity as owner are not attached to this
     * one. So each dialog restored under one of these tags gets dialogResultListener registered
     * again; without this, a restored dialog's result has no listener.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("RenameDialogFragment") != null) {
                fm.setFragmentResultListener("RenameDialogFragment", this, dialogResultListener);
            }

            if (fm.findFragmentByTag("NoteDialogFragment") != null) {
                fm.setFragmentResultListener("NoteDialogFragment", this, dialogResultListener);
            }

            if (fm.findFragmentByTag(deleteComputerTag) != null) {
                fm.setFragmentResultListener(deleteComputerTag, this, dialogResultListener);
            }
            if (fm.findFragmentByTag(clearCredentialsTag) != null) {
                fm.setFragmentResultListener(clearCredentialsTag, this, dialogResultListener);
            }
            if (fm.findFragmentByTag(restartStreamerTag) != null) {
                fm.setFragmentResultListener(restartStreamerTag, this, dialogResultListener);
            }
            if (fm.findFragmentByTag(remoteWakeHintTag) != null) {
                fm.setFragmentResultListener(remoteWakeHintTag, this, dialogResultListener);
            }
            if (fm.findFragmentByTag(disconnectSessionTag) != null) {
                fm.setFragmentResultListener(disconnectSessionTag, this, dialogResultListener);
            }

            if (fm.findFragmentByTag(normalRebootTag) != null) {
                fm.setFragmentResultListener(normalRebootTag, this, dialogResultListener);
            }

            if (fm.findFragmentByTag(safeModeRebootTag) != null) {
                fm.setFragmentResultListener(safeModeRebootTag, this, dialogResultListener);
            }

            if (fm.findFragmentByTag(authFailedTag) != null) {
                fm.setFragmentResultListener(authFailedTag, this, dialogResultListener);
            }
        }
    }

    /**
     * Confirm dialogs are cancelable and get a cancel button.
     */
    private void showConfirm(String title, String msg, String dialogTag) {
        showDialog(title, msg, dialogTag, true);
    }

    /**
     * Returns early if a dialog with this tag already exists, so repeated taps or repeated errors
     * open only one. The confirm button has no click listener; its outcome arrives as a fragment
     * result under the tag, whose listener is registered just before showing. Show failures are
     * logged, not thrown.
     */
    private void showDialog(String title, String msg, String dialogTag, boolean cancelable) {
        final FragmentManager fm = getSupportFragmentManager();

        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(dialogTag);
        if (dialog != null) {
            return;
        }

        final CommonDialog.Builder builder = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.confirm), null)
                .setCancelable(cancelable).setRequestKey(dialogTag);
        if (cancelable) {
            builder.setNegativeButton(getString(R.string.cancel), null);
        }
        fm.setFragmentResultListener(dialogTag, this, dialogResultListener);
        final DialogFragment newDlg = builder.create();
        try {
            newDlg.show(fm, dialogTag);
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Only one hint shows at a time. A hint requested while another is visible is dropped, not
     * queued.
     */
    private void showHint(String title, String message) {
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(hintDialogTag);
        if (dialog != null) {
            return;
        }
        dialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .create();
        try {
            dialog.show(fm, hintDialogTag);
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * noteViewModel is updated before the duplicate check, so it holds the latest note and
     * read-only flag even when an open note dialog means no new one is shown.
     */
    private void showNoteDialog(String note, boolean readOnly) {
        log.trace("note:{}, readOnly:{}", note, readOnly);
        noteViewModel.setNote(note);
        noteViewModel.setReadOnly(readOnly);

        final FragmentManager fm = getSupportFragmentManager();
        NoteDialogFragment dialog = (NoteDialogFragment) fm.findFragmentByTag("NoteDialogFragment");
        if (dialog != null) {
            return;
        }
        fm.setFragmentResultListener("NoteDialogFragment", this, dialogResultListener);

        final DialogFragment newDlg = NoteDialogFragment.newInstance(note, readOnly);
        try {
            newDlg.show(fm, "NoteDialogFragment");
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * At most one progress dialog exists. show only schedules its transaction, so
     * executePendingTransactions adds the dialog at once; otherwise a dismissProgress right after
     * might not find it by tag and it would stay up.
     */
    private void showProgress(String message) {
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
        if (dialog != null) {
            return;
        }
        dialog = ProgressDialogFragment.newInstance(message, null);
        try {
            dialog.show(fm, "ProgressDialogFragment");
            fm.executePendingTransactions();
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Dismisses and removes with the state-loss variants, so calls arriving after
     * onSaveInstanceState do not throw. When no dialog is found, nothing happens.
     */
    private void dismissProgress() {
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    /**
     * An open rename dialog just receives the new name, which is how a failed rename reopens it.
     * Otherwise a new one is shown and added immediately.
     */
    private void showRenameDialog(String name) {
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("RenameDialogFragment");
        if (dialog != null) {
            ((RenameDialogFragment) dialog).setName(name);
        } else {
            final DialogFragment newDlg = RenameDialogFragment.createWithName(name, null);
            fm.setFragmentResultListener("RenameDialogFragment", this, dialogResultListener);
            try {
                newDlg.show(fm, "RenameDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Skipped once the user has chosen "do not show again". No check by tag is made here.
     */
    private void showShortcutTip() {
        if (this.userPrefs.isNeverShowShortcutTip()) {
            return;
        }

        new CommonDialog.Builder()
                .setCancelable(true)
                .setTitle(getString(R.string.shortcutTipTitle))
                .setMessage(getString(R.string.shortcutTipMessage))
                .setNegativeButton(getString(R.string.doNotShowAgain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SRSDetailActivity.this.userPrefs.setNeverShowShortcutTip(Boolean.TRUE);
                    }
                })
                .setPositiveButton(getString(R.string.ok), null)
                .create()
                .show(getSupportFragmentManager(), shortcutTipTag);
    }

    /**
     * Message and error state come from the upgrade controller. The neutral help button gets a
     * label only when the upgrade error code is nonzero; otherwise null is passed. The negative
     * button starts the upgrade through onShortcutConfirm.
     */
    private void showUpgradeDialog() {
        final FragmentManager fm = getSupportFragmentManager();

        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(upgradeTag);
        if (dialog != null) {
            return;
        }

        final boolean isError = detailPresenter.getUpgradeError() != 0;
        final CommonDialog.Builder builder = new CommonDialog.Builder()
                .setTitle(getString(R.string.upgradeTitle))
                .setMessage(detailPresenter.getErrorMessage(getApplicationContext()))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.upgrade), onShortcutConfirm)
                .setPositiveButton(getString(R.string.ok), null)
                .setNeutralButton(isError ? getString(R.string.upgradeHelp) : null, onHelpClick);
        final DialogFragment newDlg = builder.create();
        try {
            newDlg.show(fm, upgradeTag);
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * The hint is the formatted remoteWakeHint text with the server name, a blank line, and the
     * detail text. An open hint is updated in place. A new one carries the request key so that its
     * OK reaches dialogResultListener.
     */
    private void showWakeHint(final String name) {
        String title = getString(R.string.remoteWakeTitle);
        String msg = String.format(getString(R.string.remoteWakeHint), name) + "\n\n";
        msg += getString(R.string.remoteWakeHintDetail);

        FragmentManager fm = getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(remoteWakeHintTag);
        if (dialog != null) {
            final CommonDialog dlg = ((CommonDialog) dialog);
            dlg.setTitle(title);
            dlg.setMessage(msg);
        } else {
            final DialogFragment newDlg = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setLinkify(true)
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestKey(remoteWakeHintTag)
                    .create();
            try {
                fm.setFragmentResultListener(remoteWakeHintTag, this, dialogResultListener);
                newDlg.show(fm, remoteWakeHintTag);
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Every exit through finish reports RESULT_OK with the refresh flag, so the caller learns
     * whether a rename, delete, disconnect or wake result set it. An early finish from onCreate
     * reports false.
     */
    @Override
    public void finish() {
        final Intent data = new Intent();
        data.putExtra("refresh", refreshNeeded);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    /**
     * Null ids are logged and skipped; all others go to the client service connection.
     */
    public void stopSession(Long sessionId) {
        if (sessionId != null) {
            serviceListener.stopSession(sessionId);
        } else {
            log.warn("doSessionStop with null sessionId");
        }
    }

    public void markRefresh() {
        refreshNeeded = true;
    }

    /**
     * The dialog is not cancelable, so the user must choose. Cancel resets the spinner to Off, and
     * because the spinner was already touched, this runs the listener's position-0 write of false.
     * OK sets power plan true in the shared userSettings, or creates one holding only that flag,
     * and writes it.
     */
    private void showCompatibleWarning() {
        log.trace("");
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(compatibleWarningTag) != null) {
            log.trace("already shown showCompatibleWarningDialog dialog");
        }

        final DialogInterface.OnClickListener onYesClick = (dialog, which) -> {
            if (resolutionViewModel != null) {
                if (userSettings != null) {
                    userSettings.setPowerPlan(Boolean.TRUE);
                } else {
                    log.warn("LegacyWarningDialog onPositiveButton flush the resolution to null");
                    userSettings = new UserSettings(serverKey, getServerId(), null, Boolean.TRUE, null);
                }
                resolutionViewModel.write(userSettings);
            }
        };

        new CommonDialog.Builder()
                .setCancelable(false)
                .setTitle(getString(R.string.compatibleModeTitle))
                .setMessage(getString(R.string.compatibleModeMessage))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> binding.powerPlanSpinner.setSelection(0))
                .setPositiveButton(getString(R.string.ok), onYesClick)
                .create()
                .show(fm, compatibleWarningTag);
    }

    /**
     * All three connection callbacks are empty. The bind, unbind and stopSession calls made on
     * this object come from ClientServiceConnection.
     */
    private class ServerServiceListener extends ClientServiceConnection {
        @Override
        public void onClientServiceConnected(ClientServiceApi clientServiceApi) {
        }

        @Override
        public void unbindClientApi(ClientServiceApi clientServiceApi) {
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi clientServiceApi) {
        }
    }
}
