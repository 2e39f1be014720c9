/*
 * The contract between a sign-in screen and the object that shows its dialogs. The screen drives
 * it with show and state calls, and the dialogs report the user's choices back through the nested
 * Callback. Sign-in progress arrives as a Resource<LoginResult> in onLoginStateChanged.
 * restoreDialogs takes the screen's saved state bundle.
 */
package com.galsario.remote.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;

import java.security.cert.X509Certificate;

/**
 * The sign-in dialogs of a screen: progress, failures, proxy, policy, two-step, reset password,
 * certificate trust and SSO; the screen answers through Callback.
 */
public interface LoginDialogs {
    /**
     * One method for each answer a dialog can give; the screen implements these.
     */
    interface Callback {
        void onProgressCancelled();

        void onProxyAuthCancelled();

        void onTeamErrorPositive();

        void onTeamErrorNegative();

        void onChangeLoginMode();

        void onPolicyRequested();

        void onResetPasswordRequested(String url);

        void onResetPasswordDismissed(boolean isSuccess);

        /**
         * Both arguments are non-null; the alias names the certificate chosen in the trust dialog.
         */
        void onCertificateAccepted(@NonNull String alias, @NonNull X509Certificate certificate);
    }

    void onLoginStateChanged(Resource<LoginResult> result);

    /**
     * The tag picks which shown dialog to close.
     */
    void dismissDialog(String tag);

    void restoreDialogs(Bundle savedInstanceState);

    void showChangeLoginModeDialog(String message, String title);

    void openSsoUrl(String url, String account, @Nullable Fragment target, int opId);

    void onAccountSelected(AccountItem accountItem);

    void showProxyAuthorizationDialog();

    void showPolicyDialog();

    void showSwitchTeamErrorDialog(String message);

    void showLogin2SvDialog(AccountItem accountItem, String method, String message, String error);

    /**
     * errorCode may be null when the failure has no code.
     */
    void showLoginFailedDialog(String title, String msg, @Nullable Integer errorCode);

    void login(AccountItem account);

    void handleLoginData(@NonNull LoginResult loginResult, boolean needCheckOfflineMode);

    void showProgressDialog(String message);

    void showResetPasswordDialog(String msg, String url, boolean isSuccess);

    void showSslCertDialog(String url, X509Certificate[] certificates, boolean autoIgnore);

    void cancelLogin();
}
