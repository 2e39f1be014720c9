/*
 * Keeps remote connections and sessions running inside an Android Service. A private
 * HandlerThread's ServiceHandler runs server start and stop and most session commands one at a
 * time, while JNILib2 reports native events back through the SessionEventListener methods this
 * class implements. A connection attempt lives as a SessionBuilder in builderMap under an id
 * computed from the server and config; when the native side reports the session added, the
 * builder's Session moves into sessionMap under the same id and the builder is stopped. Changes
 * fan out to clients through three RemoteCallbackList broadcasters; local broadcasts from the
 * static helpers queue MSG_STOP_SERVER, and startSessionManager queues MSG_START_SERVER.
 * startServer brings up the native library, proxy, network monitor, cloud messaging, an optional
 * WebSocket and the auth client, and stopServer takes them down and calls stopSelf. onBind picks
 * the local binder, the chat binder or the cloud service by intent action.
 */
package com.galsario.remote.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.galsario.fulong.NetworkState;
import com.galsario.fulong.auth.AuthClient;
import com.galsario.remote.AppContext;
import com.galsario.remote.AuthVerifyFailureHandler;
import com.galsario.remote.SessionArgs;
import com.galsario.remote.JNILib2;
import com.galsario.remote.LongStrings;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.audio.MicRedirect;
import com.galsario.remote.audio.AudioClientParams;
import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionAction;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionDataCommand;
import com.galsario.remote.bean.SessionMouseEvent;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.filemanager.FileUtilsCompatImpl;
import com.galsario.remote.filemanager.FileUtilsLegacyImpl;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyInfo;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.session.builder.ChatOperation;
import com.galsario.remote.session.builder.DesktopSessionBuilder;
import com.galsario.remote.session.builder.FileSessionBuilder;
import com.galsario.remote.session.builder.MultiWindowSession;
import com.galsario.remote.session.builder.RetryPolicies;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilderBase;
import com.galsario.remote.session.builder.SessionBuilderFactory;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionAuth;
import com.galsario.remote.session.builder.SessionLimits;
import com.galsario.remote.session.builder.SessionRequestBuilder;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.SessionType;
import com.galsario.remote.session.builder.SftpSessionBuilder;
import com.galsario.remote.session.builder.SshCmdSessionBuilder;
import com.galsario.remote.session.builder.SshSessionBuilder;
import com.galsario.remote.session.builder.TaskProvider;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.sessionevent.SessionEventBus;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.utils.BitFlagParser;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.MessageUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.work.WorkConfig;
import com.galsario.remote.video.stream.VideoListener;
import com.galsario.remote.websocket.message.UpdateMessage;
import com.galsario.remote.websocket.message.WsJsonDelegate;
import com.galsario.remote.websocket.service.WebSocketService;
import com.galsario.remote.websocket.service.WebSocketServiceImpl;
import com.galsario.remote.work.PolicySrcWorker;
import com.galsario.remote.work.PolicyWorkConfig;
import com.galsario.usb.UsbVhci;
import com.galsario.utils.clipboard.Clipboard;
import com.galsario.utils.clipboard.ClipboardImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service is both the listener JNILib2 reports native events to and the ClientServiceApi that
 * LocalBinder hands to in-process clients, so native callbacks and client calls meet in the same
 * maps and broadcasters below.
 */
public class ClientService extends Service
        implements JNILib2.SessionEventListener, ClientServiceApi {

    private static final Logger LOG = LoggerFactory.getLogger("ST-CService");

    /**
     * One shared FileUtils built in onCreate; createFileUtils returns this same object whatever
     * session id it is given.
     */
    private FileUtils fileUtils;
    private LoginManager2 loginManager;
    /**
     * Created in onCreate as a CloudService wired to policyCallback. onBind hands it out for
     * ACTION_BIND_CLOUD_SERVICE by casting it to IBinder, so the object must also be a Binder.
     */
    private CloudServiceApi msgManager;
    /**
     * Set through setServiceEventListener; receives WebSocket update messages and connection
     * status. While it is null those events are dropped.
     */
    private ServiceEventListener policyListener;
    /**
     * Set through setUpdatePreferenceCallback; WebSocket preference updates reach it and are
     * dropped while it is null.
     */
    private ServiceCallback clientCallback;
    /**
     * Taken from the app context in onCreate and replaceable by a client. startServer and
     * doConnectorStart call get() on it without a null check, so it must supply a value by the
     * time the server starts.
     */
    private SessionSupplier authSession;
    /**
     * Created only in startServer, and only when the settings flag read there is true; most uses
     * check it for null first.
     */
    private WebSocketService webSocketService;
    private RemoteBinder chatService;
    /**
     * Assigned in onCreate and read from binder threads and native callbacks; volatile makes the
     * assignment visible to those threads.
     */
    private volatile Handler handler;
    private volatile Looper looper;
    /**
     * Stays null when the connection-manager lookup in onCreate throws. Most uses check for null,
     * but notifyPaused does not.
     */
    private MainServiceControl statusListener;
    /**
     * Notifier that shows chat text for a server. It is fed by chatListener and
     * doSendSessionChatMessage and cleared in onDestroy.
     */
    private ServiceNotifier mirrorService;
    private MessageListener dataService;
    /**
     * Native wrapper bound to the service looper in onCreate. startServer initializes and starts
     * it; stopServer stops and deinitializes it.
     */
    private JNILib2 nativeLib;
    private final NetworkMonitor networkMonitor = new NetworkMonitor();

    /**
     * Live sessions, keyed by the id of the SessionBuilder that produced them, so a session and
     * its builder share one key. The map is concurrent because binder calls such as getSession
     * read it off the service thread.
     */
    private final ConcurrentHashMap<Long, Session> sessionMap =
            new ConcurrentHashMap<>();
    /**
     * In-progress connection attempts, keyed by the id doConnectorStart computes.
     * removeSessionBuilder removes entries when a builder reports STOPPED or FINISH, and
     * onTaskRemoved removes them directly.
     */
    private final ConcurrentHashMap<Long, SessionBuilder> builderMap =
            new ConcurrentHashMap<>();
    /**
     * Delayed time-limit tasks posted in onSessionAdded, kept by session id so doSessionRemove can
     * cancel the pending callback.
     */
    private final HashMap<Long, Runnable> removalTasks = new HashMap<>();
    /**
     * Benchmark of the last disconnect of each remote session. onSessionStatus stores it, and
     * removeSessionBuilder takes it back out when a multi-monitor reconnect is abandoned.
     */
    private final ConcurrentHashMap<Long, BenchmarkBean> pendingDisconnectReasons =
            new ConcurrentHashMap<>();
    /**
     * Bit mask from onDnsChanged: bit 0 is set when an IPv4 address is seen and bit 1 for IPv6, so
     * both give 3. It is passed as flags to each builder created afterwards; builders already
     * built keep the value they were given.
     */
    private int netProtocolType = 0;

    /**
     * Handled by ServiceHandler with the session id as a Long in obj and the new priority in arg1.
     */
    public static final int MSG_PRIORITY_CHANGED = 4;

    /**
     * Preference key under which the cloud status listener in onCreate stores the message version
     * for each login option.
     */
    public static final String MESSAGE_VERSION_KEY = "MESSAGE_VERSION";
    /**
     * Extras read by sessionReceiver: the session id defaults to 0 when missing, and the mute flag
     * defaults to false.
     */
    public static final String SESSION_ID_KEY = "SessionId";
    public static final String MUTE_KEY = "Mute";

    /**
     * Unique work name, so a new policy request replaces a pending one and stopPolicyWork can
     * cancel it by name.
     */
    private static final String WORK_POLICY_TAG = "work_policy";

    public static final long FIRST_ID = 1L;
    public static final String ACTION_RESUME = "com.galsario.remote.action.RESUME";
    public static final String ACTION_PAUSE = "com.galsario.remote.action.PAUSE";
    public static final String ACTION_CLOSE = "com.galsario.remote.action.CLOSE";
    public static final String ACTION_STOP_SESSION = "com.galsario.remote.action.STOP_SESSION";
    /**
     * Set by start(). onStartCommand only tests whether the intent is non-null and never reads
     * this action.
     */
    public static final String ACTION_START_SERVER = "com.galsario.remote.action.START_SERVER";
    // stop all sessions and server
    public static final String ACTION_STOP_SERVER = "com.galsario.remote.action.STOP_SERVER";
    public static final String ACTION_MUTE_MIC = "com.galsario.remote.action.MUTE_MIC";
    public static final String ACTION_MUTE_SOUND = "com.galsario.remote.action.MUTE_SOUND";
    public static final String ACTION_HANGUP_VOICE_CALL =
            "com.galsario.remote.action.HANGUP_VOICE_CALL";
    public static final String ACTION_SYSTEM_PROXY_CHANGED =
            "com.galsario.remote.action.SYSTEM_PROXY_CHANGED";
    /**
     * Intent actions that onBind uses to choose between the chat binder and the cloud service; any
     * other action, or none, gets the local binder.
     */
    public static final String ACTION_BIND_CLOUD_SERVICE = "ACTION_BIND_CLOUD_SERVICE";
    public static final String ACTION_BIND_CHAT_HISTORY = "ACTION_BIND_CHAT_HISTORY";
    // services start/stop message
    public static final int MSG_START_SERVER = 1;
    /**
     * Sent by sendStopMessage with arg1 and arg2 set to 1 or 0 for the quit-app and login-again
     * flags.
     */
    public static final int MSG_STOP_SERVER = 2;
    /**
     * obj carries the session id as a Long. When one is taken from the queue, any other
     * MSG_STOP_SESSION still pending is removed.
     */
    public static final int MSG_STOP_SESSION = 3;

    /**
     * Immutable snapshot. setServiceStatus swaps in a rebuilt copy instead of mutating it, and
     * registerClient sends the current one to each new listener.
     */
    private StreamerInfo serviceStatus = new StreamerInfo.Builder().build();

    private final List<Messenger> messengers = new ArrayList<>();
    private final LocalBinder binder = new LocalBinder();

    /**
     * Binder for in-process clients; getService exposes the service only through ClientServiceApi.
     */
    public class LocalBinder extends Binder {
        public ClientServiceApi getService() {
            return ClientService.this;
        }
    }

    /** Starts the service; the server itself starts when a client asks (startSessionManager). */
    public static void start(final Context context) {
        // Explicit intent to this class. The action marks the intent, but onStartCommand treats
        // every non-null intent the same way.
        context.startService(new Intent(context, ClientService.class).setAction(ACTION_START_SERVER));
    }

    /** Stops the server (sessions included) and keeps the app. */
    public static void stopClient(final Context context) {
        // LocalBroadcastManager delivers only inside this process. localReceiver then queues a
        // stop with quitApp false, so the service ends in STATUS_SERVER_STOP.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_STOP_SERVER));
    }

    /** Stops the server before another account signs in. */
    public static void stopForSwitchAccount(final Context context) {
        // Takes the same path as stopClient; nothing account-specific is done here.
        stopClient(context);
    }

    /** Stops every session and the server before the app exits. */
    public static void stopAllSessions(final Context context) {
        // ACTION_CLOSE makes localReceiver queue a stop with quitApp true, so the final status is
        // STATUS_SERVER_QUIT.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CLOSE));
    }

    /**
     * Any non-null intent returns START_STICKY and, if the server had stopped or quit, marks it
     * STARTING again; only MSG_START_SERVER actually starts the server. A null intent, which
     * Android passes when it restarts a sticky service after killing the process, queues a full
     * stop and returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.trace("intent:{}", intent);
        if (intent != null) {
            if (statusListener != null) {
                statusListener.onServiceStarted();
            }
            // The status check and change are posted so they run on the service thread, in order
            // with startServer and stopServer.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (serviceStatus.status) {
                        case STATUS_SERVER_STOP:
                        case STATUS_SERVER_QUIT:
                            LOG.trace("Service start again, while state:{}, and change the service status to starting",
                                    serviceStatus.status);
                            // Only the reported status changes here; this case starts no
                            // component.
                            setServiceStatus(ServiceStatus.STATUS_SERVER_STARTING);
                            return;
                        default:
                            LOG.trace("Service start again, while state:{}", serviceStatus.status);
                            return;
                    }
                }
            });
            return START_STICKY;
        }
        // handler was created in onCreate, which Android runs before onStartCommand.
        handler.obtainMessage(MSG_STOP_SERVER).sendToTarget();
        return START_NOT_STICKY;
    }

    /**
     * Builds the service thread first, because the native wrapper, receiver delivery and every
     * posted task depend on its looper and handler. Fields declared further down, such as
     * audioListener and sessionReceiver, are set by the constructor, so they already exist when
     * used here.
     */
    @Override
    public void onCreate() {
        LOG.trace("+");
        // create and start a new HandlerThread
        final HandlerThread thread = new HandlerThread("CServiceThread");
        thread.start();

        // get the HandlerThread's Looper and use it for our Handler
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
        // The native wrapper is given the service looper, so it can only be created after the
        // handler thread is running.
        nativeLib = new JNILib2(looper, this, this, audioListener);

        // The compat implementation wraps the legacy one and uses the application's content
        // resolver.
        final FileUtilsLegacyImpl legacyImpl = new FileUtilsLegacyImpl();
        fileUtils = new FileUtilsCompatImpl(legacyImpl, getApplicationContext().getContentResolver(),
                getApplicationContext());

        // The chat binder is built on the main looper, not the service thread. It receives chat
        // traffic from nativeLib and resolves sessions through chatOperationProvider.
        chatService = new RemoteBinder(Looper.getMainLooper());
        nativeLib.setChatListener(chatService);
        chatService.setMessageListener(chatListener);
        chatService.setSessionProvider(chatOperationProvider);

        loginManager = getAppContext().getLoginInfo();
        authSession = getAppContext().getPolicyStore();
        mirrorService = getAppContext().getServiceState();
        dataService = getAppContext().getConnectionStore();
        // A failure here is logged and leaves statusListener null, so the service still comes up
        // without a connection manager.
        try {
            statusListener = getAppContext().getConnectionManager();
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }
        if (statusListener != null) {
            statusListener.attach(this);
        }

        // These broadcasts are delivered on handler, so sessionReceiver runs on the service
        // thread; the receiver is registered as not exported.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MUTE_MIC);
        intentFilter.addAction(ACTION_MUTE_SOUND);
        intentFilter.addAction(ACTION_HANGUP_VOICE_CALL);
        // PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED exists from API 23, hence the version
        // check. sessionReceiver accepts it but takes no action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        }
        intentFilter.addAction(Proxy.PROXY_CHANGE_ACTION);
        ContextCompat.registerReceiver(this, sessionReceiver, intentFilter, null, handler,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Local broadcasts from the static helpers. LocalBroadcastManager delivers them on the
        // main thread, where localReceiver only queues work or applies the proxy.
        final IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ACTION_CLOSE);
        localIntentFilter.addAction(ACTION_STOP_SERVER);
        localIntentFilter.addAction(ACTION_SYSTEM_PROXY_CHANGED);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(localReceiver, localIntentFilter);

        final SettingsAccessor settings = getAppContext().registerPreferenceListener(null);
        // The cloud service sends commands to policyCallback, and the status listener set below
        // persists the message version it reports.
        msgManager = new CloudService(policyCallback, authSession);
        msgManager.setStatusListener(new CloudStatusListener() {
            @Override
            public void setMsgVersion(String version) {
                // Writes to the preferences of the current login option, so each account keeps its
                // own message version.
                settings.createPreferences(getApplicationContext(), loginManager.getLoginOption()).getPrefs().edit()
                        .putString(MESSAGE_VERSION_KEY, version).apply();
            }

            @Override
            public String getVersion() {
                try {
                    // Any failure, including a missing or non-string value, yields an empty
                    // string, so callers cannot tell an unset version from an error.
                    return (String) settings.createPreferences(getApplicationContext(), loginManager.getLoginOption())
                            .getValue(7, "");
                } catch (Exception e) {
                    return "";
                }
            }
        });
        LOG.trace("-");
    }

    /**
     * Handles mute, hang-up, proxy and idle broadcasts on the service thread. Session actions look
     * up the session by the SESSION_ID_KEY extra; an unknown id, including the default 0, makes
     * them no-ops.
     */
    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            LOG.trace("action:{}", intent.getAction());

            long sessionId;
            boolean mute;
            SessionDesktop session;

            final String action = intent.getAction();
            sessionId = intent.getLongExtra(SESSION_ID_KEY, 0L);
            switch (action) {
                case ACTION_MUTE_SOUND:
                    mute = intent.getBooleanExtra(MUTE_KEY, false);
                    // getSession can return any Session type; this cast assumes the id belongs to
                    // a desktop session.
                    session = (SessionDesktop) getSession(sessionId);
                    if (session != null) {
                        session.sessionController.setAudioMute(mute);
                    }
                    break;
                case ACTION_MUTE_MIC:
                    mute = intent.getBooleanExtra(MUTE_KEY, false);
                    LOG.debug("mute:{}", mute);
                    session = (SessionDesktop) getSession(sessionId);
                    if (session != null) {
                        session.sessionController.setMicMuted(mute);
                    }
                    break;
                case ACTION_HANGUP_VOICE_CALL:
                    session = (SessionDesktop) getSession(sessionId);
                    if (session != null) {
                        // A voice call is hung up by releasing the desktop session's controller.
                        session.sessionController.release();
                    }
                    break;
                case Proxy.PROXY_CHANGE_ACTION:
                    // A system proxy change re-reads the stored proxy preference rather than the
                    // system value.
                    applyProxy();
                    break;
                // Accepted without any action.
                case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                    break;
                default:
                    LOG.warn("Unhandled Broadcast action:{}", action);
                    break;
            }
        }
    };

    /**
     * ACTION_STOP_SERVER stops the server and keeps the app; ACTION_CLOSE stops it and marks the
     * service as quitting. Neither asks for a new login.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) return;

            LOG.trace("Local receiver, action:{}", intent.getAction());
            final String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case ACTION_SYSTEM_PROXY_CHANGED:
                    applyProxy();
                    break;
                case ACTION_STOP_SERVER:
                    sendStopMessage(false, false);
                    break;
                case ACTION_CLOSE:
                    sendStopMessage(true, false);
                    break;
                default:
                    LOG.warn("Unhandled Local Broadcast action:{}", action);
                    break;
            }
        }
    };

    /**
     * Restarts the WebSocket for a new policy. A null policy changes nothing, and an empty address
     * only stops it. Otherwise it stops, takes the new address and ping-pong interval, and starts
     * again. The interval arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
     */
    private void applyWebSocketPolicy(@Nullable final PolicyInfo policy) {
        LOG.trace("");
        if (policy != null) {
            if (TextUtils.isEmpty(policy.webSocketAddress)) {
                webSocketService.stop();
            } else {
                webSocketService.stop();
                webSocketService.setOption(WebSocketService.Option.OPTION_ADDRESS,
                        policy.webSocketAddress);
                try {
                    webSocketService.setOption(WebSocketService.Option.OPTION_PING_PONG,
                            policy.pingPong * 1000L);
                } catch (Exception e) {
                    // A failure to set the interval is logged, and the socket is still restarted
                    // with the new address.
                    LOG.warn("parser websocketPolicy pingPong exception:\n", e);
                }
                webSocketService.start();
            }
        }
    }

    /**
     * Fans service status out to remote ServiceStatusListeners.
     */
    private final ServiceStatusBroadcaster serviceStatusBroadcaster =
            new ServiceStatusBroadcaster();

    /**
     * Fans per-session events out to registered SessionEventListeners.
     */
    private final SessionEventBroadcaster sessionEventBroadcaster =
            new SessionEventBroadcaster();

    /**
     * Receives builder state changes and fans them out on the service thread.
     */
    private final SessionStatusBroadcaster sessionStatusBroadcaster =
            new SessionStatusBroadcaster();

    /**
     * Keeps the shared NetworkState availability flag in step with connectivity, and recomputes
     * the IP family mask when DNS servers change.
     */
    private final NetworkMonitor.Listener networkListener = new NetworkMonitor.Listener() {
        @Override
        public void onDisconnected(final Context context) {
            NetworkState.getInstance().setAvailable(false);
        }

        @Override
        public void onConnected(final Context context, final NetworkInfo netInfo) {
            NetworkState.getInstance().setAvailable(true);
        }

        // A null array means no DNS list was supplied, so local interface addresses are scanned
        // instead. Example: one IPv4 and one IPv6 address give 1 | 2 = 3, only IPv6 gives 2, and
        // no addresses give 0.
        @Override
        public void onDnsChanged(final @Nullable InetAddress[] inetAddresses) {
            // bit 0: IPv4 available, bit 1: IPv6 available
            int netProtocolCategory = 0;
            if (inetAddresses == null) {
                for (InetAddress address : NetworkUtils.getLocalAddresses()) {
                    if (address instanceof Inet4Address) {
                        netProtocolCategory |= 1;
                    } else if (address instanceof Inet6Address) {
                        netProtocolCategory |= 2;
                    }
                }
            } else {
                for (InetAddress address : inetAddresses) {
                    if (address instanceof Inet4Address) {
                        netProtocolCategory |= 1;
                    } else if (address instanceof Inet6Address) {
                        netProtocolCategory |= 2;
                    }
                }
            }

            // Only builders created after this point see the new mask.
            netProtocolType = netProtocolCategory;
            LOG.debug("NetworkDNSChanged, NetProtocolType:{}({})",
                    SessionBuilder.NetProtocol.describe(netProtocolCategory),
                    netProtocolCategory);
        }
    };

    /**
     * startServer moves STARTING to STARTED or STOP. stopServer moves through STOPPING to STOP or,
     * when the app is quitting, QUIT. onStartCommand moves STOP or QUIT back to STARTING.
     */
    public enum ServiceStatus {
        STATUS_SERVER_UNDEFINED,
        STATUS_SERVER_STARTING,
        STATUS_SERVER_STARTED,
        STATUS_SERVER_STOPPING,
        STATUS_SERVER_STOP,
        STATUS_SERVER_QUIT
    }

    /**
     * Chooses the binder by intent action; a missing or unknown action falls back to the local
     * binder.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return binder;
        }
        if (action.equals(ACTION_BIND_CHAT_HISTORY)) {
            return chatService;
        }
        if (action.equals(ACTION_BIND_CLOUD_SERVICE)) {
            // Relies on the CloudService instance also being an IBinder; otherwise this cast
            // throws.
            return (IBinder) msgManager;
        }
        return binder;
    }

    /**
     * Order matters. The receivers are unregistered so no new stop can be queued, pending work is
     * dropped, and one final stop is queued. The app-level holders are released only after the
     * service thread has finished that stop.
     */
    @Override
    public void onDestroy() {
        LOG.trace("+");
        try {
            unregisterReceiver(sessionReceiver);
        } catch (Exception e) {
            LOG.error("unregisterBroadcasts exception:\n", e);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);

        // Clearing first leaves the stop message as the last work the service thread runs.
        handler.removeCallbacksAndMessages(null);
        handler.obtainMessage(MSG_STOP_SERVER).sendToTarget();

        // The looper quits once the queued stop has run, and the handler thread is joined after
        // that, so nothing on it still uses the objects released below.
        final Thread thread = looper.getThread();
        looper.quitSafely();
        // Waits for the service thread to end. An interrupt is recorded on the current thread and
        // the join is tried again instead of giving up the wait.
        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // These holders are released only after the thread has ended, so no queued stop or
        // callback on it can still reach them.
        if (mirrorService != null) {
            mirrorService.clear();
        }
        if (dataService != null) {
            dataService.onCleared();
        }
        if (statusListener != null) {
            statusListener.onDestroy();
        }
        // Fetched from the app context here instead of being held in a field, and told the
        // transfer is done if it exists.
        final TransferListener transferService = getAppContext().getSessionManager();
        if (transferService != null) {
            transferService.onTransferDone();
        }

        LOG.trace("-");
    }

    /**
     * Returns true only when the status really changes; setting the current status again notifies
     * nobody. Example: STOP to STARTING rebuilds the snapshot, broadcasts it to remote listeners
     * and then tells statusListener, while STOP to STOP returns false.
     */
    private boolean setServiceStatus(final ServiceStatus newStatus) {
        final ServiceStatus oldStatus = serviceStatus.status;
        if (oldStatus != newStatus) {
            LOG.debug("setServiceStatus [{}] -> [{}]", oldStatus, newStatus);
            serviceStatus = serviceStatus.toBuilder().setStatus(newStatus).build();
            serviceStatusBroadcaster.onStatusChanged(serviceStatus);
            if (statusListener != null) {
                // pass the new status to statusListener if statusListener has registered
                statusListener.onStatusChanged(newStatus);
            }
            return true;
        }
        return false;
    }

    /**
     * Commands from the cloud service and the WebSocket; each returns whether the command was
     * taken on. The three that use msgManager return false while it is null, and the other two
     * always return true.
     */
    private final DefaultFulongCommandHandler policyCallback = new DefaultFulongCommandHandler() {
        @Override
        public boolean uploadLog() {
            LOG.trace("");
            if (msgManager != null) {
                // The log directory comes from the application object, which must be an AppContext
                // for this cast to work.
                final File logDir = ((AppContext) getApplicationContext()).getLogDir();
                msgManager.uploadLog(logDir);
                return true;
            }
            return false;
        }

        // delay is in seconds, as the log shows, and is handed unchanged to the cloud service.
        @Override
        public boolean updateNotification(final int delay) {
            LOG.trace("delay:{}s", delay);
            if (msgManager != null) {
                msgManager.sendCommand(delay);
                return true;
            }
            return false;
        }

        // Compares the account's current value with the pushed one through mergeInfraGen, and acts
        // only when the first element of the result is true. The stop is queued for the service
        // thread while the new value is cached at once, so the cache is already updated when
        // stopServer runs.
        @Override
        public boolean updateInfraGen(final int newInfraGen) {
            LOG.trace("infraGen:{}", newInfraGen);
            final int currentInfraGen = loginManager.getServerIndex(loginManager.getEmail());
            if (ServerAddressFactory.mergeInfraGen(currentInfraGen, newInfraGen).first) {
                LOG.info("ClientService onInfraGenUpdate, from 0x{} to 0x{}",
                        Integer.toHexString(currentInfraGen), Integer.toHexString(newInfraGen));
                sendStopMessage(false, true);
                // update infraGen
                loginManager.setInfraGenCache(newInfraGen);
            } else {
                LOG.debug("ClientService onInfraGenUpdate skip, current: 0x{}, backend: 0x{}",
                        Integer.toHexString(currentInfraGen), Integer.toHexString(newInfraGen));
            }
            // Reports the command as handled whether or not the value changed.
            return true;
        }

        @Override
        public boolean updatePolicy() {
            LOG.trace("");
            if (msgManager != null) {
                // Requests the policy with a 0L argument, the same call startServer makes.
                msgManager.requestPolicy(0L);
                return true;
            }
            return false;
        }

        @Override
        public boolean forceLogOff(String json, boolean isAutoEnroll) {
            sendStopMessage(false, true);
            loginManager.onMessage(json, isAutoEnroll);
            return true;
        }
    };

    /**
     * Obtained from authSession in startServer; stopServer clears its listener and stops it.
     */
    private AuthClient authClient = null;

    /**
     * Resolves the application's AppContext on each call instead of caching it.
     */
    private AppContext getAppContext() {
        return AppContext.AppLocator.resolve(getApplication());
    }

    private WorkManager getWorkManager() {
        return WorkManager.getInstance(getApplicationContext());
    }

    /**
     * Pushes the stored proxy setting to the native wrapper and to ProxyService. A null setting
     * leaves both unchanged, and the native wrapper is skipped if it has not been created yet.
     */
    private void applyProxy() {
        LOG.trace("");
        final ProxyInfo proxy = (ProxyInfo) getAppContext().registerPreferenceListener(null).get(31);
        if (proxy != null) {
            if (nativeLib != null) {
                nativeLib.setProxy(proxy.host, proxy.port, proxy.authentication);
            }
            ProxyService.update(proxy);
        }
    }

    /**
     * Runs on the service thread through MSG_START_SERVER. It returns early if the status already
     * counts as started or no user is logged in. Otherwise it brings components up in this order:
     * native library and proxy, started-service state, network monitor, cloud messaging, the
     * optional WebSocket, and then the auth client.
     */
    private void startServer() {
        LOG.trace("+");
        // Running twice is harmless. A started server or a logged-out account (or one whose
        // session a sign-out mode has cleared) leaves everything untouched.
        if (serviceStatus.isStarted()) {
            LOG.trace("- server started");
            return;
        }

        if (loginManager == null || loginManager.getLoginOption() == null || !loginManager.isLoggedIn()) {
            LOG.warn("User has not logon!");
            return;
        }

        // Reported before any component starts, so listeners see STARTING during setup.
        setServiceStatus(ServiceStatus.STATUS_SERVER_STARTING);

        nativeLib.initialize();
        applyProxy();

        ServiceStatus finalStatus = ServiceStatus.STATUS_SERVER_STOP;
        // startService makes this a started service, so it outlives its bound clients. The status
        // becomes STARTED only if both calls return; a thrown exception leaves STOP, and the setup
        // below still runs.
        try {
            startService(new Intent(this, ClientService.class));
            nativeLib.start(4);
            finalStatus = ServiceStatus.STATUS_SERVER_STARTED;
        } catch (final Exception e) {
            LOG.warn("startService error:\n", e);
        } finally {
            setServiceStatus(finalStatus);
        }

        // Registered after the native start, so later DNS changes update netProtocolType for
        // builders created afterwards.
        networkMonitor.register(this, null, networkListener);

        // The account id is derived from the login email. A RuntimeException here is only logged,
        // so the rest of start-up continues.
        try {
            final String tokenString = MessageUtils
                    .toUserKey(getAppContext().getLoginInfo().getEmail());
            msgManager.setAccountId(tokenString);
            msgManager.setNotifyListener(getAppContext().getRemoteService());
        } catch (final RuntimeException e) {
            LOG.error("CloudService setMsgPersist exception:\n", e);
        }

        final SettingsAccessor settings = getAppContext().registerPreferenceListener(null);

        // The WebSocket is built only when this settings flag is true. Otherwise webSocketService
        // keeps its previous value and is set up below only if that value is non-null.
        if ((Boolean) settings.get(12)) {
            LOG.info("init Websocket service");
            final String deviceId = (String) settings.get(0);
            final WsJsonDelegate wsMsgDelegate =
                    new WsJsonDelegate.Builder()
                            .setUser(loginManager.getEmail())
                            .setDevUuid(deviceId)
                            .build();

            // The WebSocket runs on the service looper with a RANGE retry policy, and the
            // condition below lets it retry only while the network is available.
            webSocketService =
                    new WebSocketServiceImpl(
                            looper, RetryPolicies.createPolicy(RetryPolicies.RANGE), wsMsgDelegate);
            webSocketService.setRetryCondition(new WebSocketService.RetryCondition() {
                @Override
                public boolean shouldRetry() {
                    return NetworkUtils
                            .isNetworkAvailable(ClientService.this.getApplicationContext());
                }
            });
            ((PolicyManager) PolicyManager.getInstance()).addObserver(new PolicyObserver());
        }

        // Relay data goes to dataService, and the first policy request is made right after the
        // cloud service starts.
        msgManager.setRelayCallback(dataService);
        msgManager.start();
        msgManager.requestPolicy(0L);

        // Configures the WebSocket from the policy that PolicyManager already holds: 15000 ms
        // connect and read timeouts, plus identity headers from authSession. Without an address
        // the socket stays unstarted until PolicyObserver applies a later policy, and any
        // exception is logged and also leaves it unstarted.
        final PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        if (webSocketService != null) {
            try {
                PolicyInfo policy = policyHolder != null ? policyHolder.getWebSocketPolicy() : null;
                if (policy != null && !TextUtils.isEmpty(policy.webSocketAddress)) {
                    webSocketService.setOption(WebSocketService.Option.OPTION_CONNECTION_TIMEOUT, 15000);
                    webSocketService.setOption(WebSocketService.Option.OPTION_READ_TIMEOUT, 15000);
                    webSocketService.setOption(WebSocketService.Option.OPTION_DEVICE_UUID,
                            authSession.get().getDeviceUuid());
                    webSocketService.setOption(WebSocketService.Option.OPTION_AUTHORIZATION,
                            authSession.get().getAuthClient().getAuthorization());
                    webSocketService.setOption(WebSocketService.Option.OPTION_USER_AGENT,
                            authSession.get().getUserAgent());
                    webSocketService.setOption(WebSocketService.Option.OPTION_ADDRESS, policy.webSocketAddress);
                    try {
                        webSocketService.setOption(WebSocketService.Option.OPTION_PING_PONG,
                                policy.pingPong * 1000L);
                    } catch (Exception e) {
                        LOG.warn("parser WebSocketPolicy pingPong exception:\n", e);
                    }
                    webSocketService.register(websocketListener, websocketStatusListener);
                    webSocketService.start();
                } else {
                    LOG.info("SRC Policy doesn't support WebSocket");
                }
            } catch (Exception e) {
                LOG.warn("parser WebSocket policy exception:\n", e);
            }
        }
        // The auth client starts last. Rejected credentials reach clientListener, which forces a
        // log-off.
        authClient = authSession.get().getAuthClient();
        authClient.setListener(clientListener);
        authClient.start();
        LOG.trace("-");
    }

    /**
     * Runs on the service thread through MSG_STOP_SERVER, and returns false without doing anything
     * when the server is already stopped. Builders are stopped before sessions, and the status
     * becomes STOPPING only after both loops.
     */
    private boolean stopServer(final boolean quitApp, final boolean isLoginAgainRequired) {
        LOG.trace("+ quitApp:{}", quitApp);
        if (serviceStatus.isStopped()) {
            LOG.warn("ClientService had already stopped or recreated, skip stopSelf");
            LOG.trace("- server stopped");
            return false;
        }
        // stop session
        for (final Map.Entry<Long, SessionBuilder> entry : builderMap.entrySet()) {
            // ConcurrentHashMap iterators tolerate entries being removed during the loop, for
            // example by removeSessionBuilder.
            entry.getValue().stop(true);
        }

        for (final Map.Entry<Long, Session> entry : sessionMap.entrySet()) {
            // Each live session is stopped with reason 7, the same reason the public stopSession
            // uses.
            entry.getValue().stopWithReason(7);
        }
        setServiceStatus(ServiceStatus.STATUS_SERVER_STOPPING);
        // unregister network
        networkMonitor.unregister(this);
        // The listener is detached first, so a rejection during shutdown cannot queue another
        // log-off; failures while stopping are ignored.
        if (authClient != null) {
            try {
                authClient.setListener(null);
                authClient.stop();
            } catch (final Exception ignored) {
            }
        }
        // A fresh ClipboardImpl clears the clipboard and is released straight away.
        final Clipboard clipboard = new ClipboardImpl(this);
        clipboard.clear();
        clipboard.release();

        // This service's listeners are unregistered before the socket stops, and the object is
        // kept for the next start. After that, all PolicyManager observers are deleted, not only
        // the one startServer added, and pending policy work is cancelled.
        if (webSocketService != null) {
            webSocketService.unregister(websocketListener, websocketStatusListener);
            webSocketService.stop();
        }
        ((PolicyManager) PolicyManager.getInstance()).deleteObservers();
        stopPolicyWork();

        // Teardown order is proxy, then cloud messaging, then the native library, which is stopped
        // before it is deinitialized.
        ProxyService.stop();
        msgManager.stop();
        nativeLib.stop();
        nativeLib.deinitialize();

        // QUIT marks a stop for app exit; onStartCommand treats both end states alike.
        if (quitApp) {
            setServiceStatus(ServiceStatus.STATUS_SERVER_QUIT);
        } else {
            setServiceStatus(ServiceStatus.STATUS_SERVER_STOP);
        }

        // stopSelf ends the started state; Android destroys the service once no client is bound.
        stopSelf();

        LOG.trace("-");
        return true;
    }

    /**
     * Sends the same broadcast as stopAllSessions: the server stops and the service ends in QUIT.
     */
    public static void sendCloseBroadcast(final Context context) {
        LOG.trace("");
        final Intent intent = new Intent(ACTION_CLOSE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Makes localReceiver re-apply the stored proxy.
     */
    public static void sendProxyChangedBroadcast(final Context context) {
        LOG.trace("");
        final Intent intent = new Intent(ACTION_SYSTEM_PROXY_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the same broadcast as stopClient.
     */
    public static void sendStopServerBroadcast(final Context context) {
        LOG.trace("");
        final Intent intent = new Intent(ACTION_STOP_SERVER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs every message on the CServiceThread looper, so start, stop and posted session work run
     * one at a time.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case MSG_START_SERVER:
                    LOG.trace("MSG_START_SERVER");
                    // Drops duplicates queued in the meantime; startServer also returns early when
                    // the server is already started.
                    handler.removeMessages(MSG_START_SERVER);
                    startServer();
                    break;
                case MSG_STOP_SERVER:
                    // arg1 and arg2 are the quitApp and login-again flags, encoded as 1 or 0 by
                    // sendStopMessage.
                    LOG.trace("MSG_STOP_SERVER quitApp:{}", message.arg1 > 0);
                    stopServer(message.arg1 > 0,
                            message.arg2 > 0);
                    break;
                case MSG_STOP_SESSION:
                    LOG.trace("MSG_STOP_SESSION_FROM_UI");
                    handler.removeMessages(MSG_STOP_SESSION);
                    // Stops with reason 7, as the public stopSession does.
                    stopSession((Long) message.obj, 7);
                    break;
                case MSG_PRIORITY_CHANGED:
                    // Broadcast on the service thread with the session id boxed in obj.
                    sessionEventBroadcaster
                            .onPriorityChanged((Long) message.obj, message.arg1);
                    break;
                default:
                    // Unknown codes are logged and passed to the base Handler.
                    LOG.warn("Unknown message:" + message);
                    super.handleMessage(message);
            }
        }
    }

    /**
     * As an IInterface, each listener can be tracked by its binder in RemoteCallbackList, which
     * drops listeners whose process has died.
     */
    public interface ServiceStatusListener extends IInterface {
        int RESULT_OK = 0;
        int RESULT_ERROR = -1;

        void onStatusChanged(StreamerInfo status);
    }

    /**
     * Per-session events delivered by SessionEventBroadcaster; registerSessionListener replays the
     * current state through these same methods.
     */
    public interface SessionEventListener extends IInterface {
        void onCommandReceived(Session session, SessionDataCommand command);

        void onAudioCodeChanged(Session session, int code);

        void onCameraChanged(Session session, boolean status);

        void onFeaturesChanged(long sessionId, int[] features, boolean[] status);

        void onVoiceChanged(long sessionId);

        void onSessionStatusChanged(long sessionId, Session.SessionStatus status, Session session);

        void onPriorityChanged(long sessionId, int newPriority);

        void onHiddenChanged(Session session, boolean hidden);

        void onSessionDataEvent(Session session, AccountBeans.SessionOption option);

        void onMutedChanged(Session session, boolean mute);

        void onTimestampChanged(long sessionId, long timestamp);

        void onReadyChanged(Session session);

        void onPausedChanged(Session session, boolean paused);
    }

    /**
     * Each value is the code handed to the native wrapper by setSessionManagerOption.
     */
    public enum ServiceOption {
        OPT_BACKGROUND_TIMEOUT(0),
        OPT_BACKGROUND_TIMEOUT_FILE(1),
        OPT_ENABLE_NETWORK_DEGRADATION(2),
        OPT_RELAY_SSL_PROBE(3),
        OPT_BACKGROUND_TIMEOUT_CHAT(4),
        OPT_BACKGROUND_TIMEOUT_CMPT(5),
        OPT_QUIC_TIMEOUT(7);

        public final int value;

        ServiceOption(int value) {
            this.value = value;
        }
    }

    public enum InputOption {
        OPT_ENABLE_MOUSE_CMD_MODE,
        OPT_ENABLE_KBD_CMD_MODE,
        OPT_LEGACY_SWITCH_MONITOR
    }

    // custom data types delivered to onSessionCustomData
    private static final class SessionDataType {
        /**
         * onSessionDataPush switches on three of these codes, session info, display info and
         * session stats, and ignores the rest.
         */
        public static final int TYPE_0 = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_SESSION_INFO = 246;
        public static final int TYPE_247 = 247;
        public static final int TYPE_DISPLAY_INFO = 248;
        public static final int TYPE_SESSION_STATS = 249;
        public static final int TYPE_250 = 250;
        public static final int TYPE_251 = 251;
        public static final int TYPE_252 = 252;
        public static final int TYPE_253 = 253;
        public static final int TYPE_254 = 254;
        public static final int TYPE_255 = 255;
        public static final int TYPE_32768 = 32768;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ServiceMessage {
    }

    /**
     * Each broadcast pairs beginBroadcast with finishBroadcast and must not be re-entered from a
     * listener, because RemoteCallbackList allows one broadcast at a time. Null listeners are
     * ignored on add and remove.
     */
    private static class ServiceStatusBroadcaster extends NoOpClientServiceStub {
        private final RemoteCallbackList<ServiceStatusListener> listeners =
                new RemoteCallbackList<>();

        private void addListener(final ServiceStatusListener listener) {
            if (listener != null) {
                listeners.register(listener);
            }
        }

        private void removeListener(final ServiceStatusListener listener) {
            if (listener != null) {
                listeners.unregister(listener);
            }
        }

        @Override
        public void onStatusChanged(final StreamerInfo status) {
            // Calls the base stub first, then each registered listener.
            super.onStatusChanged(status);
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i).onStatusChanged(status);
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Uses the same broadcast pattern for every session event. beginBroadcast takes a snapshot
     * count, so listeners added or removed during a broadcast only take part in the next one.
     */
    private class SessionEventBroadcaster extends ClientServiceCallbackStub {
        private final RemoteCallbackList<SessionEventListener> listeners =
                new RemoteCallbackList<>();

        private void addListener(final SessionEventListener listener) {
            if (listener != null) {
                listeners.register(listener);
            }
        }

        private void removeListener(final SessionEventListener listener) {
            if (listener != null) {
                listeners.unregister(listener);
            }
        }

        @Override
        public void onCommandReceived(final Session session, final SessionDataCommand command) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i).onCommandReceived(session, command);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onAudioCodeChanged(final Session session, final int codec) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i).onAudioCodeChanged(session, codec);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onCameraChanged(final Session session, final boolean available) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i).onCameraChanged(session, available);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onFeaturesChanged(final long sessionId, final int[] features,
                                      final boolean[] changed) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i).onFeaturesChanged(sessionId, features,
                        changed);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onVoiceChanged(final long sessionId) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i).onVoiceChanged(sessionId);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionStatusChanged(final long sessionId,
                                           final Session.SessionStatus status,
                                           final Session session) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onSessionStatusChanged(sessionId, status, session);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onPriorityChanged(final long sessionId, final int newPriority) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onPriorityChanged(sessionId, newPriority);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onHiddenChanged(final Session session, final boolean hidden) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onHiddenChanged(session, hidden);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionDataEvent(final Session session,
                                       final AccountBeans.SessionOption sessionOption) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onSessionDataEvent(session, sessionOption);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onMutedChanged(final Session session, final boolean mute) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onMutedChanged(session, mute);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onTimestampChanged(final long sessionId, final long timestamp) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onTimestampChanged(sessionId, timestamp);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onReadyChanged(final Session session) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onReadyChanged(session);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onPausedChanged(final Session session, final boolean paused) {
            final int size = listeners.beginBroadcast();
            for (int i = 0; i < size; i++) {
                listeners.getBroadcastItem(i)
                        .onPausedChanged(session, paused);
            }
            listeners.finishBroadcast();
        }

        /**
         * Returns null; this broadcaster is only called directly by the service, never registered
         * as a binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Relays builder state changes to registered callbacks. State changes reach callbacks on the
     * service thread; session requests are passed on from whichever thread reports them.
     */
    private class SessionStatusBroadcaster implements SessionBuilder.SessionBuilderCallback {
        private final RemoteCallbackList<SessionBuilder.SessionBuilderCallback> callbacks =
                new RemoteCallbackList<>();

        private void notifyStatus(final long sessionId,
                                  final SessionBuilder.SessionState state,
                                  final SessionBuilder.SessionExtra result) {
            // The builder is posted to the event bus before any removal, so subscribers still
            // receive it for STOPPED and FINISH. The lookup gives null if the builder is already
            // gone.
            SessionEventBus.getInstance().post(builderMap.get(sessionId));
            // STOPPED and FINISH remove the builder before listeners are called. Inside those
            // callbacks the connector is already gone from builderMap and getSessionBuilderCount.
            if (state == SessionBuilder.SessionState.STOPPED ||
                    state == SessionBuilder.SessionState.FINISH) {
                removeSessionBuilder(sessionId);
            }

            final int size = callbacks.beginBroadcast();
            for (int i = 0; i < size; i++) {
                callbacks.getBroadcastItem(i).onSessionStateChanged(sessionId, state, result);
            }
            callbacks.finishBroadcast();
        }

        private void addListener(final SessionBuilder.SessionBuilderCallback callback) {
            callbacks.register(callback);
        }

        private void removeListener(final SessionBuilder.SessionBuilderCallback callback) {
            callbacks.unregister(callback);
        }

        /**
         * Not moved to the service thread: callbacks run on the thread that reported the request,
         * such as the caller of onBuilderMsg.
         */
        @Override
        public void onSessionRequest(final long sessionId, final int category,
                                  final long value, final ServerBean serverInfo, SessionConfig config) {
            final int size = callbacks.beginBroadcast();
            for (int i = 0; i < size; i++) {
                callbacks.getBroadcastItem(i).onSessionRequest(sessionId, category,
                        value, serverInfo, config);
            }
            callbacks.finishBroadcast();
        }

        @Override
        public void onSessionStateChanged(final long id, final SessionBuilder.SessionState state,
                                   final SessionBuilder.SessionExtra result) {
            LOG.trace("id:{}, st:{}, result:{}", id, state, result);
            // Calls already on the service thread notify at once, in order with the work that
            // caused them, for example doConnectorStart reporting FINISH or STOPPED. Calls from
            // other threads are posted.
            if (Thread.currentThread() == looper.getThread()) {
                notifyStatus(id, state, result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatus(id, state, result);
                    }
                });
            }
        }

        /**
         * Returns null; the object is handed to builders as a plain in-process listener.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Applies pushed WebSocket policies only while the server is STARTED and the WebSocket exists,
     * and ignores notifications whose argument is not a PolicyInfo.
     */
    private class PolicyObserver implements Observer {
        @Override
        public void update(Observable observable, Object arg) {
            if (webSocketService != null && serviceStatus.status == ServiceStatus.STATUS_SERVER_STARTED
                    && arg instanceof PolicyInfo) {
                applyWebSocketPolicy((PolicyInfo) arg);
            }
        }
    }

    /**
     * Passes the rejected token and its flag straight to forceLogOff, which queues a stop and
     * hands the token to the login manager.
     */
    private final AuthVerifyFailureHandler clientListener = new AuthVerifyFailureHandler() {
        @Override
        public void onAuthRejected(final String accessToken, final boolean mustLogin) {
            policyCallback.forceLogOff(accessToken, mustLogin);
        }
    };

    /**
     * Broadcast from PolicyWorker
     */
    private final PropertyChangeListener policyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Handles the first result for a work request. A success applies the WebSocket policy
            // it carries, a failure is logged, and whenever a result arrives the listener then
            // unregisters itself for that request's tag.
            if (evt != null) {
                final PolicyResult result = (PolicyResult) evt.getNewValue();
                if (result != null) {
                    final String tag = result.tag;
                    if (result.isFailed()) {
                        LOG.warn("PolicySrc work failed");
                    } else if (result.isSucceeded()) {
                        final PolicyHolder holder = (PolicyHolder) result.data;
                        if (holder != null) {
                            applyWebSocketPolicy(holder.getWebSocketPolicy());
                        } else {
                            LOG.warn("PolicySrc null policy");
                        }
                    }
                    PolicySrcWorker.getEventSource().removeListener(tag, policyChangeListener);
                }
            }
        }
    };

    /**
     * Schedules one policy fetch through WorkManager after the config's delay in milliseconds;
     * onRenewServerInfo uses one minute, which is 60000 ms. The listener is registered under the
     * request id before enqueueing, so a quick result cannot be missed. REPLACE cancels any
     * pending fetch with the same unique name.
     */
    private void startPolicyWork(final WorkConfig config) {
        LOG.debug("start policy work, initDelay:{}ms", config.getInitDelay());

        final WorkManager workManager = getWorkManager();
        final long initDelay = config.getInitDelay();
        // Static field, so it holds whichever CloudService the latest call set.
        PolicySrcWorker.initializer = worker -> worker.setCloudService(msgManager);
        final Data inputData =
                PolicySrcWorker.Params.toData(new PolicySrcWorker.Params.Builder().build());
        final OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(PolicySrcWorker.class)
                        .setInitialDelay(initDelay, TimeUnit.MILLISECONDS)
                        .setInputData(inputData)
                        .build();

        PolicySrcWorker.getEventSource().addListener(request.getId().toString(), policyChangeListener);
        workManager.enqueueUniqueWork(WORK_POLICY_TAG, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Cancels the unique work by name and clears the worker's event source, which also drops
     * policyChangeListener.
     */
    private void stopPolicyWork() {
        LOG.debug("stopPolicyWork");

        final WorkManager workManager = getWorkManager();
        workManager.cancelUniqueWork(WORK_POLICY_TAG);

        PolicySrcWorker.getEventSource().clear();
    }

    /**
     * Routes commands pushed over the WebSocket into the same policyCallback the cloud service
     * uses, so both channels act the same way.
     */
    private final WebSocketService.MessageListener websocketListener =
            new WebSocketService.MessageListener() {
                @Override
                public void onUpdatePreference(final int type) {
                    if (clientCallback != null) {
                        clientCallback.onUpdatePreference(type);
                    }
                }

                @Override
                public void onUploadLog() {
                    LOG.trace("");
                    policyCallback.uploadLog();
                }

                @Override
                public void onUpdateNotification(final int delay) {
                    LOG.trace("");
                    policyCallback.updateNotification(delay);
                }

                // Fresh server information is requested through a policy fetch scheduled one
                // minute later, not immediately.
                @Override
                public void onRenewServerInfo() {
                    LOG.debug("");
                    final PolicyWorkConfig config =
                            new PolicyWorkConfig.Builder()
                                    .setCloudService(msgManager)
                                    .setInitDelay(TimeUnit.MINUTES.toMillis(1L))
                                    .build();
                    startPolicyWork(config);
                }

                @Override
                public void onForceLogoff(final String accessToken) {
                    LOG.trace("");
                    // WebSocket log-offs pass false as the second flag.
                    policyCallback.forceLogOff(accessToken, false);
                }

                @Override
                public void onUpdatePolicy() {
                    LOG.trace("");
                    policyCallback.updatePolicy();
                }

                @Override
                public void onUpdate(UpdateMessage updateMessage) {
                    if (policyListener != null) {
                        policyListener.onUpdate(updateMessage);
                    }
                }

                @Override
                public void onPingPong(final long intervalSec) {
                    // The interval is only logged here; applyWebSocketPolicy and startServer set
                    // it from policy.
                    LOG.trace("intervalSec:{}", intervalSec);
                }
            };

    private final WebSocketStatusListener websocketStatusListener =
            new WebSocketStatusListener();

    /**
     * Remembers the last connection status so setServiceEventListener can report it to a listener
     * that arrives later; it is 0 until the first report.
     */
    private class WebSocketStatusListener implements WebSocketService.StatusListener {
        private int status = 0;

        @Override
        public void onConnectionStatus(final int type) {
            // Forwarded to the current listener, if any, and cached for listeners set later.
            if (policyListener != null) {
                policyListener.onWebSocketStatus(type);
            }
            status = type;
        }

        @Override
        public void onServiceStatus(final WebSocketService.ServiceStatus status) {
        }

        @Override
        public void onRetryCount(final long retryCount) {
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Passed straight to the native wrapper on the calling thread, not through the handler.
     */
    @Override
    public void setSessionManagerOption(final ServiceOption opt, final int arg) {
        nativeLib.setOption(opt, arg);
    }

    /**
     * Only a DesktopSessionBuilder still in builderMap takes the USB device; any other case is
     * logged and dropped.
     */
    @Override
    public void attachUsbVhci(final long sessionId, final UsbVhci device) {
        LOG.trace("");
        final SessionBuilder builder = builderMap.get(sessionId);
        if (builder == null) {
            LOG.warn("DesktopSessionBuilder:{} had removed", LongStrings.toUnsignedString(sessionId));
            return;
        }
        if (builder instanceof DesktopSessionBuilder) {
            ((DesktopSessionBuilder) builder).setUsbService(device);
        } else {
            LOG.warn("SessionBuilder:{} instance mismatch SessionBuilderDesktop", LongStrings.toUnsignedString(
                    sessionId));
        }
    }

    /**
     * Replaces any earlier callback; passing null stops preference updates from being forwarded.
     */
    @Override
    public void setUpdatePreferenceCallback(final ServiceCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * The new listener immediately receives the last cached WebSocket status on the caller's
     * thread.
     */
    @Override
    public void setServiceEventListener(final ServiceEventListener listener) {
        this.policyListener = listener;
        if (listener != null) {
            listener.onWebSocketStatus(websocketStatusListener.getStatus());
        }
    }

    /**
     * Replaces the supplier that the next startServer and each builder created afterwards will
     * read.
     */
    @Override
    public void setFulongContextHolder(final SessionSupplier authSession) {
        this.authSession = authSession;
    }

    /**
     * Runs on the caller's thread. The listener is registered and then sent the current snapshot,
     * so it starts from the present status.
     */
    @Override
    public void registerClient(final ServiceStatusListener listener) {
        LOG.trace("listener:{}", listener);
        if (listener != null) {
            serviceStatusBroadcaster.addListener(listener);
            listener.onStatusChanged(serviceStatus);
        }
    }

    /**
     * Registration and replay run together on the service thread. The new listener alone first
     * receives each session's current status and stored options, then shares later broadcasts with
     * the others.
     */
    @Override
    public void registerSessionListener(final SessionEventListener listener) {
        LOG.trace("listener:{}", listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionEventBroadcaster.addListener(listener);
                for (final Iterator<Map.Entry<Long, Session>> iterator = sessionMap.entrySet()
                        .iterator(); iterator.hasNext(); ) {
                    final Map.Entry<Long, Session> entry = iterator.next();
                    final Session session = entry.getValue();
                    if (session == null) {
                        continue;
                    }
                    listener.onSessionStatusChanged(session.sessionId, session.status, session);
                    // Replays each stored option through the matching listener method: suspension
                    // as onVoiceChanged, lock as onCameraChanged and quality as
                    // onAudioCodeChanged. Null timestamps and a not-ready state are not replayed.
                    session.options.dispatch(new SessionState.SessionStateListener() {
                        @Override
                        public void onMutedChanged(final boolean changed) {
                            listener.onMutedChanged(session, changed);
                        }

                        @Override
                        public void onSuspended() {
                            listener.onVoiceChanged(session.sessionId);
                        }

                        @Override
                        public void onHiddenChanged(final boolean hidden) {
                            listener.onHiddenChanged(session, hidden);
                        }

                        @Override
                        public void onLockedChanged(final boolean available) {
                            listener.onCameraChanged(session, available);
                        }

                        @Override
                        public void onQualityChanged(final int codec) {
                            listener.onAudioCodeChanged(session, codec);
                        }

                        @Override
                        public void onTimestampChanged(final Long timestamp) {
                            if (timestamp != null) {
                                listener.onTimestampChanged(session.sessionId, timestamp);
                            }
                        }

                        @Override
                        public void onReadyChanged(final boolean ready) {
                            if (ready) {
                                listener.onReadyChanged(session);
                            }
                        }

                        @SuppressLint("WrongConstant")
                        @Override
                        public void onFlagsChanged(@NonNull final BitSet changed) {
                            // Turns the changed bit set into parallel arrays of indexes and values
                            // for onFeaturesChanged.
                            final int[] features = BitFlagParser.getIndexes(changed, 37);
                            final boolean[] status = BitFlagParser.getValues(changed, 37);
                            listener.onFeaturesChanged(session.sessionId, features, status);
                        }

                        @Override
                        public void onPausedChanged(final boolean pause) {
                            listener.onPausedChanged(session, pause);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posted like registration, so an unregister issued after a register is applied after it.
     */
    @Override
    public void unregisterSessionListener(final SessionEventListener listener) {
        LOG.trace("listener:{}", listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionEventBroadcaster.removeListener(listener);
            }
        });
    }

    private final RemoteBinder.MessageListener chatListener = new RemoteBinder.MessageListener() {
        @Override
        public void onMessage(long sessionId, String message, int operator) {
            final Session session = getSession(sessionId);
            // Only chat sessions that have a server bean are mirrored to the notifier.
            if (session != null && session.serverBean != null && session.sessionType == SessionType.CHAT
                    && mirrorService != null) {
                mirrorService.show(session.serverBean, operator, message, false);
            }
        }
    };

    /**
     * Lets the chat binder reach a session only when it implements ChatOperation; a missing
     * session or any other type gives null.
     */
    private final RemoteBinder.SessionProvider chatOperationProvider = new RemoteBinder.SessionProvider() {
        @Override
        public ChatOperation getSession(long sessionId) {
            Session session = ClientService.this.getSession(sessionId);
            if (session == null) {
                return null;
            }

            if (session instanceof ChatOperation) {
                return (ChatOperation) session;
            }

            LOG.trace("Session is not instance of IChatOperation");
            return null;
        }
    };

    /**
     * Microphone status from the native side goes to the matching desktop session; other session
     * types and unknown ids are ignored.
     */
    private final MicRedirect.StatusListener audioListener = new MicRedirect.StatusListener() {
        @Override
        public void onStatusChanged(long id, int status) {
            LOG.trace("id:{}, status:{}", id, status);

            Session session = getSession(id);
            if (session instanceof SessionDesktop) {
                ((SessionDesktop) session).onMicStatusChanged(id, status);
            }
        }
    };

    /**
     * The older start request is removed first, so repeated calls collapse into a single
     * startServer and at most one stays queued.
     */
    @Override
    public void startSessionManager() {
        LOG.trace("");
        handler.removeMessages(MSG_START_SERVER);
        handler.obtainMessage(MSG_START_SERVER)
                .sendToTarget();
    }

    /**
     * Stops the server but keeps the app and does not ask for a new login.
     */
    public void requestStop() {
        sendStopMessage(false, false);
    }

    /**
     * Pending stops are removed first, so the newest flags win. Example: a stop-server broadcast
     * followed by ACTION_CLOSE before either is handled leaves only the message with arg1 = 1, so
     * the service ends in QUIT.
     */
    private void sendStopMessage(final boolean stopApp, final boolean loginAgain) {
        LOG.trace("");
        handler.removeMessages(MSG_STOP_SERVER);
        handler.obtainMessage(MSG_STOP_SERVER, stopApp ? 1 : 0, loginAgain ? 1 : 0)
                .sendToTarget();
    }

    /**
     * Sends on the caller's thread; before the WebSocket exists the text is logged and dropped.
     */
    @Override
    public void sendWSMessageText(final String data) {
        if (webSocketService != null) {
            webSocketService.send(data);
        } else {
            LOG.warn("web socket service has not init");
        }
    }

    /**
     * Calls statusListener directly, so it must be non-null here.
     */
    public void notifyPaused(final long sessionId) {
        statusListener.onPause(sessionId);
    }

    @Override
    public void onNativeReady() {
    }

    /**
     * A null server is rejected on the caller's thread. Otherwise the builder with the server's
     * MAC uid and this category is found on the service thread and stopped with true.
     */
    @Override
    public void doConnectorStop(final ServerBean serverInfo, final int category) {
        if (serverInfo == null) {
            LOG.warn("ServerBean NPE");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String uuid = serverInfo.getMacUid();
                final SessionBuilder builder = findBuilder(uuid, category);
                if (builder != null) {
                    builder.stop(true);
                } else {
                    LOG.info("doConnectorStop, connector already stopped");
                }
            }
        });
    }

    /**
     * Uses the same lookup as doConnectorStop, but resumes the builder.
     */
    @Override
    public void doConnectorResumeWith(final ServerBean serverInfo, final int category) {
        LOG.trace("");
        if (serverInfo == null) {
            LOG.warn("ServerBean NPE");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String uuid = serverInfo.getMacUid();
                final SessionBuilder builder = findBuilder(uuid, category);
                if (builder != null) {
                    builder.resume();
                } else {
                    LOG.info("connector already stopped");
                }
            }
        });
    }

    /**
     * The public form uses reason 7; the time-limit task uses 8.
     */
    @Override
    public void stopSession(final long sessionId) {
        stopSession(sessionId, 7);
    }

    /**
     * Plain map read, usable from any thread; it returns null once the session has been removed.
     */
    @Override
    public Session getSession(final long id) {
        return sessionMap.get(id);
    }

    /**
     * Only desktop sessions have audio streams; any other type or a missing session gives null.
     */
    @Override
    public AudioClientParams createAudioStream(final long id, final int index) {
        Session session = this.getSession(id);
        if (session instanceof SessionDesktop) {
            return ((SessionDesktop) session).getAudioStream(index).getSink();
        }
        return null;
    }

    @Override
    public VideoListener createVideoStream(final long id) {
        Session session = this.getSession(id);
        if (session instanceof SessionDesktop) {
            return ((SessionDesktop) session).getVideoStream();
        }
        return null;
    }

    /**
     * The id is ignored; all callers share the FileUtils built in onCreate.
     */
    @Override
    public FileUtils createFileUtils(final long id) {
        return fileUtils;
    }

    /**
     * Matches sessions of the given category by MAC uid first and, when that fails, by session
     * code. Empty ids are skipped, so passing only cachedUuid matches on the code alone. Each
     * session is expected to carry a serverBean.
     */
    @Override
    public List<Session> getSessionList(final String uuid,
                                      final String cachedUuid,
                                      final int category) {
        final List<Session> results = new ArrayList<>();

        for (final Map.Entry<Long, Session> entry : sessionMap.entrySet()) {
            final Session session = entry.getValue();
            if (category == session.sessionType) {
                if (!TextUtils.isEmpty(uuid) && TextUtils.equals(uuid, session.serverBean.getMacUid())) {
                    results.add(session);
                } else if (!TextUtils.isEmpty(cachedUuid) && TextUtils
                        .equals(cachedUuid, session.serverBean.getSessionCode())) {
                    results.add(session);
                }
            }
        }

        return results;
    }

    /**
     * Returns the auth info of the first session for this device whose type is one of the five
     * listed, or null. Map iteration order is unspecified, so with several such sessions any of
     * them may be returned.
     */
    @Override
    @Nullable
    public SessionAuth getSessionAuth(final String deviceId) {
        for (final Map.Entry<Long, Session> entry : sessionMap.entrySet()) {
            final Session session = entry.getValue();
            if (TextUtils.equals(deviceId, session.serverBean.getMacUid())) {
                switch (session.sessionType) {
                    case SessionType.REMOTE:
                    case SessionType.FILE:
                    case SessionType.SFTP:
                    case SessionType.CMPT:
                    case SessionType.CMPT_ALT:
                        return session.getSessionInfo();
                    default:
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Stops the session with the given reason on the service thread. When there is no session or
     * stopWithReason returns false, onSessionStatus is called with SessionEof.DEFAULT so listeners
     * still get a stop event.
     */
    private void stopSession(final long sessionId, final int reason) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.info("doSessionStop+, id:{}", LongStrings.toUnsignedString(sessionId));
                final Session session = sessionMap.get(sessionId);
                boolean result = false;
                if (session != null) {
                    result = session.stopWithReason(reason);
                }

                if (!result) {
                    LOG.info("session already stopped, or had removed");
                    // avoid no notify
                    onSessionStatus(sessionId, SessionEof.DEFAULT);
                }
                LOG.info("doSessionStop-, id:{}, ret:{}", LongStrings.toUnsignedString(sessionId), result);
            }
        });
    }

    /**
     * Like the other posted session commands, runs on the service thread and ignores ids that have
     * no session.
     */
    @Override
    public void pauseSession(final long sessionId) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Session session = sessionMap.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.pause();
            }
        });
    }

    @Override
    public void resumeSession(final long sessionId) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Session session = sessionMap.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.resume();
            }
        });
    }

    /**
     * A missing session is logged as an error here, while pause and resume only log it as info.
     */
    @Override
    public void startSession(final long sessionId) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Session session = sessionMap.get(sessionId);
                if (session == null) {
                    LOG.error("session haven't started, sessionId:{}", LongStrings.toUnsignedString(sessionId));
                    return;
                }
                session.doStart();
            }
        });
    }

    /**
     * After sending, the outgoing text is mirrored to the notifier with true as the last argument,
     * whereas incoming messages in chatListener pass false.
     */
    @Override
    public void doSendSessionChatMessage(final long sessionId, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Session session = sessionMap.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.doSendChatMessage(message);
                if (mirrorService != null) {
                    mirrorService.show(session.serverBean, 1, message, true);
                }
            }
        });
    }

    @Override
    public void doSendMouse(final long id, final SessionMouseEvent mouseEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessionMap.get(id);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.doSendMouse(mouseEvent);
            }
        });
    }

    @Override
    public void doSendKdb(final long id, final SessionKeyPacket keyEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessionMap.get(id);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.doSendKeyboard(keyEvent);
            }
        });
    }

    @Override
    public void doSendCommand(final long id, final SessionCmdBean sessionCmdBean) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessionMap.get(id);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.doSendCommand(sessionCmdBean);
            }
        });
    }

    /**
     * Deprecated path that queues the command on the session directly from the caller's thread;
     * doSendCommand is the posted form.
     */
    @Override
    @Deprecated
    public void onSessionCmd(final long id, final SessionCmdBean sessionCmdBean) {
        final Session session = getSession(id);
        if (session != null) {
            session.enqueueCommand(sessionCmdBean);
            return;
        }
        LOG.warn("session:{} had removed", id);
    }

    @Override
    public void doSessionAction(final long id, final SessionAction sessionAction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessionMap.get(id);
                if (session == null) {
                    LOG.info("session already stopped");
                    return;
                }
                session.doSessionAction(sessionAction);
            }
        });
    }

    /**
     * Drops the session from sessionMap and cancels its time-limit task if one is still pending,
     * so a removed session is not stopped later with reason 8.
     */
    @Override
    public void doSessionRemove(final long id) {
        LOG.info("SessionMap REMOVE {}", LongStrings.toUnsignedString(id));
        final Session session = sessionMap.remove(id);
        // for cancel removal
        final Runnable removalTask = removalTasks.get(id);
        if (removalTask != null) {
            handler.removeCallbacks(removalTask);
        }
    }

    /**
     * Native reports a closed session like a removed one.
     */
    @Override
    public void onSessionClosed(final long id) {
        onSessionRemoved(id);
    }

    @Override
    public void onSessionRemoved(final long id) {
        LOG.trace("id:{}", LongStrings.toUnsignedString(id));
        final Session session = sessionMap.get(id);
    }

    @Override
    public int getSessionCount() {
        // Counts sessions in sessionMap. Builders are counted by getSessionBuilderCount.
        return sessionMap.size();
    }

    @Override
    public int getSessionBuilderCount() {
        return builderMap.size();
    }

    /**
     * Id 0 counts as invalid and gives null, as does an id with no builder.
     */
    @Override
    public SessionConfig getConnectorOption(final long builderId) {
        if (0L == builderId) {
            LOG.warn("invalid session builder Id");
            return null;
        }
        final SessionBuilder builder = builderMap.get(builderId);
        if (builder != null) {
            return builder.getOption();
        }
        return null;
    }

    @Override
    public ServerBean getConnectorServer(final long builderId) {
        if (0L == builderId) {
            LOG.warn("invalid session builder Id");
            return null;
        }
        final SessionBuilder builder = builderMap.get(builderId);
        if (builder != null) {
            return builder.getServer();
        }
        return null;
    }

    /**
     * The retry runs on the service thread; a builder that has already gone is only logged.
     */
    @Override
    public void doConnectorRetry(final long builderId) {
        if (0L == builderId) {
            LOG.warn("invalid session builder Id");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final SessionBuilder builder = builderMap.get(builderId);
                if (builder != null) {
                    builder.retry();
                } else {
                    LOG.info("connector already stopped");
                }
            }
        });
    }

    @Override
    public void doConnectorResume(final long builderId) {
        if (0L == builderId) {
            LOG.warn("invalid session builder Id");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final SessionBuilder builder = builderMap.get(builderId);
                if (builder != null) {
                    builder.resume();
                } else {
                    LOG.info("connector already stopped");
                }
            }
        });
    }

    /**
     * Same as startSessionManager.
     */
    @Override
    public void initSession() {
        startSessionManager();
    }

    /**
     * Same effect as doConnectorStopById: stop(true) on the builder with this id.
     */
    @Override
    public void doConnectorCancel(final long builderId) {
        if (0L == builderId) {
            LOG.warn("invalid session builder Id");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final SessionBuilder builder = builderMap.get(builderId);
                if (builder != null) {
                    builder.stop(true);
                } else {
                    LOG.info("connector already stopped");
                }
            }
        });
    }

    @Override
    public void doConnectorStopById(final long builderId) {
        LOG.trace("id:{}", builderId);
        if (0L == builderId) {
            LOG.warn("invalid session builder Id");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final SessionBuilder builder = builderMap.get(builderId);
                if (builder != null) {
                    builder.stop(true);
                } else {
                    LOG.info("doConnectorStop, connector already stopped");
                }
            }
        });
    }

    /**
     * Returns the builder id at once, computed on the caller's thread from the server's MAC uid,
     * config.colorDepth, the server text and the session name, so the same values always give the
     * same id. On the service thread, a live session with that id is reported as FINISH with a
     * resume result, an existing builder has its state replayed, and otherwise a new builder is
     * created and started. A null server returns 0L.
     */
    @Override
    public long doConnectorStart(final ServerBean serverInfo,
                        @NonNull final SessionConfig config) {
        if (serverInfo == null) {
            LOG.warn("ServerBean NPE");
            return 0L;
        }
        LOG.trace("builderOption:{}", config);
        final long builderId = new SessionRequestBuilder()
                .setPrimaryValue(serverInfo.getMacUid())
                .setMode(config.colorDepth)
                .setAltValue(ServerTextSupplier.fromServerBean(serverInfo).get())
                .setUseAlt(CategoryUtils.useAltValue(serverInfo.getCategory()))
                .setExtra(config.sessionName)
                .compute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String uuid = serverInfo.getMacUid();
                // config.colorDepth is what this code uses as the session type, both for the
                // factory and for the builder.
                final int sessionType = config.colorDepth;
                final Session session = sessionMap.get(builderId);
                // A session with this id whose status is not STOP is still alive, so no new
                // builder is made.
                if (session != null && session.status != Session.SessionStatus.STATUS_SESSION_STOP) {
                    LOG.info("doConnectorStart, session already in background, should resume it");
                    final SessionBuilder.SessionExtra resumeResult =
                            new SessionBuilder.SessionExtra.Builder()
                                    .setServer(session.serverBean)
                                    .setOption(config)
                                    .setSuuid(session.serverBean.getMacUid())
                                    .build();
                    sessionStatusBroadcaster.onSessionStateChanged(session.sessionId,
                            SessionBuilder.SessionState.FINISH, resumeResult);
                    return;
                }

                SessionBuilder builder = builderMap.get(builderId);
                if (builder == null) {
                    LOG.trace("doConnectorStart serverBean hashcode:{}, uuid:{}",
                            serverInfo.hashCode(), uuid);
                    SessionBuilderBase.SessionBuilderFactory abstractBuilder;
                    try {
                        // An unsupported type throws IllegalArgumentException, which becomes a
                        // null factory and is reported as STOPPED below.
                        abstractBuilder = SessionBuilderFactory.get(sessionType);
                    } catch (IllegalArgumentException e) {
                        LOG.warn("SessionBuilderFactory.get IllegalArgumentException:", e);
                        abstractBuilder = null;
                    }
                    if (abstractBuilder != null) {
                        final String packageName = getPackageName();
                        String appVersionName = "";
                        try {
                            // Left empty if the package info cannot be read.
                            appVersionName = getPackageManager()
                                    .getPackageInfo(getPackageName(), 0).versionName;
                        } catch (final PackageManager.NameNotFoundException ignored) {
                        }

                        final ClientInfoBean clientInfo =
                                new ClientInfoBean.Builder()
                                        .setAppVersion(appVersionName)
                                        .setDisplayIndex(config.displayIndex)
                                        .setPackageName(packageName)
                                        .setClientVersion(config.clientVersion)
                                        .setAccountId(loginManager.getEmail())
                                        .setDeviceUuid(authSession.get().getDeviceUuid())
                                        .setDeviceName(SystemInfo.getDeviceName(getApplicationContext()))
                                        .setMacAddress("")
                                        .setIpAddress("")
                                        .setRegion("")
                                        .setTimezone("")
                                        .build();

                        // Mode is the number of other sessions, because a stopped session under
                        // this id is not counted. Example: three sessions in the map, one of them
                        // the stopped one for this id, give 2.
                        builder = abstractBuilder.setId(builderId)
                                .setMode(session != null ? sessionMap.size() - 1 : sessionMap.size())
                                .setJniClient(nativeLib)
                                .setServer(serverInfo)
                                .setSuuid(serverInfo.getMacUid())
                                .setListener(sessionStatusBroadcaster)
                                .setOption(config)
                                .setService(msgManager)
                                .setContextHolder(authSession)
                                .setContext(getApplicationContext())
                                .setSessionType(sessionType)
                                .setClientInfo(clientInfo)
                                .setFlags(netProtocolType)
                                .setUserInfo(loginManager.getLoginOption().accountId,
                                        authSession.get().getAuth().getToken())
                                .setAccount(loginManager.getLoginOption())
                                .setFeatureSet(PolicyManager.getInstance().getPolicy())
                                .setServerFeatureSet(PolicyManager.getInstance().getSubPolicy())
                                .build();

                        // Added before start() so callbacks fired during start can find the
                        // builder by id.
                        builderMap.put(builderId, builder);
                        LOG.info("SessionBuilderMap ADD {}, builder:{}", LongStrings.toUnsignedString(builderId),
                                builder);
                        builder.start();
                    } else {
                        LOG.warn(
                                "doConnectorStart, IllegalArgumentException: no SessionBuilderAbstract.Builder");
                        final SessionBuilder.SessionExtra result = new SessionBuilder.SessionExtra
                                .Builder()
                                .setServer(serverInfo)
                                .setOption(config)
                                .build();
                        // Reported under the builder id even though no builder was stored, so
                        // removeSessionBuilder finds nothing to remove.
                        sessionStatusBroadcaster.onSessionStateChanged(builderId,
                                SessionBuilder.SessionState.STOPPED,
                                result);
                    }
                } else {
                    LOG.info("doConnectorStart, connector already in progress");
                    // A second request for a pending connection only replays the builder's current
                    // state to listeners.
                    sessionStatusBroadcaster.onSessionStateChanged(builderId, builder.getStatus(), builder.getStatusInfo());
                }
            }
        });

        return builderId;
    }

    /**
     * It will be remove after Session created or create Session Fail
     *
     * @param builderId
     */
    private void removeSessionBuilder(final long builderId) {
        LOG.info("doConnectorRemove, REMOVE {}", LongStrings.toUnsignedString(builderId));

        // Called from notifyStatus for STOPPED and FINISH. For a multi-monitor config whose
        // builder had not finished, a stopped session under the same id gets back the benchmark
        // saved by onSessionStatus and leaves the reconnecting state.
        final SessionBuilder builder = builderMap.remove(builderId);
        if (builder != null) {
            final SessionBuilder.SessionState status = builder.getStatus();
            final SessionConfig config = builder.getOption();
            if (config != null && config.multiMonitor && !status.isFinished()) {
                LOG.warn("Abort the session reconnect flow");
                final Session session = sessionMap.get(builderId);

                if (session != null && session.status == Session.SessionStatus.STATUS_SESSION_STOP) {
                    // remove returns null when no benchmark was saved for this id, and onBenchmark
                    // then receives null.
                    session.onBenchmark(pendingDisconnectReasons.remove(builderId));
                    session.reconnectState.setReconnecting(false);
                }
            }
        }
    }

    /**
     * Returns the first builder with this MAC uid and session type; with more than one match, the
     * choice depends on map iteration order.
     */
    private SessionBuilder findBuilder(final String uuid, final int category) {
        for (final Map.Entry<Long, SessionBuilder> entry : builderMap.entrySet()) {
            final SessionBuilder builder = entry.getValue();
            if (TextUtils.equals(uuid, builder.getSuuid()) &&
                    category == builder.getSessionType()) {
                return builder;
            }
        }
        return null;
    }

    /**
     * On the service thread, registers the callback and replays only to it each builder's recorded
     * timestamps, one onSessionRequest per category as stored by onBuilderMsg, followed by the
     * builder's current state.
     */
    @Override
    public void registerBuilderListener(final SessionBuilder.SessionBuilderCallback listener) {
        LOG.trace("listener:{}", listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionStatusBroadcaster.addListener(listener);
                for (final Iterator<Map.Entry<Long, SessionBuilder>> iterator = builderMap.entrySet()
                        .iterator(); iterator.hasNext(); ) {
                    final Map.Entry<Long, SessionBuilder> entry = iterator.next();
                    final SessionBuilder builder = entry.getValue();
                    if (builder == null) {
                        continue;
                    }

                    for (Map.Entry<Integer, Long> timestamp : builder.getTimestamps().entrySet()) {
                        listener.onSessionRequest(builder.getId(), timestamp.getKey(),
                                timestamp.getValue(), builder.getServer(), builder.getOption());
                    }
                    listener.onSessionStateChanged(builder.getId(), builder.getStatus(), builder.getStatusInfo());
                }
            }
        });
    }

    @Override
    public void unregisterBuilderListener(final SessionBuilder.SessionBuilderCallback listener) {
        LOG.trace("listener:{}", listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionStatusBroadcaster.removeListener(listener);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the builder and session listener removals, which are
     * posted.
     */
    @Override
    public void unregisterClient(final ServiceStatusListener listener) {
        LOG.trace("listener:{}", listener);
        if (listener != null) {
            serviceStatusBroadcaster.removeListener(listener);
        }
    }

    /**
     * Moves a finished connection into sessionMap. The builder must still be present and no live
     * session may hold the id; a stopped old session passes its reconnect state to the new one and
     * is replaced. The session is filled in from the server bean and published, then the builder
     * is stopped with false, and a time limit schedules a stop with reason 8.
     */
    @Override
    public void onSessionAdded(final long id, final ServerInfoBean serverInfo) {
        LOG.trace("id:{}", id);
        final SessionBuilder builder = builderMap.get(id);
        if (builder == null) {
            // A missing builder means this id was already handled or its connection ended, so
            // nothing is added.
            LOG.warn("SessionMap, session {} already added", LongStrings.toUnsignedString(id));
            return;
        }
        final Session oldSession = sessionMap.get(id);
        if (oldSession != null && oldSession.status != Session.SessionStatus.STATUS_SESSION_STOP) {
            LOG.warn("SessionMap, session {} already added", LongStrings.toUnsignedString(id));
            return;
        }
        try {
            // getSession may block and throw InterruptedException, which is caught below; a null
            // result means the connection ended before a session was made.
            final Session session = builder.getSession();
            if (session == null) {
                LOG.warn("session already stop {}", LongStrings.toUnsignedString(id));
                return;
            }
            if (oldSession != null) {
                session.setReconnectState(oldSession.reconnectState);
                sessionMap.remove(id);
            }
            final ServerBean serverBean = builder.getServer();
            if (serverBean != null) {
                session.setAddress(serverBean.getMacIP());
                session.setPort(serverBean.getMacPort());
                // The alias is shown when set, otherwise the server name.
                session.setDisplayName(TextUtils.isEmpty(serverBean.getAlias())
                        ? serverBean.getServerName() : serverBean.getAlias());
                session.setOsVersion(serverBean.getOsVersion());
                session.setOsName(serverBean.getOsName());
            }
            session.setHandler(handler);
            // Desktop sessions also get statusListener as their event callback, cast to the
            // package's SessionEventListener, plus the echo cancellation, noise suppression and
            // auto gain flags read from settings.
            if (session instanceof SessionDesktop) {
                ((SessionDesktop) session).sessionController.setServiceCallback(
                        (com.galsario.remote.service.SessionEventListener) statusListener);
                final SettingsAccessor settings = getAppContext().registerPreferenceListener(null);
                ((SessionDesktop) session).sessionController.setEchoCancellation((Boolean) settings.get(21));
                ((SessionDesktop) session).sessionController.setNoiseSuppression((Boolean) settings.get(22));
                ((SessionDesktop) session).sessionController.setAutoGainControl((Boolean) settings.get(32));
            }
            // Published before listeners are told, so getSession already returns it inside their
            // callbacks.
            sessionMap.put(id, session);
            LOG.info("SessionMap ADD {}, session:{}", LongStrings.toUnsignedString(id), session);
            if (statusListener != null) {
                statusListener.onSessionBuild(session);
            }
            sessionEventBroadcaster.onSessionStatusChanged(id, session.status, session);
            // The builder is stopped only after the session is published.
            builder.stop(false);
            final SessionLimits limits = session.getQualityInfo();
            // Without limits the session has no time limit. Otherwise the delay is the limit minus
            // the time already used, in milliseconds. Example: maxDuration 3600 s and startTime
            // 600000 ms ago give 3600000 - 600000 = 3000000 ms; a negative result makes the
            // handler run the stop as soon as it can.
            if (limits != null) {
                // stop the session when its time limit is reached
                final long delay = limits.maxDuration * 1000L - (SystemClock.uptimeMillis() - limits.startTime);
                final Runnable removalTask = new Runnable() {
                    @Override
                    public void run() {
                        stopSession(id, 8);
                    }
                };
                // Kept by id so doSessionRemove can cancel it.
                removalTasks.put(id, removalTask);
                handler.postDelayed(removalTask, delay);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag after logging; no session is added in this case.
            LOG.trace("onSessionAdd interruptedException:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Accepted by the SSH, SFTP and SSH-command builders; any other builder type or a removed
     * builder is logged and ignored.
     */
    @Override
    public void attachSshClient(final long id, final SshClient client) {
        LOG.trace("");
        final SessionBuilder builder = builderMap.get(id);
        if (builder == null) {
            LOG.warn("SshSessionBuilder:{} had removed", LongStrings.toUnsignedString(id));
            return;
        }
        if (builder instanceof SshSessionBuilder) {
            ((SshSessionBuilder) builder).setSshClient(client);
            return;
        }
        if (builder instanceof SftpSessionBuilder) {
            ((SftpSessionBuilder) builder).setSshClient(client);
            return;
        }
        if (builder instanceof SshCmdSessionBuilder) {
            ((SshCmdSessionBuilder) builder).setSshClient(client);
            return;
        }
        LOG.warn("SessionBuilder:{} instance mismatch SSH client", LongStrings.toUnsignedString(id));
    }

    /**
     * File and desktop builders take the file client together with the app's session manager as
     * their service; other types are logged and ignored.
     */
    @Override
    public void attachFileClient(final long id, final FileClient.Client client) {
        final SessionBuilder builder = builderMap.get(id);
        if (builder == null) {
            LOG.warn("FileSessionBuilder:{} had removed", LongStrings.toUnsignedString(id));
            return;
        }
        if (builder instanceof FileSessionBuilder) {
            final FileSessionBuilder fileBuilder = (FileSessionBuilder) builder;
            fileBuilder.setFileClient(client);
            fileBuilder.setService(getAppContext().getSessionManager());
            return;
        }
        if (builder instanceof DesktopSessionBuilder) {
            final DesktopSessionBuilder desktopBuilder = (DesktopSessionBuilder) builder;
            desktopBuilder.setFileClient(client);
            desktopBuilder.setService(getAppContext().getSessionManager());
            return;
        }
        LOG.warn("SessionBuilder:{} instance mismatch SessionBuilderFileTransfer or SessionBuilderDesktop",
                LongStrings.toUnsignedString(id));
    }

    /**
     * Handles custom data for desktop sessions. Unknown ids are ignored, codes other than the
     * three handled ones are dropped, and the cast assumes the session is a SessionDesktop.
     */
    @Override
    public void onSessionDataPush(final long id, final int type, final byte[] data) {
        final SessionDesktop session = (SessionDesktop) getSession(id);
        if (session == null) {
            return;
        }
        switch (type) {
            case SessionDataType.TYPE_SESSION_INFO:
                session.infoHandler.handle(data);
                break;
            case SessionDataType.TYPE_DISPLAY_INFO: {
                final List<AccountBeans.DisplayInfo> displays = session.displayParser.parse(data);
                // A null or empty parse result leaves the displays unchanged.
                if (displays != null && displays.size() > 0) {
                    final int[] ids = new int[displays.size()];
                    int mainDisplay = 0;
                    int activeDisplay = 0;
                    // Collects every display id. Main and active default to 0 when no display is
                    // flagged, and if several are flagged the last one wins. Example: display 1
                    // main and display 2 active give ids [1, 2], main 1 and active 2.
                    for (int i = 0; i < displays.size(); i++) {
                        final AccountBeans.DisplayInfo display = displays.get(i);
                        ids[i] = display.id.intValue();
                        if (display.isActive()) {
                            activeDisplay = display.id.intValue();
                        }
                        if (display.isMain()) {
                            mainDisplay = display.id.intValue();
                        }
                    }
                    LOG.trace("ids:{}, mainDisplay:{}, activeDisplay:{}", ids, mainDisplay,
                            activeDisplay);
                    session.setDisplays(ids, mainDisplay, activeDisplay);
                }
                break;
            }
            case SessionDataType.TYPE_SESSION_STATS:
                session.statsHandler.handle(data);
                break;
            default:
                break;
        }
    }

    /**
     * Records why the session ended and finishes it. Remote, file and SFTP sessions get the
     * benchmark, any pending task runs, the session is marked stopped, and two reasons may
     * terminate the app. statusListener and session listeners are told even when no session
     * exists.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public void onSessionStatus(final long id, @NonNull final SessionEof reason) {
        LOG.trace("id:{}, reason:{}", id, reason);
        final Session session = sessionMap.get(id);
        if (session != null) {
            try {
                session.setDisconnectReason(reason);
                LOG.trace("sessionDisconnectReason:{}", session.getDisconnectReason());
                switch (session.sessionType) {
                    case SessionType.REMOTE:
                        session.onBenchmark(reason.benchmark);
                        // Only remote sessions keep the benchmark here as well. removeSessionBuilder
                        // hands it back if a multi-monitor reconnect is dropped.
                        pendingDisconnectReasons.put(id, reason.benchmark);
                        break;
                    case SessionType.FILE:
                    case SessionType.SFTP:
                        session.onBenchmark(reason.benchmark);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions while recording the reason are only logged, so the task, markStopped
                // and the notifications below still happen.
                LOG.error("Cast SESSION_DISCONNECT_REASON_ENUM exception:\n", e);
            }

            // A session that provides a task runs it with a new ConcurrentSessionCallback before
            // being marked stopped.
            if (session instanceof TaskProvider && ((TaskProvider) session).getTask() != null) {
                ((TaskProvider) session).getTask()
                        .execute(new ConcurrentSessionCallback());
            }

            session.markStopped();
            final SettingsAccessor settings =
                    AppContext.AppLocator.resolve(getApplication()).registerPreferenceListener(null);
            if (settings != null) {
                // Reason 3 with settings flag 10 set, or reason 4 with flag 11 set, terminates the
                // app through AppContext; other reasons or a cleared flag leave it running.
                switch (session.getDisconnectReason().reason) {
                    case 3:
                        if ((Boolean) settings.get(10)) {
                            LOG.info("Finish/Terminate client apps when run-in-background timeout");
                            ((AppContext) getApplicationContext()).terminate(this, true);
                        }
                        break;
                    case 4:
                        if ((Boolean) settings.get(11)) {
                            LOG.info("Finish/Terminate client apps when Idle session timeout");
                            ((AppContext) getApplicationContext()).terminate(this, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (statusListener != null) {
            statusListener.onEnd(id);
        }
        // A missing session is broadcast with STOP as its status and a null session.
        sessionEventBroadcaster.onSessionStatusChanged(id,
                session == null ? Session.SessionStatus.STATUS_SESSION_STOP : session.status,
                session);
    }

    /**
     * Forwarded to the session with the application context; data for an unknown session is
     * dropped.
     */
    @Override
    public void onSessionClipboard(final long sessionId, final long clipboardId,
                                   final SessionClipData[] datas) {
        final Session session = getSession(sessionId);
        if (session != null) {
            session.onClipboardSync(sessionId, clipboardId, datas, getApplicationContext());
        }
    }

    /**
     * The raw bytes are wrapped with the id and broadcast as a data event; nothing is parsed here.
     */
    @Override
    public void onSessionDataCmpt(final long id, final byte[] data) {
        final Session session = getSession(id);
        if (session != null) {
            sessionEventBroadcaster.onSessionDataEvent(session,
                    new AccountBeans.SessionOption(id, data));
        }
    }

    /**
     * Parses the bytes into a command and lets the session dispatch it; the audio codec, command
     * and pause results are broadcast through the adapter below.
     */
    @Override
    public void onSessionDataCommand(final long id, final byte[] data) {
        final Session session = getSession(id);
        if (session != null) {
            session.dispatchSessionData(new AccountBeans.SessionDataCommandHolder(id, data).command,
                    new Session.SessionCommandListener() {
                        @Override
                        public void onAudioCode(final int codec) {
                            sessionEventBroadcaster.onAudioCodeChanged(session, codec);
                        }

                        @Override
                        public void onCommand(final SessionDataCommand command) {
                            sessionEventBroadcaster.onCommandReceived(session, command);
                        }

                        @Override
                        public void onFlag(final boolean pause) {
                            sessionEventBroadcaster.onPausedChanged(session, pause);
                        }
                    });
            return;
        }
        LOG.info("session already stopped");
    }

    /**
     * Only parsed so the text can be logged; the message is not passed on from here.
     */
    @Override
    public void onSessionDataReceived(final long id, final byte[] data) {
        if (getSession(id) != null) {
            final AccountBeans.SessionMessage sessionMessage =
                    new AccountBeans.SessionMessage(id, data);
            LOG.info("on new chat message:{}", sessionMessage.text);
        }
    }

    /**
     * Profile, transfer and cursor data are queued on the session for it to handle; data for
     * unknown ids is dropped.
     */
    @Override
    public void onSessionProfile(final long id, final byte[] data) {
        final Session session = getSession(id);
        if (session != null) {
            session.enqueueDataEvent(new AccountBeans.SessionProfile(id, data));
        }
    }

    /**
     * Downloads and uploads share SessionTransfer and differ only in the direction value.
     */
    @Override
    public void onSessionFileDownload(final long id, final byte[] header,
                                      final byte[] content, final long pos,
                                      final long total, final int flags) {
        final Session session = getSession(id);
        if (session != null) {
            session.enqueueDataEvent(new AccountBeans.SessionTransfer(id,
                    AccountBeans.TransferDirection.DOWNLOAD, header, content, pos, total,
                    flags));
        }
    }

    @Override
    public void onSessionDataFileUpload(final long id, final byte[] header,
                                    final byte[] content, final long pos,
                                    final long fileSize, final int flags) {
        final Session session = getSession(id);
        if (session != null) {
            session.enqueueDataEvent(new AccountBeans.SessionTransfer(id,
                    AccountBeans.TransferDirection.UPLOAD, header, content, pos, fileSize,
                    flags));
        }
    }

    @Override
    public void onSessionCursorUpdate(final long id, final int position, final int direction,
                                      final byte[] data) {
        final Session session = getSession(id);
        if (session != null) {
            session.enqueueDataEvent(new AccountBeans.SessionCursor(id, position, direction,
                    data));
        }
    }

    /**
     * Lets the session decode the option and value pair and broadcasts each resulting change to
     * session listeners; onReset is broadcast as ready.
     */
    @Override
    public void onSessionMsg(final long id, final int option, final long value) {
        final Session session = sessionMap.get(id);
        if (session != null) {
            session.dispatchFeatureToggle(option, value, new Session.SessionFeatureListener() {
                @Override
                public void onAudio(boolean mute) {
                    sessionEventBroadcaster.onMutedChanged(session, mute);
                }

                @Override
                public void onVoice() {
                    sessionEventBroadcaster.onVoiceChanged(id);
                }

                @Override
                public void onVideo(boolean hidden) {
                    sessionEventBroadcaster.onHiddenChanged(session, hidden);
                }

                @Override
                public void onCamera(boolean available) {
                    sessionEventBroadcaster.onCameraChanged(session, available);
                }

                @Override
                public void onTimestamp(long timestamp) {
                    sessionEventBroadcaster.onTimestampChanged(id, timestamp);
                }

                @Override
                public void onReset() {
                    sessionEventBroadcaster.onReadyChanged(session);
                }

                @Override
                public void onFeatures(int[] features, boolean[] status) {
                    sessionEventBroadcaster.onFeaturesChanged(id, features, status);
                }
            });
        }
    }

    /**
     * Broadcasts priority 0 for a known session on the caller's thread, whereas
     * MSG_PRIORITY_CHANGED broadcasts from the service thread.
     */
    public void onPriorityReset(final long id) {
        if (getSession(id) != null) {
            sessionEventBroadcaster.onPriorityChanged(id, 0);
        }
    }

    /**
     * Asks the cloud service for relay info and configures the native relay with the answer, or
     * with the original request data when the request fails. Without msgManager nothing is
     * configured.
     */
    @Override
    public void onRequestMeshRelay(final long id, final RelayInfo relayInfo) {
        LOG.trace("");
        if (msgManager != null) {
            msgManager.requestRelayInfo(id, relayInfo, new CloudServiceApi.RelayInfoCallback() {
                @Override
                public void onRelayInfo(boolean success, RelayInfo info) {
                    nativeLib.configMeshRelay(id, !success ? relayInfo : info);
                }
            });
        }
    }

    /**
     * Pauses the session and broadcasts its status. For an unknown id the status sent is null,
     * unlike onSessionStatus, which sends STOP.
     */
    @Override
    public void onSessionDisconnected(final long id) {
        final Session session = sessionMap.get(id);
        if (session != null) {
            session.pause();
        }
        if (statusListener != null) {
            statusListener.onDisconnect(id);
        }
        sessionEventBroadcaster.onSessionStatusChanged(id,
                session == null ? null : session.status,
                session);
    }

    /**
     * The session is marked started before listeners are told, so they see the updated status.
     */
    @Override
    public void onSessionConnected(final long id) {
        LOG.trace("id:{}", id);
        final Session session = sessionMap.get(id);
        if (session != null) {
            session.markStarted();
        }
        if (statusListener != null) {
            statusListener.onConnect(id);
        }

        sessionEventBroadcaster.onSessionStatusChanged(id,
                session == null ? null : session.status,
                session);
    }

    /**
     * A connecting report resumes the session object and tells statusListener to prepare.
     */
    @Override
    public void onSessionConnecting(final long id) {
        final Session session = sessionMap.get(id);
        if (session != null) {
            session.resume();
        }
        if (statusListener != null) {
            statusListener.onPrepare(id);
        }
        sessionEventBroadcaster.onSessionStatusChanged(id,
                session == null ? null : session.status,
                session);
    }

    /**
     * Returns -2 when no session exists; otherwise the desktop session decides the result.
     */
    @Override
    public int onClipboard2Description(final long id, final long clipboardId, final int flags) {
        final Session session = getSession(id);
        if (session != null) {
            return ((SessionDesktop) session).onClipboard2Description(clipboardId, flags);
        }

        return -2;
    }

    /**
     * Dropped when no session exists; the cast assumes a desktop session.
     */
    @Override
    public void onClipboard2StatusChanged(final long id, final long clipboardId, final int status,
                                   final int extra) {
        final Session session = getSession(id);
        if (session != null) {
            ((SessionDesktop) session).onClipboard2Status(clipboardId, status, extra);
        }
    }

    /**
     * Auth results go to the builder for this id; results for removed builders are ignored.
     */
    @Override
    public void onBuilderStatus(
            final long id,
            final int sessionType,
            final @NonNull SessionBuilder.BuilderError error,
            final @NonNull ServerInfoBean serverInfo,
            final @Nullable ConnBenchmark connBenchmark
    ) {
        SessionBuilder sessionBuilder = builderMap.get(id);
        if (sessionBuilder == null) {
            return;
        }
        sessionBuilder.onAuthAck(sessionType, error, serverInfo, connBenchmark);
    }

    /**
     * Stores the value per category on the builder, so registerBuilderListener can replay it, and
     * forwards it to callbacks on the caller's thread.
     */
    @Override
    public void onBuilderMsg(final long builderId, final int category, final long value) {
        final SessionBuilder builder = builderMap.get(builderId);
        if (builder != null) {
            builder.setTimestamp(category, value);
            sessionStatusBroadcaster.onSessionRequest(builderId, category, value,
                    builder.getServer(),
                    builder.getOption());
        }
    }

    /**
     * A task started with FLAG_ACTIVITY_LAUNCH_ADJACENT is a multi-window session being closed:
     * its first matching builder is stopped and dropped and its matching sessions are stopped,
     * while the server keeps running. A removed main task queues a full stop that quits. Any other
     * task only reaches the base method.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        if (intent == null) {
            return;
        }
        final Bundle extras = intent.getExtras();
        // task launched adjacent, closed from multi-window mode
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) == Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) {
            LOG.debug("onTaskRemoved when multi-window closed");
            final SessionArgs bundle;
            try {
                bundle = SessionArgs.fromBundle(extras);
                // Extras that cannot be turned into SessionArgs end handling without stopping
                // anything.
                if (bundle == null) {
                    return;
                }
            } catch (IllegalArgumentException e) {
                return;
            }
            LOG.trace("SessionArgs:{}", bundle);
            final Iterator<Map.Entry<Long, SessionBuilder>> iterator = builderMap.entrySet().iterator();
            while (iterator.hasNext()) {
                final SessionBuilder builder = iterator.next().getValue();
                final int category = bundle.mode;
                final String uuid = bundle.uid;
                final String cachedUuid = bundle.token;
                // A builder matches by session type and by either MAC uid or session code; only
                // the first match is stopped.
                if (category == builder.getSessionType()
                        && (uuid != null && TextUtils.equals(uuid, builder.getSuuid())
                        || cachedUuid != null && TextUtils.equals(cachedUuid, builder.getServer().getSessionCode()))) {
                    builder.stop(true);
                    // Removed at once through the iterator instead of waiting for a STOPPED
                    // report.
                    iterator.remove();
                    break;
                }
            }
            final List<Session> sessions = getSessionList(bundle.uid, bundle.token, bundle.mode);
            if (!sessions.isEmpty()) {
                for (final Session session : sessions) {
                    // A multi-window session is stopped only if its window id equals the extra in
                    // the args; other matching sessions are always stopped.
                    if (session instanceof MultiWindowSession) {
                        if (((MultiWindowSession) session).windowId.equals(bundle.extra)) {
                            session.stopWithReason(7);
                        }
                        continue;
                    }
                    session.stopWithReason(7);
                }
            }
            return;
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            LOG.debug("onTaskRemoved when main page closed");
            // Closing the main task stops the server and marks the service as quitting.
            sendStopMessage(true, false);
        }
        LOG.debug("onTaskRemoved, user had removed service's task");
        super.onTaskRemoved(intent);
    }

    /**
     * Android calls this when a foreground service runs out of allowed time. The server is then
     * stopped without quitting the app or asking for a new login.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        LOG.warn("[ClientService] had to stop the foreground service due to system timeout limited");
        requestStop();
    }
}
