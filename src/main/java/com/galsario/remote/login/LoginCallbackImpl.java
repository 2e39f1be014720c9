package com.galsario.remote.login;

import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.preference.CryptoStore;

/**
 * Keeps the remembered accounts: a signed-in account is stored once, a changed one replaced, a
 * removed one deleted; the picked account becomes the one the sign-in screen offers first.
 */
public class LoginCallbackImpl implements LoginCallback {
    private final RemoteApp app;
    private final UserViewModel users;

    public LoginCallbackImpl(RemoteApp app) {
        this.app = app;
        this.users = new UserViewModel(ServerRoomDatabase.getInstance(app).userDao());
    }

    private static AccountRecord toRecord(AccountItem account) {
        final AccountRecord record = new AccountRecord(account.getAccountKey())
                .setAccountId(account.accountId)
                .setEmail(account.normalizedEmail)
                .setRegion(account.region)
                .setGateway(account.normalizedHost)
                .setSpecial(account.isSpecialAccount);
        record.setCredentials(null, account.displayName, null);
        return record;
    }

    private CryptoStore store() {
        return app.getPreferences2().getCryptoStore();
    }

    @Override
    public void onLoggedIn(AccountItem account) {
        users.insert(toRecord(account));
        store().setAccount(account.accountId);
    }

    @Override
    public void onAccountSelected(AccountItem account) {
        store().setAccount(account.accountId);
    }

    @Override
    public void onAccountRemoved(AccountItem account) {
        users.delete(account.getAccountKey());
        if (account.accountId != null && account.accountId.equals(store().getAccount())) {
            store().setAccount(null);
        }
    }

    @Override
    public void onAccountUpdated(AccountItem account) {
        users.write(toRecord(account));
    }
}
