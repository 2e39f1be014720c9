package com.galsario.remote.login;

import com.galsario.fulong.auth.FulongAuth;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.HostHolder;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupPersist;

/**
 * The signed-in session as the rest of the app sees it (implemented by LoginDataManager).
 */
public interface LoginManager2 extends LookupContext2, SessionSupplier {
    enum State {INIT, LOGGED}

    /** Told when the backend forces the account out; clearPassword also drops its saved password. */
    interface LoginListenerRegistry {
        void onForcedLogout(String accountId, boolean clearPassword);
    }

    interface InfraGenListener {
        void onInfraGen(int infraGen);
    }

    interface AuthFailedListener {
        void onAuthFailed(String reason);
    }

    String getEmail();

    void setLookupManager(LookupPersist persist);

    void setLoginContext(LoginManager manager);

    void setAuthCallback(FulongAuth.LoginListener callback);

    void removeAuthCallback(FulongAuth.LoginListener callback);

    void setInfraGenCache(int infraGen);

    void setDefaultInfraGen(int infraGen);

    void setCallback(LoginCallback cb);

    boolean setCustomFqdn(String fqdn);

    void setInfraGenEnabled(boolean enabled);

    boolean isLoggedIn();

    /** Whether https is used for the backend connection; persisted. */
    void setUseHttpsConn(Boolean enabled);

    /** Whether the development backend is used: persisted, and the lookup switches to its servers. */
    void setDevBackendEnabled(Boolean enabled);

    FulongVerifyJson.FulongUserJson getUser();

    AccountItem getLoginOption();

    FqdnBean getFqdnBean();

    LoginInfo getLoginInfo();

    void clearSession();

    void onLoginResult(LoginResult result);

    void logout();

    void addMessageListener(LoginListenerRegistry listener);

    void removeMessageListener(LoginListenerRegistry listener);

    void addInfraGenListener(InfraGenListener listener);

    void removeInfraGenListener(InfraGenListener listener);

    void addAuthFailedListener(AuthFailedListener listener);

    void removeAuthFailedListener(AuthFailedListener listener);

    void setLookupDescriptor(HostHolder hostDescriptor);

    void setFqdnCustomizer(AddressProvider.LookupConfig config);

    String getDeviceId();

    void onInfraGen(int infraGen);

    void onMessage(String msg, boolean clearPass);

    void onAuthFailed(String reason);
}
