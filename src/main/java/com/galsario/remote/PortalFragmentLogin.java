/*
 * Runs the portal login screen. It validates the email, password and gateway fields, and keeps the
 * login button enabled only while they pass. It hands the chosen account to LoginDialogView, whose
 * outcomes return through the Callback methods and, as LoginViewModel results, through onChanged.
 * Saved accounts are read from UserViewModel's LiveData into usersByUniqueId, which the
 * LaunchController callback, the biometric checks and the error handler all read and update. A
 * SUCCESS result goes through onLoginSuccess, where stay-login policy is stored, a password-reset
 * prompt may interrupt, and performLogin may first demand fingerprint binding before
 * PortalActivity receives the account. Auto sign-in is gated by the tri-state needAutoLogin, which
 * onCreate sets from saved state and the caller's intent and which autoLogin consumes.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.keystore.KeyStoreInfo;
import com.galsario.fulong.security.CertificateManager;
import com.galsario.fulong.service.FileDownloader;
import com.galsario.remote.adapters.RecyclerViewAdapters.AccountSwitchAdapter;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.ServerQuery;
import com.galsario.remote.database.utils.AccountRecordMapper;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.database.viewmodel.MainViewModelFactory;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.LoginMoreActionDialog;
import com.galsario.remote.dialog.LoginSvFragment;
import com.galsario.remote.dialog.SwitchToStbDialog;
import com.galsario.remote.dialog.StbDownloadDialogFragment;
import com.galsario.remote.dialog.fingerprint.FingerprintDialog;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.launch.LaunchController;
import com.galsario.remote.launch.Launcher;
import com.galsario.remote.login.CredentialWatcher;
import com.galsario.remote.login.LoginDialogView;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.login.LoginResult;
import com.galsario.remote.login.LoginRepository;
import com.galsario.remote.login.LoginDialogs;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.login.AccountStore;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.policy.AppLinkParser;
import com.galsario.remote.policy.DefaultAppLinkParser;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.FragmentPrefsWebView;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.SecurityHelper;
import com.galsario.remote.sso.WebViewFragment;
import com.galsario.remote.update.UpdateInstaller;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.utils.InstallPermissionUtils;
import com.galsario.remote.utils.NetworkUtils;

import app.ui.binding.AccountSwitchBinding;
import app.ui.binding.LoginLayoutBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalFragmentLogin extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, Observer<Resource<LoginResult>>, AccountSwitchAdapter.OnAccountClickListener, FragmentResultListener {
    public static final String TAG = "LoginFragment";

    /**
     * Tag under which showResetPasswordDialog looks for an existing dialog in the child fragment
     * manager, so a second call while one is shown does nothing.
     */
    private static final String resetPasswordTag = "STEResetPasswordFragmentTag";

    /**
     * Tag under which showStayLoginTip looks for its dialog in the activity's fragment manager
     * before creating another.
     */
    private static final String stayLoginTipTag = "STAY_LOGIN_TIP";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    /**
     * In this class the handler is touched only by onPause, which drops every callback and message
     * still queued on it.
     */
    private final Handler handler = new Handler();
    private AppPreferences prefs;
    private LoginLayoutBinding binding;
    /**
     * These flags are written by the FormValidators set up in initViews; isLoginReady combines
     * emailValid with passwordValid, while loginFieldValid only triggers a refresh of the button
     * state.
     */
    private boolean loginFieldValid = false;
    private boolean passwordValid = false;
    private boolean emailValid = false;
    /**
     * Becomes true when autoLogin starts an automatic sign-in; isRememberMe reports it to
     * LoginDialogView unless the launcher is in fingerprint auth.
     */
    private boolean autoSignInStarted = false;
    private TrustStore certificateStore;
    private LoginManager2 loginService;
    private AppLinkInfo appLinkUri;
    /**
     * Three states: null means nothing has decided yet, so autoLogin proceeds only when the
     * stay-login box is checked; TRUE lets autoLogin attempt a login even with the box unchecked;
     * FALSE makes autoLogin return at once. Every autoLogin call that gets past that first check
     * leaves it FALSE.
     */
    private Boolean needAutoLogin;
    /**
     * Dropdown of saved accounts anchored under the email field; built once in initViews and
     * filled by refreshAccounts.
     */
    private PopupWindow accountPopup;
    private AccountSwitchAdapter accountAdapter;
    private LoginViewModel loginViewModel;
    private UserViewModel userViewModel;
    private CredentialWatcher credentialWatcher;

    /**
     * Static, so the value is shared by every instance of this fragment class. onCreate resets it
     * and then reads it from the caller's extras, initViews passes it to launchController.start,
     * and onCreateView clears it again once it has been used.
     */
    private static boolean emptyEmailText = false;

    /**
     * Single cached settings object returned by getAccountPrefs; it is replaced whenever a
     * different account is asked for.
     */
    private UserPrefs accountPrefs;
    /**
     * Cache of database records keyed by their uniqueId, filled by several one-shot LiveData
     * observers. The launcher callbacks, biometric checks and handleLoginError look records up
     * here by getAccountKey(), so a missing entry just means no record has been loaded yet.
     */
    final Map<String, AccountRecord> usersByUniqueId = new ConcurrentHashMap<>();
    /**
     * Set when a purpose-2 fingerprint dialog reports back, so that performLogin skips its
     * biometric-binding check on the following call instead of opening the dialog again.
     */
    private boolean fingerprintVerified;
    private boolean hasPendingStbBinding = false; // Flag to track pending STB binding status

    /**
     * Both anonymous objects are created during field initialization but read binding,
     * loginViewModel, launchController and other fields only when invoked. LoginDialogView must
     * therefore not call them before onCreate and onCreateView have assigned those fields.
     */
    private final LoginDialogs loginUi = new LoginDialogView(this::getActivity, new LoginDialogs.Callback() {
        @Override
        public void onTeamErrorNegative() {
            launchController.getLauncher().clearAccount();
        }

        @Override
        public void onChangeLoginMode() {
            binding.loginMode.performClick();
        }

        @Override
        public void onResetPasswordRequested(final String url) {
            try {
                // The LOADING state disabled the button and fields, so they are re-enabled and the
                // pending result cleared before the reset page is opened outside the app.
                loginViewModel.clearResult();

                setLoginEnabled(isLoginReady());
                binding.emailEdit.setEnabled(true);
                binding.pwdEdit.setEnabled(true);
                binding.gatewayEdit.setEnabled(true);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NO_HISTORY keeps the opened page off the back stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (Exception e) {
                LOG.warn("open url error :\n", e);
                if (e instanceof ActivityNotFoundException) {
                }
            }
        }

        public void clickLoginButton() {
            binding.loginButton.performClick();
        }

        @Override
        public void onCertificateAccepted(@NonNull final String alias, @NonNull final X509Certificate cert) {
            // The certificate is added and the store written before CertificateManager reloads,
            // and the lookup client is marked not ready; clicking the login button then retries
            // the same login with the new certificate in place.
            certificateStore.addTrustCertificate(alias, cert);
            certificateStore.store();
            CertificateManager.getInstance().reload();

            LookupClient.getInstance().setReady(false);

            binding.loginButton.performClick();
        }

        @Override
        public void onTeamErrorPositive() {
            final Launcher launcher = launchController.getLauncher();
            // clearAccount returns an account, and that account is passed to tryAutoLogin, so the
            // retry works with whatever account remains selected after the team is dropped.
            tryAutoLogin(launcher.clearAccount());
        }

        @Override
        public void onProxyAuthCancelled() {
            // Cancelling proxy authentication starts the login again through the normal button
            // path.
            binding.loginButton.performClick();
        }

        @Override
        public void onProgressCancelled() {
            // Setting needAutoLogin to FALSE makes any later autoLogin call return at once, so a
            // cancelled progress dialog is not followed by another automatic attempt.
            setNeedAutoLogin(false);
            loginViewModel.cancelLoginRequest();
        }

        @Override
        public void onResetPasswordDismissed(boolean loggedIn) {
            // Only a true flag continues to the final login step with the launcher's current
            // account; otherwise the screen stays as it is.
            if (loggedIn) {
                performLogin(launchController.getLauncher().getCurrentAccount());
            }
        }

        public void onAccountChanged(AccountItem accountItem) {
            LOG.trace("");
        }

        @Override
        public void onPolicyRequested() {
            binding.acceptPolicyCb.setChecked(true);
            // The policy box is checked first, and the click happens only when the button is
            // already enabled, that is, when isLoginReady held at the last refresh.
            if (binding.loginButton.isEnabled()) {
                binding.loginButton.performClick();
            }
        }
    }, new LoginDialogView.LoginDialogDependencies() {

        @Override
        public TrustStore getTrustStore() {
            return certificateStore;
        }

        @Override
        public LoginManager2 getLoginRepository() {
            return loginService;
        }

        @Override
        public Fragment getFragment() {
            return PortalFragmentLogin.this;
        }

        @Override
        public LoginViewModel getViewModel() {
            return loginViewModel;
        }

        @Override
        public AppPreferences getPreferences() {
            return prefs;
        }

        @Override
        public boolean isFingerprintEnabled() {
            // Fingerprint support for dialogs depends only on the app link that handleIntent
            // parsed; with no link, or an invalid one, it is reported as off.
            return appLinkUri != null && appLinkUri.isValid();
        }

        @Override
        public KeyStoreInfo getKeyStore() {
            return appLinkUri != null ? appLinkUri.getKeyStore() : null;
        }

        @Override
        public boolean isRememberMe() {
            // Reports remember-me only for logins that autoLogin started and only when the
            // launcher is not authenticating by fingerprint.
            boolean isFingerprintAuth = launchController.getLauncher().isFingerprintAuth();
            return autoSignInStarted && !isFingerprintAuth;
        }

        @Override
        public UserPrefs getAccountSettings(AccountItem accountItem) {
            return getAccountPrefs(accountItem);
        }

        @Override
        public UserViewModel getDatabaseViewModel() {
            return userViewModel;
        }

        @Override
        public boolean isOfflineModeSupported() {
            // The offline-mode answer is simply the current state of the stay-login checkbox.
            return binding.stayLoginChkbox.isChecked();
        }

        @Override
        public FragmentResultListener getLifecycleOwner() {
            return PortalFragmentLogin.this;
        }

        @Override
        public boolean isProgressCancelable() {
            // Progress can be cancelled only while a fingerprint dialog is attached under the tag
            // "DialogFingerprint".
            return isFingerprintShowing();
        }
    });

    final LaunchController launchController = new LaunchController(new Launcher.Callback() {
        @Override
        public AccountStore getAccountStore() {
            return ((RemoteApp) getActivity().getApplication()).getAccountStore();
        }

        @Override
        public AccountItem getCurrentAccount() {
            // Returns null when detached or when the store has no last account with a non-empty
            // accountId. Otherwise it prefers the cached database record for that key, mapped to
            // an AccountItem, and falls back to the stored account when the record has not been
            // loaded yet.
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }

            final AccountItem account = ((RemoteApp) getActivity().getApplication()).getAccountStore().getLastAccount();
            if (account != null && !TextUtils.isEmpty(account.accountId)) {
                AccountItem targetAccount = findAccount(account.getAccountKey());
                if (targetAccount == null) {
                    targetAccount = account;
                }
                return targetAccount;
            }
            return null;
        }

        @Override
        public AppPreferences getPrefs() {
            return prefs;
        }

        @Override
        public CredentialWatcher getCredentialWatcher() {
            return credentialWatcher;
        }

        @Override
        public EditText getGatewayField() {
            return binding.gatewayEdit;
        }

        @Override
        public CheckBox getStayLoginBox() {
            return binding.stayLoginChkbox;
        }

        @Override
        public EditText getEmailField() {
            return binding.emailEdit;
        }

        @Override
        public void clearTeamId(String accountUniqueId) {
            // SSO records keep their team in a separate field, so the matching one is cleared and
            // the record written back through userViewModel; an uncached id changes nothing.
            final AccountRecord user = usersByUniqueId.get(accountUniqueId);
            if (user != null) {
                if (user.isSso()) {
                    LOG.trace("reset teamId for SSO");
                    user.setSsoTeamId(null);
                } else {
                    LOG.trace("reset teamId");
                    user.setTeamId(null);
                }
                userViewModel.write(user);
            }
        }

        @Override
        public AccountItem findAccount(String accountUniqueId) {
            // Answers only from usersByUniqueId, so it returns null for accounts whose record has
            // not been loaded yet.
            final AccountRecord user = usersByUniqueId.get(accountUniqueId);
            if (user != null) {
                return AccountRecordMapper.toAccountItem(user);
            }
            return null;
        }

        @Override
        public boolean isLoginModeRemote() {
            // Login mode 1 is the mode that hides the password field in refreshAccounts and counts
            // as password-filled in isPasswordFilled.
            return prefs.getLoginMode() == 1;
        }
    });

    /**
     * Pauses a successful login when any team still has STB time left: for teams with stbTimeLeft
     * values 0 and 30, the second sets hasPendingStbBinding, the progress dialog is dismissed and
     * the switch dialog is shown instead of finishing. With an empty or null team list, or with no
     * positive time, it goes straight to onLoginSuccess; a non-SUCCESS team lookup does nothing.
     */
    private void onUsersLoaded(final Resource<LoginResult> loginResource, final Resource<List<TeamItem>> stbUserResource) {
        if (stbUserResource.status == Resource.Status.SUCCESS) {
            if (stbUserResource.data != null && !stbUserResource.data.isEmpty()) {
                for (final TeamItem teamItem : stbUserResource.data) {
                    if (teamItem.getStbTimeLeft() > 0) {
                        hasPendingStbBinding = true;
                        break;
                    }
                }
                if (hasPendingStbBinding) {
                    // offer switching to STB instead of finishing the login
                    dismissDialog("ProgressDialogFragment");
                    showSwitchToStbDialog();
                    return;
                }
                onLoginSuccess(loginResource);
                return;
            }
            onLoginSuccess(loginResource);
        }
    }

    /**
     * Finishes a successful result. The progress dialog is dismissed, the server's stay-login flag
     * (when a verify block is present) is stored in that account's settings, and the account
     * becomes the launcher's current one. Then either a reset-password dialog is shown or
     * performLogin continues at once.
     */
    private void onLoginSuccess(Resource<LoginResult> response) {
        dismissDialog("ProgressDialogFragment");

        LoginResult result = response.data;
        AccountItem currentLoginAccount = result.getLoginInfo().getAccountItem();
        FulongVerifyJson verify = response.data.getVerifyJson();
        if (verify != null) {
            // Only logs the refusal; the flag itself is still written into the account settings
            // below, whatever its value.
            if (!verify.getUser().getStayLogin()) {
                LOG.info("LoginPolicy: not allow stay_login next time");
            }
            UserPrefs userPrefs = getAccountPrefs(currentLoginAccount);
            userPrefs.setStayLogin(verify.getUser().getStayLogin());
        }

        launchController.getLauncher().setAccount(currentLoginAccount);
        //check reset
        FulongRestPassword pwdInfo = response.data.getPassword();
        // When the server returns password info, the reset dialog is shown with its message and
        // reset URL, and performLogin is not called here.
        if (pwdInfo != null) {
            String resetUrl = pwdInfo.getResetUrl();
            loginUi.showResetPasswordDialog(pwdInfo.getMessage(), resetUrl, true);
        } else {
            performLogin(currentLoginAccount);
        }
    }

    /**
     * In login mode 1 the password field is hidden, so a password always counts as filled there
     * regardless of passwordValid.
     */
    private boolean isPasswordFilled() {
        return passwordValid || prefs.getLoginMode() == 1;
    }

    /**
     * Returns true only when it started something: a fingerprint prompt or a login button click.
     * With the biometric lock on and a bound credential it shows the purpose-0 fingerprint dialog;
     * otherwise it clicks login when the fields are ready and stay-login is allowed. When
     * stay-login is off, the password field is cleared so an old password is not left on screen.
     */
    private boolean tryAutoLogin(final AccountItem account) {
        LOG.trace("");
        boolean goToNext = false;
        final UserPrefs accountSettings = getAccountPrefs(account);
        boolean isStayLogin = accountSettings.isStayLogin();
        // The biometric branch differs from the plain one only in that a record bound to a
        // fingerprint goes to the fingerprint dialog before any click; when the record is missing
        // from usersByUniqueId it counts as unbound.
        if (accountSettings.isBiometricLockEnabled()) {
            final AccountRecord user = usersByUniqueId.get(account.getAccountKey());
            boolean hasBiometricCredential = user != null ? user.isFingerprintBound() : false;
            if (hasBiometricCredential) {
                showFingerprintDialog(account, 0);
                goToNext = true;
            } else if (isLoginReady() && isStayLogin) {
                binding.loginButton.performClick();
                goToNext = true;
            } else if (!isStayLogin) {
                LOG.warn("LoginPolicy: stayLogin not allowed");
                binding.pwdEdit.setText("");
            } else {
                LOG.debug("biometric credential had invalidated");
            }
        } else {
            if (isLoginReady() && isStayLogin) {
                binding.loginButton.performClick();
                goToNext = true;
            } else {
                LOG.trace("IllegalArgument for auto login");
                if (!isStayLogin) {
                    LOG.warn("LoginPolicy: stayLogin not allowed");
                    binding.pwdEdit.setText("");
                }
            }
        }
        return goToNext;
    }

    /**
     * Always returns true, so isLoginReady depends only on email validity and isPasswordFilled.
     */
    private boolean isLoginAllowed() {
        return true;
    }

    private boolean isEmailValid() {
        return emailValid;
    }

    /**
     * Re-applies the current login mode to the password area and mode label, refreshes the button,
     * then reloads the account dropdown. Mode 0 shows the password layout and the standard label;
     * mode 1 makes the password and forgot links invisible while keeping their space. The list is
     * emptied before the reload so stale entries are not shown while the database query runs.
     */
    private void refreshAccounts() {
        binding.loginMode.setVisibility(View.VISIBLE);
        final int loginMode = prefs.getLoginMode();
        if (loginMode == 0) {
            binding.pwdLayout.setVisibility(View.VISIBLE);
            binding.forgotPwd.setVisibility(View.VISIBLE);
            binding.forgotPwd.setVisibility(View.GONE);
            binding.loginMode.setText(R.string.login_mode_standard);
        } else if (loginMode == 1) {
            binding.pwdLayout.setVisibility(View.INVISIBLE);
            binding.loginMode.setText(R.string.login_mode_remote);
            binding.forgotPwd.setVisibility(View.INVISIBLE);
        }

        refreshLoginEnabled();

        accountAdapter.setAccounts(null);

        final LiveData<List<AccountRecord>> liveData = userViewModel.getAll();
        if (liveData != null) {
            // The observer removes itself on its first callback, so each call of refreshAccounts
            // reads the account list exactly once.
            liveData.observe(getViewLifecycleOwner(), new Observer<List<AccountRecord>>() {
                @Override
                public void onChanged(final List<AccountRecord> users) {
                    liveData.removeObserver(this);

                    final TextView emptyView = accountPopup.getContentView().findViewById(R.id.no_accounts_view);
                    final RecyclerView recyclerView = accountPopup.getContentView().findViewById(R.id.account_switch_recycler_view);
                    // Exactly one of the empty-state text and the list is visible, depending on
                    // whether any record came back.
                    emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(!users.isEmpty() ? View.VISIBLE : View.GONE);

                    final ArrayList<UserAccountItem> accounts = new ArrayList<>();
                    boolean isEmailPasswordMatched = false;

                    // Builds the account typed on screen, trimmed email plus gateway, to compare
                    // against each saved record.
                    final AccountItem userInfoItem = new AccountItem.Builder()
                            .accountId(binding.emailEdit.getText().toString().trim())
                            .email(binding.emailEdit.getText().toString().trim())
                            .host(binding.gatewayEdit.getText().toString())
                            .build()
                            .setRemembered(false);

                    for (final AccountRecord user : users) {
                        if (user != null) {
                            // Null entries are skipped for the cache, but every entry, null ones
                            // included, is still passed to toUserAccountItem below.
                            usersByUniqueId.put(user.uniqueId, user);
                        }

                        // Only for app-link launches: when a saved record is the same account as
                        // the one typed and has a non-empty displayName, that displayName is
                        // written into the password field and an automatic login follows after the
                        // loop.
                        if (appLinkUri != null && TextUtils.isEmpty(userInfoItem.displayName)) {
                            AccountItem user2Account = AccountRecordMapper.toAccountItem(user);
                            if (userInfoItem.isSameAccount(user2Account) && !TextUtils.isEmpty(user2Account.displayName)) {
                                binding.pwdEdit.setText(user2Account.displayName);
                                isEmailPasswordMatched = true;
                            }
                        }

                        accounts.add(AccountRecordMapper.toUserAccountItem(user));
                    }

                    accountAdapter.setAccounts(accounts);
                    accountPopup.update();

                    // autoLogin runs once after the whole list is handled, even if several records
                    // matched.
                    if (isEmailPasswordMatched) {
                        autoLogin();
                    }
                }
            });
        }
    }

    /**
     * After recreation, dialogs that LoginDialogView or this fragment showed before are restored,
     * and result listeners are re-attached only for result dialogs that still exist under their
     * tags. Without this step their results would not reach onFragmentResult.
     */
    private void restoreFragmentListeners(Bundle savedInstanceState) {
        LOG.trace("");
        if (savedInstanceState == null) {
            return;
        }
        loginUi.restoreDialogs(savedInstanceState);
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("WebViewFragment") != null) {
            fragmentManager.setFragmentResultListener("WebViewFragment", this, this);
        }
        if (fragmentManager.findFragmentByTag("Login2SVFragment") != null) {
            fragmentManager.setFragmentResultListener("Login2SVFragment", this, this);
        }
    }

    private void setNeedAutoLogin(final boolean flag) {
        // Setting the same value again does nothing and logs nothing; only the first value and
        // real changes are logged.
        if (needAutoLogin != null && (needAutoLogin == flag)) {
            return;
        }
        needAutoLogin = flag;
        LOG.trace("bNeedAutoLogin --> {}", flag);
    }

    /**
     * True in login mode 1; passed as the second argument of every ServerQuery this class builds.
     */
    private boolean isAccountPolicyOn() {
        return prefs.getLoginMode() == 1;
    }

    private void showAccountDropdown() {
        // Asks the view model to reload the account list; the list itself arrives through the
        // observer registered in refreshAccounts.
        userViewModel.refreshUsers(new ServerQuery(null, isAccountPolicyOn()));
        // The popup takes the email field's current width, so it lines up with the field it drops
        // down from.
        accountPopup.setWidth(binding.emailEdit.getWidth());

        accountPopup.showAsDropDown(binding.emailEdit);
        // The soft keyboard is hidden so it does not cover the dropdown.
        final InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(binding.emailEdit.getWindowToken(), 0);
        }
    }

    private boolean isFingerprintShowing() {
        // Only checks whether a fragment is attached under the tag "DialogFingerprint"; the cast
        // is not needed for that check.
        final FingerprintDialog dialog = (FingerprintDialog) getActivity().getSupportFragmentManager().findFragmentByTag("DialogFingerprint");
        return dialog != null;
    }

    /**
     * Purpose 0 checks the fingerprint for a sign-in and clears the password field when it fails.
     * Purpose 2 is used by performLogin before handing the account on, and its result continues
     * into performLogin. The method returns early when the fragment is detached or when a
     * fingerprint dialog is already shown.
     */
    private void showFingerprintDialog(final AccountItem accountItem, final int purpose) {
        LOG.trace("purpose:{}", purpose);
        if (getActivity() == null) {
            return;
        }
        if (isFingerprintShowing()) {
            LOG.trace("dialog has show!");
            return;
        }
        final FingerprintDialog dialog = FingerprintDialog.newInstance(new FingerprintDialog.FingerprintArgs.Builder()
                .setAccount(accountItem)
                .setPurpose(purpose)
                .build());
        dialog.setCallback(new FingerprintDialog.ResultListener() {
            @Override
            public void onAliasRemoved(final String accountUniqueId) {
                // When the fingerprint key behind an account is removed, that account's saved
                // credentials are cleared and written back, so the record no longer counts as
                // fingerprint-bound.
                if (accountUniqueId != null) {
                    LOG.trace("update the user due to fingerprint invalidated");

                    final AccountRecord user = usersByUniqueId.get(accountUniqueId);
                    if (user != null) {
                        user.updateCredentials(null, null, null);
                        userViewModel.write(user);
                    }
                }
            }

            @Override
            public void onResult(final boolean ok, final int purpose) {
                if (purpose == 0) {
                    if (!ok) {
                        binding.pwdEdit.setText("");
                    }
                } else if (2 == purpose) {
                    // fingerprintVerified is set before performLogin so that its biometric check
                    // is passed over and the dialog is not opened again for the same login.
                    fingerprintVerified = true;
                    performLogin(accountItem);
                }
            }
        });
        try {
            // executePendingTransactions attaches the dialog at once, so isFingerprintShowing
            // finds it if a second request arrives right away.
            dialog.show(getActivity().getSupportFragmentManager(), "DialogFingerprint");
            getActivity().getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            LOG.error("show DialogFingerprint error:\n", e);
        }
    }

    private void navigateForgotPassword() {
        navigateForgotPasswordSafe();
    }

    private static final String installPermissionTag = "InstallPackagePermissionDialog";

    /**
     * Shows a non-cancelable prompt asking the user to allow installs from this app; a prompt
     * already present under installPermissionTag is not duplicated. Allow opens the system setting
     * through unknownSourcesLauncher, whose result decides whether the APK gets installed.
     */
    private void showInstallPermissionDialog() {
        if (getActivity() != null) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(installPermissionTag);
            if (dialog == null) {
                dialog = new CommonDialog.Builder()
                        .setTitle(String.format(getString(R.string.install_permission_title), getString(R.string.install_permission_app_name)))
                        .setMessage(getString(R.string.install_permission_message))
                        .setCancelable(false)
                        .setNegativeButton(getString(com.galsario.remote.R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(getString(R.string.install_permission_allow), (dialog1, which) -> {
                            try {
                                // Both catch blocks only log, so a device without that settings
                                // screen leaves the prompt closed and nothing installed.
                                final Intent intent = UpdateInstaller.getManageUnknownSourcesIntent(getContext());
                                unknownSourcesLauncher.launch(intent);
                            } catch (ActivityNotFoundException e) {
                                LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                            } catch (Exception e) {
                                LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                            }
                        })
                        .create();
                try {
                    dialog.show(fm, installPermissionTag);
                    fm.executePendingTransactions();
                } catch (Exception e) {
                    LOG.error("showFailedDialogWithLogout exception:\n", e);
                }
            }
        }


    }

    /**
     * When the biometric lock is on, this login has not been fingerprint-verified, the device has
     * enrolled biometrics, and the account's record is not yet bound, it opens the purpose-2
     * fingerprint dialog and stops; that dialog calls back into this method. Otherwise the account
     * goes to the host, which must be a PortalActivity, together with whether the screen was
     * opened from an app link.
     */
    private void performLogin(final AccountItem account) {
        final UserPrefs accountPrefs = getAccountPrefs(account);
        if (!fingerprintVerified && accountPrefs.isBiometricLockEnabled()) {
            final AccountRecord user = usersByUniqueId.get(account.getAccountKey());
            boolean hasBiometricCredential = user != null ? user.isFingerprintBound() : false;
            if (SecurityHelper.hasEnrolledBiometrics(getContext()) && SecurityHelper.isDeviceSupported() && !hasBiometricCredential) {
                showFingerprintDialog(account, 2);
                return;
            }
        }
        ((PortalActivity) getActivity()).onAccountSelected(account, appLinkUri != null);
    }

   final void showMoreActions(@Nullable final AccountItem account) {
       LOG.trace("");
       if (getActivity() == null) {
           return;
       }

       // The fingerprint entry is offered only for an account with a non-empty displayName whose
       // settings have the biometric lock on; with a null account both checks are false.
       final boolean hasValidAccount = account != null ? !TextUtils.isEmpty(account.displayName) : false;
       final boolean useFingerprint = account != null ? getAccountPrefs(account).isBiometricLockEnabled() : false;


       final FragmentManager fm = getActivity().getSupportFragmentManager();
       final LoginMoreActionDialog dialog = (LoginMoreActionDialog) fm.findFragmentByTag("LoginMoreActionDialog");
       if (dialog != null) {
           LOG.trace("LoginMoreActionDialog dialog has show!");
           return;
       }
       // The forgot-password entry is always offered and sign-up never is.
       final LoginMoreActionDialog dialog2 = (LoginMoreActionDialog) LoginMoreActionDialog.newInstance(new LoginMoreActionDialog.LoginMoreActionOptions.LoginMoreActionOptionsBuilder()
               .setFingerprint(useFingerprint && hasValidAccount)
               .setForgot(true)
               .setSignup(false)
               .build());
       dialog2.setCallback(new LoginMoreActionDialog.LoginMoreActionCallback() {
           @Override
           public void onFingerprintClicked() {
               LOG.trace("");
               showFingerprintDialog(account, 0);
           }

           @Override
           public void onSignupClicked() {
               LOG.trace("");
           }

           @Override
           public void onForgotClicked() {
               LOG.trace("");
               navigateForgotPassword();
           }
       });
       // Exceptions from showing the dialog, for example after the state has been saved, are
       // caught so the click does not crash the screen.
       try {
           dialog2.show(getActivity().getSupportFragmentManager(), "LoginMoreActionDialog");
       } catch (Exception e) {
       }
   }

    /**
     * Passes the email typed so far as the "email" argument of the forgot-password destination.
     * Nothing happens without a view, and navigation errors are only logged.
     */
    private void navigateForgotPasswordSafe() {
        LOG.trace("");
        if (getView() != null) {
            try {
                final NavController controller = NavHostFragment.findNavController(this);
                Bundle bundle = new Bundle();
                Editable editable = binding.emailEdit.getEditableText();
                String s = editable.toString();
                bundle.putString("email", s);
                controller.navigate(R.id.action_forgot_password, bundle);
            } catch (Exception e) {
                LOG.warn("NavController navigate fragmentForgotPwd exception:\n", e);
            }
        }
    }

   private void showResetPasswordDialog(final String title, final String content) {

       FragmentManager fm;
       DialogFragment dialogFrag;
       if (getActivity() == null) {
           return;
       }

       // This dialog lives in the child fragment manager, unlike the other dialogs here, so its
       // tag check only sees dialogs this fragment itself has added.
       fm = getChildFragmentManager();
       dialogFrag = (DialogFragment) fm.findFragmentByTag(resetPasswordTag);
       if (dialogFrag != null) {
           // DialogFragment is existed; skip this time
           return;
       }

       dialogFrag = new CommonDialog.Builder()
               .setTitle(title)
               .setMessage(content)
               .setPositiveButton(getString(com.galsario.remote.R.string.dialog_ok), null)
               .setCancelable(true)
               .create();

       try {
           dialogFrag.show(fm, resetPasswordTag);
           fm.executePendingTransactions();
       } catch (Exception e) {
           LOG.error("showSTEResetPasswordDialog exception:\n", e);
       }
   }

   private void navigateSignup() {
       LOG.trace("");
       int actionID = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getSignupActionId();
       // An action id of 0 from the flavor policy means this build has no sign-up destination.
       if (actionID != 0) {
           try {
               final NavController controller = NavHostFragment.findNavController(this);
               controller.navigate(actionID);
           } catch (Exception e) {
               LOG.error("NavController navigate portalFragmentSignup exception:\n", e);
           }
       }
   }

   private void showStayLoginTip() {
       // Requires an attached activity; an existing tip dialog is left as it is instead of
       // stacking a second one.
       final FragmentManager fm = getActivity().getSupportFragmentManager();
       DialogFragment dialog = (CommonDialog) fm.findFragmentByTag(stayLoginTipTag);
       if (dialog == null) {
           dialog = new CommonDialog.Builder()
                   .setMessage(getString(R.string.stay_login_tip))
                   .setPositiveButton(getString(com.galsario.remote.R.string.dialog_ok), null)
                   .create();

           try {
               dialog.show(fm, stayLoginTipTag);
           } catch (Exception e) {
           }

       } else {
           LOG.trace("dialog has show!");
       }
   }

    private static final String switchToStbDialogTag = "SwitchToSTBDialog";

    /**
     * Shown by onUsersLoaded when a team still has STB time left. Its listener can finish the
     * paused login, send the user toward the other client, or give control back to the form. An
     * existing dialog under the same tag stops a second one from opening.
     */
    private void showSwitchToStbDialog() {
        LOG.trace("");

        if (getActivity() == null) {
            return;
        }
        SwitchToStbDialog dialog = (SwitchToStbDialog) getActivity().getSupportFragmentManager().findFragmentByTag(switchToStbDialogTag);
        if (dialog != null) {
            LOG.trace("dialog has show!");
            return;
        }
        try {
            dialog = new SwitchToStbDialog();
            dialog.setListener(new SwitchToStbDialog.SwitchToStbListener() {
                // Continue finishes the login paused in onUsersLoaded by running onLoginSuccess on
                // lastResource, the response onChanged stored most recently.
                @Override
                public void onContinue() {
                    // User chose Positive, launch the last result
                    onLoginSuccess(lastResource);
                }

                // Depending on the install-permission state, this either goes through
                // InstallPermissionUtils or opens the client download in an outside app.
                @Override
                public void onOpenBusiness() {
                    if (getContext() == null) {
                        return;
                    }

                    if (InstallPermissionUtils.isPermissionGranted(getContext())) {
                        InstallPermissionUtils.requestPermission(getContext());
                    } else if (InstallPermissionUtils.isPermissionRequestable(getContext())) {
                        InstallPermissionUtils.showPermissionRationale(getContext());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://download.example/client/remote_client_arm.apk"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If no app can open the download, the app's own downloader fetches
                            // the file, reporting to downloadListener, and the progress dialog is
                            // shown for it.
                            LOG.warn("Exception:\n", e);
                            StbFileDownloader downloader = ((RemoteApp) getContext().getApplicationContext()).getLazyModule();
                            downloader.setCredentials(downloadListener);
                            downloader.start();

                            showStbDownloadDialog();

                        }
                    }

                }

                @Override
                public void onCancel() {
                    setLoginEnabled(isLoginReady());
                    binding.emailEdit.setEnabled(true);
                    binding.pwdEdit.setEnabled(true);
                    binding.gatewayEdit.setEnabled(true);

                }
            });

            dialog.show(getActivity().getSupportFragmentManager(), switchToStbDialogTag);
            getActivity().getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            LOG.error("show DialogFingerprint error:\n", e);
        }
    }

    private void navigatePrefsWebView(@NonNull final FragmentPrefsWebView.Args info) {
        LOG.trace("");
        // Does nothing without a view; navigation failures are only logged.
        if (getView() != null) {
            try {
                NavHostFragment.findNavController(this).navigate(R.id.action_prefs_web_view, info.toBundle());
            } catch (Exception e) {
                LOG.warn("NavController navigate fragmentPrefsWebView exception:\n", e);
            }
        }
    }

    /**
     * Drives the STB download: progress updates the dialog shown by showStbDownloadDialog, and
     * completion installs, asks for install permission, or exports the APK.
     */
    FileDownloader.Listener downloadListener = new FileDownloader.Listener() {

        @Override
        public boolean onError(FileDownloader.DownloadInfo downloadInfo, String s, Throwable throwable) {
            // Returning false from onError leaves any further handling to FileDownloader.
            return false;
        }

        // The dialog is looked up on the calling thread and updated on the UI thread; callbacks
        // that arrive after the dialog is gone or detached are dropped.
        @Override
        public void onProgress(long total, long finished) {
            StbDownloadDialogFragment dialog = (StbDownloadDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD");

            if (dialog == null || !dialog.isAdded()) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The multiplication happens in long before the division, so large byte counts
                    // neither overflow int nor round to zero: finished 3,000,000 of total
                    // 12,000,000 gives 300,000,000 / 12,000,000 = 25.
                    int progress = (int) (finished * 100 / total);
                    dialog.setProgress(progress);
                    if (progress >= 100) {
                        dialog.dismiss();
                    }

                }
            });

        }

        // The three paths are tried in order: install directly when the app may install packages,
        // ask for that permission when it can be requested, otherwise let the user save the APK
        // through the document picker handled by apkPickerLauncher.
        @Override
        public void onComplete(FileDownloader.DownloadInfo downloadInfo) {
            if (getContext() == null) {
                return;
            }

            if (UpdateInstaller.canInstallPackages(getContext().getApplicationContext())) {
                try {
                    UpdateInstaller.installApk(getContext().getApplicationContext(), downloadInfo.getFile().getPath());
                } catch (ActivityNotFoundException e) {
                    // A failed install hand-off is reported with a short toast instead of being
                    // thrown.
                    Toast.makeText(getContext().getApplicationContext(), getString(R.string.apk_install_failed), Toast.LENGTH_SHORT).show();
                }
            } else if (UpdateInstaller.canRequestInstallPermission(getContext().getApplicationContext())) {
                showInstallPermissionDialog();
            } else {
                LOG.warn("Not support to install the downloaded APK in App, so export to sdcard!");
                // ACTION_CREATE_DOCUMENT with the APK MIME type and a suggested title lets the
                // user choose where the file goes; the copy happens when the picker returns.
                final Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
                exportIntent.setType("application/vnd.android.package-archive");
                exportIntent.putExtra(Intent.EXTRA_TITLE, "RemoteClient.apk");
                apkPickerLauncher.launch(exportIntent);
            }
        }

    };

    /**
     * Copies the file into the document chosen by the user. try-with-resources closes both streams
     * on success and on failure, and any IOException ends in a failure toast instead of
     * propagating.
     */
    private void copyApk(Context context, Uri toUri, File apkFile) {

        LOG.debug("");

        try (final InputStream in = new FileInputStream(apkFile); final OutputStream out = context.getContentResolver().openOutputStream(toUri)) {

            final byte[] buffer = new byte[8192];
            int len = 0;
            // read returns -1 at end of file, so the loop stops there after writing each chunk of
            // up to 8192 bytes.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            Toast.makeText(context, R.string.apk_export_done, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {

            LOG.error("error:{}", e.getMessage(), e);
            Toast.makeText(context, R.string.apk_export_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called while the
     * fragment is being created, before it is started. A cancelled picker returns no data and is
     * ignored.
     */
    private final ActivityResultLauncher<Intent> apkPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (getContext() == null) {
            return;
        }

        // the picker may be closed without choosing a destination
        final Intent resultData = result.getData();
        if (resultData == null || resultData.getData() == null) {
            return;
        }
        final Uri toUri = resultData.getData();

        // The source is remote_client_arm.apk inside the "apk" folder of the app's external files
        // directory.
        final String dirPath = new File(getContext().getApplicationContext().getExternalFilesDir(null), "apk").getAbsolutePath();
        File apkFile = new File(dirPath, "remote_client_arm.apk");

        copyApk(getContext(), toUri, apkFile);
    });

    /**
     * Runs after the user returns from the install-permission setting; the install goes ahead only
     * if the app may now install packages. The APK path is taken from UpdateManager's current
     * state, which is cast to ApkInfo.
     */
    private final ActivityResultLauncher<Intent> unknownSourcesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (getContext() == null) {
            return;
        }

        final UpdateManager updateManager = ((RemoteApp) getContext().getApplicationContext()).getUpdateManager();
        if (UpdateInstaller.canInstallPackages(getContext().getApplicationContext())) {
            LOG.debug("Permission granted. Installing APK...");
            final UpdateManager.UpdateState.ApkInfo apkInfo = (UpdateManager.UpdateState.ApkInfo) updateManager.getState().getValue();
            UpdateInstaller.installApk(getContext().getApplicationContext(), apkInfo.getApkPath());
        } else {
            LOG.debug("Permission NOT granted. Skip to install APK...");
        }
    });

    /**
     * Cancelling the download dialog stops the shared downloader obtained from the application.
     */
    private final StbDownloadDialogFragment.CancelListener progressCancelListener = new StbDownloadDialogFragment.CancelListener() {
        @Override
        public void onCancel() {
            if (getContext() == null) {
                return;
            }
            final StbFileDownloader downloader = ((RemoteApp) getContext().getApplicationContext()).getLazyModule();
            downloader.stop();
        }
    };

    /**
     * Shows the download progress dialog under the tag that downloadListener.onProgress looks for;
     * if one is already shown it is kept. Errors while showing it are caught.
     */
    public void showStbDownloadDialog() {
        LOG.trace("");
        if (getActivity() == null) {
            return;
        }
        final FragmentManager fm;
        StbDownloadDialogFragment progressDialog;

        try {
            fm = getActivity().getSupportFragmentManager();
            progressDialog = (StbDownloadDialogFragment) fm.findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD");
            if (progressDialog != null) {
                LOG.trace("still show, go skip");
                return;
            }

            progressDialog = new StbDownloadDialogFragment();
            progressDialog.setCancelListener(progressCancelListener);
            progressDialog.show(fm, "ProgressDialogFragment_STB_DOWNLOAD");
            // Executing the transaction at once makes the dialog findable by tag before the first
            // progress callback arrives.
            fm.executePendingTransactions();
        } catch (Exception e) {
        }

    }


    /**
     * Dismisses whichever dialog fragment is attached under the tag, if any. requireActivity
     * throws when detached, and that exception is caught and logged like any other.
     */
    private void dismissDialog(final String tag) {
        LOG.trace("tag:{}", tag);
        try {
            DialogFragment frag = (DialogFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (frag != null) {
                frag.dismiss();
            }
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }
    }

    /**
     * Decides once whether to sign in automatically. With a valid email and a filled password, it
     * tries when the stay-login box is checked or needAutoLogin is TRUE. With only a valid email,
     * it tries only when the account's biometric lock is on. Example: the box is unchecked and
     * needAutoLogin is null, so nothing starts, and needAutoLogin still ends up FALSE.
     */
    private void autoLogin() {
        final boolean isAutoSignIn;
        boolean startAutoLogin = false;

        final boolean isChecked = binding.stayLoginChkbox.isChecked();

        // An explicit FALSE, from the intent, saved state or a cancelled progress dialog, stops
        // automatic sign-in before anything else is checked.
        if (Boolean.FALSE.equals(needAutoLogin)) {
            return;
        }

        if (isEmailValid() && isPasswordFilled() && isLoginAllowed()) {
            isAutoSignIn = isChecked || Boolean.TRUE.equals(needAutoLogin);
            if (isAutoSignIn) {
                LOG.trace("AUTO SIGN IN");
                autoSignInStarted = true;
                startAutoLogin = tryAutoLogin(launchController.getLauncher().getCurrentAccount());
            }
        } else if (isEmailValid() && isLoginAllowed()) {
            // biometric only
            final AccountItem account = launchController.getLauncher().getCurrentAccount();
            // This path has no password, so only a biometric lock can still let tryAutoLogin start
            // something.
            final UserPrefs accountPrefs = getAccountPrefs(account);
            if (accountPrefs.isBiometricLockEnabled()) {
                startAutoLogin = tryAutoLogin(account);
            }
        }

        if (!startAutoLogin) {
            LOG.trace("skip autoLogin, isChecked:{}, bNeedAutoLogin:{}, bMailNameIsOk:{}, bMailPwdIsOk:{}",
                    isChecked, needAutoLogin, emailValid, isPasswordFilled());
        }

        // Clearing the flag means later calls, for example from refreshAccounts after a match,
        // return at once.
        setNeedAutoLogin(false);
    }

    /**
     * Reuses the cached settings while the requested accountId equals the cached account name, and
     * builds new settings otherwise. Asking for account "a" and then "b" builds two objects, and
     * asking for "b" again returns the second. accountItem must not be null, since its accountId
     * is read.
     */
    private UserPrefs getAccountPrefs(@NonNull final AccountItem accountItem) {
        if (accountPrefs != null) {
            final String accountName = accountPrefs.getAccountName();
            if (!accountItem.accountId.equals(accountName)) {
                accountPrefs = new UserPrefs(getContext(), accountItem);
            }
        } else {
            accountPrefs = new UserPrefs(getContext(), accountItem);
        }

        return accountPrefs;
    }

    /**
     * Some result codes get extra handling before the common error dialogs. For returnCode -100, 1
     * or 8 with valid active info, codes 40409, 41404, 41403 and 40402 clear the launcher account
     * and show the switch-team error instead. For 103 the record may lose its credentials after a
     * failed auth. For 105 with 41403 only the account is cleared. All other cases fall through to
     * handleLoginData.
     */
    @SuppressLint("SwitchIntDef")
    private void handleLoginError(@NonNull final LoginResult result, boolean showFailuresToUser) {
        final int returnCode = result.resultCode;
        String errorMessage = getString(R.string.login_failed);
        String newMessage = result.getMessage();
        int resultCode = result.getCode();

        final AccountItem account = result.getLoginInfo().getAccountItem();

        final Launcher launcher = launchController.getLauncher();

        switch (returnCode) {
            case -100:
            case 1:
            case 8:
                if (account.isActiveInfoValid()) {
                    switch (resultCode) {
                        case 40409:
                        case 41404:
                        case 41403:
                        case 40402:
                            launcher.clearAccount();
                            // An empty server message is replaced with the local
                            // switch-team-failed text so the dialog always has something to show.
                            if (TextUtils.isEmpty(newMessage)) {
                                newMessage = getString(R.string.switch_team_failed);
                            }
                            loginUi.showSwitchTeamErrorDialog(newMessage);
                            return;
                    }

                }
                break;
            case 103:
                AccountRecord user = usersByUniqueId.get(account.getAccountKey());
                if (user != null) {
                    // checkFailedAuth on the cached record decides whether the saved credentials
                    // must be dropped; if so they are cleared, written, and any fingerprint dialog
                    // is closed.
                    boolean needUpdateUser = user.checkFailedAuth(account.displayName);
                    if (needUpdateUser) {
                        LOG.error("auth failed, invalidate the password");
                        user.updateCredentials(null, null, null);
                        userViewModel.write(user);
                        dismissDialog("DialogFingerprint");
                    }
                }
                if (account.isActiveInfoValid() && 41403 == resultCode) {
                    launcher.clearAccount();
                    if (TextUtils.isEmpty(newMessage)) {
                        newMessage = getString(R.string.switch_team_failed);
                    }
                    loginUi.showSwitchTeamErrorDialog(newMessage);
                    return;
                }
                break;
            case 105:
                // Unlike the cases above, this one clears the account but still goes on to the
                // common error handling.
                if (account.isActiveInfoValid() && 41403 == resultCode) {
                    launcher.clearAccount();
                }
                break;
            default:
                break;
        }

        loginUi.handleLoginData(result, showFailuresToUser);
    }

    /**
     * Parses an app link only when the intent's action is supported by AppLinkParser. The return
     * value reflects the appLinkUri field, so a link parsed earlier still counts when this intent
     * carries none.
     */
    private boolean handleIntent(final Intent intent) {
        LOG.trace("intent:{}", intent);
        if (intent != null) {
            if (intent.getAction() != null) {
                final String action = intent.getAction();
                if (AppLinkParser.isSupportedAction(action)) {
                    DefaultAppLinkParser appLinkParser = new DefaultAppLinkParser();
                    appLinkUri = appLinkParser.createLink(intent.getData());
                } else {
                    LOG.warn("PortalFrag handleIntent invalid intent action:{}", action);
                }
            }
        }

        final boolean ret = appLinkUri != null;
        LOG.trace("is Uri Launch ret:{}, linkUri:{}", ret, appLinkUri);
        return ret;
    }

    /**
     * Sets up the form and starts the launcher. It depends on onCreate having created
     * accountAdapter and userViewModel and having run handleIntent, because appLinkUri decides
     * between the URI-launch and standard modes. After wiring the views it resolves the last
     * account from the database before running autoLogin, and ends with refreshAccounts to fill
     * the dropdown.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        binding.loginButton.setOnClickListener(this);

        binding.forgotPwd.setPaintFlags(binding.forgotPwd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.forgotPwd.setOnClickListener(this);
        binding.forgotPwd.setVisibility(View.GONE);

        binding.trial.setPaintFlags(binding.trial.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.trial.setOnClickListener(this);

        binding.loginMode.setPaintFlags(binding.loginMode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.loginMode.setOnClickListener(this);

        binding.gatewayLayout.setVisibility(View.GONE);

        binding.trial.setVisibility(View.VISIBLE);
        binding.signup.setVisibility(View.GONE);
        binding.signup.setPaintFlags(binding.signup.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.signup.setOnClickListener(this);

        binding.ivStayLoginTip.setVisibility(View.VISIBLE);
        binding.ivStayLoginTip.setOnClickListener((v) -> {
            showStayLoginTip();
        });


        // The watcher wraps the password field and layout; the launcher reaches it through
        // getCredentialWatcher and onAccountClick sets passwords through it.
        credentialWatcher = new CredentialWatcher(binding.pwdEdit, binding.pwdLayout);
        binding.stayLoginChkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Each change of the checkbox is written straight to the app preferences.
                prefs.setStayLogin(isChecked);
            }
        });

        binding.emailLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountDropdown();
            }
        });


        // Enter on release logs in when the form is ready, otherwise moves focus to the first
        // field still missing; the key is consumed either way so Enter inserts nothing.
        binding.emailEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (isLoginReady()) {
                        binding.loginButton.performClick();
                    } else if (!isLoginAllowed()) {
                        binding.gatewayEdit.requestFocus();
                    } else if (!isPasswordFilled()) {
                        binding.pwdEdit.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        binding.pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (isLoginReady()) {
                        binding.loginButton.performClick();
                    } else if (!isLoginAllowed()) {
                        binding.gatewayEdit.requestFocus();
                    } else if (!isEmailValid()) {
                        binding.emailEdit.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Each validator stores its result and refreshes the button; the email is trimmed before
        // EmailUtils checks it, and the password and gateway only need a non-blank value.
        new FormValidator<String>(binding.emailEdit) {
            @Override
            protected void onValidChanged(boolean isValid) {
                emailValid = isValid;
                refreshLoginEnabled();
            }

            @Override
            protected boolean validate(String field) {
                return EmailUtils.isValid(field.trim());
            }
        };
        new FormValidator<String>(binding.pwdEdit) {
            @Override
            protected void onValidChanged(boolean isValid) {
                passwordValid = isValid;
                refreshLoginEnabled();
            }

            @Override
            protected boolean validate(String field) {
                return field.trim().length() > 0;
            }
        };
        new FormValidator<String>(binding.gatewayEdit) {
            @Override
            protected void onValidChanged(boolean isValid) {
                loginFieldValid = isValid;
                refreshLoginEnabled();
            }

            @Override
            protected boolean validate(String field) {
                return field.trim().length() > 0;
            }
        };

        // The popup is focusable and closes on outside touches; its list uses the adapter created
        // in onCreate.
        final AccountSwitchBinding accountSwitchBinding = AccountSwitchBinding.inflate(getLayoutInflater(), null, false);
        accountPopup = new PopupWindow(accountSwitchBinding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setOutsideTouchable(true);

        accountSwitchBinding.accountSwitchList.setLayoutManager(new LinearLayoutManager(getActivity()));
        accountSwitchBinding.accountSwitchList.setAdapter(accountAdapter);

        final AccountItem defaultAccount = ((RemoteApp) getActivity().getApplication()).getAccountStore().getLastAccount();
        // The launcher starts before the default account is looked up, so setDefaultAccount below
        // acts on a launcher that is already running.
        if (appLinkUri != null) {
            launchController.start(LaunchController.Mode.URILaunch, appLinkUri, emptyEmailText);
        } else {
            launchController.start(LaunchController.Mode.Standard, null, emptyEmailText);
        }
        if (defaultAccount != null && !TextUtils.isEmpty(defaultAccount.accountId)) {
            final String accountUniqueId = defaultAccount.getAccountKey();
            final LiveData<AccountRecord> liveData = userViewModel.getUser(new ServerQuery(accountUniqueId, isAccountPolicyOn()));
            if (liveData == null) {
                autoLogin();
            } else {
                // observeForever is not tied to the view lifecycle, so the observer removes itself
                // on its first value; the record is cached, and the database copy is preferred
                // over the stored account before autoLogin runs.
                liveData.observeForever(new Observer<AccountRecord>() {
                    @Override
                    public void onChanged(final AccountRecord user) {
                        liveData.removeObserver(this);

                        if (user != null) {
                            usersByUniqueId.put(user.uniqueId, user);
                        }

                        if (launchController != null) {
                            final AccountItem account = user != null ? AccountRecordMapper.toAccountItem(user) : null;
                            launchController.setDefaultAccount(account != null ? account : defaultAccount);
                            autoLogin();
                        }
                    }
                });
            }
        } else {
            autoLogin();
        }
        binding.acceptPolicyCb.setVisibility(View.GONE);
        binding.acceptPolicyCbTitle.setVisibility(View.GONE);

        binding.more.setPaintFlags(binding.more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // With a valid email, the current account's record is loaded into the cache first, when
        // missing, so showMoreActions can decide on the fingerprint entry; otherwise the menu
        // opens without an account.
        binding.more.setOnClickListener((v)-> {
            if (isEmailValid() && isLoginAllowed()) {
                final Launcher launcher = launchController.getLauncher();
                final AccountItem account = launcher.getCurrentAccount();

                final AccountRecord existingUser = usersByUniqueId.get(account.getAccountKey());
                if (existingUser == null) {
                    final LiveData<AccountRecord> liveData = userViewModel.getUser(new ServerQuery(account.getAccountKey(), isAccountPolicyOn()));
                    if (liveData != null) {
                        liveData.observeForever(new Observer<AccountRecord>() {
                            @Override
                            public void onChanged(final AccountRecord user) {
                                liveData.removeObserver(this);

                                if (user != null) {
                                    usersByUniqueId.put(user.uniqueId, user);
                                }

                                launchController.getLauncher().updateAccount(account);
                                showMoreActions(account);
                            }
                        });
                    } else {
                        showMoreActions(account);
                    }
                } else {
                    showMoreActions(account);
                }
            } else {
                showMoreActions(null);
            }
        });

        binding.more.setVisibility(View.VISIBLE);

        // Fills the account dropdown and applies the current login mode to the form.
        refreshAccounts();
    }

    /**
     * The same test that enables the login button and gates the Enter key and automatic logins.
     */
    private boolean isLoginReady() {
        return isEmailValid() && isPasswordFilled() && isLoginAllowed();
    }

    /**
     * Collects the app's services and the activity-scoped view models, which outlive this
     * fragment's recreation. It then restores needAutoLogin and the verification code, applies the
     * caller's extras, and parses any app link. The extras run after the saved state, so they win.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        final RemoteApp app = (RemoteApp) getActivity().getApplication();
        loginService = app.getLoginInfo();
        certificateStore = app.getAppComponent();
        prefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        // Scoping both view models to the activity means a login in progress and its result
        // survive the fragment being recreated.
        loginViewModel = new ViewModelProvider(getActivity(), new LoginViewModelFactory(
                app.getPolicyStore(), app.getLookupClient(), loginService))
                .get(LoginViewModel.class);
        userViewModel = new ViewModelProvider(getActivity(), new MainViewModelFactory(getContext()))
                .get(UserViewModel.class);
        accountAdapter = new AccountSwitchAdapter(getActivity(), userViewModel, this);

        if (savedInstanceState != null) {
            setNeedAutoLogin(savedInstanceState.getBoolean("bNeedAutoLogin"));
            verifyCode = savedInstanceState.getString("code");
            restoreFragmentListeners(savedInstanceState);
        }

        emptyEmailText = false;

        final Intent callerIntent = getActivity().getIntent();
        // Any extras bundle sets needAutoLogin, and a missing "AUTO_SIGNIN" key counts as false,
        // so autoLogin will then return at once.
        final Bundle extras = callerIntent.getExtras();
        if (extras != null) {
            LOG.trace("FORCE NOT SIGN IN");
            setNeedAutoLogin(extras.getBoolean("AUTO_SIGNIN", false));
            emptyEmailText = extras.getBoolean("EMPTY_EMAIL_TEXT", false);
        }
        LOG.trace("getIntent bNeedAutoLogin:{}", needAutoLogin);

        handleIntent(getActivity().getIntent());
    }

    /**
     * Code from the last two-step verification dialog; the login button resubmits it while the
     * repository waits for two-step verification, and it is saved across recreation.
     */
    private String verifyCode;
    /**
     * Most recent response that reached the end of onChanged; the switch-to-STB dialog uses it to
     * finish a paused login.
     */
    private Resource<LoginResult> lastResource;

    /**
     * Mirrors the login request state in the UI. LOADING shows progress and locks the form, CANCEL
     * and ERROR unlock it and close the progress dialog, and SUCCESS goes on to onLoginSuccess. An
     * ERROR with no data shows the generic failure dialog and returns before lastResource is
     * updated.
     */
    @Override
    public void onChanged(Resource<LoginResult> response) {
        LOG.trace("{}", response);
        if (response == null) {
            return;
        }

        switch (response.status) {
            case LOADING: {
                loginUi.showProgressDialog(null);
                setLoginEnabled(false);
                binding.emailEdit.setEnabled(false);
                binding.pwdEdit.setEnabled(false);
                binding.gatewayEdit.setEnabled(false);
            }
            break;
            case CANCEL: {
                setLoginEnabled(isLoginReady());
                binding.emailEdit.setEnabled(true);
                binding.pwdEdit.setEnabled(true);
                binding.gatewayEdit.setEnabled(true);

                dismissDialog("ProgressDialogFragment");
            }
            break;
            case SUCCESS: {
                onLoginSuccess(response);
            }
            break;
            case ERROR: {
                setLoginEnabled(isLoginReady());
                binding.emailEdit.setEnabled(true);
                binding.pwdEdit.setEnabled(true);
                binding.gatewayEdit.setEnabled(true);

                dismissDialog("ProgressDialogFragment");
                // The result is cleared before the error dialogs so the same error is not handled
                // again when the LiveData redelivers it.
                loginViewModel.clearResult();

                if (response.data == null) {
                    loginUi.showLoginFailedDialog(null, response.message, null);
                    return;
                }
                handleLoginError(response.data, true);
            }
            break;
            default:
                break;
        }
        lastResource = response; // Update last resource
    }

    private void setLoginEnabled(boolean enable) {
        // Clickability follows the enabled state as well.
        binding.loginButton.setEnabled(enable);
        binding.loginButton.setClickable(enable);
    }

    private void refreshLoginEnabled() {
        setLoginEnabled(isLoginReady());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("");

        // The binding is inflated without a parent; initViews needs it before anything else.
        binding = LoginLayoutBinding.inflate(inflater);

        initViews();
        // The flag was consumed by launchController.start inside initViews, so it is reset here.
        emptyEmailText = false;
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.trace("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");
        // Observers registered with the view's lifecycle owner are removed together with the view.
        loginViewModel.resultLiveData.removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onPause() {
        LOG.trace("");
        super.onPause();

        // A null token removes every pending callback and message from the handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        LOG.trace("");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // A null needAutoLogin is saved as false, so after recreation the undecided state
            // comes back as FALSE and blocks automatic sign-in.
            outState.putBoolean("bNeedAutoLogin", needAutoLogin == null ? false : needAutoLogin);
            outState.putString("code", verifyCode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");

        // The result observer is tied to the view lifecycle, so it stops with the view and is
        // registered again when the view is recreated.
        loginViewModel.resultLiveData.observe(getViewLifecycleOwner(), this);
        // Back cancels any running login and pops this destination, then disables this callback
        // and dispatches back again, so the next handler or the default behaviour runs and this
        // one does not catch its own dispatch.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                LOG.trace("");
                if (loginViewModel != null) {
                    loginViewModel.cancelLoginRequest();
                }

                final NavController navController;
                try {
                    navController = NavHostFragment.findNavController(PortalFragmentLogin.this);
                    navController.popBackStack();
                } catch (Exception e) {
                }
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
        final NavController navController = NavHostFragment.findNavController(this);
        // Reads the sign-up result that another destination left in this entry's saved state.
        if (navController.getCurrentBackStackEntry() != null) {
            final SavedStateHandle handle = navController.getCurrentBackStackEntry().getSavedStateHandle();
            handle.getLiveData("sign_up_info").observe(getViewLifecycleOwner(), (obj) -> {
                if (obj instanceof Bundle) {
                    String signedEmail = ((Bundle) obj).getString("signed_email");
                    String signedPwd = ((Bundle) obj).getString("signed_pwd");

                    binding.emailEdit.setText(signedEmail);
                    binding.pwdEdit.setText(signedPwd);

                    binding.loginButton.performClick();
                    // The key is removed after it has been used, so the filled-in credentials do
                    // not trigger another login when the LiveData emits again.
                    handle.remove("sign_up_info");
                }
            });
        }
    }

    @Override
    public void onAccountClick(UserAccountItem user) {
        accountPopup.dismiss();

        // Picks mode 0 when the saved account supports it, otherwise mode 1; the mode is applied
        // before the fields are filled so isLoginReady judges the password rule of the new mode.
        final int loginMode = user.loginModes.contains(0) ? 0 : 1;

        prefs.setLoginMode(loginMode);
        refreshAccounts();
        binding.emailEdit.setText(user.email);
        credentialWatcher.setPassword(user.password);
        binding.gatewayEdit.setText(user.gateway);

        // An automatic attempt is made only when the filled form is complete; tryAutoLogin still
        // applies the stay-login and biometric rules.
        if (isLoginReady()) {
            tryAutoLogin(user.toBuilder().build());
        }
    }

    /**
     * Handles results from the two-step verification dialog and the web view dialog, which
     * restoreFragmentListeners re-attaches after recreation.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        if (requestKey.equals("Login2SVFragment")) {
            final LoginSvFragment.LoginResult loginResult = LoginSvFragment.LoginResult.fromBundle(result);
            // A resend cancels and clears the current request and starts a new login through the
            // button.
            if (loginResult.resend) {
                loginViewModel.cancelLoginRequest();
                loginViewModel.clearResult();
                binding.loginButton.performClick();
                return;
            }

            if (loginResult.which == DialogInterface.BUTTON_POSITIVE) {
                // The code is kept before submitting so that the login button and saved state can
                // resend it; without a network connection a failure dialog is shown instead.
                verifyCode = loginResult.code;
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    loginViewModel.submitLogin(loginResult.code, loginResult.trust);
                } else {
                    loginUi.showLoginFailedDialog(
                            getString(R.string.network_error_title),
                            getString(R.string.network_error_message),
                            null);
                }
            } else {
                loginViewModel.cancelLoginRequest();
            }
            return;
        }
        if (requestKey.equals("WebViewFragment")) {
            final WebViewFragment.DialogResult ret = WebViewFragment.DialogResult.fromBundle(result);
            // RESULT_OK refreshes the login; any other result aborts and cancels it.
            if (ret.resultCode == Activity.RESULT_OK) {
                loginViewModel.refreshLogin();
            } else {
                loginViewModel.abortLogin();
                loginViewModel.cancelLoginRequest();
            }
            return;
        }
    }

    /**
     * Closes the soft keyboard on every click, then dispatches by view id. The login button either
     * resubmits the two-step verification code or starts a fresh login for the launcher's current
     * account. The other views open forgot-password, the trial page, sign-up, or toggle the login
     * mode.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            LOG.warn("Activity had detached");
            return;
        }

        final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        final int viewId = v.getId();
        if (viewId == R.id.login_button) {
            // While the repository waits for two-step verification, the stored code is sent again
            // with the trust-device preference instead of starting over.
            if (loginViewModel.getLoginState() != null && loginViewModel.getLoginState() == LoginRepository.State.WAIT_2SV) {
                loginViewModel.submitLogin(verifyCode, prefs.getTrustDevice());
            } else {
                LOG.trace("SIGIN/SIGOUT");
                final Launcher launcher = launchController.getLauncher();
                final AccountItem account = launcher.getCurrentAccount();
                // The current account is committed to the launcher before its record is looked up,
                // so the login below runs for the account shown on screen.
                launcher.setAccount(account);
                final String accountUniqueId = account.getAccountKey();
                final AccountRecord existingUser = usersByUniqueId.get(accountUniqueId);
                // A record not yet in the cache is loaded once and cached before login; when no
                // LiveData is returned, login goes ahead without it.
                if (existingUser == null) {
                    final LiveData<AccountRecord> liveData = userViewModel.getUser(new ServerQuery(accountUniqueId, isAccountPolicyOn()));
                    if (liveData == null) {
                        loginUi.login(account);
                    } else {
                        liveData.observeForever(new Observer<AccountRecord>() {
                            @Override
                            public void onChanged(final AccountRecord user) {
                                liveData.removeObserver(this);

                                if (user != null) {
                                    usersByUniqueId.put(user.uniqueId, user);
                                }

                                launcher.updateAccount(account);
                                loginUi.login(account);
                            }
                        });
                    }
                } else {
                    loginUi.login(account);
                }
            }
        } else if (viewId == R.id.forgot_pwd) {
            LOG.trace("FORGOT PASSWORD");
            navigateForgotPassword();
        } else if (viewId == R.id.trial) {
            String url = getResources().getString(R.string.trial_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.warn("Exception:\n", e);
            }
        } else if (viewId == R.id.signup) {
            LOG.trace("Signup a new account");
            navigateSignup();
        } else if (viewId == R.id.login_mode) {
            // Toggles between modes 0 and 1; any other stored value also becomes 0.
            final int loginMode = prefs.getLoginMode() == 0 ? 1 : 0;
            prefs.setLoginMode(loginMode);
            refreshAccounts();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The open dropdown is closed because its width was taken from the email field before the
        // configuration change.
        if ((accountPopup != null) && (accountPopup.isShowing())) {
            accountPopup.dismiss();
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Only the view with id clear_on_focus_edit reacts, and its text is cleared when it gains
        // focus.
        if (v.getId() == R.id.clear_on_focus_edit) {
            if (hasFocus) {
                EditText editText = (EditText) v;
                editText.setText("");
            }

        }
    }

    /**
     * Stores the given value as the agree-login-privacy preference.
     */
    private void saveStayLogin(final CompoundButton view, boolean value) {
        prefs.setAgreeLoginPrivacy(value);
    }

}
