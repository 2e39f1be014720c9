/*
 * Hosts a full-screen biometric dialog with three purposes. For login it decrypts a stored
 * credential, for unlock it encrypts the account value under a freshly created keystore key, and
 * for setup it only confirms the user. Creation runs newInstance, then onCreate (dependencies,
 * view models, app-link info), then onCreateView (parses FingerprintArgs and adapts the layout),
 * then onViewCreated, which posts a click on the touch icon. That click loads the AccountRecord
 * through UserQueryObserver unless one is cached, and then calls authenticateUser, which builds
 * the CryptoObject and shows the prompt. FingerprintAuthCallback handles the outcome by calling
 * back into the dialog and key helpers here, and results reach the host through ResultListener.
 */
package com.galsario.remote.dialog.fingerprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.keystore.FulongKeyStore;
import com.galsario.fulong.security.FulongSecurity;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.InsetDialogFragment;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.TrustStore;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.AccountRecord.EncryptedFieldHolder;
import com.galsario.remote.database.ServerQuery;
import com.galsario.remote.database.viewmodel.MainViewModelFactory;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginDialogView;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.login.LoginDialogs;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.policy.AppLinkParser;
import com.galsario.remote.policy.DefaultAppLinkParser;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.BiometricKeyHelper;
import com.galsario.remote.security.SecurityHelper;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.LoginBinding;


import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintDialog extends InsetDialogFragment implements FragmentResultListener {
    public  static final String TAG                                      = "DialogFingerprint";
    /**
     * These tags let each show*Dialog method find a dialog that is already showing and skip
     * creating a second one.
     */
    private static final String TAG_LOCK_DIALOG        = "DIALOG FINGER PRINT LOCK";
    private static final String TAG_PERMANENT_LOCK_DIALOG                = "DIALOG_FINGERPRINT_PERMANENT_LOCK";
    private static final String TAG_BIOMETRIC_ENROLL     = "TAG_BIOMETRIC_ENROLL";
    private static final String TAG_BIOMETRIC_FAILED     = "TAG_BIOMETRIC_FAILED";
    private static final String TAG_FINGERPRINT_CHANGED                  = "DIALOG_FINGER_PRINT_CHANGED";

    private LoginBinding binding;
    private LoginManager2      loginManager;
    private TrustStore       keyStoreManager;
    private LoginViewModel       loginViewModel;
    /**
     * Package-private so FingerprintAuthCallback can persist the updated record.
     */
    UserViewModel userViewModel;

    /**
     * Null until onCreateView parses the fragment arguments, so the prompt flow must not start
     * earlier.
     */
    @Nullable
    FingerprintArgs args;
    /**
     * Set by handleIntent only when the activity was launched with a supported app-link action; it
     * drives isFingerprintEnabled and getKeyStore in the login dependencies.
     */
    private AppLinkInfo linkInfo;
    private AppPreferences preference;
    /**
     * Optional; when it is null, results and alias removals are not reported to anyone.
     */
    ResultListener callback;

    final Logger logger = LoggerFactory.getLogger("ST-Remote");
    /**
     * Filled by UserQueryObserver after the first database load, so later clicks on the touch icon
     * authenticate without another query.
     */
    AccountRecord cachedUser;
    /**
     * Created on the first request and then returned for every later call, even if a different
     * AccountItem is passed.
     */
    private UserPrefs accountSettings;

    /**
     * The arguments are serialized into the fragment Bundle so they survive recreation;
     * onCreateView reads them back.
     */
    public static FingerprintDialog newInstance(@NonNull FingerprintArgs args) {
        FingerprintDialog f = new FingerprintDialog();
        final Bundle arg = new Bundle();
        args.saveToBundle(arg);
        f.setArguments(arg);

        return f;
    }

    /**
     * The presenter is built at construction, but its callbacks and dependencies read fields only
     * when they are invoked. They see the values set in onCreate and onCreateView, and calls made
     * before onCreate find nulls.
     */
    public FingerprintDialog() {
        FingerprintDialog self = this;
        loginPresenter = new LoginDialogView(self::getActivity, new LoginDialogs.Callback() {
            @Override
            public void onTeamErrorNegative() {

            }

            @Override
            public void onResetPasswordRequested(String url) {
                try {
                    // The pending login result is cleared before the browser opens the reset URL.
                    loginViewModel.clearResult();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (Exception e) {
                    logger.warn("open url error :\n", e);
                }
            }

            @Override
            public void onProxyAuthCancelled() {
                // The login is retried with args.account, which holds the decrypted password after
                // a login success.
                loginPresenter.login(args.account);
            }

            @Override
            public void onCertificateAccepted(@NonNull String host, @NonNull X509Certificate certificate) {
                // The certificate is persisted before the FulongSecurity state is cleared and the
                // login is retried.
                keyStoreManager.addTrustCertificate(host, certificate);
                keyStoreManager.store();
                FulongSecurity.getInstance().clearAll();
                loginPresenter.login(args.account);
            }

            @Override
            public void onPolicyRequested() {
                AccountItem accountItem = args.account;
                // Fingerprint settings are applied to the item before the listener and the login
                // retry see it.
                setFingerprintEnabled(accountItem);
                ((LoginDataManager) loginManager).getCallback().onAccountSelected(accountItem);
                loginPresenter.login(accountItem);
            }

            @Override
            public void onProgressCancelled() {
                loginViewModel.cancelLoginRequest();
            }

            @Override
            public void onResetPasswordDismissed(boolean isForce) {
                // The portal opens only on a forced dismissal; an optional dismissal leaves the
                // dialog as it is.
                if (isForce) {
                    openPortal(args.account);
                }
            }

            @Override
            public void onTeamErrorPositive() {
                loginPresenter.login(args.account);
            }

            @Override
            public void onChangeLoginMode() {
                // the login mode is switched on the password form
                finishToLogin();
            }

            public void onSuccess() {
                AccountItem accountItem = args.account;
                setFingerprintEnabled(accountItem);
                ((LoginDataManager) loginManager).getCallback().onAccountSelected(accountItem);
            }
        }, new LoginDialogView.LoginDialogDependencies() {
            @Override
            public TrustStore getTrustStore() {
                return keyStoreManager;
            }

            @Override
            public LoginManager2 getLoginRepository() {
                return loginManager;
            }

            @Override
            public Fragment getFragment() {
                return FingerprintDialog.this;
            }

            @Override
            public LoginViewModel getViewModel() {
                return loginViewModel;
            }

            @Override
            public AppPreferences getPreferences() {
                return preference;
            }

            // True only for an app-link launch with auto-login. This differs from the private
            // isFingerprintEnabled, which reads the stored login mode.
            @Override
            public boolean isFingerprintEnabled() {
                return linkInfo != null && linkInfo.isAutoLogin();
            }

            @Override
            public FulongKeyStore getKeyStore() {
                return linkInfo != null ? linkInfo.getKeyStore() : null;
            }

            @Override
            public boolean isRememberMe() {
                return true;
            }

            @Override
            public UserPrefs getAccountSettings(AccountItem accountItem) {
                // The activity must be attached on the first call, because getActivity() is
                // dereferenced.
                if (accountSettings == null){
                    accountSettings = new UserPrefs(getActivity().getApplication(), accountItem);
                }
                return accountSettings;
            }

            @Override
            public UserViewModel getDatabaseViewModel() {
                return userViewModel;
            }

            @Override
            public boolean isOfflineModeSupported() {
                return true;
            }

            @Override
            public FragmentResultListener getLifecycleOwner() {
                return FingerprintDialog.this;
            }

            @Override
            public boolean isProgressCancelable() {
                return true;
            }
        });
    }

    /**
     * Login presenter for retries after success, policy, certificate and proxy prompts;
     * FingerprintAuthCallback starts the login through it.
     */
    final LoginDialogs loginPresenter;

    @Nullable
    private BiometricPrompt createBiometricPrompt(BiometricPrompt.AuthenticationCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        Executor                     executor = ContextCompat.getMainExecutor(activity);
        return new BiometricPrompt(activity, executor, callback);
    }

    /**
     * The CryptoObject depends on the purpose: a decrypt cipher for login, an encrypt cipher under
     * a new key for unlock, and none otherwise. Setup, missing args, missing support and key
     * failures during unlock all fall back to a prompt without crypto. A key failure during login
     * ends the flow without any prompt.
     */
    final void authenticateUser(final AccountRecord user) {
        if (user == null) return;
        final BiometricPrompt.AuthenticationCallback callback = new FingerprintAuthCallback(FingerprintDialog.this, user);

        final BiometricPrompt prompt = createBiometricPrompt(callback);
        BiometricPrompt.CryptoObject cryptoObject = null;

        // A do/while(false) block, so each break jumps straight to showing the prompt.
        do {
            if (args == null) break;
            if (!SecurityHelper.isBiometricSupported()) break;
            // Keystore-backed biometric keys need API 23 or later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) break;

            if (args.purpose == FingerprintDialog.FingerprintArgs.PURPOSE_LOGIN) {
                // The alias is built from the account id and normalized email and must match the
                // one used when the unlock flow created the key.
                final String              alias = AccountUtils.buildKey(false, args.account.accountId, args.account.normalizedEmail);
                final Cipher              cipher;
                final SecretKey           key;
                final EncryptedFieldHolder encryptedField;
                try {
                    key = BiometricKeyHelper.getKey(alias);
                    cipher = BiometricKeyHelper.newCipher();
                    encryptedField = user.getEncryptedField();
                    // Without a stored encrypted field no CryptoObject is attached, and the
                    // callback later receives a null cipher.
                    if (encryptedField != null) {
                        byte[] iv = encryptedField.getIv();
                        // GCM with a 128-bit tag needs the same IV that cipher.getIV() produced at
                        // encryption in the unlock flow.
                        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
                        cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                    }
                } catch (KeyPermanentlyInvalidatedException e) {
                    logger.trace("KeyPermanentlyInvalidatedException:\n", e);
                    removeUserKey(user);
                    if (SecurityHelper.isBiometricEnabled(getContext())) {
                        showChangedDialog();
                    } else {
                        if (args != null && args.isUnlockPurpose()) {
                            showEnrollDialog(true, false);
                        } else {
                            showChangedDialog();
                        }
                    }
                    // Returns without prompting; the dialog shown above decides the next step.
                    return;
                } catch (NoSuchAlgorithmException | UnrecoverableKeyException | NoSuchPaddingException
                        | CertificateException | KeyStoreException | IOException | InvalidKeyException
                        | InvalidAlgorithmParameterException e) {
                    // Any other key or cipher failure clears the key and credentials, shows a
                    // toast and ends the flow.
                    logger.error("get Biometric key or init biometric crypto failed, exception:\n", e);
                    //清除流程
                    removeUserKey(user);
                    Toast.makeText(getContext(), getString(R.string.S2), Toast.LENGTH_SHORT).show();
                    finishToLogin();
                    return;
                }
                // Login is handled, so this skips the unlock block.
                break;
            }

            // Unlock always replaces the key: the old alias is deleted (a failure is only logged)
            // and a new key is created, so earlier ciphertext under this alias can no longer be
            // decrypted.
            if (FingerprintArgs.PURPOSE_UNLOCK == args.purpose) {
                final String alias = AccountUtils.buildKey(false, args.account.accountId, args.account.normalizedEmail);
                try {
                    try {
                        BiometricKeyHelper.deleteKey(alias);
                    } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                        logger.error("Delete key failed, exception:\n", e);
                    }
                    final SecretKey key    = BiometricKeyHelper.createKey(alias);
                    final Cipher    cipher = BiometricKeyHelper.newCipher();
                    // No IV is passed, so the cipher generates one; the callback reads it with
                    // getIV() and stores it beside the ciphertext.
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                    break;
                } catch (NoSuchAlgorithmException | NoSuchProviderException | UnrecoverableKeyException
                        | CertificateException | KeyStoreException | IOException | InvalidKeyException
                        | InvalidAlgorithmParameterException | NoSuchPaddingException e) {
                    // On failure cryptoObject stays null and the prompt runs without crypto, so
                    // the callback's unlock branch stores nothing.
                    logger.error("Create Biometric Key failed, exception:\n", e);
                }
            }
        } while (false);
        // A null prompt means the activity is gone, and nothing is shown.
        if (null != prompt) {
            // Only BIOMETRIC_STRONG is allowed, because a CryptoObject needs a strong
            // authenticator. Without device credentials the negative button text is mandatory.
            // With confirmation off, a passive biometric finishes without an extra tap.
            final BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.x3))
                    .setNegativeButtonText(getString(R.string.I))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .setConfirmationRequired(false)
                    .build();

            if (cryptoObject != null) {
                logger.trace("authenticate with crypto");
                prompt.authenticate(info, cryptoObject);
            } else {
                prompt.authenticate(info);
                logger.trace("authenticate without crypto");
            }
        }
    }

    /**
     * linkInfo is parsed from the intent data only for a supported action; the return value says
     * whether link info exists after the call.
     */
    private boolean handleIntent(Intent intent) {
        logger.trace("intent:{}", intent);
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            if (AppLinkParser.isSupportedAction(action)) {
                linkInfo = new DefaultAppLinkParser().createLink(intent.getData());
            } else {
                logger.warn("PortalFrag handleIntent invalid intent action:{}", action);
            }
        }
        boolean ret = linkInfo != null ? true : false;

        logger.trace("is Uri Launch ret:{}, linkUri:{}", ret, linkInfo);
        return ret;
    }

    /**
     * True only when the stored login mode equals 1; the same comparison sets the flag of the
     * database query in onCreateView.
     */
    private boolean isFingerprintEnabled() {
        return preference.getLoginMode() == 1;
    }

    /**
     * The database record is cleared and written before the keystore entry is deleted, so the
     * credentials are gone even when deletion fails. The listener then hears the alias.
     */
    final void removeUserKey(AccountRecord user) {
        logger.trace("");
        if (null == user) return;

        user.setCredentials(null, null, null);
        userViewModel.write(user);
        try {
            BiometricKeyHelper.deleteKey(user.alias);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            logger.error("Delete key failed, exception:\n", e);
        }
        if (callback != null) {
            callback.onAliasRemoved(user.alias);
        }
    }

    /**
     * 跳到「手機系統設定」「指紋/僅適用於指紋重新登錄」
     */
    private void openFingerprintSettings() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        logger.trace("Go to OS fingerprint settings page");

        // The enroll screen depends on the API level: biometric enroll limited to strong
        // authenticators on R and later, fingerprint enroll on P and Q, and security settings
        // before P.
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        try {
            // The result goes to settingsLauncher, which either retries or ends the flow.
            settingsLauncher.launch(intent);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment is created.
     */
    final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                logger.trace("ActivityResult:{}", result);
                if (args != null && args.isUnlockPurpose() && SecurityHelper.isBiometricEnabled(getContext())) {
                    // After an unlock purpose returns from settings with biometrics enabled,
                    // authentication is retried through a posted click. The post lets the view
                    // settle, and the binding check covers a view destroyed in the meantime.
                    binding.touchIcon.post(() -> {
                        if (getActivity() != null && binding != null) {
                            binding.touchIcon.performClick();
                        }
                    });
                } else {
                    finishToLogin();
                }
            });

    /**
     * 於帳號開啟指紋登入
     */
    private void setFingerprintEnabled(AccountItem accountItem) {
        logger.trace("");
        if (null == accountItem) return;

        accountItem.clearInfo(isFingerprintEnabled());
    }

    /**
     * 當被鎖住的時候，出現此dialog
     */
    final void showLockDialog() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        CommonDialog dlg = (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(TAG_LOCK_DIALOG);

        if (null == dlg) {
            FingerprintArgs args = this.args;
            final String    positiveBtnName;
            if (null != args && args.purpose == FingerprintArgs.PURPOSE_UNLOCK) {
                positiveBtnName = getString(R.string.r5);
            } else {
                positiveBtnName = getString(R.string.M2);
            }
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setMessage(getString(R.string.N2))
                    .setNegativeButton(getString(R.string.O2), (dialog, which) -> {})
                    .setPositiveButton(positiveBtnName, (dialog, which) -> finishToLogin())
                    .create()
                    .showNow(activity.getSupportFragmentManager(), TAG_LOCK_DIALOG);
        } else {
            logger.trace("dialog has shown");
        }
    }

    /**
     * Not cancelable, so the positive button, which ends the flow, is the only way out.
     */
    private void showChangedDialog() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        CommonDialog dlg = (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(TAG_FINGERPRINT_CHANGED);

        if (null == dlg) {
            new CommonDialog.Builder()
                    .setCancelable(false)
                    .setTitle(getString(R.string.Q2))
                    .setMessage(getString(R.string.P2))
                    .setPositiveButton(getString(R.string.M2), (dialog, which) -> finishToLogin())
                    .create()
                    .showNow(activity.getSupportFragmentManager(), TAG_FINGERPRINT_CHANGED);
        } else {
            logger.trace("fingerprint change dialog has shown");
        }
    }

    /**
     * @param toSettings true:go to fingerprint settings / false:text message dialog
     */
    final void showEnrollDialog(boolean toSettings, boolean isFailedAndLogout) {
        logger.trace("");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        FragmentManager fManager = activity.getSupportFragmentManager();
        if (fManager.findFragmentByTag(TAG_BIOMETRIC_ENROLL) != null) {
            logger.trace("already shown TAG_BIOMETRIC_ENROLL dialog");
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setCancelable(false)
                .setTitle(getString(R.string.Y2))
                .setMessage(getString(R.string.Z2));
        if (toSettings) {
            String btnName = getString(isFailedAndLogout ? R.string.M2 : R.string.r5);
            builder.setNegativeButton(btnName, (dialog, which) -> finishToLogin());
            builder.setPositiveButton(getString(R.string.k3), (dialog, which) -> openFingerprintSettings());
        } else {
            String btnName = getString(isFailedAndLogout ? R.string.M2 : R.string.r5);
            builder.setNegativeButton(btnName, (dialog, which) -> finishToLogin());
        }
        DialogFragment dialog = builder.create();
        try {
            // Showing can throw when the fragment manager cannot commit; the exception is logged,
            // and no dialog appears.
            dialog.show(fManager, TAG_BIOMETRIC_ENROLL);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    /**
     * The listeners may be null; the wrappers below then only close the dialog, and the negative
     * button is added only when negativeText is not null.
     */
    final void showFailedDialog(String msg,
                                          boolean cancelable,
                                          String positiveText,
                                          String negativeText,
                                          final DialogInterface.OnClickListener positiveListener,
                                          final DialogInterface.OnClickListener negativeListener) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        FragmentManager fManager = activity.getSupportFragmentManager();
        if (fManager.findFragmentByTag(TAG_BIOMETRIC_FAILED) != null) {
            logger.trace("already shown TAG_BIOMETRIC_FAILED dialog");
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setCancelable(cancelable)
                .setTitle(getString(R.string.Y2))
                .setMessage(msg);
        builder.setPositiveButton(positiveText, (dialogInterface, i) -> {
            if (positiveListener != null) {
                positiveListener.onClick(dialogInterface, i);
            }
        });
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialogInterface, i) -> {
                if (negativeListener != null) {
                    negativeListener.onClick(dialogInterface, i);
                }
            });
        }
        DialogFragment dialog = builder.create();

        try {
            dialog.show(fManager, TAG_BIOMETRIC_FAILED);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    /**
     * 達到最大的嘗試次數，所以生物驗證會被鎖住
     */
    final void showPermanentLockDialog() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        CommonDialog dlg = (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(TAG_PERMANENT_LOCK_DIALOG);

        if (null == dlg) {
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setMessage(getString(R.string.X2))
                    .setPositiveButton(getString(R.string.H1), (dialog, which) -> {})
                    .create()
                    .showNow(activity.getSupportFragmentManager(), TAG_PERMANENT_LOCK_DIALOG);
        } else {
            logger.trace("dialog has shown");
        }
    }

    /**
     * Assumes the host is a PortalActivity; the flag tells it whether the launch came from an app
     * link.
     */
    private void openPortal(AccountItem accountItem) {
        PortalActivity activity = (PortalActivity) getActivity();
        activity.onAccountSelected(accountItem, linkInfo != null);
    }

    /**
     * With args, a failure is reported for the purpose. Without args, the app logs out and clears
     * the password. Both paths then dismiss, and a failing dismiss is only logged.
     */
    final void finishToLogin() {
        logger.trace("");
        if (args != null) {
            logger.trace("purpose:{}", args.purpose);
            if (callback != null) {
                callback.onResult(false, args.purpose);
            }
        } else {
            RemoteApp remoteApp = (RemoteApp) getContext().getApplicationContext();
            remoteApp.applyLoginMode(LogoutMode.LOGOUT_AND_CLEAR_PWD);
        }
        try {
            dismiss();
        } catch (Exception e) {
            logger.warn("toLoginPage exception:\n", e);
        }
    }

    /**
     * onResult(true, purpose) follows a successful authentication and onResult(false, purpose)
     * comes from finishToLogin, or from an unlock whose credential could not be stored.
     * onAliasRemoved follows the removal of a key and its credentials.
     */
    public interface ResultListener {
        void onResult(boolean success, int fingerprintPurpose);
        void onAliasRemoved(String alias);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.i);
        RemoteApp        remoteApp = (RemoteApp) getActivity().getApplication();
        this.loginManager = remoteApp.getLoginInfo();
        this.keyStoreManager = remoteApp.getAppComponent();
        this.preference = remoteApp.getAppPreferences();
        loginViewModel = new ViewModelProvider(getActivity(),
                new LoginViewModelFactory(remoteApp.getPolicyStore(), remoteApp.getLookupClient(), loginManager))
                .get(LoginViewModel.class);
        userViewModel = new ViewModelProvider(getActivity(), new MainViewModelFactory(getContext()))
                .get(UserViewModel.class);
        handleIntent(getActivity().getIntent());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the dialog window hosts the returned root.
        binding = LoginBinding.inflate(getLayoutInflater(), null, false);

        // One path serves both the first run and later retries: a cached user authenticates at
        // once, and otherwise the record is loaded first.
        binding.touchIcon.setOnClickListener(v -> {
            final AccountRecord user = cachedUser;
            if (null == user) {
                // The query key uses the same alias scheme as authenticateUser, and the flag
                // records whether login mode is 1.
                final ServerQuery query = new ServerQuery(AccountUtils.buildKey(false, args.account.accountId, args.account.normalizedEmail),
                        preference.getLoginMode() == 1);
                LiveData<AccountRecord>    result = userViewModel.getUser(query);
                if (result == null) {
                    logger.warn("query user from DB failed");
                    return;
                }
                // observeForever is not tied to a lifecycle, so UserQueryObserver removes itself
                // after the first value.
                result.observeForever(new UserQueryObserver(this, result));
            } else {
                authenticateUser(user);
            }
        });

        binding.loginWithPwd.setPaintFlags(binding.loginWithPwd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.loginWithPwd.setOnClickListener(v -> {
            finishToLogin();
        });
        binding.switchAccount.setPaintFlags(binding.switchAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.switchAccount.setOnClickListener(v -> {
            finishToLogin();
        });
        binding.skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishToLogin();
            }
        });

        // Args are restored here and not in onCreate, so any use of args must come after the view
        // exists.
        if (getArguments() != null) {
            args = FingerprintArgs.fromBundle(getArguments());
            if (args != null) {
                binding.account.setText(StringUtils.formatAccount(args.account.accountId));
                switch (args.purpose) {
                    case FingerprintArgs.PURPOSE_LOGIN:
                        binding.switchAccount.setVisibility(View.VISIBLE);
                        break;

                    case FingerprintArgs.PURPOSE_SETUP:
                        break;

                    case FingerprintArgs.PURPOSE_UNLOCK:
                        // Unlock hides the touch icon but still triggers it by performClick from
                        // onViewCreated and settingsLauncher, which keeps the automatic prompt.
                        binding.bottomLayout.setVisibility(View.GONE);
                        binding.skip.setVisibility(View.VISIBLE);
                        binding.touchIcon.setVisibility(View.GONE);
                        binding.loggedIcon.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        getDialog().getWindow().setBackgroundDrawableResource(R.color.c0);
        // Back press or an outside tap ends the flow like the password and skip links.
        getDialog().setOnCancelListener((dialog) -> finishToLogin());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        // Posted runnables check for a null binding, so clearing it here stops stale clicks after
        // the view is gone.
        binding = null;
    }

    public void setCallback(ResultListener cb) {
        this.callback = cb;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colours the navigation bar and picks light icons outside night mode.
        if(getDialog() != null){
            Window window = getDialog().getWindow();
            window.setNavigationBarColor(getActivity().getResources().getColor(R.color.c0));
            WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.getDecorView());
            if(getContext() != null){
                windowInsetsControllerCompat.setAppearanceLightNavigationBars(!ViewUtils.isNightMode(getContext()));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts authentication automatically once the view is laid out; the checks skip it if the
        // fragment detached first.
        binding.touchIcon.post(() -> {
            if (getActivity() != null && binding != null) {
                binding.touchIcon.performClick();
            }
        });
    }

    /**
     * 處理傳入的參數
     */
    public static class FingerprintArgs implements Serializable {
        @Retention(RetentionPolicy.SOURCE)
        public @interface PurposeDef {}

        /**
         * Builder.purpose defaults to 0, so a Builder that never calls setPurpose produces a login
         * purpose.
         */
        public static final int PURPOSE_LOGIN = 0;
        public static final int PURPOSE_SETUP = 1;
        public static final int PURPOSE_UNLOCK = 2;
        final int         purpose;
        private final String userId;
        /**
         * Not final because setAccount replaces it after login decryption.
         */
        AccountItem account;

        /**
         * Reads the entry stored under the canonical class name; returns null when saveToBundle
         * was never called on this Bundle.
         */
        public static FingerprintArgs fromBundle(@NonNull Bundle rawArgs) {
            return (FingerprintArgs) rawArgs.getSerializable(FingerprintArgs.class.getCanonicalName());
        }

        /**
         * After login decryption the account is replaced, so onProxyAuthCancelled and onCertificateAccepted
         * reuse the item that carries the decrypted password.
         */
        final void setAccount(AccountItem accountItem) {
            this.account = accountItem;
        }

        public boolean isLoginPurpose() {
            return (purpose == PURPOSE_LOGIN);
        }

        public boolean isUnlockPurpose() {
            return (PURPOSE_UNLOCK == purpose);
        }

        public void saveToBundle(@NonNull Bundle toBundle) {
            toBundle.putSerializable(FingerprintArgs.class.getCanonicalName(), this);
        }

        private FingerprintArgs(Builder builder) {
            this.account = builder.account;
            this.userId = builder.userId;
            this.purpose = builder.purpose;
        }

        public static class Builder {
            private AccountItem account;
            private int purpose;
            private String userId;

            public Builder() {
            }

            /**
             * 生成 FingerprintArgs 物件
             */
            public FingerprintArgs build() {
                return new FingerprintArgs(this);
            }

            public Builder setAccount(AccountItem account) {
                this.account = account;
                return this;
            }

            public Builder setPurpose(int purpose) {
                this.purpose = purpose;
                return this;
            }

            public Builder setUserId(String userId) {
                this.userId = userId;
                return this;
            }

        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

    }
}
