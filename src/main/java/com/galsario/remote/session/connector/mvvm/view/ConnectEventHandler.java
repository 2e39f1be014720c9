/*
 * Declares one callback per kind of connect result, so the code that sorts results can hand each
 * one to the screen by calling the matching method. Every callback has the same shape: it returns
 * nothing and receives the whole result, marked non-null, and the implementation reads whatever
 * fields it needs from it. None has a default body, so an implementation must provide every
 * method, even for results its screen ignores. The interface holds no state and fixes no order
 * between the calls.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;

import com.galsario.remote.session.connector.mvvm.model.ConnectResult;

/** What the connect screen does for each connect result ConnectResultDispatcher sorts out. */
public interface ConnectEventHandler {
    /**
     * The callbacks are listed alphabetically, not in the order a connection passes through them,
     * so their position here says nothing about which may follow which.
     */
    void onAlertShow(@NonNull ConnectResult result);

    void onCancelledWithError(@NonNull ConnectResult result);

    void onClearedDialog(@NonNull ConnectResult result);

    void onConnectFailed(@NonNull ConnectResult result);

    void onDisconnectedMessage(@NonNull ConnectResult result);

    void onElevateSuccess(@NonNull ConnectResult result);

    void onError(@NonNull ConnectResult result);

    void onErrorNormal(@NonNull ConnectResult result);

    void onErrorPrompt(@NonNull ConnectResult result);

    void onFeatureUnsupported(@NonNull ConnectResult result);

    void onInitiateSession(@NonNull ConnectResult result);

    void onLockSession(@NonNull ConnectResult result);

    void onOptionSelected(@NonNull ConnectResult result);

    void onPauseAlternate(@NonNull ConnectResult result);

    void onPauseElevateFail(@NonNull ConnectResult result);

    void onPauseReady(@NonNull ConnectResult result);

    void onPauseRejectNullPwd(@NonNull ConnectResult result);

    void onPermissionsGranted(@NonNull ConnectResult result);

    void onPromptReject(@NonNull ConnectResult result);

    void onReconnectReady(@NonNull ConnectResult result);

    void onRedirect(@NonNull ConnectResult result);

    void onRemoteControl(@NonNull ConnectResult result);

    void onReset(@NonNull ConnectResult result);

    void onResumeDelegate(@NonNull ConnectResult result);

    void onRunning(@NonNull ConnectResult result);

    void onSecondaryConfirm(@NonNull ConnectResult result);

    void onServerStatus(@NonNull ConnectResult result);

    void onServerUnavailable(@NonNull ConnectResult result);

    void onSessionStarted(@NonNull ConnectResult result);

    void onShowMessage(@NonNull ConnectResult result);

    void onStartSession(@NonNull ConnectResult result);

    void onStatusMessage(@NonNull ConnectResult result);

    void onStatusUpdate(@NonNull ConnectResult result);

    void onSuccess(@NonNull ConnectResult result);

    void onSuspendedPrompt(@NonNull ConnectResult result);

    void onTransientError(@NonNull ConnectResult result);

    void onTypedMessage(@NonNull ConnectResult result);

    void onUnlocked(@NonNull ConnectResult result);
}
