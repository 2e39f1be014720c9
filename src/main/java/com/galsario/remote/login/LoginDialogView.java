/*
 * Shows, deduplicates and restores the dialogs of the login flow on the activity's support
 * FragmentManager, and turns login results into UI. Each show method first looks up its dialog by
 * tag and creates one only when none is attached, so repeated calls do not stack copies. Button
 * listeners are kept as fields that forward clicks to the Callback, which lets restoreDialogs
 * reattach them to dialogs the FragmentManager rebuilt with a recreated activity. login builds a
 * LoginInfo from the dependencies and hands it to the LoginViewModel, and handleLoginData maps
 * each LoginResult code to a dialog or to SSO navigation. Most methods do nothing when the holder
 * has no activity.
 */
package com.galsario.remote.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.fulong.keystore.KeyStoreProvider;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.NotificationStore;
import com.galsario.remote.ProxyAuthDialogFragment;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.TrustStore;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.LoginSvFragment;
import com.galsario.remote.dialog.PolicyDialogForApp;
import com.galsario.remote.dialog.PolicyDialogForLogin;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.SslCertAlertDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.SecurityCredential;
import com.galsario.remote.session.connector.mvvm.view.FragmentManagerProvider;
import com.galsario.remote.utils.NetworkUtils;

import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class LoginDialogView implements LoginDialogs {
    /**
     * Public, and shared by every log call in this class under the fixed "ST-View" logger name.
     */
    public final Logger log = LoggerFactory.getLogger("ST-View");

    @NonNull
    private final FragmentManagerProvider activityHolder;
    /**
     * May be null; every listener and lambda below checks it before forwarding, so clicks are
     * simply ignored without a callback.
     */
    private final LoginDialogs.Callback callback;
    /**
     * Read at call time rather than cached, so each method sees the current view model,
     * preferences, fragment and result listener.
     */
    @NonNull
    private final LoginDialogDependencies dependencies;

    /**
     * Stores the arguments without checks; a null callback is tolerated, but a null holder or
     * dependencies will fail on first use.
     */
    public LoginDialogView(FragmentManagerProvider activityHolder, LoginDialogs.Callback callback, LoginDialogDependencies dependencies) {
        this.activityHolder = activityHolder;
        this.callback = callback;
        this.dependencies = dependencies;
    }

    /**
     * Cancel listener for the progress dialog, attached when the dialog is created as
     * non-cancelable and again in restoreDialogs.
     */
    private final DialogInterface.OnClickListener progressListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onProgressCancelled();
            }
        }
    };

    /**
     * Each tag is both the lookup key for deduplication and the show key, so the find and show
     * calls for one dialog must use the same string or duplicates and lost listeners follow.
     */
    private static final String PORTAL_FAILED_TAG = "portal_failed_dialog";
    private static final String RESET_PASSWORD_TAG = "RESET_PASSWORD_DIALOG";
    private static final String CHANGE_LOGIN_MODE_TAG = "CHANGE_LOGIN_MODE_DIALOG";

    /**
     * Installed as the proxy dialog's dismiss listener, so any way of closing that dialog is
     * reported as a cancelled proxy authentication.
     */
    private final DialogInterface.OnClickListener proxyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onProxyAuthCancelled();
            }
        }
    };

    /**
     * Per-instance rather than static, but used the same way as the other tags for lookup and
     * show.
     */
    private final String teamErrorTag = "TEAM_ERROR";
    /**
     * Positive button of the team error dialog; paired with teamErrorNegativeListener, which is
     * installed as that dialog's cancel listener.
     */
    private final DialogInterface.OnClickListener teamErrorPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onTeamErrorPositive();
            }
        }
    };

    private final DialogInterface.OnClickListener teamErrorNegativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onTeamErrorNegative();
            }
        }
    };

    /**
     * Positive button of the change-login-mode dialog; its negative button has no listener and
     * only closes the dialog.
     */
    private final DialogInterface.OnClickListener changeLoginModeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onChangeLoginMode();
            }
        }
    };

    /**
     * Shared by both policy dialogs, the app one and the login one, as their positive listener.
     */
    private final DialogInterface.OnClickListener policyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onPolicyRequested();
            }
        }
    };

    /**
     * Positive button of the server-error variant of the login-failed dialog; it forwards to the
     * same onPolicyRequested callback as policyListener.
     */
    private final DialogInterface.OnClickListener portalFailedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDialogView.this.callback != null) {
                LoginDialogView.this.callback.onPolicyRequested();
            }
        }
    };

    /**
     * Only logs; state changes arriving here trigger no UI.
     */
    @Override
    public void onLoginStateChanged(Resource<LoginResult> result) {
        log.trace("");
    }

    /**
     * Finds the fragment under the tag and dismisses it; no activity or no fragment makes this a
     * no-op, and any exception from the lookup, the cast or the dismiss is swallowed so callers
     * can pass tags that may not be showing.
     */
    @Override
    public void dismissDialog(String tag) {
        try {
            DialogFragment dialogFragment = null;
            if (activityHolder.getActivity() != null) {
                dialogFragment = (DialogFragment) activityHolder.getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            }
            //get dialog fragment by tag
            if (dialogFragment != null) {
                // dismiss dialog fragment
                dialogFragment.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Restore Dialogs from Activity is recreated to foreground from background
     */
    @MainThread
    @Override
    public void restoreDialogs(Bundle savedInstanceState) {
        log.trace("");
        // A null bundle means a fresh start, where the FragmentManager has restored no dialogs
        // that would need listeners.
        if (savedInstanceState == null) {
            return;
        }
        if (activityHolder.getActivity() != null) {
            FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
            // Recreated dialog fragments survive, but their listeners belonged to the previous
            // instance; each dialog found by tag gets this instance's listeners again. The casts
            // assume each tag holds its expected class and are not guarded.
            DialogFragment proxyPref = (DialogFragment) fm.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (proxyPref != null) {
                ((ProxyAuthDialogFragment) proxyPref).setDismissListener(proxyListener);
            }
            DialogFragment progressPref = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
            if (progressPref != null) {
                ((ProgressDialogFragment) progressPref).setCancelListener(progressListener);
            }
            // The team error dialog needs both listeners back, the positive one and the cancel one
            // mapped to the negative callback.
            DialogFragment teamErrorDialog = (DialogFragment) fm.findFragmentByTag(teamErrorTag);
            if (teamErrorDialog != null) {
                ((CommonDialog) teamErrorDialog).setPositiveListener(teamErrorPositiveListener);
                ((CommonDialog) teamErrorDialog).setCancelListener(teamErrorNegativeListener);
            }
            DialogFragment changeLoginModeDialog = (DialogFragment) fm.findFragmentByTag(CHANGE_LOGIN_MODE_TAG);
            if (changeLoginModeDialog != null) {
                ((CommonDialog) changeLoginModeDialog).setPositiveListener(changeLoginModeListener);
            }
            DialogFragment policyForApp = (DialogFragment) fm.findFragmentByTag("PolicyDialogFragmentForApp");
            if (policyForApp != null) {
                ((PolicyDialogForApp) policyForApp).setPositiveListener(policyListener);
            }
            DialogFragment policyForLogin = (DialogFragment) fm.findFragmentByTag("PolicyDialogFragmentForLogin");
            if (policyForLogin != null) {
                ((PolicyDialogForLogin) policyForLogin).setPositiveListener(policyListener);
            }
            DialogFragment login2sv = (DialogFragment) fm.findFragmentByTag("Login2SVFragment");
            if (login2sv != null) {
                // Re-registers the result listener for the 2SV dialog's key, tied to the
                // dependency fragment's view lifecycle; getViewLifecycleOwner throws if that
                // fragment has no view yet, so this must run after its view exists.
                fm.setFragmentResultListener("Login2SVFragment", dependencies.getFragment().getViewLifecycleOwner(), dependencies.getLifecycleOwner());
            }
        }
    }

    @MainThread
    @Override
    public void showChangeLoginModeDialog(String message, String title) {
        // Title and message come from the caller; the positive button triggers the login-mode
        // change callback.
        log.trace("");
        if (activityHolder.getActivity() != null) {
            final Resources res = activityHolder.getActivity().getResources();
            FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
            DialogFragment changeLoginModeDailog = (DialogFragment) fm.findFragmentByTag(CHANGE_LOGIN_MODE_TAG);
            // Nothing is shown when a dialog with this tag is already attached, so an existing
            // dialog keeps its first message.
            if (changeLoginModeDailog == null) {
                new CommonDialog.Builder().setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(res.getString(R.string.H1),
                                changeLoginModeListener)
                        .setNegativeButton(res.getString(R.string.I), null)
                        .create().show(fm, CHANGE_LOGIN_MODE_TAG);
            }
        }
    }

    @Override
    public void openSsoUrl(String url, String account, @Nullable Fragment target, int opId) {
        // No activity means no FragmentManager and no NavController, so nothing is registered or
        // navigated.
        if (activityHolder.getActivity() == null) {
            return;
        }
        // The SSO destination reads its target from the "URL" and "ACCOUNT" keys of these
        // arguments.
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("ACCOUNT", account);
        // The result listener for the "WebViewFragment" key is registered before any navigation is
        // tried, and stays registered even when the destination check below skips the navigation.
        activityHolder.getActivity().getSupportFragmentManager().setFragmentResultListener("WebViewFragment",
                target,
                dependencies.getLifecycleOwner());

        NavController navController;
        try {
            navController = Navigation.findNavController(activityHolder.getActivity(), R.id.navHostFragment);
            // Navigation happens only when the id read from the controller equals
            // the login destination; otherwise the call has no visible effect. Errors are logged, not
            // rethrown.
            if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.portalFragmentLogin) {
                navController.navigate(R.id.SSO_WEB_DESTINATION, args);
            }
        } catch (Exception e) {
            // Any failure, including a missing navHostFragment, is logged and not rethrown.
            log.error("openLoginSSOUrl exception:\n", e);
        }
    }

    @Override
    public void onAccountSelected(AccountItem accountItem) {
        // Only logs; account selection causes no UI here.
        log.trace("");
    }

    @MainThread
    @Override
    public void showProxyAuthorizationDialog() {
        log.trace("");

        // No activity check here: a null activity ends in a NullPointerException that the catch
        // logs.
        try {
            FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
            DialogFragment proxyAuthDialogFragment = (DialogFragment) fm.findFragmentByTag("ProxyAuthorizationDialogFragment");
            // An attached proxy dialog means a prompt is already showing, so a second one is not
            // stacked.
            if (proxyAuthDialogFragment != null) {
                log.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
                return;
            }

            ProxyAuthDialogFragment dialog = new ProxyAuthDialogFragment();
            // The dismiss listener is set before show so that every close of this instance reports
            // cancellation.
            dialog.setDismissListener(proxyListener);
            dialog.show(fm, "ProxyAuthorizationDialogFragment");
        } catch (Exception e) {
            log.error("Show ProxyDialog exception:\n", e);
        }
    }

    @Override
    public void showPolicyDialog() {

        // Not marked @MainThread like the other show methods, though it commits fragment
        // transactions.
        if (activityHolder.getActivity() != null) {
            FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
            DialogFragment policyDialog = (DialogFragment) fm.findFragmentByTag("PolicyDialogFragmentForLogin");
            if (policyDialog == null) {
                // Built with a null gateway and off-premises set to false, as fixed arguments for
                // the login case.
                DialogFragment policyDialogForLogin = PolicyDialogForLogin.newInstance(new PolicyDialogForLogin.PolicyDialogForLoginArgs.PolicyDialogForLoginArgsBuilder()
                        .setGateway(null)
                        .setOnPrem(false)
                        .build());
                // Non-cancelable, so back press and outside touches do not dismiss it and the
                // dialog's own buttons must close it.
                policyDialogForLogin.setCancelable(false);
                ((PolicyDialogForLogin) policyDialogForLogin).setPositiveListener(policyListener);
                try {
                    policyDialogForLogin.show(fm, "PolicyDialogFragmentForLogin");
                    // Running pending transactions attaches the fragment right away, so a second
                    // call's tag lookup finds it and does not add a copy; any exception from show
                    // or commit is dropped silently.
                    fm.executePendingTransactions();
                } catch (Exception e) {
                }
            }
        }
    }

    @MainThread
    @Override
    public void showSwitchTeamErrorDialog(String message) {
        log.trace("");
        if (activityHolder.getActivity() != null) {

            // Resources are read outside the try, so only the FragmentManager work below is
            // guarded.
            final Resources res = activityHolder.getActivity().getResources();
            try {
                FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
                DialogFragment teamErrorDialog = (DialogFragment) fm.findFragmentByTag(teamErrorTag);
                if (teamErrorDialog == null) {
                    new CommonDialog.Builder().setTitle(res.getString(R.string.Ug))
                            .setMessage(message)
                            .setPositiveButton(res.getString(R.string.H1),
                                    teamErrorPositiveListener)
                            .setNegativeButton(res.getString(R.string.I),
                                    teamErrorNegativeListener)
                            .create().show(fm, teamErrorTag);
                    // Commits immediately so back-to-back calls see the dialog under teamErrorTag
                    // and skip.
                    fm.executePendingTransactions();
                }
            } catch (Exception e) {
                log.error("showSwitchTeamErrorDialog exception:\n", e);
            }
        }
    }

    @Override
    public void showLogin2SvDialog(final AccountItem accountItem, final String method, final String message, final String error) {
        log.trace("");
        if (activityHolder.getActivity() != null) {
            // The progress and fingerprint dialogs are closed first so the 2SV dialog is not shown
            // alongside them.
            dismissDialog("ProgressDialogFragment");
            dismissDialog("DialogFingerprint");
            try {
                DialogFragment login2SvDialog;

                FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
                login2SvDialog = (DialogFragment) fm.findFragmentByTag("Login2SVFragment");
                // Registered on every call, even when the dialog already exists; a later
                // registration for the same key replaces the earlier listener.
                fm.setFragmentResultListener("Login2SVFragment", dependencies.getFragment()
                        .getViewLifecycleOwner(), dependencies.getLifecycleOwner());
                if (login2SvDialog == null) {
                    // Method, message and error are passed straight into the dialog's arguments.
                    DialogFragment dialog = LoginSvFragment.newInstance(new LoginSvFragment.LoginArgs.Builder()
                            .setMessage(message)
                            .setSecurityMethod(method)
                            .setError(error)
                            .build());
                    dialog.show(fm, "Login2SVFragment");
                    fm.executePendingTransactions();
                }
            } catch (Exception e) {
                // Failures are logged at warn level and the flow continues without the dialog.
                log.warn("NavController navigate Login2SV exception:\n", e);
            }
        }
    }

    @MainThread
    @Override
    public void showLoginFailedDialog(String title, String msg, @Nullable Integer errorCode) {
        log.trace("");

        if (activityHolder.getActivity() != null) {
            try {
                FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
                final DialogFragment portalFailedDialog =
                        (DialogFragment) fm.findFragmentByTag(PORTAL_FAILED_TAG);
                // An already attached failure dialog is updated in place with the new title and
                // message; errorCode is ignored on this path, so the dialog keeps whichever button
                // layout it was created with.
                if (portalFailedDialog != null) {
                    ((CommonDialog) portalFailedDialog).setTitle(title);
                    ((CommonDialog) portalFailedDialog).setMessage(msg);
                } else {
                    DialogFragment df;
                    // The null check must come first because errorCode is a boxed Integer and
                    // unboxing null would throw; only RESULT_SERVER_ERROR gets the non-cancelable
                    // two-button variant.
                    if (errorCode != null && errorCode == LoginResult.RESULT_SERVER_ERROR) {
                        final Resources res =
                                activityHolder.getActivity().getResources();
                        df = new CommonDialog.Builder().setTitle(title)
                                .setMessage(msg)
                                .setLinkify(true)
                                .setCancelable(false)
                                .setPositiveButton(res.getString(R.string.U),
                                        portalFailedListener).setNegativeButton(res.getString(
                                        R.string.H1),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The negative button closes the dialog by tag
                                                // through dismissDialog, which swallows any error.
                                                dismissDialog(PORTAL_FAILED_TAG);
                                            }
                                        })
                                .create();
                    } else {
                        // Every other failure gets a cancelable dialog without buttons set here,
                        // closed by back press or an outside touch.
                        df = new CommonDialog.Builder().setTitle(title)
                                .setMessage(msg)
                                .setLinkify(true)
                                .setCancelable(true)
                                .create();
                    }
                    df.show(fm, PORTAL_FAILED_TAG);
                    // Committing at once makes the next tag lookup find this dialog, so a
                    // following failure updates it instead of adding a second one.
                    fm.executePendingTransactions();
                }
            } catch (Exception e) {
                log.error("showLoginFailedDialog exception:\n", e);
            }
        }
    }

    @Override
    public void login(AccountItem account) {
        log.trace("");

        // A null account or a missing activity aborts before any state is touched.
        if (account == null || activityHolder.getActivity() == null) {
            return;
        }

        final LoginViewModel loginViewModel = dependencies.getViewModel();
        // Without a view model nothing happens, and no dialog tells the user.
        if (loginViewModel != null) {
            final Context context = activityHolder.getActivity().getApplicationContext();
            final boolean rememberMe = dependencies.isRememberMe();
            final boolean newAccountAllowed = dependencies.isOfflineModeSupported();
            final Resources resources = activityHolder.getActivity().getResources();
            final UserPrefs accountSettings = dependencies.getAccountSettings(account);
            final AppPreferences preferences = dependencies.getPreferences();
            // Feature state is reset on every attempt that reaches this point, even when the
            // network check below aborts the login.
            FeatureManager.getInstance().reset();

            // An offline device stops here with a failure dialog; the null errorCode selects the
            // cancelable variant.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                log.warn("network is not available, abort login");
                showLoginFailedDialog(resources.getString(R.string.n5),
                        resources.getString(R.string.l5),
                        null);
                return;
            }

            // Auto sign-in follows remember-me, global lookup follows preferences.isSupported(),
            // new accounts follow isOfflineModeSupported, and the lookup version is a fixed
            // string.
            final LoginOption.Builder loginOptionBuilder = new LoginOption.Builder()
                    .setAutoSignIn(rememberMe)
                    .setGlobalLookup(preferences.isSupported())
                    .setLookupVersion("3.8.4.0")
                    .setNewAccountAllowed(newAccountAllowed);

            final String msgVer = accountSettings.getMessageVersion();
            log.trace("msgVer:{}", msgVer);
            String credential = null;
            // The application context must be a RemoteApp for this cast; the credential stays null
            // when the crypto helper returns none.
            if (context != null) {
                SecurityCredential securityCredential = ((RemoteApp) context.getApplicationContext()).getCryptoHelper()
                        .getCredential(context);
                if (securityCredential != null) {
                    credential = securityCredential.getValue();
                }
            }

            KeyStoreProvider keyStore = dependencies.getKeyStore();

            LoginInfo loginInfo = new LoginInfo.Builder().setAccount(account)
                    .setLoginOption(loginOptionBuilder.build())
                    .setMessageVersion(msgVer)
                    .setCredential(credential)
                    .setKeyStore(keyStore)
                    .build();

            // The view model marks the result as loading, clears the stored session and hands the
            // info to its repository; the outcome returns through its LiveData, not through this
            // method.
            loginViewModel.login(loginInfo);
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void handleLoginData(@NonNull final LoginResult loginResult, boolean needCheckOfflineMode) {
        log.trace("");

        // Without an activity no resources exist for titles, so the result is dropped.
        if (activityHolder.getActivity() == null) {
            return;
        }
        final Resources res = activityHolder.getActivity().getResources();
        final AccountItem account = loginResult.getLoginInfo().getAccountItem();
        final int result = loginResult.resultCode;
        final String errTitle = res.getString(R.string.n5);
        final String message = loginResult.getMessage();

        switch (result) {
            case LoginResult.RESULT_EXPIRED:
                // An empty message falls back to a stock string, so the dialog never shows an
                // empty body.
                String serverErrorMsg = TextUtils.isEmpty(message) ?
                        res.getString(R.string.o5) :
                        message;
                showLoginFailedDialog(res.getString(R.string.p5),
                        serverErrorMsg,
                        null);
                break;

            case 3:
                String arg2;
                // A non-empty message gets a stock line appended; for example, message "Timeout"
                // becomes "Timeout" plus a newline plus that string.
                arg2 = !TextUtils.isEmpty(message) ?
                        (message + "\n" + res.getString(R.string.l5)) :
                        res.getString(R.string.l5);
                showLoginFailedDialog(res.getString(R.string.J1),
                        arg2,
                        null);
                break;
            case 4:
                showLoginFailedDialog(res.getString(R.string.mg),
                        res.getString(R.string.ig),
                        null);
                break;

            case 2: {
                // Code 2 needs proxy credentials rather than a failure message, so the proxy
                // dialog opens instead.
                showProxyAuthorizationDialog();
                break;
            }
            case 6: {
                showLoginFailedDialog(res.getString(R.string.mg),
                        res.getString(R.string.kg),
                        null);
                break;
            }
            case 5: {
                String email = null;
                // A null account throws here; the catch leaves email null and showSslCertDialog
                // then builds its fallback alias.
                try {
                    email = account.normalizedEmail;
                } catch (Exception e) {
                }
                // autoIgnore is false, so the user is always asked before a certificate is
                // accepted.
                showSslCertDialog(email,
                        loginResult.getCertificates(),
                        false);
                break;
            }
            case LoginResult.RESULT_SERVER_ERROR: {
                String desc = TextUtils.isEmpty(message) ?
                        res.getString(R.string.e5) :
                        loginResult.getMessage();
                // Passing RESULT_SERVER_ERROR as errorCode picks the non-cancelable two-button
                // dialog.
                showLoginFailedDialog(res.getString(R.string.e5),
                        desc,
                        LoginResult.RESULT_SERVER_ERROR);
                break;
            }
            case 7: {
                showLoginFailedDialog(res.getString(R.string.pg),
                        res.getString(R.string.og),
                        null);
            }
            break;
            case -100:
            case 1:
            case 8: {
                dependencies.getPreferences().getLoginMode();
                String lastMessage =
                        TextUtils.isEmpty(message) ? res.getString(R.string.v5) : message;

                String finalMessage = null;
                // The first stored notification's text goes above the error line; for example, a
                // notification "Maintenance" with an empty message gives "Maintenance", a newline,
                // then the stock fallback text.
                if (NotificationStore.hasAny()) {
                    List<FulongNotificationJson> notification = NotificationStore.getAll();
                    if (notification != null && notification.size() > 0) {
                        finalMessage = notification.get(0).getText();
                    }
                }
                if (finalMessage != null) {
                    finalMessage = finalMessage + "\n" + lastMessage;
                } else {
                    finalMessage = lastMessage;
                }
                showLoginFailedDialog(errTitle, finalMessage, null);
            }
            break;
            case LoginResult.RESULT_AUTH_TOKEN:
                // REQUEST_CODE is passed as the operation id; account must be non-null because
                // accountId is read directly.
                openSsoUrl(loginResult.getEmail(),
                        account.accountId,
                        dependencies.getFragment(),
                        REQUEST_CODE);
                break;
            case LoginResult.RESULT_AUTH_PASSWORD:
                showLogin2SvDialog(null,
                        loginResult.getToken(),
                        loginResult.getDeviceId(),
                        loginResult.getServer());
                break;
            case LoginResult.RESULT_CHANGE_LOGIN_MODE:
                showChangeLoginModeDialog(loginResult.getMessage(),
                        res.getString(R.string.n5));
                break;
            case LoginResult.RESULT_RESET_PASSWORD:
                // Requires getPassword to be non-null for this code; its message becomes the
                // dialog body and its reset URL goes to the reset button.
                FulongRestPassword password = loginResult.getPassword();
                String passwordTitle = password.getMessage();
                String url = password.getResetUrl();
                showResetPasswordDialog(passwordTitle, url, false);
                break;
            default:
                // The code is appended in parentheses, for example "Denied(42)"; a null message
                // becomes the text "null" through string concatenation.
                showLoginFailedDialog(errTitle, loginResult.getMessage() + "(" +
                        loginResult.getCode() + ")", null);
                break;
        }
    }

    @MainThread
    @Override
    public void showProgressDialog(String message) {
        log.trace("");
        if (activityHolder.getActivity() != null) {
            final Resources res =
                    activityHolder.getActivity().getResources();
            try {
                FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
                // An attached progress dialog is left as is, so overlapping requests show a single
                // spinner.
                DialogFragment progress = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");

                if (progress != null) {
                    log.trace("still show, go skip");
                    return;
                }

                // The dialog itself is always created non-cancelable; the dependency flag only
                // picks a transparent style, and the opaque one gets the cancel listener that
                // reports onProgressCancelled.
                boolean cancelable = dependencies.isProgressCancelable();
                progress = ProgressDialogFragment.newInstance(new ProgressDialogFragment.Config.ConfigBuilder()
                        .setMessage(res.getString(R.string.q5))
                        .setCancelable(false)
                        .setTransparent(cancelable ? true : false)
                        .build());
                if (!cancelable) {
                    ((ProgressDialogFragment) progress).setCancelListener(progressListener);
                }
                progress.show(fm, "ProgressDialogFragment");
                // Commits at once so the tag check in the next call sees this dialog.
                fm.executePendingTransactions();
            } catch (Exception e) {
            }
        }
    }

    @MainThread
    @Override
    public void showResetPasswordDialog(final String msg, final String url, final boolean isSuccess) {
        log.trace("");
        if (activityHolder.getActivity() != null) {
            final Resources res = activityHolder.getActivity().getResources();
            FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
            // The cast assumes any fragment under this tag is an AlertDialogFragment.
            AlertDialogFragment invalid = (AlertDialogFragment) fm.findFragmentByTag(RESET_PASSWORD_TAG);
            if (invalid == null) {
                // Both lambdas capture url and isSuccess from this call, so the buttons report the
                // values the dialog was opened with.
                DialogInterface.OnClickListener resetListener = (dialog, which) -> {
                    if (callback != null) {
                        callback.onResetPasswordRequested(url);
                    }
                };

                DialogInterface.OnClickListener dismissListener = (dialog, which) -> {
                    if (callback != null) {
                        callback.onResetPasswordDismissed(isSuccess);
                    }
                };

                AlertDialogFragment.AlertArgs args = new AlertDialogFragment.AlertArgs.Builder()
                        .setTitle(res.getString(R.string.c9))
                        .setMessage(msg)
                        .setUrl(url)
                        .setLoginSuccess(isSuccess)
                        .setPositiveText(res.getString(R.string.a9))
                        .setNegativeText(res.getString(isSuccess ?
                                R.string.b9 :
                                R.string.G))
                        .build();
                AlertDialogFragment df = (AlertDialogFragment) AlertDialogFragment.newInstance(args);
                df.setPositiveListener(resetListener);
                df.setNegativeListener(dismissListener);
                df.show(fm, RESET_PASSWORD_TAG);
            } else {
                log.trace("reset password dialog has showed");
            }
        }
    }

    @MainThread
    @Override
    public void showSslCertDialog(String url, final X509Certificate[] certificates, boolean autoIgnore) {
        log.trace("");

        // Nothing is shown or accepted without at least one certificate.
        if (activityHolder.getActivity() == null || certificates == null || certificates.length == 0) {
            return;
        }

        String alias;
        // The alias is derived from the URL; when that fails, a unique fallback of "login"
        // followed by the current epoch milliseconds keeps aliases distinct.
        alias = TrustStore.getAliasFromUrl(url);
        if (TextUtils.isEmpty(alias)) {
            log.warn("Generate certificate entry alias failed, then apply default alias");
        }

        if (TextUtils.isEmpty(alias)) {
            alias = "login" + System.currentTimeMillis();
        }
        final String caAlias = alias;
        // Only the first certificate of the chain is handed on for acceptance.
        final X509Certificate targetCert = certificates[0];

        // Shared by the automatic path and the dialog's positive button so both forward acceptance
        // the same way.
        CertificateAcceptListener certificateAcceptListener = (autoCaAlias, acceptedCert) -> {
            if (callback != null) {
                callback.onCertificateAccepted(autoCaAlias, acceptedCert);
                return;
            }
        };

        // accept the certificate without asking the user
        if (autoIgnore) {
            certificateAcceptListener.onCertificateAccepted(caAlias, targetCert);
            return;
        }

        try {
            FragmentManager fm = activityHolder.getActivity().getSupportFragmentManager();
            DialogFragment sslCertDialog = (DialogFragment) fm.findFragmentByTag("DIALOG_SSL_CERT_TAG");
            if (sslCertDialog == null) {
                SslCertAlertDialog.Builder builder = new SslCertAlertDialog.Builder().setCancelable(false)
                        .setTitleRes(R.string.mg)
                        .setCertificates(certificates);
                // With hostname verification enabled, details are shown, the positive button
                // accepts the certificate and the negative button only closes the dialog.
                if (dependencies.getPreferences().isEnableHostNameVerify()) {

                    sslCertDialog =
                            builder.setHideDetails(false)
                                    .setPositiveButtonTextRes(R.string.fg)
                                    .setNegativeButtonTextRes(R.string.Vf)
                                    .createDialogFragment();
                    ((SslCertAlertDialog) sslCertDialog).setNegativeListener((dialog, which) -> {
                    });


                    ((SslCertAlertDialog) sslCertDialog).setPositiveListener(
                            (dialog, which) -> certificateAcceptListener.onCertificateAccepted(
                                    caAlias,
                                    targetCert));
                } else {

                    // Otherwise details are hidden and the only listener set just dismisses, so
                    // this path never accepts the certificate.
                    sslCertDialog = builder.setHideDetails(true)
                            .setNegativeButtonTextRes(R.string.H1)
                            .createDialogFragment();
                    ((SslCertAlertDialog) sslCertDialog).setPositiveListener((dialog, which) -> {
                        dialog.dismiss();
                    });
                }
                sslCertDialog.show(fm, "DIALOG_SSL_CERT_TAG");
                // Committing right away lets the next call's tag lookup find this dialog and skip.
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            log.error("showSSLCertDialog exception:\n", e);
        }
    }

    @Override
    public void cancelLogin() {
        log.trace("");
        // Needs no activity; without a view model the call does nothing.
        final LoginViewModel loginViewModel = dependencies.getViewModel();
        if (loginViewModel == null) {
            return;
        }
        // The view model posts a cancel state before telling its repository to cancel.
        loginViewModel.cancelLoginRequest();
    }

    /**
     * Keeps the alias and certificate together for the accept path.
     */
    private interface CertificateAcceptListener {
        void onCertificateAccepted(@NonNull String alias, @NonNull X509Certificate certificate);
    }

    /**
     * Passed as the opId argument of openSsoUrl from handleLoginData.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Supplies everything this view reads at call time: view model, preferences, key store,
     * per-account settings, the host fragment and the fragment result listener.
     */
    public interface LoginDialogDependencies {
        TrustStore getTrustStore();

        LoginManager2 getLoginRepository();

        Fragment getFragment();

        LoginViewModel getViewModel();

        AppPreferences getPreferences();

        boolean isFingerprintEnabled();

        KeyStoreProvider getKeyStore();

        boolean isRememberMe();

        UserPrefs getAccountSettings(AccountItem account);

        UserViewModel getDatabaseViewModel();

        boolean isOfflineModeSupported();

        /**
         * Despite its name, returns the FragmentResultListener registered for the 2SV and WebView
         * result keys.
         */
        FragmentResultListener getLifecycleOwner();

        /**
         * True selects a transparent progress dialog without a cancel listener, false an opaque
         * one that reports cancellation.
         */
        boolean isProgressCancelable();
    }
}
