package com.galsario.remote.launch;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galsario.remote.AccountItem;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.login.AccountStore;
import com.galsario.remote.login.CredentialWatcher;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;

/**
 * The account the sign-in form stands for: filled into the form at start, read back from the
 * form (email, password, gateway, stay signed in) when the user signs in.
 */
public class Launcher {
    public interface Callback {
        AccountStore getAccountStore();

        /** The last account, preferring its stored record; null when there is none. */
        AccountItem getCurrentAccount();

        AppPreferences getPrefs();

        CredentialWatcher getCredentialWatcher();

        EditText getGatewayField();

        CheckBox getStayLoginBox();

        EditText getEmailField();

        void clearTeamId(String accountUniqueId);

        AccountItem findAccount(String accountUniqueId);

        boolean isLoginModeRemote();
    }

    private final Callback callback;
    private AccountItem account;
    private boolean emptyEmailText;

    Launcher(Callback callback) {
        this.callback = callback;
    }

    /**
     * The stay-signed-in box follows the saved choice. An app link with an account email fills
     * that email; otherwise the last account fills the form unless the screen asked for an empty
     * email field.
     */
    void start(LaunchController.Mode mode, @Nullable AppLinkInfo link, boolean emptyEmailText) {
        this.emptyEmailText = emptyEmailText;
        callback.getStayLoginBox().setChecked(Boolean.TRUE.equals(callback.getPrefs().getStayLogin()));
        if (mode == LaunchController.Mode.URILaunch && link != null && !TextUtils.isEmpty(link.getAccountEmail())) {
            callback.getEmailField().setText(link.getAccountEmail());
            return;
        }
        setDefaultAccount(callback.getCurrentAccount());
    }

    void setDefaultAccount(@Nullable AccountItem defaultAccount) {
        if (defaultAccount == null || emptyEmailText) {
            return;
        }
        account = defaultAccount;
        callback.getEmailField().setText(defaultAccount.accountId);
        callback.getGatewayField().setText(defaultAccount.normalizedHost);
        if (!callback.isLoginModeRemote()) {
            callback.getCredentialWatcher().setPassword(defaultAccount.displayName);
        }
    }

    /**
     * The account as the form stands: the current account when the email is still its id (keeping
     * its region and team ids), else a new one; the password travels in displayName, none in
     * remote mode. Null when the email field is empty and no account is current.
     */
    @Nullable
    public AccountItem getCurrentAccount() {
        final String email = callback.getEmailField().getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            return account;
        }
        final AccountItem item = (account != null && email.equalsIgnoreCase(account.accountId))
                ? account.toBuilder().build()
                : new AccountItem.Builder().accountId(email).email(email).build();
        item.setDisplayName(callback.isLoginModeRemote() ? null : callback.getCredentialWatcher().getPassword());
        final String gateway = callback.getGatewayField().getText().toString().trim();
        item.setHost(TextUtils.isEmpty(gateway) ? null : gateway);
        item.setRemembered(callback.getStayLoginBox().isChecked());
        return item;
    }

    /** Makes the account current and the one offered first next time. */
    public void setAccount(@Nullable AccountItem item) {
        account = item;
        if (item != null && !item.isIncomplete()) {
            callback.getAccountStore().select(item);
        }
    }

    /** Fills what the form left out (password, region, gateway) from the stored record, and makes the account current. */
    public void updateAccount(@Nullable AccountItem item) {
        final AccountItem stored = item == null ? null : callback.findAccount(item.getAccountKey());
        if (stored != null) {
            if (TextUtils.isEmpty(item.displayName)) {
                item.setDisplayName(stored.displayName);
            }
            if (item.region == null) {
                item.setRegion(stored.region);
            }
            if (item.normalizedHost == null) {
                item.setHost(stored.normalizedHost);
            }
        }
        account = item;
    }

    /** Drops the team chosen for the current account, stored and in memory, and returns the account. */
    @Nullable
    public AccountItem clearAccount() {
        final AccountItem item = account != null ? account : getCurrentAccount();
        if (item != null) {
            callback.clearTeamId(item.getAccountKey());
            item.setInfo(null, item.isTrial);
        }
        return item;
    }

    /** Whether the account signs in with biometrics, in which case the fingerprint dialog does the sign-in. */
    public boolean isFingerprintAuth() {
        final AccountItem item = account;
        return item != null && item.accountId != null
                && new UserPrefs(callback.getEmailField().getContext(), item).isBiometricLockEnabled();
    }
}
