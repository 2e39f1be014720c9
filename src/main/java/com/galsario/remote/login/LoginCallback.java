package com.galsario.remote.login;

import com.galsario.remote.AccountItem;

/**
 * What the app does with accounts as sign-in goes: signed in, picked, removed, changed.
 */
public interface LoginCallback {
    void onLoggedIn(AccountItem account);

    void onAccountSelected(AccountItem account);

    void onAccountRemoved(AccountItem account);

    void onAccountUpdated(AccountItem account);
}
