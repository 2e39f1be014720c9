/*
 * Turns the outcome of a BiometricPrompt into actions on the owning FingerprintDialog. Errors
 * choose a lock, failed, enroll or toast reaction, and some of them first drop the stored key
 * through removeUserKey. A success either decrypts the saved password and logs in, encrypts the
 * account value and saves it for later logins, or confirms setup. For every purpose it then
 * reports to the dialog's ResultListener. The dialog's args must already be parsed, which happens
 * in onCreateView, before a success arrives.
 */
package com.galsario.remote.dialog.fingerprint;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.AccountRecord.EncryptedFieldHolder;
import com.galsario.remote.database.utils.AccountRecordMapper;
import com.galsario.remote.dialog.fingerprint.FingerprintDialog.FingerprintArgs;
import com.galsario.remote.security.SecurityHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * One instance is created per prompt in authenticateUser and is bound to the record being
 * authenticated.
 */
class FingerprintAuthCallback extends BiometricPrompt.AuthenticationCallback {
    /**
     * Owner whose helpers, logger, launcher and view models every callback uses.
     */
    final FingerprintDialog dialog;
    /**
     * Record whose credentials are decrypted, replaced or cleared, depending on the purpose and
     * the error.
     */
    final AccountRecord user;

    FingerprintAuthCallback(final FingerprintDialog dialog, final AccountRecord user) {
        this.dialog = dialog;
        this.user = user;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // Callbacks can arrive after the fragment has detached, and every reaction below needs
        // getString, getContext or a fragment manager from the activity.
        if (dialog.getActivity() == null) {
            dialog.logger.trace("Activity has been destroyed");
            return;
        }
        dialog.logger.trace("code:{}, message:{}", errorCode, errString);

        switch (errorCode) {
            case BiometricPrompt.ERROR_LOCKOUT:
                dialog.showLockDialog();
                break;
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                dialog.showPermanentLockDialog();
                break;
            // A vendor error on a non-unlock purpose drops the key and credentials before the
            // dialog is shown, so the next attempt starts without a crypto object. The positive
            // button ends the flow, and the negative one opens security settings, whose result
            // settingsLauncher handles.
            case BiometricPrompt.ERROR_VENDOR: {
                String failedMsg = dialog.getString(R.string.T2);
                String msg = (errString != null) ? errString + "\n" + failedMsg : failedMsg;
                final String positiveButtonName;
                if (dialog.args != null && dialog.args.isUnlockPurpose()) {
                    //指紋解鎖
                    positiveButtonName = dialog.getString(R.string.r5);
                } else {
                    dialog.removeUserKey(user);
                    positiveButtonName = dialog.getString(R.string.M2);
                }
                dialog.showFailedDialog(msg, true,
                        positiveButtonName, dialog.getString(R.string.k3),
                        (dialogInterface, i) -> dialog.finishToLogin(),
                        (dialog1, which) -> {
                            //go to settings
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            try {
                                dialog.settingsLauncher.launch(intent);
                            } catch (Exception e) {
                                dialog.logger.error("Exception:\n", e);
                            }
                        });
            }
            break;
            case BiometricPrompt.ERROR_USER_CANCELED:
            // A cancel only ends the flow for the unlock purpose; for login and setup the dialog
            // stays open, and the message is toasted when it is not empty.
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON: {
                if (null != dialog.args && dialog.args.isUnlockPurpose()) {
                    //指紋解鎖
                    dialog.finishToLogin();
                }
                if (errString.length() > 0) {
                    Toast.makeText(dialog.getContext(), errString, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Unlock: (true,false) gives a settings button next to an r5 button. Otherwise the key
            // is removed and (false,true) shows only an M2 button.
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                //Looks like there is no fingerprint template stored in the system
                // (because user didn't register any fingerprint)
                if (null != dialog.args && dialog.args.isUnlockPurpose()) {
                    dialog.showEnrollDialog(true,false);
                } else {
                    dialog.removeUserKey(user);
                    dialog.showEnrollDialog(false,true);
                }
                return;

            default:
                if (errString.length() > 0) {
                    Toast.makeText(dialog.getContext(), errString, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A single non-matching attempt; the prompt stays open for another try, so nothing is changed
     * here.
     */
    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        //生物認證正確性不符合，要重新在輸入認證。
        dialog.logger.trace("");
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull final BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        dialog.logger.trace("result:{}", result);
        // The cipher stays null when authenticate was called without a CryptoObject, for example
        // when no encrypted field was stored.
        final BiometricPrompt.CryptoObject crypto = result.getCryptoObject();
        Cipher cipher = null;
        if (crypto != null) {
            cipher = crypto.getCipher();
        }

        // Only a failed unlock encryption sets this to false, so a login, a setup or a skipped
        // unlock reports true.
        boolean succeeded = true;
        switch (dialog.args.purpose) {
            case FingerprintArgs.PURPOSE_LOGIN:
                // The decrypted password goes into displayName of a fresh AccountItem. That item
                // replaces args.account so that later retries log in with the same item.
                final String plainPassword = user.decryptPassword(cipher);
                final AccountItem accountItem = AccountRecordMapper.toAccountItem(user);
                accountItem.displayName = plainPassword;
                dialog.args.setAccount(accountItem);
                dialog.loginPresenter.login(accountItem);
                break;
            case FingerprintArgs.PURPOSE_UNLOCK:
                // Without biometric support or a crypto object nothing is stored, and succeeded
                // stays true.
                if (SecurityHelper.isBiometricSupported() && crypto != null) {
                    try {
                        // Encrypts displayName with the freshly initialised cipher and stores the
                        // generated IV with the ciphertext, so PURPOSE_LOGIN can rebuild the
                        // GCMParameterSpec. Failures are logged and reported as unsuccessful
                        // below.
                        final byte[]             encrypted       = cipher.doFinal(dialog.args.account.displayName.getBytes(StandardCharsets.UTF_8));
                        final EncryptedFieldHolder encryptedFieldHolder = new EncryptedFieldHolder.EncryptedFieldBuilder()
                                .setIv(cipher.getIV())
                                .setEncryptedBytes(encrypted)
                                .build();
                        // The first argument is null and the existing password is kept, while the
                        // third argument carries the new encrypted value.
                        user.setCredentials(null, user.getPassword(), encryptedFieldHolder.encryptedValue);
                        // Persists the record so the next login can read its encrypted field and
                        // IV.
                        dialog.userViewModel.write(user);
                        Toast.makeText(dialog.getContext(), R.string.a3, Toast.LENGTH_SHORT).show();
                    } catch (BadPaddingException | IllegalBlockSizeException e) {
                        dialog.logger.error("encrypt with biometric crypto failed, exception:\n", e);
                        succeeded = false;
                    } catch (Exception e) {
                        dialog.logger.error("Update with biometric crypto failed, exception:\n", e);
                        succeeded = false;
                    }
                }
                break;
            // Setup needs no key material: the dialog closes and the activity is told to validate
            // its idle lock.
            case FingerprintArgs.PURPOSE_SETUP:
                dialog.dismiss();
                BaseActivity.broadcastValidateIdleLock(dialog.getActivity());
                break;
        }
        // Callback is optional; when set it hears the result once for each success, whatever the
        // purpose.
        if (dialog.callback != null) {
            dialog.callback.onResult(succeeded, dialog.args.purpose);
        }
    }
}
