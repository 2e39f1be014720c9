/*
 * Declares the application-wide service surface: accessors for the HTTP session, login,
 * preferences, USB, billing, lookup and notification objects, plus lifecycle calls to start
 * monitoring and to terminate. The nested AppLocator finds the implementation for a caller. It
 * prefers a globally registered instance and otherwise derives one from the object passed in.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.galsario.http.HttpClient;
import com.galsario.remote.iap.common.Billing;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.preference.CryptoStore;
import com.galsario.remote.security.SecurityManager;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.MainServiceControl;
import com.galsario.remote.service.MessageListener;
import com.galsario.remote.service.ServiceNotifier;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.usb.ListenerRegistry;
import com.galsario.remote.usb.UsbController;

import java.io.File;
import java.lang.ref.WeakReference;

import provider.InstanceProvider;

public interface AppContext {
    /**
     * May return null, so callers must check before using the session.
     */
    @Nullable
    HttpClient getSession();

    String getClientId();

    CloudNotifyListener getRemoteService() throws RuntimeException;

    MainServiceControl getConnectionManager();

    AccountItem getAppConfig();

    LoginManager2 getLoginInfo();

    SessionSupplier getPolicyStore();

    void startMonitor(Context mAppContext, boolean restart);

    ServiceDeskCallback getNotifier();

    CryptoStore getPreferences();

    String getPackageKey();

    @Deprecated
    int getVersionCode();

    ServiceNotifier getServiceState();

    ListenerRegistry getUsbManager();

    Billing getPurchaseManager();

    SettingsAccessor registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    LookupContext2 getLookupClient();

    File getCacheDir();

    File getLogDir();

    class AppLocator {
        /**
         * Held weakly, so registering an instance never keeps the implementation alive; once it is
         * collected, resolve falls back to inspecting its argument.
         */
        static WeakReference<AppContext> instance;

        public static void setInstance(WeakReference<AppContext> instance) {
            AppLocator.instance = instance;
        }

        /**
         * Tries, in order, the registered instance, the argument itself, the argument's
         * application context, then the value an InstanceProvider yields, recursing on that value.
         * For example, an Activity whose Application implements AppContext resolves to that
         * Application. A null argument, or one matching none of these, gives null.
         */
        public static AppContext resolve(Object obj) {
            if (instance != null && instance.get() != null) {
                return instance.get();
            }
            if (obj instanceof AppContext) {
                return (AppContext) obj;
            }
            if (obj instanceof Context) {
                Context ctx = ((Context) obj).getApplicationContext();
                if (ctx instanceof AppContext) {
                    return (AppContext) ctx;
                }
            }
            if (obj instanceof InstanceProvider) {
                return resolve(((InstanceProvider) obj).get());
            }

            return null;
        }
    }

    int getBuildNumber();

    MessageListener getConnectionStore();

    String getBaseUrl();

    SecurityManager getCryptoHelper();

    UsbController getUsbDeviceManager();

    TransferListener getSessionManager();

    String getServerUrl();

    void terminate(Context context, boolean killProcess);

    ChatNotifier getChatNotifier();

}
