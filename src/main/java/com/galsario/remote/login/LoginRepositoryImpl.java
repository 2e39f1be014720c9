/*
 * Runs sign-ins on a single worker thread and hands each LoginResult to the callback on the main
 * thread. login stores the LoginInfo and callback, and start numbers the attempt and queues run.
 * run resolves the account's region through the lookup, signs in with a LoginTask and builds the
 * result. deliver drops a result whose number is no longer the current attempt. stopLogin,
 * cancelLogin and abortLogin raise the same counter and cancel the running task, so a late result
 * of a stopped attempt is never reported, while submitLogin and refreshLogin rerun the stored
 * LoginInfo.
 */
package com.galsario.remote.login;

import android.os.Handler;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.AccountItem;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupContext;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupWorker;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.preference.AppPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sign-in engine: looks up the account's region, points the session's client at it, signs in
 * with the account's email and password and reports one LoginResult on the main thread.
 */
public class LoginRepositoryImpl implements LoginRepository {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    private final SessionSupplier sessionSupplier;
    private final LookupContext2 lookupContext;
    private final AppPreferences preferences;
    /**
     * A single thread, so a retry queued while an attempt is running waits until that attempt
     * finishes.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile State state = State.IDLE;
    private volatile LoginInfo current;
    private volatile Callback callback;
    private volatile FulongTask task;
    /**
     * Raised by every start and stopLogin; deliver compares its own number against it, so only the
     * newest attempt reaches the callback.
     */
    private volatile int attempt;

    public LoginRepositoryImpl(SessionSupplier sessionSupplier, LookupContext2 lookupContext) {
        this.sessionSupplier = sessionSupplier;
        this.lookupContext = lookupContext;
        // Built this way there are no preferences, so clearAccount returns without doing anything.
        this.preferences = null;
    }

    public LoginRepositoryImpl(AppPreferences preferences) {
        // Built this way there is no session supplier, so run finds no client and every sign-in
        // ends with response code -1.
        this.sessionSupplier = null;
        this.lookupContext = null;
        this.preferences = preferences;
    }

    @Override
    public void login(LoginInfo loginInfo, Callback callback) {
        this.current = loginInfo;
        this.callback = callback;
        start();
    }

    private void start() {
        final LoginInfo info = current;
        // Example: start takes id 3, then stopLogin raises attempt to 4, so deliver drops the
        // result of attempt 3 when it arrives.
        final int id = ++attempt;
        state = State.LOGGING_IN;
        worker.execute(() -> {
            final LoginResult result = run(info);
            // run blocks the worker; posting the result means deliver, the state change and the
            // callback all happen on the main thread.
            mainHandler.post(() -> deliver(id, result));
        });
    }

    private LoginResult run(LoginInfo info) {
        final AccountItem account = info.getAccountItem();
        final FulongContext context = sessionSupplier == null ? null : sessionSupplier.get();
        if (account == null || context == null) {
            LOG.warn("no account or no client, account:{}", account);
            return LoginResult.createFromResponseCode(-1, null, null, info);
        }

        if (lookupContext != null) {
            final LookupWorker.Resource<FqdnBean> fqdn = lookup(account.accountId);
            if (fqdn == null || !fqdn.isSuccess()) {
                // A missing resource is reported as lookup result -1 with no error.
                return LoginResult.createFromLookup(fqdn == null ? -1 : fqdn.result, fqdn == null ? null : fqdn.error, info);
            }
            info.setFqdnBean(fqdn.data);
            // The region is kept on the LoginInfo and applied to the account and client before the
            // LoginTask is built, so the task connects to the resolved servers.
            FqdnBean.apply(fqdn.data, account, context);
        }

        final LoginTask loginTask = new LoginTask(context, account.accountId, account.displayName);
        task = loginTask;
        int status;
        try {
            status = new TaskExecutor(loginTask).execute();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the worker thread, and the attempt is treated
            // like a cancelled task.
            Thread.currentThread().interrupt();
            status = FulongTask.STATUS_CANCELLED;
        }
        if (status == FulongTask.STATUS_CANCELLED) {
            return LoginResult.createEmpty();
        }
        if (status != FulongTask.STATUS_SUCCESS) {
            // A failed task is reported with the code of its connect step.
            return LoginResult.createFromResponseCode(loginTask.getConnectTask().getCode(), loginTask.getConnectTask(), null, info);
        }
        return LoginResult.createVerified(context, info, loginTask.getVerifyJson(), loginTask.getPolicy(), null, loginTask.getFeatures());
    }

    /** Same lookup as the update check: the account's infra generation, then its region. */
    private LookupWorker.Resource<FqdnBean> lookup(String email) {
        final AddressProvider.LookupConfig config = lookupContext.getFqdnCustomizer();
        final int gen = lookupContext.getServerIndex(email);
        // 0 means no generation is known yet: the lookup servers of the plain config are used
        if (gen > 0) {
            config.setInfraGen(gen);
        }
        final LookupManager lookup = new LookupManager(
                lookupContext.getPersist(),
                new ServerAddressFactory(config).resolveAddresses(),
                lookupContext.getVersion()
        ).setFqdnCustomizer(config);
        return lookup.resolveFqdn(new LookupContext.LookupContextBuilder()
                .setAccount(email)
                .setInfraGen(gen)
                .setPurpose("signin")
                .setGluVersion(config.version)
                .build());
    }

    private void deliver(int id, LoginResult result) {
        // A cancelled or replaced attempt reports nothing.
        if (id != attempt) {
            return;
        }
        task = null;
        // Only resultCode 0 counts as signed in; any other code, including a failure, returns the
        // state to IDLE.
        state = result.resultCode == 0 ? State.LOGGED_IN : State.IDLE;
        final Callback cb = callback;
        if (cb != null) {
            cb.onLoginResult(result);
        }
    }

    /** The stand-in accounts need no second step; a code only retries the sign-in. */
    @Override
    public void submitLogin(String code, boolean trustDevice) {
        // Without a stored LoginInfo (no login yet, or after abortLogin) the code is ignored and
        // nothing runs.
        if (current != null) {
            start();
        }
    }

    @Override
    public void cancelLogin() {
        stopLogin();
        final Callback cb = callback;
        if (cb != null) {
            // The callback hears of the cancel at once with an empty result, on the caller's
            // thread rather than through the main-thread post.
            cb.onLoginResult(LoginResult.createEmpty());
        }
    }

    @Override
    public void stopLogin() {
        // Raising the counter makes deliver drop the result of any attempt still running or
        // queued.
        attempt++;
        final FulongTask t = task;
        if (t != null) {
            t.cancel();
        }
        state = State.IDLE;
    }

    @Override
    public void abortLogin() {
        stopLogin();
        // With current gone, submitLogin and refreshLogin do nothing until the next login call.
        current = null;
    }

    @Override
    public void refreshLogin() {
        if (current != null) {
            start();
        }
    }

    @Override
    public State getState() {
        return state;
    }

    /** Forgets what was kept for the account's sign-in: the trusted device, and with clearAll the stay-signed-in choice. */
    @Override
    public void clearAccount(AccountItem account, boolean clearAll) {
        if (preferences == null) {
            return;
        }
        preferences.setTrustDevice(null);
        if (clearAll) {
            preferences.setStayLogin(null);
        }
    }
}
