package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.galsario.http.HttpSession;
import com.galsario.remote.iap.common.PurchaseManager;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.preference.CryptoStore;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.ConnectionManager;
import com.galsario.remote.service.ConnectionStore;
import com.galsario.remote.service.ServiceState;
import com.galsario.remote.service.SessionManager;
import com.galsario.remote.usb.UsbDeviceManager;
import com.galsario.remote.usb.UsbSessionManager;

import java.io.File;
import java.lang.ref.WeakReference;

import provider.InstanceProvider;

/**
 * Application-wide services. Callers obtain an implementation through AppLocator.resolve.
 */
public interface AppContext {
    @Nullable
    HttpSession getSession();

    String getClientId();

    CloudNotifyListener getRemoteService() throws RuntimeException;

    ConnectionManager getConnectionManager();

    AccountItem getAppConfig();

    LoginManager2 getLoginInfo();

    SessionSupplier getPolicyStore();

    void startMonitor(Context mAppContext, boolean restart);

    ServiceDeskCallback getNotifier();

    CryptoStore getPreferences();

    String getPackageKey();

    @Deprecated
    int getVersionCode();

    ServiceState getServiceState();

    UsbSessionManager getUsbManager();

    PurchaseManager getPurchaseManager();

    PreferenceRegistration registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    LookupClient getLookupClient();

    File getCacheDir();

    class AppLocator {
        /**
         * Held weakly, so once the instance is collected, resolve falls back to its argument.
         */
        static WeakReference<AppContext> instance;

        public static void setInstance(WeakReference<AppContext> instance) {
            AppLocator.instance = instance;
        }

        /**
         * Lookup order: the registered instance while its reference is alive, then obj itself,
         * then obj's application context, then whatever an InstanceProvider returns, resolved
         * again. Returns null when nothing matches, including for a null obj.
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

    ConnectionStore getConnectionStore();

    String getBaseUrl();

    CryptoHelper getCryptoHelper();

    UsbDeviceManager getUsbDeviceManager();

    SessionManager getSessionManager();

    String getServerUrl();

}
