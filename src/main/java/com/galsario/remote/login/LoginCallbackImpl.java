package com.galsario.remote.login;

import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.room.ServerRoomDatabase;

/**
 * Keeps the remembered accounts as sign-in goes: a signed-in account is stored once, a changed one
 * replaced, a removed one deleted; the picked account becomes the one offered first.
 */
public class LoginCallbackImpl implements LoginCallback {
    private final AccountStore accounts;

    public LoginCallbackImpl(RemoteApp app) {
        this.accounts = new AccountStore(ServerRoomDatabase.getInstance(app).userDao(), app.getAppPreferences());
    }

    @Override
    public void onLoggedIn(AccountItem account) {
        accounts.add(account);
    }

    @Override
    public void onAccountSelected(AccountItem account) {
        accounts.select(account);
    }

    @Override
    public void onAccountRemoved(AccountItem account) {
        accounts.remove(account);
    }

    @Override
    public void onAccountUpdated(AccountItem account) {
        accounts.save(account, false);
    }
}
