/*
 * Drives a settings switch that turns a biometric lock on or off for one account. bind wires the
 * switch so that each intercepted click calls refreshState, which picks a ToggleState from the
 * strong-biometric status. That state either prompts for a biometric, offers the OS enrollment
 * screen, or does nothing. A successful enabling prompt encrypts the account's display name with a
 * keystore cipher and stores the result on the account's database record through UserViewModel; a
 * successful disabling prompt clears that value. Construct the controller while the activity is
 * being created, then call withViewModel and bind before the user can tap the switch.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceDataStore;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.ServerQuery;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.UnlockDialogFragment;
import com.galsario.remote.preference.widget.InterceptSwitchPreference;
import com.galsario.remote.security.BiometricKeyHelper;
import com.galsario.remote.security.SecurityHelper;
import com.galsario.remote.utils.AccountUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class BiometricLockPreferenceController {

    private final Logger log = LoggerFactory.getLogger("ST-Finger");

    /**
     * Fragment tags used to look up a dialog that is already showing, so each show method adds at
     * most one copy of its dialog.
     */
    private final static String PERMANENT_LOCK_DIALOG_TAG = "DIALOG_FINGERPRINT_PERMANENT_LOCK";
    private final static String FINGER_LOCK_DIALOG_TAG = "DIALOG FINGER PRINT LOCK";
    private final static String ENROLL_TAG = "TAG_BIOMETRIC_ENROLL";
    private final static String FALLBACK_TAG = "TAG_BIOMETRIC_FALLBACK";


    /**
     * Strategy chosen on each click by refreshState; apply receives the value the switch should
     * move to, true to enable the lock and false to disable it.
     */
    private interface ToggleState {
        void apply(boolean check);
    }

    /**
     * Chosen for every status other than success and no enrollment, so clicks are ignored.
     */
    class NoneState implements ToggleState {
        @Override
        public void apply(boolean check) {
        }
    }

    /**
     * Chosen when strong biometrics are supported but none are enrolled. Enabling leads to the
     * enrollment dialog; disabling cannot use a biometric, so it falls back to the unlock dialog.
     */
    class EnrollState implements ToggleState {

        @Override
        public void apply(boolean check) {
            if (check)
                showEnrollDialog();
            else {
                showUnlockDialog();
            }
        }
    }

    class AuthenticateState implements ToggleState {

        @Nullable
        private BiometricPrompt createPrompt(BiometricPrompt.AuthenticationCallback callback) {
            Executor executor = ContextCompat.getMainExecutor(activity);
            return new BiometricPrompt(activity, executor, callback);
        }

        /**
         * enroll is true when the user is turning the lock on. Only that path asks for a
         * CryptoObject and writes an encrypted value on success; the disabling path confirms
         * identity and clears the value.
         */
        private void authenticate(final boolean enroll) {

            final BiometricPrompt biometricPrompt = createPrompt(new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationFailed() {
                    log.trace("");
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    log.trace("errorCode:{}, errString:{}", errorCode, errString);
                    super.onAuthenticationError(errorCode, errString);

                    // Lockout errors get their own dialogs and return. Pressing the negative
                    // button while disabling offers the unlock dialog as another way to turn the
                    // lock off; while enabling it just ends the prompt. Any other error code is
                    // only logged.
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_LOCKOUT:
                            showFingerLockDialog();
                            return;
                        case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                            showPermanentLockDialog();
                            return;
                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                            if (!enroll)
                                showUnlockDialog();
                            break;
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    log.trace("");
                    super.onAuthenticationSucceeded(result);

                    // The record lookup key is built from the account id and normalized email, the
                    // same value used as the keystore alias before the prompt.
                    if (enroll) {
                        final LiveData<AccountRecord> userLiveData = userViewModel.getUser(
                                new ServerQuery(
                                        AccountUtils.buildKey(false, account.accountId, account.normalizedEmail),
                                        false));

                        if (userLiveData == null) {
                            log.warn("query user from DB failed");
                        } else {
                            // observeForever has no lifecycle owner, so the observer removes
                            // itself on the first emission; the lookup becomes a one-shot read and
                            // the write below runs at most once per success.
                            userLiveData.observeForever(new Observer<AccountRecord>() {
                                @Override
                                public void onChanged(AccountRecord user) {
                                    userLiveData.removeObserver(this);
                                    if (user != null) {
                                        // This is the cipher initialized before the prompt and
                                        // passed to it, so after success doFinal can encrypt the
                                        // display name. Both the IV and the ciphertext go into the
                                        // encoded value because decrypting needs the same IV. When
                                        // crypto was unsupported or key setup failed, cryptoObject
                                        // is null and nothing is written; the switch is set either
                                        // way.
                                        BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                                        if (SecurityHelper.isCryptoSupported() && cryptoObject != null) {
                                            try {
                                                Cipher cipher = cryptoObject.getCipher();
                                                byte[] encrypted = cipher.doFinal(account.displayName.getBytes(StandardCharsets.UTF_8));
                                                String encodedString = new AccountRecord.EncryptedFieldHolder.EncryptedFieldBuilder()
                                                        .setIv(cipher.getIV())
                                                        .setEncryptedBytes(encrypted)
                                                        .build()
                                                        .encryptedValue;
                                                // Keeps the existing credential and puts the encoded
                                                // ciphertext in the third slot; the disabling branch
                                                // passes null in that slot.
                                                user.setCredentials(null, user.getCredential(), encodedString);
                                                userViewModel.write(user);
                                            } catch (BadPaddingException | IllegalBlockSizeException e) {
                                                log.error("encrypt with biometric crypto failed, exception:\n", e);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // The switch turns on as soon as authentication succeeds, without waiting
                        // for the asynchronous database write above.
                        switchPreference.setChecked(true);
                        Toast.makeText(activity, R.string.biometric_lock_updated, Toast.LENGTH_SHORT).show();
                    } else {
                        final LiveData<AccountRecord> userLiveData = userViewModel.getUser(new ServerQuery(AccountUtils.buildKey(false, account.accountId, account.normalizedEmail), false));
                        if (userLiveData == null) {
                            log.warn("query user from DB failed");
                        } else {
                            userLiveData.observeForever(new Observer<AccountRecord>() {
                                @Override
                                public void onChanged(AccountRecord user) {
                                    userLiveData.removeObserver(this);
                                    if (user != null) {
                                        user.setCredentials(null, user.getCredential(), null);
                                        userViewModel.write(user);
                                    }
                                }
                            });
                        }
                        switchPreference.setChecked(false);
                        Toast.makeText(activity, R.string.biometric_lock_updated, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A CryptoObject is built only when enabling, crypto is supported, and the API level
            // is at least M, where keystore key generation parameters exist. If any step throws,
            // crypto stays null and the prompt runs without it.
            BiometricPrompt.CryptoObject crypto = null;
            if (SecurityHelper.isCryptoSupported() && enroll) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String alias = AccountUtils.buildKey(false, account.accountId, account.normalizedEmail);
                    try {
                        try {
                            SecretKey secretKey = BiometricKeyHelper.getOrCreateKey(alias);
                            Cipher cipher = BiometricKeyHelper.newCipher();
                            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                            crypto = new BiometricPrompt.CryptoObject(cipher);
                        } catch (KeyPermanentlyInvalidatedException e) {
                            log.trace("KeyPermanentlyInvalidatedException:{}\n", ThrowableFormatter.format(e));

                            // The key was invalidated, recreate it and retry once
                            BiometricKeyHelper.deleteKey(alias);
                            SecretKey secretKey = BiometricKeyHelper.getOrCreateKey(alias);
                            Cipher cipher = BiometricKeyHelper.newCipher();
                            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                            crypto = new BiometricPrompt.CryptoObject(cipher);
                        }
                    } catch (NoSuchAlgorithmException | NoSuchProviderException
                            | InvalidAlgorithmParameterException | UnrecoverableKeyException
                            | NoSuchPaddingException | CertificateException | KeyStoreException | IOException | InvalidKeyException e) {
                        log.error("Create Biometric Key failed, exception:\n", e);
                    }
                }
            }

            // Only BIOMETRIC_STRONG is allowed, matching the check in refreshState. Because no
            // device-credential authenticator is allowed, the library requires a negative button;
            // its text shows whether it cancels enabling or leads to the unlock path. Confirmation
            // is off, so a passive biometric completes without an extra tap.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.biometric_prompt_title))
                    .setNegativeButtonText(enroll ?
                            activity.getString(R.string.negative_button) :
                            activity.getString(R.string.biometric_prompt_disable_text))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .setConfirmationRequired(false)
                    .build();

            // With a CryptoObject, success hands back the authorized cipher; without one, the
            // success callback gets a null CryptoObject and skips encryption.
            if (crypto != null)
                biometricPrompt.authenticate(promptInfo, crypto);
            else
                biometricPrompt.authenticate(promptInfo);
        }

        @Override
        public void apply(boolean check) {
            // check is the switch's target value, so true runs the enabling flow.
            authenticate(check);
        }
    }


    private final FragmentActivity activity;
    /**
     * Set by withViewModel; both success branches dereference it, so it must be set before the
     * first prompt completes.
     */
    private UserViewModel userViewModel;

    private final UserPrefs prefs;
    private final ActivityResultLauncher<Intent> enrollLauncher;
    private final BiometricManager biometricManager;
    private AccountItem account;
    /**
     * Set by bind; the launcher result, the unlock listener and the prompt callbacks all use it,
     * so bind must come before any of them.
     */
    private InterceptSwitchPreference switchPreference;
    private ToggleState state;

    public BiometricLockPreferenceController(@NonNull FragmentActivity context, AccountItem account) {
        this.activity = context;
        this.biometricManager = BiometricManager.from(context);
        this.prefs = new UserPrefs(context, account);
        this.account = account;
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why the launcher is created here. On return from the OS enrollment screen, the result
        // code is ignored. If the switch is still off, performInterceptClick is called; when that
        // reaches the listener set in bind, refreshState re-reads the status, so a finished
        // enrollment now leads to the biometric prompt.
        this.enrollLauncher = context.registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (switchPreference.isChecked())
                        log.warn("should not enter here");
                    else
                        switchPreference.performInterceptClick();
                });
    }

    /**
     * showNow commits synchronously, so the tag lookup finds the dialog at once and a repeated
     * lockout error cannot add another copy.
     */
    private void showPermanentLockDialog() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CommonDialog dialog = (CommonDialog) fragmentManager.findFragmentByTag(PERMANENT_LOCK_DIALOG_TAG);
        if (dialog == null) {
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setMessage(activity.getString(R.string.biometric_permanent_lockout_message))
                    .setPositiveButton(activity.getString(R.string.positive_button),
                            (dialog1, which) -> {
                            })
                    .create()
                    .showNow(activity.getSupportFragmentManager(), PERMANENT_LOCK_DIALOG_TAG);
        } else {
            log.trace("dialog has shown");
        }
    }

    /**
     * Lets the user turn the lock off by unlocking instead of with a biometric. The dialog uses
     * the application's current config account, not this controller's account field, and nothing
     * is shown when that config is null. It is not cancelable, so back presses and outside taps do
     * not close it; a successful unlock unchecks the switch.
     */
    private void showUnlockDialog() {
        log.trace("");
        AccountItem currConfig = ((RemoteApp) activity.getApplicationContext()).getAppConfig();
        if (currConfig != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final String TAG = "DialogFragmentUnlock";
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                final UnlockDialogFragment.UnlockArguments mArgs = new UnlockDialogFragment.UnlockArguments.UnlockArgumentsBuilder()
                        .setAccount(currConfig.accountId)
                        .setGateway(currConfig.normalizedEmail)
                        .build();
                DialogFragment newFragment = UnlockDialogFragment.newInstance(mArgs);
                newFragment.setCancelable(false);
                ((UnlockDialogFragment) newFragment).setListener(unlocked -> {
                    if (unlocked) {
                        switchPreference.setChecked(false);
                    }
                });
                // show commits asynchronously and can throw, for example after the activity has
                // saved its state; the failure is logged and no dialog appears.
                try {
                    newFragment.show(fragmentManager, TAG);
                } catch (Exception e) {
                    log.error("Exception:\n", e);
                }
            } else {
                log.trace("already shown DialogFragmentUnlock dialog");
            }
        }
    }

    /**
     * A fresh state is built from the status on each call. Success prompts, no enrollment offers
     * the settings screen, and every other status, such as no hardware, ignores the click.
     */
    private void refreshState() {
        final int status = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        log.trace("status:{}", status);
        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                setState(new AuthenticateState());
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                setState(new EnrollState());
                break;
            default:
                setState(new NoneState());
                break;
        }
    }

    /**
     * Picks the most specific enrollment screen the API level offers. That is strong-biometric
     * enrollment on R and later, fingerprint enrollment on P and Q, and general security settings
     * before P. launch throws if no activity handles the intent; that is logged instead of
     * crashing.
     */
    private void openOsBiometricSettings() {
        log.trace("Go to OS fingerprint settings page");

        final Intent settingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            settingIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            settingIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            settingIntent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            settingIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }

        try {
            enrollLauncher.launch(settingIntent);
        } catch (Exception e) {
            log.error("Exception:\n", e);
        }
    }

    private void setState(ToggleState newState) {
        if (this.state != newState) {
            log.trace("new state:{}", newState);
            this.state = newState;
        }
    }

    /**
     * Shown when enabling without enrolled biometrics. The positive button dismisses the dialog
     * and opens the OS enrollment screen, whose return is handled by the launcher created in the
     * constructor.
     */
    private void showEnrollDialog() {
        log.trace("");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(ENROLL_TAG);
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setCancelable(true)
                    .setTitle(activity.getString(R.string.biometric_dialog_title))
                    .setMessage(activity.getString(R.string.biometric_enroll_message))
                    .setNegativeButton(activity.getString(R.string.negative_button),
                            (d, i) -> {
                            })
                    .setPositiveButton(activity.getString(R.string.biometric_enroll_settings),
                            (d, i) -> {
                                d.dismiss();
                                openOsBiometricSettings();
                            })
                    .create();
            try {
                dialog.show(fragmentManager, ENROLL_TAG);
            } catch (Exception e) {
                log.error("Exception:\n", e);
            }
        } else {
            log.trace("already shown TAG_BIOMETRIC_ENROLL dialog");
        }

    }

    /**
     * Built like the enrollment dialog, but its positive button opens the unlock dialog instead of
     * settings.
     */
    private void showFallbackDialog() {
        log.trace("");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(FALLBACK_TAG);
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setCancelable(true)
                    .setTitle(activity.getString(R.string.biometric_dialog_title))
                    .setMessage(activity.getString(R.string.biometric_fallback_message))
                    .setNegativeButton(activity.getString(R.string.negative_button),
                            (d, i) -> {
                            })
                    .setPositiveButton(activity.getString(R.string.positive_button),
                            (d, i) -> showUnlockDialog())
                    .create();
            try {
                dialog.show(fragmentManager, FALLBACK_TAG);
            } catch (Exception e) {
                log.error("Exception:\n", e);
            }
        } else {
            log.trace("already shown TAG_BIOMETRIC_FALLBACK dialog");
        }
    }

    /**
     * Uses showNow for the same reason as the permanent lockout dialog: the tag check finds it
     * immediately.
     */
    private void showFingerLockDialog() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CommonDialog dialog = (CommonDialog) fragmentManager.findFragmentByTag(FINGER_LOCK_DIALOG_TAG);
        if (dialog == null) {
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setMessage(activity.getString(R.string.biometric_lockout_message))
                    .setNegativeButton(activity.getString(R.string.biometric_lockout_button),
                            (dialog1, which) -> {
                            })
                    .create()
                    .showNow(activity.getSupportFragmentManager(), FINGER_LOCK_DIALOG_TAG);
        } else {
            log.trace("dialog has shown");
        }
    }

    /**
     * Hides the switch when biometrics are unavailable or the account is a trial. The switch's
     * persisted value goes through AppPreferenceDataStore into UserPrefs, and its shown value is
     * loaded from the same preference.
     */
    public void bind(@NonNull final InterceptSwitchPreference switchPreference) {
        this.switchPreference = switchPreference;
        switchPreference.setVisible(
                SecurityHelper.isBiometricAvailable(this.activity) && !account.isTrial);
        switchPreference.setPreferenceDataStore(new AppPreferenceDataStore(prefs));
        switchPreference.setChecked(prefs.isBiometricLockEnabled());

        // The current value is read before anything changes, and the freshly chosen state is asked
        // to move to the opposite value. The status is re-read on each click because enrollment
        // can change while the screen is open.
        switchPreference.setOnInterceptClickListener(v -> {
            final boolean toggled = switchPreference.isChecked();
            refreshState();
            state.apply(!toggled);
        });
    }

    /**
     * Routes the switch's persisted boolean to UserPrefs. Only the biometric lock key is
     * recognized; any other key is logged, reads of it return false regardless of defValue, and
     * writes of it are dropped.
     */
    private class AppPreferenceDataStore extends PreferenceDataStore {
        private final UserPrefs prefs;

        public AppPreferenceDataStore(UserPrefs pref) {
            this.prefs = pref;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            boolean res = false;
            if (activity.getString(R.string.pref_key_biometric_lock).equals(key)) {
                res = prefs.isBiometricLockEnabled();
            } else {
                log.warn("unsupported key:{}", key);
            }
            return res;
        }

        @Override
        public void putBoolean(String key, boolean value) {
            if (activity.getString(R.string.pref_key_biometric_lock).equals(key)) {
                prefs.setBiometricLockEnabled(value);
            } else {
                log.warn("unsupported key:{}", key);
            }
        }
    }

    /**
     * Returns this so it can be chained after the constructor and before bind.
     */
    public BiometricLockPreferenceController withViewModel(UserViewModel viewModel) {
        this.userViewModel = viewModel;
        return this;
    }
}
