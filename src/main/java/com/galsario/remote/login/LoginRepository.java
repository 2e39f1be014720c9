package com.galsario.remote.login;

import com.galsario.remote.AccountItem;

/**
 * Runs sign-in requests against the backend and reports each outcome once to the callback.
 */
public interface LoginRepository {
    enum State {IDLE, LOGGING_IN, WAIT_2SV, LOGGED_IN}

    interface Callback {
        void onLoginResult(LoginResult result);
    }

    void login(LoginInfo loginInfo, Callback callback);

    void submitLogin(String code, boolean trustDevice);

    void cancelLogin();

    void stopLogin();

    void abortLogin();

    void refreshLogin();

    State getState();

    void clearAccount(AccountItem account, boolean clearAll);
}
