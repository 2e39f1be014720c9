package com.galsario.remote.session.connector.mvvm.delegate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.galsario.remote.bean.ServerBean;

/**
 * UI hooks for a connection flow. EmptyConnectorCallback gives a no-op version of every method, so
 * an implementer built on it overrides only what it actually shows.
 */
public interface ConnectorCallback {
    /**
     * msgId and title_res are string resource ids; title is plain text passed alongside them.
     */
    void showFailedDialog(long requestId, @NonNull ServerBean server,  String reqNo, @StringRes int msgId, String title, @StringRes int title_res);

    void dismissDialogByTag(String tag);

    void onRestoreState(Bundle savedInstanceState);

    void onDismiss();

    void showInputDialog(long requestId, @NonNull ServerBean server, int mode, int type, boolean hideCheckbox, boolean focusOnShow);

    void dismissDialog(long requestId);

    void showErrorHint(String hint, @StringRes int msgId);

    void showInvalidSessionCodeHint(long requestId, String hint);

    void dismissAllDialogs();

    void showErrorDialog(String hint, @StringRes int resId);

    void showInputAdPasswordDialog(long requestId, @NonNull ServerBean server, String domain, @StringRes int resId);

    void showNoARPermissionHintDialog(long requestId, String hint, String msg);

    void showSessionClosedHint(long requestId);

    void showReconnectDialog(long requestId, @NonNull ServerBean server, String password, boolean protocolVer, boolean showMonitorMenu);

    void showAsAdminDialog();

    void showProgressDialog(String name, String message, String negativeButtonText, @NonNull ServerBean server);

    void showPermissionHint(long requestId, String hint);

    void showErrorMessage(String message);

    void showSessionError(long requestId, String message);

    /**
     * The servers' concurrent-session limit was hit; detail names the busy sessions (the key a
     * "disconnect them" answer carries back).
     */
    void showErrorWithCode(long requestId, String message, String detail);

    /** A short notice about the server (name) after a step; resId is its text. */
    void showErrorNotice(long requestId, ServerBean server, String name, @StringRes int resId);

    /** The connection needs the user's proxy authorization. */
    void onLocked(long requestId);

    /** The session is up: the screen shows it. */
    void onSessionReady(long sessionId);

    /** The connect flow is over: the screen closes. */
    void onQuit();

    /** The user gave up a prompt: the attempt is cancelled. */
    void onCancel();
}
