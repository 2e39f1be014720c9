/*
 * Keeps one login session: onLoginResult stores the client context, verify response and login
 * info, then applies policy, features and notifications, decodes team ids from the access token
 * and tells the callback. logout and clearSession drop that state through resetSession. It also
 * keeps the lookup config (custom FQDN, dev backend flag, infra-gen) and clears persisted lookups
 * whenever that config changes. Infra-gen, forced-logout and auth-failure events fan out to
 * listener lists; while a list has never been created, the latest event is held and handed to the
 * first listener added. An observer on the login manager pushes backend, uuid and proxy changes
 * into the live client context.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.galsario.fulong.Fqdn;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.FulongFeatureSet;
import com.galsario.fulong.auth.FulongAuth;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.LogoutTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.NotificationStore;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.TeamIds;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.AuthListenerDispatcher;
import com.galsario.remote.fulong.FulongHelper;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.HostHolder;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Map;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One object serves as login manager, lookup context and session supplier, so the config returned
 * by getFqdnCustomizer and the context returned by get() are the same fields the login flow
 * updates.
 */
public class LoginDataManager implements LoginManager2, LookupContext2, SessionSupplier {
    private static final Logger LOG = LoggerFactory.getLogger("ST-LoginDataManager");

    private final Context context;

    /**
     * Supplies backend, uuid and proxy values to the observer, and the global factory that get()
     * uses to build a client context when none exists.
     */
    private LoginManager loginContext;

    private LookupPersist lookupManager;
    /**
     * Only INIT and LOGGED are assigned here: onLoginResult sets LOGGED and logout sets INIT.
     */
    private LoginManager2.State state;
    private final String version;

    /**
     * Replaced as a whole through toBuilder rather than changed in place. setCustomFqdn and
     * setInfraGenEnabled read it without a null check, so setFqdnCustomizer must have run before
     * them.
     */
    private AddressProvider.LookupConfig lookupOption;
    private HostHolder lookupInfo;
    private LoginInfo loginInfo;
    private FulongContext fulongClient;
    private FulongVerifyJson verifyJson;
    /**
     * Account id paired with its infra-gen; getServerIndex uses it only when asked for that same
     * account id.
     */
    private Pair<String, Integer> infraGenCache;
    /**
     * Remembers the config that still had an infra-gen when infra-gen was disabled, so enabling
     * again can restore that value.
     */
    private AddressProvider.LookupConfig infraGenSource;
    /**
     * Last fallback for getServerIndex; 0 until setDefaultInfraGen is called.
     */
    private int defaultInfraGen;

    private List<LoginManager2.InfraGenListener> infraGenListeners;
    /**
     * Held only while infraGenListeners is still null, delivered once to the next listener added
     * and then cleared; resetSession clears it too.
     */
    private Integer pendingInfraGen;

    private List<LoginManager2.LoginListenerRegistry> messageListeners;
    private Pair<String, Boolean> pendingMessage = null;

    private List<LoginManager2.AuthFailedListener> authFailedListeners;
    /**
     * Buffered like the other two pending values, but resetSession does not clear this one.
     */
    private String pendingAuthFailure = null;

    private LoginCallback callback;

    /**
     * Installed as the auth listener of the client in onLoginResult. setAuthCallback and
     * removeAuthCallback change this dispatcher's listener set rather than the client's, so they
     * work before any client exists.
     */
    private final FulongAuth.LoginListener authCallbackHolder = new AuthListenerDispatcher();

    private final Observer loginObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // A null key, or no login manager to read values from, is ignored.
            if (arg == null || loginContext == null) {
                return;
            }

            LOG.trace("fl-change:{}", arg);
            // The key must be a String or the cast throws; keys other than the three below are
            // ignored. When no client exists yet, nothing is applied here.
            switch ((String) arg) {
                case "backend":
                    if (fulongClient != null) {
                        fulongClient.setBackend(Fqdn.Parser.parse(loginContext.getBackend()));
                    }
                    break;
                case "uuid":
                    if (fulongClient != null) {
                        fulongClient.setUuid(loginContext.getUuid());
                    }
                    break;
                case "ProxyAuth":
                    if (fulongClient != null) {
                        fulongClient.setProxyAuth(loginContext.getProxyUser(), loginContext.getProxyPassword());
                        fulongClient.setProxy(loginContext.getProxy());
                    }
                    break;
            }
        }
    };

    /**
     * Registered with FulongHelper in onLoginResult and removed in resetSession. Only event code 3
     * is handled, and its msg is passed on as the auth-failure reason.
     */
    private final FulongHelper.EventListener fulongCallback = new FulongHelper.EventListener() {
        @Override
        public void onEvent(int what, String msg) {
            if (what == 3) {
                onAuthFailed(msg);
            }
        }
    };

    public LoginDataManager(Context context) {
        this.context = context;
        state = LoginManager2.State.INIT;
        // Read once; getVersion returns this cached value.
        version = SystemInfo.getAppVersion(context);
    }

    /**
     * Returns the account item's accountId, or null before login or after resetSession; getAccount
     * returns the same value.
     */
    @Override
    public String getEmail() {
        if (loginInfo == null || loginInfo.getAccountItem() == null)
            return null;

        return loginInfo.getAccountItem().accountId;
    }

    /**
     * Both capability getters return null before login or when the verify response has no backend
     * info; logout relies on the src set.
     */
    private FulongFeatureSet getSrcCapability() {
        if (verifyJson == null || verifyJson.getBackendInfo() == null) return null;
        return verifyJson.getBackendInfo().getSrcCapability();
    }

    private FulongFeatureSet getSrsCapability() {
        if (verifyJson == null || verifyJson.getBackendInfo() == null) return null;
        return verifyJson.getBackendInfo().getSrsCapability();
    }

    @Override
    public void setLookupManager(LookupPersist persist) {
        lookupManager = persist;
    }

    @Override
    public void setLoginContext(LoginManager manager) {
        // Moves the observer from the previous manager to the new one. Passing the current manager
        // again does nothing, so the observer is never added twice; a null manager must not differ
        // from the current one, because addObserver is called on it.
        if (loginContext != manager) {
            if (loginContext != null) loginContext.deleteObserver(loginObserver);

            loginContext = manager;
            loginContext.addObserver(loginObserver);
        }
    }

    @Override
    public void setAuthCallback(FulongAuth.LoginListener callback) {
        ((AuthListenerDispatcher) authCallbackHolder).addListener(callback);
    }

    /**
     * Binds the value to the current account id; example: account "acct1" with infraGen 2 makes
     * getServerIndex("acct1") return 2 before the lookup store is consulted. Without a logged-in
     * account the value is dropped with an error log.
     */
    @Override
    public void setInfraGenCache(int infraGen) {
        if (getLoginOption() == null) {
            LOG.error("unexpected case, not login but receive infra-gen");
            return;
        }

        infraGenCache = new Pair<>(getLoginOption().accountId, infraGen);
    }

    @Override
    public void setDefaultInfraGen(int infraGen) {
        defaultInfraGen = infraGen;
    }

    @Override
    public void setCallback(LoginCallback cb) {
        callback = cb;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    @Override
    public boolean setCustomFqdn(String fqdn) {
        // Returns false and changes nothing when the pattern is unchanged. Otherwise persisted
        // lookups are cleared, the host holder is pointed at the new FQDN, and the config is
        // rebuilt.
        if (ObjectUtils.isSameString(lookupOption.customFqdnPattern, fqdn)) {
            return false;
        }

        LOG.info("custom fqdn:{}", fqdn);
        if (lookupManager != null) {
            lookupManager.clear();
        }
        if (lookupInfo != null) {
            lookupInfo.setHost(fqdn);
        }

        lookupOption = lookupOption.toBuilder().setCustomFqdnPattern(fqdn).build();
        return true;
    }

    @Override
    public void removeAuthCallback(FulongAuth.LoginListener callback) {
        ((AuthListenerDispatcher) authCallbackHolder).removeListener(callback);
    }

    @Override
    public void setUseHttpsConn(Boolean enabled) {
        // A null argument is stored as false. Only the preference is written; the current lookup
        // config is not touched.
        new AppPreferences(context).setUseHttpsConn(Boolean.TRUE.equals(enabled));
    }

    @Override
    public void setDevBackendEnabled(Boolean enabled) {
        final boolean dev = Boolean.TRUE.equals(enabled);
        new AppPreferences(context).setDevBackendEnabled(dev);
        // When no config exists yet, or the flag already matches, only the preference is saved.
        if (lookupOption != null && lookupOption.beqa != dev) {
            // lookups resolved against the other backend are discarded
            if (lookupManager != null) {
                lookupManager.clear();
            }
            lookupOption = lookupOption.toBuilder().setBeqa(dev).build();
        }
    }

    /** Managed: the backend address is set by the device's management (custom FQDN). */
    public boolean isManaged() {
        return lookupOption != null && !TextUtils.isEmpty(lookupOption.customFqdnPattern);
    }

    @Override
    public boolean isLoggedIn() {
        // Only LOGGED counts; clearSession leaves state alone, so this can still be true after it.
        return state == State.LOGGED;
    }

    @Override
    public FulongVerifyJson.FulongUserJson getUser() {
        return (verifyJson != null) ? verifyJson.getUser() : null;
    }

    @Override
    public AccountItem getLoginOption() {
        return (loginInfo != null) ? loginInfo.getAccountItem() : null;
    }

    @Override
    public FqdnBean getFqdnBean() {
        return (loginInfo != null) ? loginInfo.getFqdnBean() : null;
    }

    @Override
    public void clearSession() {
        // Unlike logout, this keeps state and does not clear the client's auth; it drops
        // notifications and session fields.
        NotificationStore.clear();

        resetSession();
    }

    /**
     * Features are stored under a key built from the special-account flag, account id and
     * normalized email, so each account keeps its own feature set.
     */
    private void applyFeatures(@NonNull AccountItem account, FulongFeaturesJson features) {
        LOG.trace("");
        final String accountKey = AccountUtils.buildKey(account.isSpecialAccount, account.accountId, account.normalizedEmail);
        FeatureManager.getInstance().getFeatureStore().forAccount(accountKey).update(features);
    }

    /**
     * Expects a result whose login info has an account item and whose client is non-null, since
     * both are used without checks. State and fields are replaced first, so the callback at the
     * end sees the new session.
     */
    @Override
    public void onLoginResult(LoginResult result) {
        LOG.trace("result:{}, FLContext:{}", result.resultCode, result.getFulongClient());

        state = State.LOGGED;
        fulongClient = result.getFulongClient();
        loginInfo = result.getLoginInfo();
        verifyJson = result.getVerifyJson();

        final AccountItem loginOption = loginInfo.getAccountItem();
        final FulongVerifyJson.FulongUserJson user = (verifyJson != null) ? verifyJson.getUser() : null;

        // use the on-prem log fqdn when the backend provides one
        if (loginOption.isSpecialAccount && verifyJson != null &&
                verifyJson.getBackendInfo() != null &&
                verifyJson.getBackendInfo().getOnPremFqdns() != null) {
            final String account = verifyJson.getBackendInfo().getOnPremFqdns().getLog();
            if (!StringUtils.isEmpty(account)) {
                fulongClient.setLogServer(Fqdn.Parser.parse(account));
            }
        }

        PolicyManager.getInstance().updatePolicy(result.getPolicySrc());

        // A failure while parsing the auth method or setting the token name is swallowed, so login
        // still completes. With no user, "--" is stored as the access token.
        try {
            if (user != null) {
                loginOption.setRemembered(com.galsario.fulong.json.AuthMethod.parse(user.getAuthMethod()));
            }
            loginOption.setAccessToken((user == null) ? "--" : user.getName());
        } catch (Exception ignored) {
        }

        applyFeatures(loginOption, result.getFeatures());

        // logout sets this listener back to null when it clears the auth.
        fulongClient.getAuth().setListener(authCallbackHolder);

        NotificationStore.setCurrent(result.getNotification());
        NotificationStore.setNotifications((verifyJson != null) ? verifyJson.getNotifications() : null);
        FulongHelper.getInstance().addListener(fulongCallback);

        // Takes the second dot-separated segment of the JWT access token (the payload), decodes it
        // as URL-safe Base64 with the platform default charset, and parses TeamIds from the JSON.
        // Example: "h.p.s" yields segment "p". A missing user or token, or a token without a dot,
        // throws and is only logged.
        try {
            final String payLoad = new String(Base64.decode(user.getJWTTokens().getAccessToken().split("\\.")[1], Base64.URL_SAFE));
            TeamIds ids = GsonHolder.get().fromJson(payLoad, TeamIds.class);
            if (ids != null)
                loginOption.setInfo(ids, loginOption.isTrial);
        } catch (Exception ex) {
            LOG.warn("get team id error :\n", ex);
        }

        // The UI login option is read only when a callback is set.
        final LoginOption loginUiOption = loginInfo.getLoginOption();
        if (callback != null) {
            if (loginUiOption.isNewAccountAllowed()) {
                callback.onLoggedIn(loginOption);
            } else {
                // When new accounts are not allowed, the callback gets a copy with both credential
                // values set to null instead of the stored item.
                AccountItem leanAccount = AccountItem.newBuilder(loginOption).credentials(null, null).build();
                callback.onLoggedIn(leanAccount);
            }
        }
    }

    @Override
    public String getAccount() {
        return getEmail();
    }

    @Override
    public void addMessageListener(LoginManager2.LoginListenerRegistry listener) {
        // The list is created lazily and a listener already present is not added twice. A buffered
        // message goes only to a newly added listener and is then cleared.
        if (messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);

            if (pendingMessage != null) {
                listener.onForcedLogout(pendingMessage.first, pendingMessage.second);
                pendingMessage = null;
            }
        }
    }

    @Override
    public void setInfraGenEnabled(boolean enabled) {
        // Persisted lookups are always cleared. Example: config infraGen 5, disable:
        // infraGenSource keeps that config and the new config has null. Enable later: the current
        // value is null and the source exists, so 5 is restored. Enabling while a value is already
        // set keeps it.
        LOG.trace("");
        if (lookupManager != null) {
            lookupManager.clear();
        }
        if (!enabled && lookupOption.infraGen != null) {
            infraGenSource = lookupOption;
        }
        final AddressProvider.LookupConfig source = (lookupOption.infraGen == null && infraGenSource != null) ? infraGenSource : lookupOption;
        lookupOption = lookupOption.toBuilder().setInfraGen(enabled ? source.infraGen : null).build();
    }

    @Override
    public void removeMessageListener(LoginManager2.LoginListenerRegistry listener) {
        if (messageListeners != null) {
            messageListeners.remove(listener);
        }
    }

    @Override
    public void addInfraGenListener(LoginManager2.InfraGenListener listener) {
        if (infraGenListeners == null) {
            infraGenListeners = new ArrayList<>();
        }
        if (!infraGenListeners.contains(listener)) {
            infraGenListeners.add(listener);

            if (pendingInfraGen != null) {
                listener.onInfraGen(pendingInfraGen);
                pendingInfraGen = null;
            }
        }
    }

    @Override
    public void removeInfraGenListener(LoginManager2.InfraGenListener listener) {
        if (infraGenListeners != null) {
            infraGenListeners.remove(listener);
        }
    }

    @Override
    public void logout() {
        LOG.trace("");
        final boolean logged = isLoggedIn();
        if (logged) {
            // Copied to a local because resetSession below sets fulongClient to null, and the task
            // callback may run after that.
            final FulongContext logFulong = fulongClient;
            FulongFeatureSet src = getSrcCapability();

            // Capability bit 32 of the src set decides between running LogoutTask and clearing
            // auth in its callback, or clearing auth at once. Without backend info, auth is
            // cleared at once.
            if (src != null && src.isSupported(32))
                new LogoutTask(logFulong).execute(new FulongTask.Callback() {
                    @Override
                    public void onResult(FulongTask task, int errorCode, boolean internalError) {
                        LOG.trace("result:{}", errorCode);

                        if (logFulong != null) {
                            logFulong.getAuth().setListener(null);
                            logFulong.getAuth().clear();
                        }
                    }
                });
            else if (logFulong != null) {
                logFulong.getAuth().setListener(null);
                logFulong.getAuth().clear();
            }
        }

        // Runs whether or not a session existed, so calling logout again only resets fields that
        // are already empty.
        state = State.INIT;
        resetSession();
    }

    /**
     * Synchronized on the instance like get(), so a context is never built while the fields are
     * being cleared. After this, get() builds a fresh context from the global factory.
     */
    private synchronized void resetSession() {
        loginInfo = null;
        verifyJson = null;
        pendingInfraGen = null;
        pendingMessage = null;
        fulongClient = null;

        FulongHelper.getInstance().removeListener(fulongCallback);
        FulongHelper.getInstance().release();
    }

    @Override
    public LookupPersist getPersist() {
        return lookupManager;
    }

    @Override
    public void setLookupDescriptor(HostHolder hostDescriptor) {
        this.lookupInfo = hostDescriptor;
    }

    @Override
    public void setFqdnCustomizer(AddressProvider.LookupConfig config) {
        lookupOption = config;
    }

    @Override
    public void addAuthFailedListener(LoginManager2.AuthFailedListener listener) {
        if (authFailedListeners == null) {
            authFailedListeners = new ArrayList<>();
        }
        if (!authFailedListeners.contains(listener)) {
            authFailedListeners.add(listener);

            if (pendingAuthFailure != null) {
                listener.onAuthFailed(pendingAuthFailure);
                pendingAuthFailure = null;
            }
        }
    }

    @Override
    public void removeAuthFailedListener(LoginManager2.AuthFailedListener listener) {
        if (authFailedListeners != null) {
            authFailedListeners.remove(listener);
        }
    }

    @Override
    public String getDeviceId() {
        // Goes through get(), so it may create a client context. With no login manager, get()
        // returns null and this call throws NullPointerException.
        return get().getDeviceId();
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Resolves in order: the cached pair when its account id equals the attribute, then a
     * persisted lookup entry with infra-gen above 0, then the default. Example: cache ("acct1",
     * 2), attribute "acct2", stored infra-gen 0 returns defaultInfraGen.
     */
    @Override
    @WorkerThread
    public int getServerIndex(String attribute) {
        if (infraGenCache != null && infraGenCache.first.equals(attribute)) {
            return infraGenCache.second;
        }

        if (lookupManager != null) {
            LookupServer entry = lookupManager.getLookupServer(attribute);
            if (entry != null && entry.getInfraGen() > 0) {
                return entry.getInfraGen();
            }
        }

        return defaultInfraGen;
    }

    @Override
    public synchronized FulongContext get() {
        // Double-checked creation while holding both the instance monitor and the class monitor.
        // With no login manager it logs a warning and returns null.
        if (fulongClient == null) {
            synchronized (LoginDataManager.class) {
                if (fulongClient == null) {
                    if (loginContext == null) {
                        LOG.warn("IllegalRuntime exception, FulongContextGlobal should not null");
                    } else {
                        fulongClient = loginContext.getGlobal().createContext();
                    }
                }
            }
        }

        return fulongClient;
    }

    @Override
    public AddressProvider.LookupConfig getFqdnCustomizer() {
        return lookupOption;
    }

    @Override
    public void onInfraGen(int infraGen) {
        LOG.trace("infra-gen:{}", infraGen);
        // Once the list exists, even if empty, nothing is buffered. A value arriving before that
        // overwrites any earlier pending one.
        if (infraGenListeners != null) {
            for (LoginManager2.InfraGenListener l : infraGenListeners) {
                l.onInfraGen(infraGen);
            }
        } else {
            pendingInfraGen = infraGen;
        }
    }

    @Override
    public void onMessage(String msg, boolean clearPass) {
        LOG.trace("msg:{}, clearPwd:{}", msg, clearPass);
        // Fans out like onInfraGen: every listener gets the message and the clear-password flag,
        // and only the latest message is held while no list exists.
        if (messageListeners != null) {
            for (LoginListenerRegistry l : messageListeners) {
                l.onForcedLogout(msg, clearPass);
            }
        } else {
            pendingMessage = new Pair<>(msg, clearPass);
        }
    }

    @Override
    public void onAuthFailed(String reason) {
        LOG.trace("authFailed:{}", reason);
        // Also reached from fulongCallback for FulongHelper event 3; buffering follows the same
        // rule as the other two events.
        if (authFailedListeners != null) {
            for (LoginManager2.AuthFailedListener l : authFailedListeners) {
                l.onAuthFailed(reason);
            }
        } else {
            pendingAuthFailure = reason;
        }
    }

    @Override
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }
}
