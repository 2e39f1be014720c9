/*
 * Implements each ConnectorCallback method with an empty body, so any call through it returns at
 * once with no dialog, no state change and no log. Code that holds one can call the callback
 * without a null check, and every event is dropped, including onSessionReady, onQuit and onCancel.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.galsario.remote.bean.ServerBean;

public class EmptyConnectorCallback implements ConnectorCallback {
    /**
     * The server, request id and resource ids are accepted but never read.
     */
    @Override
    public void showFailedDialog(long requestId, @NonNull ServerBean server, String reqNo, @StringRes int msgId, String title, @StringRes int title_res) {

    }

    @Override
    public void dismissDialogByTag(String tag) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void showInputDialog(long requestId, @NonNull ServerBean server, int mode, int type, boolean hideCheckbox, boolean focusOnShow) {

    }

    @Override
    public void dismissDialog(long requestId) {

    }

    @Override
    public void showErrorHint(String hint, int msgId) {

    }

    @Override
    public void showInvalidSessionCodeHint(long requestId, String hint) {

    }

    @Override
    public void dismissAllDialogs() {

    }

    @Override
    public void showErrorDialog(String hint, int resId) {

    }

    @Override
    public void showInputAdPasswordDialog(long requestId, @NonNull ServerBean server, String domain, int resId) {

    }

    @Override
    public void showNoARPermissionHintDialog(long requestId, String hint, String msg) {

    }

    @Override
    public void showSessionClosedHint(long requestId) {

    }

    @Override
    public void showReconnectDialog(long requestId, @NonNull ServerBean server, String password, boolean protocolVer, boolean showMonitorMenu) {

    }

    @Override
    public void showAsAdminDialog() {

    }

    @Override
    public void showProgressDialog(String name, String message, String negativeButtonText, @NonNull ServerBean server) {

    }

    @Override
    public void showPermissionHint(long requestId, String hint) {

    }

    @Override
    public void showErrorMessage(String message) {

    }

    @Override
    public void showSessionError(long requestId, String message) {

    }

    /**
     * The message and the detail string are both ignored.
     */
    @Override
    public void showErrorWithCode(long requestId, String message, String detail) {

    }

    @Override
    public void showErrorNotice(long requestId, ServerBean server, String name, int resId) {

    }

    @Override
    public void onLocked(long requestId) {

    }

    /**
     * Nothing reacts to session readiness, so whoever relies on this callback gets no sign that
     * the session is up.
     */
    @Override
    public void onSessionReady(long sessionId) {

    }

    @Override
    public void onQuit() {

    }

    /**
     * A cancel is not passed on anywhere.
     */
    @Override
    public void onCancel() {

    }
}
