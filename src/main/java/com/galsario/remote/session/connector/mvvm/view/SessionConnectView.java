/*
 * Handles connection events by turning each ConnectResult into calls on one ConnectorCallback:
 * progress and input dialogs, error hints, notices, dismissal and quitting. Many handlers act only
 * when that callback also implements a narrower interface such as DialogDelegate, ElevateDelegate,
 * AutoConnectDelegate, ProgressDelegate or RemoteControlDelegate; otherwise they do nothing. So
 * one event can lead to different screens depending on the callback object. Handlers that open the
 * input dialog read the PolicyManager and FeatureManager flags on each call and pass a different
 * int as the third argument per event.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;

import autoconnect.AutoConnectDelegate;
import elevate.ElevateDelegate;
import remotecontrol.RemoteControlDelegate;

import com.galsario.remote.R;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.InputPscDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.ProgressDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.SimpleProgressDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConnectView implements ConnectEventHandler {
    public final Logger logger = LoggerFactory.getLogger("ST-Connector");

    /**
     * This is the only output of this view. Every handler reports through it, and instanceof
     * checks on it decide whether the narrower dialog, elevate or remote-control calls apply.
     */
    private final ConnectorCallback delegate;

    public SessionConnectView(ConnectorCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConnectFailed(@NonNull ConnectResult result) {
        // For a special-category server, a failed dialog built only from fixed string resources is
        // shown, result.message is not used, and the screen stays open. Any other server shows the
        // result message as an error hint and then quits.
        if (result.server.isSpecialCategory()) {
            delegate.showFailedDialog(result.sessionId, null, null, com.galsario.remote.R.string.connect_failed_message, null, com.galsario.remote.R.string.connect_failed_title);
        } else {
            delegate.showErrorHint(result.message, com.galsario.remote.R.string.error_title);
            delegate.onQuit();
        }
    }

    @Override
    public void onSuspendedPrompt(@NonNull ConnectResult result) {
        // Only a DialogDelegate gets the password prompt, opened with labels hidden. Other
        // callbacks drop this event.
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showInputPasswordDialog(result.sessionId, result.server, InputPasswordDialog.MODE_HIDE_LABEL);
        }
    }

    @Override
    public void onCancelledWithError(@NonNull ConnectResult result) {
        // This is the same hint-then-quit pair as onErrorNormal and onErrorPrompt, all titled with
        // error_title.
        delegate.showErrorHint(result.message, com.galsario.remote.R.string.error_title);
        delegate.onQuit();
    }

    @Override
    public void onRunning(@NonNull ConnectResult result) {
        // The config may be null here. The progress dialog then gets a null address instead of the
        // call failing.
        String address = result.config != null ? result.config.hostAddress : null;
        delegate.showProgressDialog(null, address, null, result.server);
    }

    @Override
    public void onServerUnavailable(@NonNull ConnectResult result) {
        delegate.showErrorHint(result.message, R.string.server_unavailable_error);
        delegate.onQuit();
    }

    @Override
    public void onReconnectReady(@NonNull ConnectResult result) {
        // Whatever the callback is showing is dismissed before the error is shown with its session
        // id and detail.
        delegate.onDismiss();
        delegate.showErrorWithCode(result.sessionId, result.message, result.detail);
    }

    @Override
    public void onSecondaryConfirm(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showOnlineProgress(result.server);
        }
    }

    @Override
    public void onRedirect(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showPermissionHint(result.sessionId, result.message);
        }
    }

    @Override
    public void onStartSession(@NonNull ConnectResult result) {
        // Five callback kinds qualify here, more than for any other input-dialog event. A
        // full-screen config passes 3 as the third argument, otherwise -1.
        if (delegate instanceof DialogDelegate
                || delegate instanceof ElevateDelegate
                || delegate instanceof AutoConnectDelegate
                || delegate instanceof SimpleProgressDelegate
                || delegate instanceof ProgressDelegate) {
            // If policy allows saving credentials, oscIsSupported is false, and the reverse. Both
            // flags are read fresh on every event.
            boolean oscIsSupported = !PolicyManager.getInstance().isSaveCredential();
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            // Needs result.config to be set, since fullScreen and colorDepth are read from it.
            delegate.showInputDialog(result.sessionId, result.server, result.config.fullScreen ? 3 : -1, result.config.colorDepth, oscIsSupported, isGoldenKey);
        }
    }

    @Override
    public void onElevateSuccess(@NonNull ConnectResult result) {
        if (delegate instanceof ElevateDelegate) {
            ((ElevateDelegate) delegate).showElevateSuccess(result.sessionId);
        }
    }

    @Override
    public void onSessionStarted(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            boolean oscIsSupported = !PolicyManager.getInstance().isSaveCredential();
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            // Only a DialogDelegate reaches this call, which passes 5 as the third argument.
            delegate.showInputDialog(result.sessionId, result.server, 5, result.config.colorDepth, oscIsSupported, isGoldenKey);
        }
    }

    @Override
    public void onPromptReject(@NonNull ConnectResult result) {
        // The rejection is ignored unless the callback is a DialogDelegate; in that case the hint
        // is shown and the screen quits.
        if (delegate instanceof DialogDelegate) {
            delegate.showErrorHint(result.message, R.string.prompt_rejected_error);
            delegate.onQuit();
        }
    }

    @Override
    public void onPauseReady(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showInputPscDialog(result.sessionId, result.server, InputPscDialog.MODE_SHOW_LABEL);
        }
    }

    @Override
    public void onDisconnectedMessage(@NonNull ConnectResult result) {
        delegate.onDismiss();
        delegate.showErrorMessage(result.message);
    }

    @Override
    public void onSuccess(@NonNull ConnectResult result) {
        delegate.onDismiss();

        // The notice, which shows getMacName, appears only when getServerName is non-empty.
        // onSessionReady runs in both cases, after the dismiss above.
        if (!StringUtils.isEmpty(result.server.getServerName())) {
            delegate.showErrorNotice(result.sessionId, result.server, result.server.getMacName(), R.string.connect_success_notice);
        }
        delegate.onSessionReady(result.sessionId);
    }

    @Override
    public void onErrorPrompt(@NonNull ConnectResult result) {
        delegate.showErrorHint(result.message, com.galsario.remote.R.string.error_title);
        delegate.onQuit();
    }

    @Override
    public void onTransientError(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            delegate.showErrorHint(result.message, R.string.transient_error);
            delegate.onQuit();
        }
    }

    @Override
    public void onPauseElevateFail(@NonNull ConnectResult result) {
        // Dialog, auto-connect and progress callbacks get the input dialog with 4. Any other
        // callback logs a warning, dismisses, shows the message and quits; this includes an
        // ElevateDelegate that is none of those three.
        if (delegate instanceof DialogDelegate
                || delegate instanceof AutoConnectDelegate
                || delegate instanceof ProgressDelegate) {
            boolean oscIsSupported = !PolicyManager.getInstance().isSaveCredential();
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            delegate.showInputDialog(result.sessionId, result.server, 4, result.config.colorDepth, oscIsSupported, isGoldenKey);
        } else {
            logger.warn("SessionConnectView unhandled event: onPauseElevateFailOsc");
            delegate.onDismiss();
            delegate.showErrorHint(result.message, com.galsario.remote.R.string.error_title);
            delegate.onQuit();
        }
    }

    @Override
    public void onPauseRejectNullPwd(@NonNull ConnectResult result) {
        // The accepted kinds differ from onPauseElevateFail: ElevateDelegate is accepted and
        // DialogDelegate is not. A DialogDelegate that is none of the three takes the error path
        // and quits.
        if (delegate instanceof ElevateDelegate
                || delegate instanceof AutoConnectDelegate
                || delegate instanceof ProgressDelegate) {
            boolean oscIsSupported = !PolicyManager.getInstance().isSaveCredential();
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            delegate.showInputDialog(result.sessionId, result.server, 6, result.config.colorDepth, oscIsSupported, isGoldenKey);
        } else {
            logger.warn("SessionConnectView unhandled event: onPauseRejectNullPwd");
            delegate.onDismiss();
            delegate.showErrorHint(result.message, com.galsario.remote.R.string.error_title);
            delegate.onQuit();
        }
    }

    @Override
    public void onPauseAlternate(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showInputPasswordDialog(result.sessionId, result.server, InputPasswordDialog.MODE_SHOW_LABEL);
        }
    }

    @Override
    public void onShowMessage(@NonNull ConnectResult result) {
        // onShowMessage, onStatusUpdate and onError all pass the session id and message to
        // showSessionError without quitting.
        delegate.showSessionError(result.sessionId, result.message);
    }

    @Override
    public void onTypedMessage(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            boolean oscIsSupported = !PolicyManager.getInstance().isSaveCredential();
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            // Only type 13 passes result.message into the reconnect dialog; type 12 passes an
            // empty string. Callbacks without dialog support get a notice instead, so both
            // branches show something.
            delegate.showReconnectDialog(result.sessionId, result.server, result.type == 13 ? result.message : "", oscIsSupported, isGoldenKey);
        } else {
            delegate.showErrorNotice(result.sessionId, result.server, result.server.getMacName(), R.string.typed_message_notice);
        }
    }

    @Override
    public void onStatusMessage(@NonNull ConnectResult result) {
        delegate.showErrorHint(result.message, com.galsario.remote.R.string.status_message_error);
        delegate.onQuit();
    }

    @Override
    public void onClearedDialog(@NonNull ConnectResult result) {
        // Dismisses before opening the dialog, and only for a DialogDelegate. Other callbacks keep
        // whatever is on screen.
        if (delegate instanceof DialogDelegate) {
            delegate.onDismiss();
            ((DialogDelegate) delegate).showAAPDialog();
        }
    }

    @Override
    public void onStatusUpdate(@NonNull ConnectResult result) {
        delegate.showSessionError(result.sessionId, result.message);
    }

    @Override
    public void onLockSession(@NonNull ConnectResult result) {
        // Only the session id is passed on to onLocked.
        delegate.onLocked(result.sessionId);
    }

    @Override
    public void onAlertShow(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showInvalidSessionCodeHint(result.sessionId, result.message);
        }
    }

    @Override
    public void onUnlocked(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showAsAdminDialog();
        }
    }

    @Override
    public void onReset(@NonNull ConnectResult result) {
        // A cancelled connection closes any dialog and quits without a message.
        delegate.onDismiss();
        delegate.onQuit();
    }

    @Override
    public void onResumeDelegate(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showSessionClosedHint(result.sessionId);
        }
    }

    @Override
    public void onError(@NonNull ConnectResult result) {
        delegate.showSessionError(result.sessionId, result.message);
    }

    @Override
    public void onFeatureUnsupported(@NonNull ConnectResult result) {
        // Only a RemoteControlDelegate shows this hint. There is no quit, so the screen stays
        // open.
        if (delegate instanceof RemoteControlDelegate) {
            delegate.showErrorHint(result.message, com.galsario.remote.R.string.feature_unsupported_hint);
        }
    }

    @Override
    public void onErrorNormal(@NonNull ConnectResult result) {
        delegate.showErrorHint(result.message, com.galsario.remote.R.string.error_title);
        delegate.onQuit();
    }

    @Override
    public void onInitiateSession(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate
                || delegate instanceof ElevateDelegate
                || delegate instanceof AutoConnectDelegate
                || delegate instanceof ProgressDelegate) {
            boolean oscIsSupported = !PolicyManager.getInstance().isSaveCredential();
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            // Type 14 comes here from the dispatcher after a valid force-auth check and passes 8.
            // Other types pass 2 for full screen and 1 otherwise. For example, type 3 with
            // fullScreen false passes 1. colorDepth is read in every case, so config must be set.
            int orientation = result.type == 14 ? 8
                    : (result.config.fullScreen ? 2 : 1);
            delegate.showInputDialog(result.sessionId, result.server, orientation, result.config.colorDepth, oscIsSupported, isGoldenKey);
        }
    }

    @Override
    public void onOptionSelected(@NonNull ConnectResult result) {
        // As in onPromptReject and onTransientError, the hint and quit happen only for a
        // DialogDelegate.
        if (delegate instanceof DialogDelegate) {
            delegate.showErrorHint(result.message, R.string.option_selected_error);
            delegate.onQuit();
        }
    }

    @Override
    public void onPermissionsGranted(@NonNull ConnectResult result) {
        if (delegate instanceof DialogDelegate) {
            boolean isGoldenKey = FeatureManager.getInstance().getLicense().isEnabled();
            // Unlike the other input-dialog handlers, this passes true for oscIsSupported without
            // reading the policy flag, and passes 7 as the third argument.
            delegate.showInputDialog(result.sessionId, result.server, 7, result.config.colorDepth, true, isGoldenKey);
        }
    }

    @Override
    public void onRemoteControl(@NonNull ConnectResult result) {
        // Remote control starts only for a RemoteControlDelegate. Other callbacks drop the event.
        if (delegate instanceof RemoteControlDelegate) {
            ((RemoteControlDelegate) delegate).startRemoteControl(result.sessionId);
        }
    }

    @Override
    public void onServerStatus(@NonNull ConnectResult result) {
        // For a DialogDelegate, shows the connect progress for the result's server. Other
        // callbacks drop the event.
        if (delegate instanceof DialogDelegate) {
            ((DialogDelegate) delegate).showConnectProgress(result.server);
        }
    }
}
