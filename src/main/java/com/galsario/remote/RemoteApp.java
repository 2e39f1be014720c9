/*
 * The Application object builds and holds the app-wide services. onCreate sets up preferences,
 * session tracking, file logging, the database, the service locator, executors and the login and
 * account objects, then calls initCore. initCore loads the trust store, builds the HTTP context
 * and client, starts Firebase, and sets up the lookup, tracking and login clients and the MDM
 * receiver. Most other getters create their object on first call, under the RemoteApp.class lock
 * or a synchronized method. The message center, USB repository and file preferences are rebuilt
 * when the logged-in account key changes, and applyLoginMode and logoutCleanup clear session
 * state.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.strictmode.Violation;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import chathistory.ChatRepository;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galsario.chat.ChatDependencies;
import com.galsario.chat.preference.ChatPreferences;
import com.galsario.cmpt.CmptDependencies;
import com.galsario.cmpt.preference.CmptPreferences;
import com.galsario.file.preference.ConflictPolicyPreference;
import com.galsario.file.preference.FileSettings;
import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.FulongManager;
import com.galsario.fulong.UserAgent;
import com.galsario.fulong.executor.FulongExecutors;
import com.galsario.fulong.keystore.KeyStoreConfig;
import com.galsario.fulong.tracking.FulongTracking;
import com.galsario.fulong.tracking.FulongTrackingEvent;
import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.UsbRepositoryImpl;
import com.galsario.remote.database.viewmodel.repository.AccountRepository2;
import com.galsario.remote.database.viewmodel.repository.ChatRepositoryImpl;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.FulongConfig;
import com.galsario.remote.iap.common.Billing;
import com.galsario.remote.login.LoginCallbackImpl;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.login.AccountStore;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.login.LoginRepository;
import com.galsario.remote.login.LoginRepositoryImpl;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.DefaultAccountMapper;
import com.galsario.remote.lookup.HostHolder;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupDatabasePersist;
import com.galsario.remote.mdm.AppRestrictionReceiver;
import com.galsario.remote.messagecenter.MessageCenterImpl;
import com.galsario.remote.messagecenter.MessageCenterRepository;
import com.galsario.remote.messagecenter.MessageListenerImpl;
import com.galsario.remote.messagecenter.MessageStore;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.policy.StoreBillingPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.CryptoStore;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.SecurityManagerImpl;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.MessageListener;
import com.galsario.remote.service.SmfChannelConfig;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.TransferChannelConfig;
import com.galsario.remote.service.UpdaterChannelConfig;
import com.galsario.remote.service.UpdateNotifier;
import com.galsario.remote.service.FileTransferNotifier;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.service.MainServiceControl;
import com.galsario.remote.service.MainServiceImpl;
import com.galsario.remote.service.ServiceNotifier;
import com.galsario.remote.service.UsbNotifier;
import com.galsario.remote.session.SessionTrackerImpl;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.tracking.TrackingInfo;
import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.usb.ListenerRegistry;
import com.galsario.remote.usb.UsbController;
import com.galsario.remote.usb.UsbManager2;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.log.LogFileManager;
import com.galsario.remote.utils.log.ProcessIdConverter;
import com.galsario.remote.utils.log.ThreadIdConverter;
import com.galsario.remote.utils.AccountUtils;
import com.galsario.remote.utils.security.SecureRandoms;
import com.galsario.remote.utils.thread.ReceiverThreads;
import com.galsario.usb.service.ServiceCallback;
import com.galsario.remote.StbFileDownloader;
import locator.ServiceLocator;
import module.FileModule;
import locator.ServiceLocatorConfig;
import modules.ServiceModules;
import sessiontracker.TrackingSessionHolder;

import java.io.File;
import java.security.KeyStore;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteApp extends Application implements AppContext, ServiceCallback.ServiceCallbackProvider,
        com.galsario.file.FileApplication,
        ChatDependencies, CmptDependencies, androidx.work.Configuration.Provider {
    /**
     * Package-private so FqdnChangeListener can log through the same logger.
     */
    static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Always true, so initCore enables Crashlytics whenever FirebaseApp initializes.
     */
    public static boolean isSupported() {
        // Whether the device supports Firebase Crashlytics
        return true;
    }

    /**
     * Lambda called once by initCore. It keys the current store by ANDROID_ID, or by the package
     * name when the id can't be read or comes back empty, so the store config always gets a
     * non-empty id. If the older-format store file still exists, both stores are handed to
     * TrustStore.migrate before the new one is returned.
     */
    private final TrustStore.TrustStoreProvider trustStoreProvider = () -> {
        LOG.trace("");

        final Context context = getApplicationContext();
        // Starts empty so that a thrown lookup falls through to the package-name fallback below.
        String androidId = "";
        try {
            androidId = SystemInfo.getAndroidId(context);
        } catch (Exception e) {
            LOG.warn("Failed to obtain ANDROID_ID - {}", e.toString());
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = getPackageName();
        }

        final TrustStore storeV2 = new TrustStore(new TrustStore.Galsario2StoreConfig(context, androidId)).load();
        final TrustStore.StoreConfig storeV1Config = new TrustStore.Galsario1StoreConfig(context, "password");
        if (storeV1Config.file().exists()) {
            TrustStore.migrate(storeV2, storeV1Config);
        }
        return storeV2;
    };

    /**
     * Guards initCore against a second run. It is set only after every step has finished, so a run
     * that throws midway leaves it false.
     */
    private boolean coreInitialized;
    /**
     * Starts true and turns false only when loadNativeLibs hits an UnsatisfiedLinkError;
     * isNativeLibLoaded reports it.
     */
    private boolean nativeLibLoaded = true;

    private final LogFileManager logCollector = new LogFileManager();
    /**
     * Returned by getConnectionManager as the app's MainServiceControl.
     */
    private final MainServiceImpl eventNotifier = new MainServiceImpl();
    private Intent appIntent;
    private TrustStore trustStore;
    /**
     * Volatile for the double-checked creation in getAppPreferences.
     */
    private volatile AppPreferences preferences;
    private FileModule fileModule;
    @Nullable
    private volatile UserPrefs filePreferences;

    private UpdateNotifier updateNotifier;
    private volatile FileTransferNotifier fileTransferNotifier;
    private volatile UpdateManager updateManager;
    private StbFileDownloader stbDownloader;
    /**
     * Stays null while external storage is unavailable, so getLogDir retries on each call until a
     * directory is found.
     */
    private volatile File logDir;
    private volatile MessageListener messageCenterService;
    private CloudNotifyListener messageCenter;
    private Billing iapClient;
    private com.galsario.remote.security.SecurityManager securityManager;
    private UsbController usbDevices = null;
    private ListenerRegistry usbRepository;
    private AppLinkInfo appLinkUri;
    /**
     * elapsedRealtime of the last non-null setAppIntent, or 0 after clearing; read and written
     * under the instance monitor.
     */
    private long appTimestamp;
    private SettingsProvider prefStore;
    private ActivityTracker activityCallbacks;
    private final IdleMonitor idleMonitor = new IdleMonitor();
    private final ChatNotifier chatNotifier = new ChatNotifier();
    private AccountStore accountStore;
    private ServiceCallback usbNotifier;

    private ServiceLocator serviceLocator;

    private LoginRepository loginManager;
    private HttpClient httpClient;
    private TrackingSessionHolder sessionTracker;

    /**
     * Package-private so FqdnChangeListener can call setCustomFqdn. It is created in onCreate
     * before initCore, which passes it to configureDataManager.
     */
    LoginDataManager accountManager;

    @SuppressLint("WrongConstant")
    private static UserAgent buildUserAgent(Context appContext) {
        return new UserAgent.Builder()
                .setPlatform("android")
                .setProduct("acmeremote2")
                .setType("SRC")
                .setEdition("STB")
                .setVersion(SystemInfo.getAppVersion(appContext))
                .build();
    }

    /**
     * Only a link failure is caught and recorded, so startup continues on devices without the
     * library; other errors still propagate.
     */
    private void loadNativeLibs() {
        try {
            System.loadLibrary("OpenSLES");
        } catch (UnsatisfiedLinkError error) {
            nativeLibLoaded = false;
        }
    }

    /**
     * SOC manufacturer and model exist only from API 31 (S); on older devices they are logged as
     * empty brackets beside the plain Build values.
     */
    private void logDeviceInfo() {
        final Integer SDK_INT = Build.VERSION.SDK_INT;
        final String SOC_MANUFACTURER;
        final String SOC_MODEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SOC_MANUFACTURER = Build.SOC_MANUFACTURER;
            SOC_MODEL = Build.SOC_MODEL;
        } else {
            SOC_MANUFACTURER = "";
            SOC_MODEL = "";
        }

        LOG.info("[Android Device Info]:\nBuild.MANUFACTURER: [{}({})]\nBuild.MODEL: [{}({})]\nBuild.BRAND: [{}]\nBuild.BOARD: [{}]\nBuild.VERSION.RELEASE: [{}]\nBuild.VERSION.SDK_INT: [{}]\nBuild.PRODUCT: [{}]\nBuild.DEVICE: [{}]\nBuild.HARDWARE: [{}]\nBuild.SUPPORTED_ABIS: [{}]\n",
                Build.MANUFACTURER, SOC_MANUFACTURER,
                Build.MODEL, SOC_MODEL,
                Build.BRAND,
                Build.BOARD,
                Build.VERSION.RELEASE,
                SDK_INT,
                Build.PRODUCT,
                Build.DEVICE,
                Build.HARDWARE,
                Build.SUPPORTED_ABIS);
    }

    @NonNull
    private HostHolder getLookupConfig() {
        return getAppPreferences();
    }

    /**
     * Lazily creates the update notifier without its own lock; getUpdateManager calls it while
     * holding the RemoteApp.class lock.
     */
    private UpdateNotifier getServiceHelper() {
        if (updateNotifier == null) {
            updateNotifier = new UpdateNotifier(this, new UpdaterChannelConfig(this));
        }
        return updateNotifier;
    }

    /**
     * Double-checked creation on a volatile field. The lock is RemoteApp.class, shared with the
     * other lazy getters, so these creations never run in parallel.
     */
    private FileTransferNotifier getLazyService() {
        if (fileTransferNotifier == null) {
            synchronized (RemoteApp.class) {
                if (fileTransferNotifier == null) {
                    fileTransferNotifier = new FileTransferNotifier(this, new TransferChannelConfig(this));
                }
            }
        }
        return fileTransferNotifier;
    }

    /**
     * Points the TrackingManager singleton at the shared HTTP client, with the same proxy settings
     * and user agent, then attaches the client version, OS version and uuid.
     */
    private static void reportTracking(HttpContext httpCtx) {
        TrackingManager.getInstance().setHttpService(httpCtx.client);
        TrackingManager.getInstance().getTrackingContext().setEnabled(true);
        TrackingManager.getInstance().getTrackingContext().setProxy(
                httpCtx.proxyEnabled,
                httpCtx.proxyName,
                httpCtx.proxyPwd);
        TrackingManager.getInstance().getTrackingContext().setUserAgent(
                httpCtx.userAgent.getUserAgent());
        TrackingInfo trackingInfo = new TrackingInfo();
        trackingInfo.setAppSrc(2)
                .setClientVer(httpCtx.clientVer)
                .setPlatform(2)
                .setOsVer(SystemInfo.getOsVersion())
                .setUuid(httpCtx.uuid);

        if (!TextUtils.isEmpty("")) {
            trackingInfo.setAppName(
                    "");
        }
        TrackingManager.getInstance().getTrackingContext().setTrackingInfo(trackingInfo);
    }

    /**
     * Called only to create the Room singleton at startup; the returned instance is discarded.
     */
    private void initServerDatabase() {
        ServerRoomDatabase.getInstance(this);
    }

    /**
     * Must run after createHttpContext, since it reads the key store, uuid, proxy and user agent
     * from the context. The key store is set on FulongSecurity before the LoginManager is built.
     * FulongTracking is then set up with the same proxy and user agent as the HTTP client.
     */
    private static LoginManager buildFulongLogin(HttpContext httpCtx, Context appContext, AppPreferences appPreferences) {
        com.galsario.fulong.security.FulongSecurity.getInstance().setKeyStore(httpCtx.keyStore);

        KeyStoreConfig keyCfg = null;
        try {
            final String[] configTokens = Constants.FULONG_CIPHERS;
            // nextInt gives an index in [0, length), so with three tokens it picks 0, 1 or 2. If
            // picking or building throws, only a warning is logged and keyCfg stays null, which
            // goes to the builder as is.
            final int index = SecureRandoms.getInstance().nextInt(configTokens.length);
            keyCfg = new KeyStoreConfig.Builder()
                    .setKey(configTokens[index])
                    .build();
        } catch (Exception e) {
            LOG.warn("config fulong cipher error:\n", e);
        }
        // Numeric feature ids passed to the login builder through setFeatureSet. The separate add
        // calls below extend this same set before it is used.
        FeatureSet featureSet = new FeatureSet()
                .add(1)
                .add(4)
                .add(5)
                .add(11)
                .add(12)
                .add(13)
                .add(17)
                .add(8)
                .add(18)
                .add(20)
                .add(27)
                .add(16)
                .add(6)
                .add(7)
                .add(29)
                .add(30)
                .add(32)
                .add(22)
                .add(23)
                .add(28)
                .add(9)
                .add(36)
                .add(33)
                .add(34)
                .add(74)
                .add(75)
                .add(43)
                .add(41)
                .add(42)
                .add(46)
                .add(47)
                .add(48)
                .add(49)
                .add(39)
                .add(44)
                .add(45)
                .add(50)
                .add(71)
                .add(55)
                .add(56)
                .add(53)
                .add(66)
                .add(67)
                .add(69)
                .add(73)
                .add(88)
                .add(90)
                .add(92)
                .add(91)
                .add(19)
                .add(15)
                .add(95)
                .add(93)
                .add(96)
                .add(94)
                .add(102)
                .add(98);

        featureSet.add(52);
        featureSet.add(38);
        featureSet.add(72);
        featureSet.add(101);
        featureSet.add(37);
        featureSet.add(24)
                .add(25)
                .add(26)
                .add(68)
                .add(89);

        // The login manager runs on its own executor of type FULONG, kept apart from the APP
        // executor set in onCreate.
        final LoginManager fulongLogin = LoginManager.create(new LoginManager.Builder()
                .setUuid(httpCtx.uuid)
                .setUserAgent(httpCtx.userAgent)
                .setDeviceName(httpCtx.deviceName)
                .setProxyEnabled(httpCtx.proxyEnabled)
                .setProxy(httpCtx.proxyName, httpCtx.proxyPwd)
                .setKeyStoreConfig(keyCfg)
                .setFeatureSet(featureSet)
                .setExecutor(ExecutorFactory.newExecutor(ExecutorFactory.ExecutorType.FULONG)));

        // Called after the LoginManager is created. It sets a cap of 64 threads on
        // FulongExecutors.
        FulongExecutors.setMaxThreads(64);
        final FulongTracking fulongTracking = FulongTracking.getInstance();
        fulongTracking.setEnabled(true);
        fulongTracking.setProxy(
                httpCtx.proxyEnabled,
                httpCtx.proxyName,
                httpCtx.proxyPwd);
        fulongTracking.setUserAgent(httpCtx.userAgent.getUserAgent());
        final FulongTrackingEvent trackingEvent = fulongTracking.getEvent();
        trackingEvent.setUuid(httpCtx.uuid);
        trackingEvent.setVersionCode(Integer.toString(SystemInfo.getVersionCode(appContext)));
        // Same app source value, 2, that reportTracking sets as an int, sent here as the string
        // "2".
        trackingEvent.setAppSrc(String.valueOf(2));
        trackingEvent.setOsVer(httpCtx.osVer);
        trackingEvent.setClientVer(httpCtx.clientVer);
        return fulongLogin;
    }

    /**
     * The uuid comes from the SettingsProvider that registerPreferenceListener returns. onCreate
     * therefore must create prefStore before initCore runs. A null uuid makes the HttpContext
     * build throw IllegalArgumentException.
     */
    private HttpContext createHttpContext(@NonNull AppPreferences appPreferences, KeyStore keyStore) {
        LOG.trace("");

        final Context appContext = getApplicationContext();
        final String uuid = (String) registerPreferenceListener(null).get(0);
        final boolean enableProxy = appPreferences.isEnableProxy();

        // Proxy credentials are read from the crypto store only when the proxy is enabled;
        // otherwise they stay null in the context.
        String proxyName = null;
        String proxyPwd = null;
        if (enableProxy) {
            proxyName = appPreferences.getCryptoStore().getProxyAuthUsername();
            proxyPwd = appPreferences.getCryptoStore().getProxyAuthPassword();
        }

        final HttpContext.Builder httpBuilder = new HttpContext.Builder()
                .setUuid(uuid)
                .setClientVer(SystemInfo.getAppVersion(appContext))
                .setOsVer(SystemInfo.getOsVersion())
                .setDeviceName(SystemInfo.getDeviceName(appContext))
                .setEnableProxy(enableProxy)
                .setProxyName(proxyName)
                .setProxyPwd(proxyPwd)
                .setUserAgent(buildUserAgent(appContext))
                .setKeyStore(keyStore);

        HttpContext httpContext = httpBuilder.build();
        // The client is made after build because createHttpClient reads the finished context.
        // client is the only field of HttpContext set after construction.
        httpContext.client = createHttpClient(httpContext);

        {
            // The same key store is also set statically on HttpSecurity, which createHttpClient
            // does not do itself.
            com.galsario.http.security.HttpSecurity.setKeyStore(keyStore);
        }

        return httpContext;
    }

    /**
     * The config carries only the proxy settings and a TLS mode; the key store reaches HTTP
     * through the static HttpSecurity call in createHttpContext.
     */
    private static HttpClient createHttpClient(HttpContext httpCtx) {
        HttpConfig httpConfig = new HttpConfig.Builder()
                .setProxyEnabled(httpCtx.proxyEnabled)
                .setProxy(httpCtx.proxyName, httpCtx.proxyPwd)
                .setTlsMode(1)
                .build();

        HttpClient httpClient = HttpClient.newInstance(
                1);

        httpClient.setConfig(httpConfig);
        return httpClient;
    }

    /**
     * The root level is set before the log directory check, so DEBUG or INFO applies even when no
     * file appender is added. Files roll daily and by size, with the date and a per-day index in
     * the name. Example: 25 MiB logged in one day gives index 0 and index 1 of 10 MiB each and
     * index 2 of 5 MiB. At most 6 days are kept, capped at 100 MiB (104,857,600 bytes) in total.
     */
    private void setupFileLogging() {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        boolean debugMode = getAppPreferences().isDebugLogEnabled();
        rootLogger.setLevel(debugMode ? Level.DEBUG : Level.INFO);
        final File logDir = getLogDir();
        if (logDir == null) {
            return;
        }

        RollingFileAppender<ILoggingEvent> rootLogAppender = new RollingFileAppender<>();
        rootLogAppender.setContext(lc);
        rootLogAppender.setAppend(true);

        SizeAndTimeBasedRollingPolicy<ILoggingEvent> fp = new SizeAndTimeBasedRollingPolicy<>();
        fp.setContext(lc);
        // A failed mkdirs is only logged; the appender is still configured and started.
        if (!logDir.exists() && !logDir.mkdirs()) {
            LOG.error("log directory not created");
        }
        fp.setFileNamePattern(logDir.getAbsolutePath() + File.separator + "acmeremote.business" + ".%d{yyyy-MM-dd}.%i.txt");
        fp.setParent(rootLogAppender);
        fp.setMaxHistory(6);
        fp.setMaxFileSize(new FileSize(1024 * 1024 * 10));
        fp.setTotalSizeCap(new FileSize(1024 * 1024 * 100));
        // The policy is started before it is attached, and the appender is started only after its
        // encoder is set, since logback components must be started in that order to write.
        fp.start();
        rootLogAppender.setRollingPolicy(fp);

        // pid and tid are added to the global converter map before the encoder starts, because the
        // pattern below is parsed on start and uses %pid and %tid.
        Map<String, String> defaultConverterMap = PatternLayout.defaultConverterMap;
        defaultConverterMap.put("pid", ProcessIdConverter.class.getName());
        defaultConverterMap.put("tid", ThreadIdConverter.class.getName());

        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setContext(lc);
        // %.-1level keeps one letter, so INFO logs as I. The logger name is padded or cut to 8
        // characters and the thread name to 10, so ST-Main takes 8 columns with one trailing
        // space.
        ple.setPattern("%d{[z]yyyy-MM-dd HH:mm:ss.SSS} %pid-%tid %.-1level/%-8.-8logger [%-10.-10thread] %class{0}::%method %msg%n");
        ple.start();

        rootLogAppender.setEncoder(ple);
        rootLogAppender.start();
        rootLogger.addAppender(rootLogAppender);

    }

    /**
     * Configures the LoginManager2 with the login manager, FQDN lookup config, default infra
     * generation, lookup persistence, login callback and lookup descriptor. The infra value is the
     * same for the builder and the default, and the version string matches the one in
     * initLookupAnalytics.
     */
    private void configureDataManager(LoginManager2 dataMgr, HttpContext httpCtx, LoginManager loginManager) {
        final AppPreferences appPreferences = getAppPreferences();
        final HostHolder lookupCfg = getLookupConfig();
        final AddressProvider.LookupConfig.Builder resBuilder = new AddressProvider.LookupConfig.Builder()
                .setInfraGen(50462720)
                .setProductLine("stb")
                .setEndpoint(httpCtx.userAgent.getProduct())
                .setVersion("3.8.4.0")
                .setPlatform(httpCtx.userAgent.getPlatform());

        // The beqa flag and the custom FQDN pattern both come from the app preferences, the second
        // through its HostHolder host.
        resBuilder.setBeqa(appPreferences.isFlagN7());
        resBuilder.setCustomFqdnPattern(
                lookupCfg.getHost());

        dataMgr.setLoginContext(loginManager);

        dataMgr.setFqdnCustomizer(resBuilder.build());
        dataMgr.setDefaultInfraGen(50462720);
        dataMgr.setLookupManager(new LookupDatabasePersist(this, new DefaultAccountMapper()));
        dataMgr.setCallback(new LoginCallbackImpl(this));

        dataMgr.setLookupDescriptor(lookupCfg);
    }

    /**
     * Configures the LookupClient singleton with the live user agent string and a copy with the
     * version fixed to 3.8.4.0. It also gets the shared HTTP client, the uuid and the edition.
     */
    private static void initLookupAnalytics(HttpContext httpCtx) {
        LookupClient.getInstance()
                .configure(
                        httpCtx.userAgent.getUserAgent(),
                        httpCtx.userAgent.newBuilder()
                                .setVersion("3.8.4.0")
                                .build()
                                .getUserAgent())
                .setHttpClient(httpCtx.client)
                .setUuid(httpCtx.uuid)
                .setEdition(httpCtx.userAgent.getEdition());
    }

    /**
     * The receiver is set up only when it reports itself enabled. The FQDN callback is set before
     * activation and registration, so any change it reports reaches FqdnChangeListener.
     */
    private void registerMdmReceiver() {
        LOG.trace("");
        AppRestrictionReceiver mdmReceiver = new AppRestrictionReceiver(this, (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE));
        if (mdmReceiver.isEnabled()) {
            mdmReceiver.setCallback(new FqdnChangeListener(this));
            mdmReceiver.onActivationChanged(true);
            registerReceiver(mdmReceiver, new IntentFilter(mdmReceiver.getAction()));
        }
    }

    /**
     * Null violations are ignored; others are logged at warn with the violation as the throwable.
     */
    private static void logStrictModeViolation(Violation v) {
        if (Objects.nonNull(v)) {
            LOG.warn("StrictMode penalty:", v);
        }
    }

    @Nullable
    @Override
    public HttpClient getSession() {
        return httpClient;
    }

    @Override
    public FileSettings getFilePreferences() {
        final AccountItem account = accountManager.getLoginOption();
        UserPrefs prefs = filePreferences;
        if (prefs != null) {
            if (account != null && account.isEmailMatch(prefs.isAccountEnabled(), prefs.getAccountName(), prefs.getAccountKey())) {
                return prefs;
            }
        }
        filePreferences = new UserPrefs(getApplicationContext(), account);
        return filePreferences;
    }

    @Override
    public String getClientId() {
        return "gp";
    }

    @Override
    public CloudNotifyListener getRemoteService() throws RuntimeException {
        AccountItem appConfig = getAppConfig();
        if (appConfig == null) {
            throw new RuntimeException("account == null");
        }

        final String id = AccountUtils.buildKey(appConfig.isSpecialAccount, appConfig.accountId, appConfig.normalizedEmail);

        synchronized (RemoteApp.class) {
            // Casting a null field is legal in Java, so the cast before the null check does not
            // throw on first use.
            final MessageCenterImpl messageCenterCacheImpl = (MessageCenterImpl) messageCenter;
            if (messageCenter == null || !messageCenterCacheImpl.id.equals(id)) {
                messageCenter = new MessageCenterImpl(id, new MessageStore(ServerRoomDatabase.getInstance(this).messageDao()));
            }
        }
        return messageCenter;
    }

    @Override
    public MainServiceControl getConnectionManager() {
        return eventNotifier;
    }

    /**
     * Stops the client service and clears the session. The chosen mode then decides what account
     * data is removed, and the login portal always starts afterwards. clearData is checked first,
     * so a mode with both flags takes only the clearData branch.
     */
    public void applyLoginMode(final LogoutMode logoutMode) {
        LOG.trace("mode:{}", logoutMode.toString());
        ClientService.stopClient(getApplicationContext());

        // Captured before clearSession so both branches still act on the account being logged out.
        AccountItem oldConfig = accountManager.getLoginOption();
        accountManager.clearSession();

        AppPreferences appPreferences = getAppPreferences();
        if (logoutMode.clearData) {
            accountManager.getCallback().onAccountRemoved(oldConfig);
            loginManager.clearAccount(oldConfig, true);
            new UserPrefs(getApplicationContext(), oldConfig).clearAll();
            appPreferences.setAgreeLoginPrivacy(false);

            // A pending app link is dropped only when it names a non-empty email equal to the
            // account manager's current email.
            if (appLinkUri != null && !TextUtils.isEmpty(appLinkUri.getAccountEmail()) && appLinkUri.getAccountEmail().equals(accountManager.getEmail())) {
                setAppLinkUri(null);
            }
        } else if (logoutMode.clearPwd) {
            // Copy of the old account with credentials set to null, reported through
            // onAccountUpdated rather than removal.
            final AccountItem newConfig = AccountItem.newBuilder(oldConfig)
                    .credentials(null, null)
                    .build();
            accountManager.getCallback().onAccountUpdated(newConfig);

            // Defaults to true. A matching app link supplies its own TFA flag and is consumed, and
            // clearAccount(old, false) runs only when the flag is true.
            boolean needCheckTfaEnable = true;
            if (appLinkUri != null && !TextUtils.isEmpty(appLinkUri.getAccountEmail()) && appLinkUri.getAccountEmail().equals(accountManager.getEmail())) {
                needCheckTfaEnable = appLinkUri.isTfaCheckNeeded();
                setAppLinkUri(null);
            }
            if (needCheckTfaEnable) {
                loginManager.clearAccount(oldConfig, false);
            }

            appPreferences.setAgreeLoginPrivacy(false);
        }

        final Intent intent = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).buildContextIntent(this);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("AUTO_SIGNIN", logoutMode.autoLogin);
        bundle.putBoolean("EMPTY_EMAIL_TEXT", logoutMode.clearEmail);
        intent.putExtras(bundle);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // drops the existing back stack under the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Launch failures are logged and not rethrown, so the session is still cleared even when
        // the portal can't be shown.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException error) {
            LOG.error("start login activity error :\n", error);
        } catch (Exception error) {
            LOG.error("start login activity error :\n", error);
        }
    }

    /**
     * Synchronized on the instance, like setAppLinkUri, so the reference is read consistently
     * across threads.
     */
    public synchronized AppLinkInfo getAppLinkUri() {
        return appLinkUri;
    }

    @NonNull
    public AppPreferences getAppPreferences() {
        if (preferences == null) {
            synchronized (RemoteApp.class) {
                if (preferences == null) {
                    preferences = new AppPreferences(this);
                }
            }
        }
        return preferences;
    }

    public synchronized long getAppTimestamp() {
        return appTimestamp;
    }

    @NonNull
    public TrackingSessionHolder getSessionTracker() {
        return sessionTracker;
    }

    /**
     * The trust store built by initCore; null before it runs.
     */
    public TrustStore getAppComponent() {
        return trustStore;
    }

    public LoginRepository getLoginRepository() {
        return loginManager;
    }

    /**
     * Created on first call without locking.
     */
    public FileModule getFileModule() {
        if (fileModule == null) {
            fileModule = new FileModule(this);
        }
        return fileModule;
    }

    /**
     * Created in onCreate.
     */
    public StbFileDownloader getLazyModule() {
        return stbDownloader;
    }

    /**
     * If called before initCore, the update manager gets a null trust store; initCore then sets
     * the loaded one on the existing instance.
     */
    public UpdateManager getUpdateManager() {
        if (updateManager == null) {
            synchronized (RemoteApp.class) {
                if (updateManager == null) {
                    updateManager = new UpdateManager(this, "3.8.4.6", "STB09");
                    updateManager.setNotifier(getServiceHelper());
                    updateManager.setTrustStore(trustStore);
                }
            }
        }
        return updateManager;
    }

    @NonNull
    public LogFileManager getLogCollector() {
        return logCollector;
    }

    public synchronized boolean isLoggedIn() {
        // Returns ActivityTracker's isMainOrPortalNotInStack as is; activityCallbacks is set in
        // onCreate.
        return activityCallbacks.isMainOrPortalNotInStack();
    }

    @Override
    public AccountItem getAppConfig() {
        return accountManager.getLoginOption();
    }

    /**
     * Order matters: trust store, then key store, then HTTP context and client, and only then the
     * clients that take the context. Login setup comes next, and the MDM receiver last. It relies
     * on accountManager and prefStore already being set by onCreate.
     */
    public void initCore() {
        LOG.trace("");
        if (coreInitialized) {
            LOG.warn("core already initialized, skip");
            return;
        }

        final AppPreferences appPreferences = getAppPreferences();
        final Context appContext = getApplicationContext();

        trustStore = trustStoreProvider.getTrustStore();
        // An update manager made earlier by getUpdateManager holds a null trust store until this
        // refresh.
        if (updateManager != null) {
            updateManager.setTrustStore(trustStore);
        }

        final KeyStore keyStore = trustStore.getKeyStore();
        final HttpContext httpCtx = createHttpContext(appPreferences, keyStore);
        httpClient = httpCtx.client;

        LOG.info("RemoteApp support Firebase Crashlytics:[{}]",
                isSupported() ? "Y" : "N");

        // initializeApp returns null when no Firebase options can be loaded; Crashlytics is set up
        // only on success.
        if (FirebaseApp.initializeApp(getApplicationContext()) == null) {
            LOG.info("Lazy initialize FirebaseApp unsuccessful");
        } else {
            LOG.info("Lazy initialize FirebaseApp successful");
            if (isSupported()) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCrashlyticsCollectionEnabled(true);
                // NO_WRAP keeps the encoding on one line. Example: uuid "ab" encodes to YWI=,
                // which is stored as custom key u1.
                final String u1 = Base64.encodeToString(httpCtx.uuid.getBytes(), Base64.NO_WRAP);
                LOG.info("FirebaseCrashlytics u1:{}", u1);
                crashlytics.setCustomKey("u1", u1);
                crashlytics.setCustomKey("flavor", "stbGoogle");
            }
        }

        initLookupAnalytics(httpCtx);
        FeatureManager.getInstance()
                .setTaskHandleFactory(new TaskHandle.DefaultTaskHandle.Factory<>())
                .setListener(null);
        TrackingReporter.setApplication(
                this);
        reportTracking(httpCtx);

        // This local LoginManager is not the loginManager field, which is a LoginRepository built
        // in onCreate.
        final LoginManager loginManager = buildFulongLogin(httpCtx, appContext, appPreferences);
        configureDataManager(accountManager, httpCtx, loginManager);

        registerMdmReceiver();

        coreInitialized = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public LoginManager2 getLoginInfo() {
        return accountManager;
    }

    @Override
    public SessionSupplier getPolicyStore() {
        return accountManager;
    }

    @Override
    public void startMonitor(Context context, boolean enabled) {
        FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).setBackgroundMode(context, enabled);
    }

    @Override
    public ServiceDeskCallback getNotifier() {
        return FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getConfig();
    }

    @Override
    public CmptPreferences getCmptPreferences() {
        return getAppPreferences();
    }

    @Override
    public ChatPreferences getChatPreferences() {
        return getAppPreferences();
    }

    @Override
    public CryptoStore getPreferences() {
        return getAppPreferences().getCryptoStore();
    }

    @Override
    public String getPackageKey() {
        return getAppPreferences().getPackageKey();
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public ChatRepository getChatHistoryComponent() {
        final ServerRoomDatabase database = ServerRoomDatabase.getInstance(this);
        return new ChatRepositoryImpl(database.chatDao());
    }

    public boolean isActivityEnabled(final Class clazz) {
        return activityCallbacks.isActivityInStack(clazz);
    }

    @Override
    public ServiceNotifier getServiceState() {
        return serviceLocator;
    }

    public boolean isNativeLibLoaded() {
        return nativeLibLoaded;
    }

    @Override
    public ListenerRegistry getUsbManager() {
        AccountItem appConfig = getAppConfig();
        final String id = AccountUtils.buildKey(appConfig.isSpecialAccount, appConfig.accountId, appConfig.normalizedEmail);
        if (usbRepository == null || !id.equals(((UsbRepositoryImpl) usbRepository).getAccountId())) {
            ServerRoomDatabase database = ServerRoomDatabase.getInstance(this);
            AccountRepository2 accountRepository = new AccountRepository2(database.usbDao());
            usbRepository = new UsbRepositoryImpl(accountRepository, id);
        }
        return usbRepository;
    }

    @Override
    public synchronized Billing getPurchaseManager() {
        if (iapClient == null) {
            iapClient = new StoreBillingPolicy().getBilling(this);
        }
        return iapClient;
    }

    @Override
    public SettingsAccessor registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        return prefStore;
    }

    /**
     * Built on first call from the user DAO and the app preferences, under the instance monitor.
     */
    public synchronized AccountStore getAccountStore() {
        if (accountStore == null) {
            accountStore = new AccountStore(ServerRoomDatabase.getInstance(this).userDao(), getAppPreferences());
        }
        return accountStore;
    }

    @Override
    public ChatNotifier getChatNotifier() {
        return chatNotifier;
    }

    public IdleMonitor getIdleMonitor() {
        return idleMonitor;
    }

    /**
     * Ends the app: closes the client service, finishes the given (or current) activity's task
     * stack and, with killProcess, ends the process once the queued close has run.
     */
    @Override
    public void terminate(Context context, boolean killProcess) {
        LOG.info("terminate, killProcess:{}", killProcess);
        ClientService.sendCloseBroadcast(getApplicationContext());
        // Falls back to the tracker's current activity when the context is not an activity; with
        // neither, no task is finished.
        final Activity activity = (context instanceof Activity) ? (Activity) context
                : (activityCallbacks != null ? activityCallbacks.getCurrentActivity() : null);
        if (activity != null) {
            activity.finishAffinity();
        }
        if (killProcess) {
            new Handler(Looper.getMainLooper()).post(() -> android.os.Process.killProcess(android.os.Process.myPid()));
        }
    }

    /**
     * Does nothing unless isLoggedIn returns true. Clearing the app intent also resets
     * appTimestamp to 0, and the nested synchronized calls re-enter the same monitor.
     */
    public synchronized void logoutCleanup() {
        LOG.trace("");
        if (isLoggedIn()) {
            setAppLinkUri(null);
            setAppIntent(null);
            accountManager.clearSession();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.info("this:{}", this);

        final AppPreferences appPreferences = getAppPreferences();

        sessionTracker = new SessionTrackerImpl(appPreferences);

        LOG.trace("configuration.uiMode {}", getResources().getConfiguration().uiMode);

        // Log calls before this point, like the this:{} line, do not reach the rolling log files.
        setupFileLogging();

        LOG.info("Application:onCreate, app version:{}, flavor:{}", SystemInfo.getAppVersion(getApplicationContext()), "stbGoogle");

        logDeviceInfo();

        loadNativeLibs();

        FulongManager.getInstance().init(
                new FulongConfig.Builder(
                        getApplicationContext())
                        .build()
        );

        initServerDatabase();

        serviceLocator = new ServiceLocator(
                this,
                new ServiceLocatorConfig(
                        this,
                        new ServiceModules(
                                this
                        )
                )
        );


        // Receiver work runs on the APP executor, kept apart from the FULONG executor used by
        // login.
        ReceiverThreads.setExecutor(
                ExecutorFactory.newExecutor(
                        ExecutorFactory.ExecutorType.APP));

        stbDownloader = new StbFileDownloader(this);
        loginManager = new LoginRepositoryImpl(appPreferences);
        prefStore = new SettingsProvider(this, appPreferences);
        accountManager = new LoginDataManager(this);
        // The tracker needs accountManager, so it is made after it. It is registered before
        // initCore so later activity starts are tracked.
        activityCallbacks = new ActivityTracker(accountManager);
        registerActivityLifecycleCallbacks(activityCallbacks);

        initCore();

        // Stored display mode "0" maps to night off, "1" to night on and "2" to follow system. Any
        // other value leaves the default night mode unchanged.
        switch (appPreferences.getDisplayMode()) {
            case "0":
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "1":
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "2":
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            default:
                break;
        }
    }

    @Override
    public LookupContext2 getLookupClient() {
        return accountManager;
    }

    /**
     * A non-null intent stamps the time since boot in milliseconds, and clearing sets 0, so a
     * timestamp of 0 means no intent is held.
     */
    public synchronized void setAppIntent(Intent intent) {
        LOG.info("setAppIntent from [{}] --> [{}]", this.appIntent, intent);
        appIntent = intent;
        if (intent != null) {
            this.appTimestamp = SystemClock.elapsedRealtime();
        } else {
            this.appTimestamp = 0;
        }
        LOG.info("setAppTimestamp --> {}", this.appTimestamp);
    }

    @Override
    public ServiceCallback getCallback() {
        if (usbNotifier == null) {
            usbNotifier = new UsbNotifier(this);
        }
        return usbNotifier;
    }

    public synchronized void setAppLinkUri(AppLinkInfo uri) {
        LOG.info("setAppLinkUri:{}", uri);
        appLinkUri = uri;
    }

    @Nullable
    @Override
    public File getLogDir() {
        if (logDir == null) {
            synchronized (RemoteApp.class) {
                if (logDir == null) {
                    final File storageDir = getExternalFilesDir(null);
                    if (storageDir == null) {
                        LOG.error("unable to store log file in external storage");
                        return null;
                    }
                    logDir = new File(storageDir, "log/");
                }
            }
        }
        return this.logDir;
    }

    @Override
    public int getBuildNumber() {
        return 0;
    }

    @Override
    public MessageListener getConnectionStore() {
        if (messageCenterService == null) {
            synchronized (RemoteApp.class) {
                if (messageCenterService == null) {
                    messageCenterService = new MessageListenerImpl(new MessageCenterRepository(this, new SmfChannelConfig(this)));
                }
            }
        }
        return messageCenterService;
    }

    @Override
    public String getBaseUrl() {
        return "support-business@acmeremote.example";
    }

    @Override
    public synchronized com.galsario.remote.security.SecurityManager getCryptoHelper() {
        if (securityManager == null) {
            securityManager = new SecurityManagerImpl();
        }
        return securityManager;
    }

    @Override
    public synchronized UsbController getUsbDeviceManager() {
        if (usbDevices == null) {
            usbDevices = new UsbManager2();
        }

        return usbDevices;
    }


    @Override
    public TransferListener getSessionManager() {
        return getLazyService();
    }

    @Override
    public String getServerUrl() {
        return getString(R.string.server_url);
    }

    @Override
    public ConflictPolicyPreference getFileSettings() {
        return getAppPreferences();
    }

    /**
     * Bundles the client identity, proxy settings and key store among the setup helpers; all
     * fields are final except client. Proxy credentials and the key store may be null.
     */
    private static class HttpContext {
        private final String uuid;
        private final String clientVer;
        private final String osVer;
        private final String deviceName;
        private final boolean proxyEnabled;
        private final String proxyName;
        private final String proxyPwd;
        private final UserAgent userAgent;
        private final KeyStore keyStore;

        private HttpClient client;

        /**
         * All builder fields are copied first, and then only uuid and userAgent are checked for
         * null.
         */
        private HttpContext(Builder builder) {
            this.uuid = builder.uuid;
            this.deviceName = builder.deviceName;
            this.clientVer = builder.clientVer;
            this.osVer = builder.osVer;
            this.proxyEnabled = builder.enableProxy;
            this.proxyName = builder.proxyName;
            this.proxyPwd = builder.proxyPwd;
            this.userAgent = builder.userAgent;
            this.keyStore = builder.keyStore;

            if (this.uuid == null) {
                throw new IllegalArgumentException("HttpContext's uuid should not be null");
            }
            if (this.userAgent == null) {
                throw new IllegalArgumentException("HttpContext's userAgent should not be null");
            }
        }

        /**
         * Setters store values without checks and return the builder for chaining; checks happen
         * only in build.
         */
        public static class Builder {
            private String uuid;
            private String deviceName;
            private String clientVer;
            private String osVer;
            private boolean enableProxy;
            private String proxyName;
            private String proxyPwd;
            private KeyStore keyStore;
            private UserAgent userAgent;

            public Builder setUuid(String uuid) {
                this.uuid = uuid;
                return this;
            }

            public Builder setDeviceName(String deviceName) {
                this.deviceName = deviceName;
                return this;
            }

            public Builder setClientVer(String clientVer) {
                this.clientVer = clientVer;
                return this;
            }

            public Builder setOsVer(String osVer) {
                this.osVer = osVer;
                return this;
            }

            public Builder setEnableProxy(boolean enableProxy) {
                this.enableProxy = enableProxy;
                return this;
            }

            public Builder setProxyName(String proxyName) {
                this.proxyName = proxyName;
                return this;
            }

            public Builder setProxyPwd(String proxyPwd) {
                this.proxyPwd = proxyPwd;
                return this;
            }

            public Builder setKeyStore(KeyStore keyStore) {
                this.keyStore = keyStore;
                return this;
            }

            public Builder setUserAgent(UserAgent userAgent) {
                this.userAgent = userAgent;
                return this;
            }

            /**
             * Throws IllegalArgumentException when uuid or userAgent was never set.
             */
            public HttpContext build() {
                return new HttpContext(this);
            }
        }
    }

    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }
}
