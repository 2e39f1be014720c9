/*
 * Connects one remote session by running a chain of task objects on a private HandlerThread and
 * choosing the next task from each result. start() creates the thread and either posts
 * ConnStateInit or, when option.multiMonitor is set, leaves the first step to a RetryController
 * whose onRetry calls retry(). Tasks report back through allowRun and onTaskEnd, which dispatch by
 * task type to handlers. Each handler calls runTask with the next task, or calls pause() on
 * failure, which may keep the builder running while a retry is scheduled. The state field, guarded
 * by this object's monitor and announced through notifyAll, is what getSession waits on before
 * asking the subclass's createSession for the result. stop() cancels the chain, quits and joins
 * the thread, and ends in STOPPED or FINISH.
 */
package com.galsario.remote.session.builder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.task.src.FulongRelayQueryTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppContext;
import com.galsario.remote.JNILib2;
import com.galsario.remote.LongStrings;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingAccountInfo;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.task.AuthState;
import com.galsario.remote.session.builder.task.ConnStateCommandAuth;
import com.galsario.remote.session.builder.task.ConnStateHandshake;
import com.galsario.remote.session.builder.task.ConnStateMeshRelay;
import com.galsario.remote.session.builder.task.ConnStateRelayCheckTask;
import com.galsario.remote.session.builder.task.ConnStateSecurityCheckTask;
import com.galsario.remote.session.builder.task.ConnStateInit;
import com.galsario.remote.session.builder.task.ConnStateWakeup;
import com.galsario.remote.session.builder.task.ServiceTokenConnectTask;
import com.galsario.remote.session.builder.task.SessionBuilderTask;
import com.galsario.remote.session.builder.task.TaskContext;
import com.galsario.remote.utils.BitFlagParser;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.retry.impl.RetryControllerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retry.RetryController;
import retry.RetryResult;

/**
 * Drives a session connection through a chain of connection tasks executed on a dedicated handler thread.
 */
public abstract class SessionBuilderBase implements SessionBuilder, SessionBuilderTask.TaskListener {
    /**
     * A single logger is shared by every builder; individual builders are told apart by logTag in
     * each message.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    // Status
    private final long sessionId;                                       // Session ID of current builder
    /**
     * Written only by setStatus under the monitor and read under it by ConnStateRunnable,
     * postRunnable and getSession, which waits for it to leave STARTED, PAUSE and RESUME.
     */
    private SessionBuilder.SessionState state;               // The status of current builder

    private final ClientInfoBean clientInfo;            // The information for building
    private final SessionConnectOption connectOption;
    private final Context context;                  // Android context holder

    private ServerBean server;              // The Server to be connected
    private String suuid;
    /**
     * Latest ack a task passed through taskContext.setResultCode. resetConnectionState clears it,
     * and shouldStopOnFailure reads it through getStatusInfo.
     */
    private Integer authAck;
    /**
     * Once this holds ERROR_CONNECT_BUILDER_CANCEL, setError ignores every later error. Only
     * resetConnectionState and stop clear it.
     */
    private SessionBuilder.ConnectError connectError;
    private String errorMessage;
    /**
     * Owned list whose contents setServerList replaces. getServerList hands out this same list,
     * not a copy.
     */
    private final List<ServerBean> serverList = new ArrayList<>();
    /**
     * Created by start and quit and joined by stop. It is null before start, so runTask,
     * postRunnable and stop read it only after start has run.
     */
    private HandlerThread handlerThread;                                // The thread that executes connection tasks
    /**
     * Bound to handlerThread's looper. Every posted ConnStateRunnable and the retry controllers
     * run through it.
     */
    private Handler handler;                                            // The handler to queuing/executing connection tasks
    private final SessionBuilderCallback listener;
    protected String logTag;

    // Computing items
    private RetryController mRetryController;
    private Long startTime;
    /**
     * Counts the pauses that were turned into a scheduled retry instead of PAUSE. getStatusInfo
     * reports it to the listener.
     */
    private int pauseCount;                                                 // Record the count of pause

    // Extended
    private boolean capable = false;
    /**
     * Insertion-ordered so getTimestamps lists entries in the order indexes were first written.
     * Emptied in stop.
     */
    private final LinkedHashMap<Integer, Long> timestamps = new LinkedHashMap<>();
    protected final SessionSupplier fulongContextHolder;
    private final String userId;
    private final String token;
    private final AccountItem account;
    @Nullable
    private final FeatureSet featureSet;
    @Nullable
    private final FeatureSet serverFeatureSet;
    /**
     * ConnectMode of this session, to indicate the way user initial/startup the session
     */
    private final int connectMode;

    /**
     * Goes into connectOption, picks broker addresses in onServerResult and onCommandAuthResult,
     * and decides whether the touchpad setting applies.
     */
    private final int sessionType;

    /**
     * Handed to every AuthState this builder creates.
     */
    private final JNILib2 jniClient;                    // The connection library client

    /**
     * Zero means getStatusInfo reports option.maxHeight as the state code. shouldStopOnFailure
     * sets it to 5 on ack 15.
     */
    private int overrideStateCode = 0;

    /**
     * Last ServiceTokenConnectTask seen by onAuthResult; its token, candidates and permissions
     * drive dispatchSessionConnect.
     */
    private ServiceTokenConnectTask serviceTokenTask;

    /**
     * Task currently being run. setConnState replaces it, resume re-runs it, onAuthAck forwards
     * acks to it, and stop cancels it.
     */
    private SessionBuilderTask connState;

    /**
     * Start of the wake-up window in wall-clock millis. Zero means no window is open.
     */
    private long handshakeStartMillis;
    /**
     * Length of the wake-up window measured from handshakeStartMillis: 40 seconds.
     */
    private static final long HANDSHAKE_RETRY_TIMEOUT_MS = 40_000L;

    private String disconnectSuuid;

    /**
     * Set by shouldStopOnFailure on ack 15 and not cleared anywhere in this class. From then on
     * every fatal error counts as retryable.
     */
    private boolean authRetryNeeded;

    /**
     * A ServerSelector built in the constructor. checkServerSwitch may switch it to mode 2 before
     * a server is picked.
     */
    private final ServerSelectPolicy serverSelector;

    private final CloudServiceApi service;
    @NonNull
    private final SessionConfig option;

    /**
     * View of the builder handed to every task's execute. Getters read the live fields, so a task
     * sees the current server and error, and setters go back through the builder's own methods.
     */
    private final TaskContext taskContext = new TaskContext() {
        @Override
        public Pair<String, String> getServerPair() {
            // Builds a new pair on each call from the userId and token checked non-null in the
            // constructor.
            return new Pair<>(userId, token);
        }

        @Override
        public ConnectError getErrorType() {
            return connectError;
        }

        @Override
        public SessionSupplier getNetworkInfo() {
            return fulongContextHolder;
        }

        @Override
        public ServerBean getServerBean() {
            return server;
        }

        @NonNull
        @Override
        public SessionConfig getConnectionInfo() {
            return option;
        }

        @Override
        public AccountItem getConfig() {
            return account;
        }

        @Override
        public SessionConnectOption getConnectOption() {
            return connectOption;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public long getId() {
            return sessionId;
        }

        @Override
        public boolean isReconnect() {
            // Reports option.multiMonitor; the builder keeps no separate reconnect flag.
            return option.multiMonitor;
        }

        @Override
        public void setServerBean(ServerBean bean) {
            // Goes through setServer, so the stored bean is the clone and an empty suuid is filled
            // from it.
            SessionBuilderBase.this.setServer(bean);
        }

        @Override
        public ClientInfoBean getClientInfo() {
            return clientInfo;
        }

        @Override
        public void setServerList(List<ServerBean> list) {
            // A null list empties the builder's list; see setServerList.
            SessionBuilderBase.this.setServerList(list);
        }

        @Override
        public SettingsAccessor getSessionManager() {
            // Resolves the settings accessor anew on each call rather than reusing the one read in
            // the constructor.
            return AppContext.AppLocator.resolve(context.getApplicationContext())
                    .registerPreferenceListener(null);
        }

        @Override
        public void setServerInfo(ServerInfoBean bean) {
            // Kept for getSession, which passes it to createSession.
            serverInfo = bean;
        }

        @Override
        public int getRetryCount() {
            // Returns connectMode, the value the factory's setMode supplied.
            return connectMode;
        }

        @Override
        public void onError(ConnectError error, String message) {
            // Routed through setError, so a recorded cancel is not overwritten and an identical
            // repeat is skipped.
            SessionBuilderBase.this.setError(error, message);
        }

        @Override
        public SessionStateBuilder getSessionState() {
            return stateBuilder;
        }

        @Override
        public void setResultCode(Integer ack) {
            SessionBuilderBase.this.setAuthAck(ack);
        }

        @Override
        public boolean isCanceled() {
            // Evaluates shouldStopOnFailure on a fresh snapshot. A call can therefore set
            // authRetryNeeded and overrideStateCode, or cancel a running AuthState.
            return SessionBuilderBase.this.shouldStopOnFailure(SessionBuilderBase.this.getStatusInfo());
        }

        @Override
        public void setMessage(String uuid) {
            // The chosen uuid is exposed later through getStatusInfo as disconnectSuuid.
            LOG.debug("chose the target src uuid:{} to disconnect for concurrent session", uuid);
            SessionBuilderBase.this.setDisconnectSuuid(uuid);
        }
    };

    /**
     * Copies the factory's fields, rejects missing required ones, then builds stateBuilder and
     * connectOption and enters INIT. Any IllegalArgumentException leaves no thread behind, because
     * the thread is made only in start.
     */
    protected SessionBuilderBase(@NonNull SessionBuilderFactory builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgument builder");
        }

        sessionId = builder.accountId;
        // Unsigned rendering, so a negative id appears as a large positive number in logs.
        logTag = "SessionBuilder-" + LongStrings.toUnsignedString(sessionId);

        connectMode = builder.mode;
        sessionType = builder.sessionType;
        jniClient = builder.jniClient;
        listener = builder.listener;
        service = builder.service;

        // The necessary objects for this Builder
        option = builder.option;
        context = builder.context;
        fulongContextHolder = builder.contextHolder;
        suuid = builder.suuid;
        clientInfo = builder.clientInfo;
        // UserInfo
        userId = builder.userId;
        token = builder.token;
        account = builder.account;
        featureSet = builder.featureSet;
        serverFeatureSet = builder.serverFeatureSet;

        // setServer runs before the checks below, so the server test further down also catches a
        // clone that failed and left server null.
        if (builder.server != null) {
            setServer(builder.server);
        }

        if (jniClient == null) {
            throw new IllegalArgumentException("IllegalArgument, JniClient should not be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderListener should not be null");
        }

        if (server == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        }

        if (option == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderOption should not be null");
        }

        if (clientInfo == null) {
            throw new IllegalArgumentException("IllegalArgument, ClientInfo should not be null");
        }

        if (context == null) {
            throw new IllegalArgumentException("IllegalArgument, Context should not be null");
        }

        if (fulongContextHolder == null) {
            throw new IllegalArgumentException("IllegalArgument, FulongContextHolder should not be null");
        }

        if (userId == null || token == null) {
            throw new IllegalArgumentException("IllegalArgument, userInfo should not be null");
        }

        if (account == null) {
            throw new IllegalArgumentException("IllegalArgument, account should not be null");
        }

        // The session key is the server's MacUid, or its device UUID when MacUid is empty, as
        // resolveSuuid decides.
        stateBuilder = new SessionStateBuilder()
                .setFlags(builder.flags)
                .setAccount(TrackingAccountInfo.collect(context))
                .setSessionKey(resolveSuuid(server));

        // Settings are read once here; values 30 and 33 are fixed into connectOption and not
        // re-read later.
        SettingsAccessor settings = AppContext.AppLocator.resolve(context.getApplicationContext())
                .registerPreferenceListener(null);
        // Built once from option and the settings. The touchpad value is taken from settings only
        // when sessionType is 0 and is false for any other type, and the locale is the JVM default
        // at construction time.
        connectOption = new SessionConnectOption.Builder()
                .setReverse(option.reverse)
                .setClipboardSync(option.clipboardSync)
                .setRetryCount(option.getRetryCount())
                .setBandwidth(option.bandwidth)
                .setEncrypted(option.encrypted)
                .setCompressed(option.compressed)
                .setProxyHost(option.proxyHost)
                .setSessionType(sessionType)
                .setTouchMode(option.touchMode)
                .setLockOnExit(option.lockOnExit)
                .setLocale(LocaleUtils.getLanguageTag(Locale.getDefault()))
                .setQuicEnabled(option.isQuicEnabled())
                .setTouchpadEnabled(sessionType == 0 ? (boolean) settings.get(30) : false)
                .setViewOnly((Boolean) settings.get(33))
                .setConnectionId(option.connectionId)
                .setBuffer(option.bufferSize, option.bufferCount)
                .build();
        // A null factory list leaves serverList empty.
        setServerList(builder.serverList);
        serverSelector = new ServerSelector();

        // state starts as null, so this always counts as a change and the listener gets an INIT
        // callback while the constructor is still running.
        setStatus(SessionBuilder.SessionState.INIT);
    }

    /**
     * Retrieve the device UUID as key
     *
     * @param server the {@link ServerBean} bean to be used
     * @return the suitable device UUID of server
     */
    @Nullable
    private static String resolveSuuid(@NonNull ServerBean server) {
        // Example: MacUid "" and device UUID "d1" gives "d1"; a non-empty MacUid always wins.
        return !TextUtils.isEmpty(server.getMacUid()) ? server.getMacUid() : server.getDeviceUuid();
    }

    private void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    /**
     * Null empties the list, an equal list is left as it is, and anything else replaces the
     * contents. Returns this for chaining.
     */
    private SessionBuilderBase setServerList(List<ServerBean> serverList) {
        if (serverList == null) {
            this.serverList.clear();
            return this;
        }

        // List.equals compares element by element, so an equal list passed again costs no copy.
        if (!this.serverList.equals(serverList)) {
            this.serverList.clear();
            this.serverList.addAll(serverList);
        }
        return this;
    }

    // Extras
    private ServerInfoBean serverInfo;
    private final SessionStateBuilder stateBuilder;

    /**
     * Posted or run inline by runTask. It re-checks that the builder is running, makes its task
     * current through setConnState, and executes it only when it is idle and has not already
     * succeeded.
     */
    private final class ConnStateRunnable implements Runnable {

        private final SessionBuilderTask task;

        public ConnStateRunnable(SessionBuilderTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task == null) {
                LOG.warn("[{}] empty ConnState", logTag);
                return;
            }

            // Checked under the monitor that stop and setStatus use, so a builder that is stopped
            // or paused drops the runnable.
            synchronized (SessionBuilderBase.this) {
                if (SessionBuilder.SessionState.STARTED != state && SessionBuilder.SessionState.RESUME != state) {
                    LOG.warn("[{}] [{}] Running builder had interrupted", logTag, task.getName());
                    return;
                }

                if (handlerThread.isInterrupted()) {
                    LOG.warn("[{}] [{}] Running thread executor had interrupted", logTag, task.getName());
                    return;
                }
            }

            // setConnState resets the previous task unless this is the same task, which is what
            // resume passes.
            final SessionBuilderTask currentTask = setConnState(task);

            if (currentTask != null) {
                // Example: resume re-posts connState; a task whose result is false and that is
                // idle runs again, while a task that succeeded or is still busy is skipped.
                if (!currentTask.getResult() && currentTask.isIdle()) {
                    currentTask.execute(taskContext);
                } else {
                    LOG.warn("[{}] [{}] not idle or had already executed successfully", logTag, task.getName());
                }
            } else {
                LOG.warn("[{}] empty ConnState to run", logTag);
            }
        }
    }

    private void setCapable(boolean capable) {
        this.capable = capable;
    }

    /**
     * Delivered with the native auth result. It reaches the current task only when that task is an
     * AuthState; any other state records ERROR_SESSION_CONNECT_FAILED and pauses.
     */
    @Override
    public void onAuthAck(int ack, @NonNull SessionBuilder.BuilderError state, @NonNull ServerInfoBean info, @Nullable ConnBenchmark benchmark) {
        // Read once into a local so the type check and the call act on the same task even if
        // connState changes meanwhile.
        SessionBuilderTask task = connState;
        if (task != null && task instanceof AuthState) {
            ((AuthState) task).updateResult(ack, state, info, benchmark);
        } else {
            LOG.warn("[{}] IllegalState, can't find ConnStateDoAuth, mConnState:{}", logTag, task);
            setError(SessionBuilder.ConnectError.ERROR_SESSION_CONNECT_FAILED, null);
            pause();
        }
    }

    public final void setStartTime(Long time) {
        startTime = time;
    }

    /**
     * @param server the {@link ServerBean} to be used
     */
    private final void setServer(@NonNull ServerBean server) {
        // Stores the clone, not the caller's reference. If clone throws, the old value stays,
        // which is null during construction.
        try {
            this.server = (ServerBean) server.clone();
        } catch (CloneNotSupportedException e) {
            LOG.error("CloneNotSupportedException:\n", e);
        }

        // Fills suuid only when it is still empty, and from the argument's MacUid alone, with no
        // device-UUID fallback.
        if (TextUtils.isEmpty(suuid)) {
            setSuuid(server.getMacUid());
        }
    }

    /**
     * Changes and notifyAll happen under the monitor, waking getSession. The listener call sits
     * outside this block, but callers that already hold the monitor still call it with the lock
     * held.
     */
    private final void setStatus(SessionBuilder.SessionState status) {
        boolean statusChanged = false;
        synchronized (this) {
            if (state != status) {
                state = status;
                statusChanged = true;
                LOG.info("[{}] --> [{}]", logTag, status);

                notifyAll();
            }
        }

        if (statusChanged && listener != null) {
            // Reads state again, so if another thread changed it in between, the listener may see
            // that newer state.
            listener.onSessionStateChanged(sessionId, state, getStatusInfo());
        }
    }

    // [BEGIN] Builder behaviors
    @Override
    public final long getId() {
        return sessionId;
    }

    @Override
    public final String getSuuid() {
        return suuid;
    }

    public final Long getStartTime() {
        return startTime;
    }

    @Override
    public final SessionBuilder.SessionState getStatus() {
        return state;
    }

    public final ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    public final ConnectError getConnectError() {
        return connectError;
    }

    public final List<ServerBean> getServerList() {
        return serverList;
    }

    @Override
    public final boolean allowRun(@NonNull SessionBuilderTask connState) {
        // The checks run in order and the first instanceof that matches wins, so a task
        // subclassing an earlier type is judged as that type. ConnStateWakeup and
        // ConnStateMeshRelay have no branch here and get false.
        LOG.trace("");

        if ((connState instanceof ConnStateInit)) {
            return canHandleStart(connState);
        } else if ((connState instanceof ServiceTokenConnectTask)) {
            return canHandleAuth(connState);
        } else if ((connState instanceof ConnStateSecurityCheckTask)) {
            return canHandleCascade(connState);
        } else if ((connState instanceof ConnStateHandshake)) {
            return canHandleReady(connState);
        } else if (connState instanceof ConnStateCommandAuth) {
            return canHandleCommandAuth(connState);
        } else if ((connState instanceof AuthState)) {
            return canHandleAuthState(connState);
        } else if ((connState instanceof ConnStateRelayCheckTask)) {
            return canHandleRelayCheck(connState);
        } else {
            LOG.warn("[{}] Unknown ConnState:{}", logTag, connState);
        }

        return false;
    }

    @Override
    public final void onTaskEnd(@NonNull SessionBuilderTask connState, boolean result) {
        // Same first-match dispatch as allowRun. Every handler below either runs a next task or
        // calls pause().
        LOG.trace("connState:{}, result:{}", connState, result);

        if ((connState instanceof ConnStateInit)) {
            onServerSelected(connState, result);
        } else if ((connState instanceof ServiceTokenConnectTask)) {
            onAuthResult(connState, result);
        } else if (connState instanceof ConnStateWakeup) {
            onWakeupResult(connState, result);
        } else if ((connState instanceof ConnStateSecurityCheckTask)) {
            onServerResult(connState, result);
        } else if ((connState instanceof ConnStateHandshake)) {
            onHandshakeResult(connState, result);
        } else if (connState instanceof ConnStateCommandAuth) {
            onCommandAuthResult(connState, result);
        } else if ((connState instanceof AuthState)) {
            onConnectReadyResult(connState, result);
        } else if ((connState instanceof ConnStateRelayCheckTask)) {
            onRelayCheckResult(connState, result);
        } else if ((connState instanceof ConnStateMeshRelay)) {
            onDoAuthDone(connState, result);
        } else {
            LOG.warn("[{}] Unknown ConnState:{}, result:{}", logTag, connState, result);
        }
    }

    /**
     * When option.isClosed(), claims the AuthState step by starting a ConnStateHandshake over the
     * whole server list instead; otherwise it declines.
     */
    protected boolean canHandleAuthState(@NonNull SessionBuilderTask connState) {
        LOG.trace("");
        final SessionConfig option = getOption();

        if (option.isClosed()) {
            ConnStateHandshake c = new ConnStateHandshake(this, getServerList(), option.quality, serverSelector);
            runTask(c);
            return true;
        }

        return false;
    }

    /**
     * The hooks below decline by default; a subclass overrides one to claim that task type in
     * allowRun.
     */
    protected boolean canHandleCommandAuth(@NonNull SessionBuilderTask connState) {
        return false;
    }

    protected boolean canHandleStart(@NonNull SessionBuilderTask connState) {
        return false;
    }

    protected boolean canHandleRelayCheck(@NonNull SessionBuilderTask connState) {
        return false;
    }

    protected boolean canHandleAuth(@NonNull SessionBuilderTask connState) {
        return false;
    }

    protected boolean canHandleCascade(@NonNull SessionBuilderTask connState) {
        return false;
    }

    protected boolean canHandleReady(@NonNull SessionBuilderTask connState) {
        return false;
    }

    private void setAuthAck(Integer ack) {
        // Null-safe comparison, so the trace line appears only on an actual change.
        if (!ObjectUtils.isEqual(authAck, ack)) {
            authAck = ack;
            LOG.trace("authAck --> {}", ack);
        }
    }

    /**
     * Synchronized. The outgoing task gets onReset before it is replaced, and the current task,
     * which may be null, is returned.
     */
    private synchronized SessionBuilderTask setConnState(SessionBuilderTask connState) {
        if (this.connState != connState) {
            LOG.info("[{}] setConnState --> [{}]", logTag, connState != null ? connState.getName() : null);

            if (this.connState != null) {
                this.connState.onReset();
            }
            this.connState = connState;
        }

        return this.connState;
    }

    @Override
    public final void setTimestamp(int index, Long timestamp) {
        // Writing an index again overwrites its value but keeps its first insertion position.
        timestamps.put(index, timestamp);
    }

    @Override
    public final Long getTimestamp(int index) {
        return timestamps.get(index);
    }

    @Override
    public final LinkedHashMap<Integer, Long> getTimestamps() {
        // Returns the live map; stop empties it.
        return timestamps;
    }

    /**
     * @param info the current status of the builder
     * @return True if the Builder should be paused for a retry
     */
    private boolean shouldStopOnFailure(SessionExtra info) {

        // A true result makes pause() consult the retry controller and makes
        // taskContext.isCanceled report true. No error means false.
        final ConnectError error = info.error;

        if (error == null) {
            return false;
        }

        // After ack 15 has been seen, any of the errors listed in isFatalError qualifies.
        if (authRetryNeeded && isFatalError(error)) {
            return true;
        }

        // Example: maxHeight 1, ERROR_AUTH_FAILED and ack 1 cancel a running AuthState and return
        // true.
        if (error == ConnectError.ERROR_AUTH_FAILED
                && option.maxHeight == 1) {
            final Integer ack = info.authAck;
            if (ack != null) {
                if (1 == ack.intValue()) {
                    if (connState instanceof AuthState) {
                        connState.cancel();
                    }
                    return true;
                }
            }
        }

        // Ack 15 turns on authRetryNeeded and makes getStatusInfo report state code 5 instead of
        // option.maxHeight.
        if (error == ConnectError.ERROR_AUTH_FAILED) {
            final Integer ack = info.authAck;
            if (ack != null) {
                // Switch to retry mode with an overridden state code
                if (15 == ack.intValue()) {
                    authRetryNeeded = true;
                    overrideStateCode = 5;
                    return true;
                }
            }
        }
        // With multiMonitor set, three cases qualify: a fatal error, an auth failure with no ack,
        // or an auth failure with ack 2.
        if (option.multiMonitor) {
            if (isFatalError(error)) {
                return true;
            }

            if (error == ConnectError.ERROR_AUTH_FAILED && info.authAck == null) {
                LOG.warn("[{}] onBuilderFailed ERROR_AUTH_FAILED authAck NPE", logTag);
                return true;
            }
            // The auto-unboxing of authAck cannot fail here, because the null case returned on the
            // branch above.
            if (error == ConnectError.ERROR_AUTH_FAILED && info.authAck == 2) {
                return true;
            }
        }

        // Any other error falls through, so pause() goes straight to PAUSE.
        return false;
    }

    private boolean isFatalError(@NonNull ConnectError error) {
        // Six errors count as fatal; everything else returns false.
        switch (error) {
            case ERROR_CONNECT_BUILDER_BUSY:
                return true;
            case ERROR_FULONG_TIMEOUT:
                return true;
            case ERROR_FULONG_NOT_ALLOWED:
                return true;
            case ERROR_SESSION_CONNECT_FAILED:
                return true;
            case ERROR_CONNECT_BUILDER_EXCEPTION:
                return true;
            case ERROR_HANDSHAKE_FAILED:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void resume() {
        // Allowed only from PAUSE. The error fields are cleared before entering RESUME, so the
        // next failure is judged on fresh data.
        synchronized (this) {
            LOG.trace("");

            if (state != SessionBuilder.SessionState.PAUSE) {
                LOG.warn("[{}] resume skipped, illegal builder status:{}", logTag, state);
                return;
            }
            resetConnectionState();
            setStatus(SessionBuilder.SessionState.RESUME);
        }
        // Runs outside the monitor and re-runs the paused task, not the whole chain; a null
        // connState is only logged.
        runTask(connState);
    }

    @Override
    public void retry() {
        // Called by the onRetry listeners set up in start and pause. The state check passes there
        // because a pause that scheduled a retry leaves the state as it was.
        synchronized (this) {
            LOG.trace("");

            // Unlike resume, this is allowed only while running, and it restarts the chain from
            // ConnStateInit.
            if ((SessionBuilder.SessionState.STARTED != state && SessionBuilder.SessionState.RESUME != state)
            ) {
                LOG.warn("[{}] retry skipped, illegal builder status:{}", logTag, state);
                return;
            }
            resetConnectionState();
            setStatus(SessionBuilder.SessionState.RESUME);
        }
        runTask(new ConnStateInit(this));
    }

    /**
     * On the handler thread the task runs inline, so a result handler starts the next task within
     * the same call stack; any other thread posts it instead.
     */
    protected final void runTask(@NonNull SessionBuilderTask task) {
        if (task == null) {
            LOG.warn("[{}] empty ConnState", logTag);
            return;
        }

        Runnable runnable = new ConnStateRunnable(task);
        if (Thread.currentThread() == handlerThread) {
            runnable.run();
        } else {
            postRunnable(runnable);
        }
    }

    /**
     * Checks the same conditions as ConnStateRunnable before posting. A post made while paused or
     * stopped is dropped, which is why resume and retry set RESUME first.
     */
    private synchronized void postRunnable(Runnable runnableTask) {
        if ((SessionBuilder.SessionState.STARTED != state && SessionBuilder.SessionState.RESUME != state)
        ) {
            LOG.warn("[{}] Running builder had interrupted", logTag);
            return;
        }

        if (handlerThread.isInterrupted()) {
            LOG.warn("[{}] Running thread executor had interrupted", logTag);
            return;
        }

        handler.post(runnableTask);
    }

    /**
     * Clears only ack, error and message; pauseCount, overrideStateCode and authRetryNeeded carry
     * over.
     */
    private void resetConnectionState() {

        LOG.trace("");
        authAck = null;
        connectError = null;
        errorMessage = null;
    }

    @Override
    @NonNull
    public final ServerBean getServer() {
        return server;
    }

    protected final void setError(ConnectError error, String errorMessage) {
        // Cancel is sticky and exact repeats are ignored. Example: after stop(true) records
        // cancel, a late ERROR_HANDSHAKE_FAILED from a task leaves the cancel in place.
        if (ConnectError.ERROR_CONNECT_BUILDER_CANCEL == connectError
                || connectError == error && ObjectUtils.isEqual(this.errorMessage, errorMessage)) {
            return;
        }

        LOG.trace("error --> {}:({})", error, errorMessage);
        connectError = error;
        this.errorMessage = errorMessage;
    }

    @Override
    public final int getSessionType() {
        return sessionType;
    }

    public final int getConnectMode() {
        return connectMode;
    }

    protected final void setDisconnectSuuid(String disconnectSuuid) {
        this.disconnectSuuid = disconnectSuuid;
    }

    @Override
    @NonNull
    public final SessionConfig getOption() {
        return option;
    }

    @Nullable
    public FeatureSet getFeatureSet() {
        return featureSet;
    }

    @Nullable
    public FeatureSet getServerFeatureSet() {
        return serverFeatureSet;
    }

    @NonNull
    public final SessionConnectOption getConnectOption() {
        return connectOption;
    }

    // [END] Builder behaviors

    @Override
    public final void pause() {
        // Acts only while running. A retryable failure that the controller can still retry leaves
        // the builder running with pauseCount raised; otherwise the builder enters PAUSE.
        synchronized (this) {
            LOG.trace("");
            if ((SessionBuilder.SessionState.STARTED != state && SessionBuilder.SessionState.RESUME != state)
            ) {
                LOG.warn("[{}] pause skipped, illegal builder status:{}", logTag, state);
                return;
            }

            if (shouldStopOnFailure(getStatusInfo())) {
                // Built with the SHORT policy on the first qualifying pause when start did not
                // already create a controller; later pauses reuse it.
                if (mRetryController == null) {
                    mRetryController = new RetryControllerImpl(handler, RetryPolicies.createPolicy(RetryPolicies.SHORT));
                    mRetryController.setListener(new RetryController.Listener() {
                        @Override
                        public void onRetry(long time) {
                            retry();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    mRetryController.start();

                }
                // A retry is still scheduled, keep the builder running
                if (!RetryResult.isFinished(mRetryController.next())) {
                    pauseCount += 1;
                    if (listener != null) {
                        // The state is unchanged, so setStatus would not notify; this call tells
                        // the listener about the new pauseCount and error.
                        listener.onSessionStateChanged(sessionId, state, getStatusInfo());
                    }
                    return;
                }
            }
            setStatus(SessionBuilder.SessionState.PAUSE);
        }
    }

    /**
     * Result of the AuthState step. READY is not one of the states getSession waits on, so its
     * waiters wake and build the session.
     */
    protected void onConnectReadyResult(@NonNull SessionBuilderTask connState, boolean result) {
        if (result) {
            setStatus(SessionBuilder.SessionState.READY);
        } else {
            pause();
        }
    }

    @Override
    public final void stop(boolean cancel) {
        // Cancels pending work, quits and joins the handler thread, then settles in STOPPED when
        // cancel is true and FINISH otherwise. A builder that is idle or already stopping only
        // records the cancel.
        SessionState oldStatus;
        LOG.trace("+");
        SessionState niState = SessionState.STOPPED;
        ConnectError oldError;
        Integer oldAuth;
        synchronized (this) {
            LOG.trace("obtain lock");
            oldStatus = state;
            if ((SessionState.INIT == state || SessionState.STOPPED == state || SessionState.STOPPING == state || SessionState.FINISH == state)
            ) {
                LOG.info("[{}] stop, skip due to already idle or in stopping", logTag);
                if (cancel) {
                    setError(ConnectError.ERROR_CONNECT_BUILDER_CANCEL, null);
                }
                LOG.trace("-");
                return;
            }
            // Saved before they are cleared so trackUserAbort can report the state the user
            // aborted from.
            oldError = connectError;
            oldAuth = authAck;
            errorMessage = null;
            connectError = null;
            handshakeStartMillis = 0;
            // Pending runnables are dropped before the looper quits; STOPPING below makes any that
            // still run bail out.
            handler.removeCallbacksAndMessages(null);

            if (cancel) {
                setError(ConnectError.ERROR_CONNECT_BUILDER_CANCEL, null);
            }

            setStatus(SessionState.STOPPING);
            handlerThread.quit();
            handlerThread.interrupt();
            LOG.info("[{}] interrupted", logTag);
        }
        // The task is cancelled and the thread joined without holding the monitor. Joining with
        // the lock held would block a handler-thread runnable waiting to enter synchronized code.
        if (connState != null) {
            connState.cancel();
        }
        try {
            LOG.info("[{}] joining +", logTag);
            handlerThread.join();
        } catch (InterruptedException e) {
            LOG.warn("[{}] stop exception:\n", logTag, e);
            Thread.currentThread().interrupt();
            handlerThread.interrupt();
        } finally {
            LOG.info("[{}] joining -", logTag);
            // Final cleanup: setConnState(null) resets the last task, the server list is emptied,
            // and the runtime option is marked inactive before the final state is set.
            synchronized (this) {
                resetConnectionState();
                connectOption.getRuntimeOption().setActive(false);
                timestamps.clear();
                setConnState(null);
                setServerList(null);
                if (cancel) {
                    niState = SessionState.STOPPED;
                } else {
                    niState = SessionState.FINISH;
                }
                setStatus(niState);
            }
        }

        // A cancel is reported as a user abort only when multiMonitor is off; a normal stop
        // instead closes the tracking state with onFinish.
        if (cancel) {
            if (!option.multiMonitor) {
                trackUserAbort(oldStatus, oldError, oldAuth);
            }
        } else {
            // FINISH
            stateBuilder.onFinish();
        }

        LOG.trace("-");
    }

    private void trackUserAbort(SessionState status, ConnectError error, Integer auth) {
        // Uses 0 as the force-auth value when no server is set. filterPauseError returning null
        // means nothing is reported.
        final int macrosXForceAuth = (server != null) ? server.getMacForceAuth() : 0;
        final ConnectError filteredError = TrackingHelper.filterPauseError(status, error, auth, macrosXForceAuth);
        if (filteredError != null) {
            LOG.info("[{}] User aborted the connection on [{}:{}], tracking result:{}", logTag, error, auth, filteredError);

            stateBuilder.setConnectError(false, filteredError).setExtra(null);
            try {
                // A NullPointerException while building or sending the report is logged and not
                // rethrown.
                TrackingReporter.report(TrackingHelper.createConnectionEntry(stateBuilder));
            } catch (NullPointerException e) {
                LOG.warn("[{}] doUserAbortTracking exception: can't get tracking code from {}", logTag, error);
            }
        }
    }

    /**
     * Routes after ConnStateInit. In order: a device UUID leads to a service token with category;
     * else videoEnabled leads to a service token without one; else isClosed leads to a handshake;
     * else a type-2 scaled server leads to a relay check; otherwise a security check.
     */
    protected void onServerSelected(@NonNull SessionBuilderTask connState, boolean result) {
        if (result) {
            final ServerBean server = getServer();
            final SessionConfig option = getOption();

            if (!TextUtils.isEmpty(server.getDeviceUuid())) {
                ServiceTokenConnectTask ops = new ServiceTokenConnectTask(this)
                        .setCategory(server.getCategory())
                        .setSameSession(option.fullScreen);
                runTask(ops);
            } else if (option.videoEnabled) {
                ServiceTokenConnectTask ops = new ServiceTokenConnectTask(this)
                        .setSameSession(option.fullScreen);
                runTask(ops);
            } else if (option.isClosed()) {
                // A one-item list holding only the current server, unlike canHandleAuthState,
                // which passes the whole server list.
                List<ServerBean> serverBeans = new ArrayList<>(Arrays.asList(server));

                ConnStateHandshake c = new ConnStateHandshake(this, serverBeans, option.quality, serverSelector);
                runTask(c);
            } else if (server.getConnectionType() == 2
                    && option.scaled) {
                runTask(new ConnStateRelayCheckTask(this));
            } else {
                runTask(new ConnStateSecurityCheckTask(this));
            }
        } else {
            pause();
        }

    }

    @Override
    public final void start() {
        // Allowed only from INIT; any other state records ERROR_CONNECT_BUILDER_BUSY and returns.
        LOG.trace("+");
        boolean startNetState = true;
        synchronized (this) {
            if (SessionBuilder.SessionState.INIT != state) {
                setError(ConnectError.ERROR_CONNECT_BUILDER_BUSY, null);
                LOG.trace("-");

                return;
            }

            setStatus(SessionBuilder.SessionState.STARTED);
            // Clears any earlier start time; setStartTime is the only writer.
            setStartTime(null);

            handlerThread = new HandlerThread("SessionBldrThread");
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());

            // With multiMonitor, start() does not post ConnStateInit itself; the first step comes
            // from the controller's onRetry, which calls retry() and restarts from ConnStateInit.
            if (option.multiMonitor) {
                // The policy argument comes from option.maxWidth, while pause() uses the SHORT
                // policy.
                mRetryController = new RetryControllerImpl(handler, RetryPolicies.createPolicy(option.maxWidth));
                mRetryController.setListener(new RetryController.Listener() {
                    @Override
                    public void onRetry(long time) {
                        retry();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                mRetryController.start();
                mRetryController.next();

                startNetState = false;

            }
        }

        // start() never runs on the thread it just created, so runTask posts this first task.
        if (startNetState) {
            runTask(new ConnStateInit(this));
        }


        LOG.trace("-");
    }

    @Override
    public final synchronized Session getSession() throws InterruptedException {
        // Holds the monitor, but wait() releases it so setStatus can run and notify. Interruption
        // during wait surfaces as the declared InterruptedException.
        LOG.info("[{}] getSession +", logTag);

        // Wait for the complete status of this Builder.
        while (!Thread.currentThread().isInterrupted()) {
            // continue goes back to the while test after a notify; for any other state, break
            // leaves the switch and the break after it leaves the loop.
            switch (state) {
                case STARTED:
                case PAUSE:
                case RESUME:
                    wait();
                    continue;
                default:
                    break;
            }
            break;
        }

        SessionBuilder.SessionState status = getStatus();

        // Only a successful final state builds a session; failure, stop or interruption return
        // null.
        if (!Thread.currentThread().isInterrupted() && status.isSuccess()) {
            // serverInfo is what a task stored through setServerInfo; session limits, watermark
            // style and the multiMonitor flag are attached after creation.
            final Session session = createSession(getServerInfo());
            session.setTrackingInfo(sessionLimits);
            session.setStateTracker(waterMarkStyle);
            session.setAudioMuted(option.multiMonitor);
            if (sessionLimits != null) {
                LOG.trace("session_control:{}", sessionLimits.initMsg);
            }

            LOG.info("[{}] getSession -", logTag);
            return session;
        }

        LOG.info("[{}] getSession -, {}, st:{}", logTag, status.isSuccess() ? "Succ" : "Failed", status);
        return null;
    }

    /**
     * Both are filled by dispatchSessionConnect and stay null when the token carried no session
     * control or watermark content.
     */
    private SessionLimits sessionLimits;
    private WaterMarkStyle waterMarkStyle;

    /**
     * Runs after a successful service token. It applies limits, watermark and permission bits from
     * the token, then picks a candidate server and goes on to a handshake, a relay check or a
     * security check.
     */
    private void dispatchSessionConnect(ServiceTokenConnectTask session) {
        getServer();
        final SessionConfig option = getOption();
        final SessionConnectOption connectOption = getConnectOption();

        FulongServiceTokenJson.SessionControl sessionControl = session.getSessionControl();
        {
            if (sessionControl != null) {
                sessionLimits = SessionLimits.fromSessionControl(sessionControl);
            }
        }
        FulongServiceTokenJson.WaterMark waterMark = session.getWaterMark();
        if (WaterMarkStyle.hasContent(waterMark)) {
            waterMarkStyle = WaterMarkStyle.fromWaterMark(waterMark, ViewUtils.getDisplayInfo(context));
        }

        // May be null; every bit operation below is guarded by a null check.
        BitSet permissionSet = BitFlagParser.toBitSet(session.getAggregatePermission());

        // Example: colorDepth 3 with feature 49 present and 47 absent sets bits 17 and 16. In this
        // branch the permissions are written back only when feature 49 is present.
        if (3 == option.colorDepth || 11 == option.colorDepth) {
            if (null != featureSet && featureSet.hasFeature(49)) {
                if (!featureSet.hasFeature(47)) {
                    if (permissionSet != null) {
                        SessionFlags.set(permissionSet, 17, true);
                        SessionFlags.set(permissionSet, 16, true);
                    }
                }

                connectOption.getRuntimeOption().setPermissions(BitFlagParser.fromBitSet(permissionSet));
            }
        } else {
            // Missing feature 48 sets bits 19 and 18; in this branch the permissions are always
            // written back.
            if (null != featureSet && !featureSet.hasFeature(48)) {
                if (permissionSet != null) {
                    SessionFlags.set(permissionSet, 19, true);
                    SessionFlags.set(permissionSet, 18, true);
                }

            }
            connectOption.getRuntimeOption().setPermissions(BitFlagParser.fromBitSet(permissionSet));
            if (permissionSet != null) {
                // A missing bit 6 reads as false and turns off color depth in the runtime option.
                if (!SessionFlags.get(permissionSet, 6, false)) {
                    connectOption.getRuntimeOption().setColorDepthEnabled(false);
                }
            }

            // QUIC is turned off only when all of these hold: colorDepth 0, feature 53 present,
            // and permission bit 21 set.
            if (option.colorDepth == 0
                    && null != featureSet
                    && featureSet.hasFeature(53)
                    && permissionSet != null
                    && SessionFlags.get(permissionSet, 21, false)) {
                LOG.info("Force disabled QUIC supported for CSR session");
                connectOption.getRuntimeOption().setQuicSupported(false);
            }
        }

        List<ServerBean> servers = session.getCandidates();
        // The mode of this first pick decides whether checkServerSwitch sends the flow to a
        // handshake.
        ServerBean si = serverSelector.select(servers);
        final int mode = si.getConnectionType();

        // When a handshake is needed, it runs over every candidate, with probe timeout 5 when
        // feature 53 and bit 21 are present and 4 otherwise.
        boolean forceRelay = checkServerSwitch(option, mode);
        if (forceRelay) {
            ConnStateHandshake c = new ConnStateHandshake(this, servers, option.quality, serverSelector);
            if (null != featureSet && featureSet.hasFeature(53) && permissionSet != null
                    && SessionFlags.get(permissionSet, 21, false)) {
                c.setProbeTimeout(5);
            } else {
                c.setProbeTimeout(4);
            }
            runTask(c);
            return;
        }

        final ServerBean server;
        // Picked again because checkServerSwitch may have switched the selector to mode 2, so the
        // result can differ from si.
        server = serverSelector.select(servers);

        // Stored as a clone; suuid is filled from it only if still empty.
        setServer(server);
        if (server.getConnectionType() == 2
                && option.scaled) {
            runTask(new ConnStateRelayCheckTask(this));
        } else {
            runTask(new ConnStateSecurityCheckTask(this));
        }
    }

    /**
     * Whether the handshake task has to run for the given connection mode
     */
    private boolean checkServerSwitch(SessionConfig option, int mode) {
        // Example: with isClosed true, colorDepth 4 and mode 4 return false and set the selector
        // to mode 2; colorDepth 4 with mode 1, or colorDepth 0, return true.
        if (option == null) {
            return false;
        }

        if (!option.isClosed()) {
            return false;
        }

        switch (option.colorDepth) {
            case 4:
            case 10:
                if (mode != 4 && mode != 5) {
                    return true;
                }
                break;
            default:
                return true;
        }

        if (serverSelector instanceof ServerSelector) {
            ((ServerSelector) serverSelector).setMode(2);
        }
        return false;
    }

    @Override
    public String toString() {
        // Shows the id both signed and unsigned, matching the form used in logTag.
        return "SessionBuilder{ sid="
                + sessionId
                + " (" + LongStrings.toUnsignedString(sessionId) + ")"
                + ", suuid='"
                + suuid + '\''
                + ", status="
                + state
                + ", stype="
                + sessionType
                + ", error='"
                + errorMessage
                + '\''
                + ", ack="
                + authAck
                + '}';
    }

    public final SessionStateBuilder getStateBuilder() {
        // The live tracking builder also used by tasks through taskContext.getSessionState.
        return stateBuilder;
    }

    protected void onServerResult(@NonNull SessionBuilderTask connState, boolean result) {
        // After the security check, a type-2 server goes through ConnStateCommandAuth at the
        // broker when it supports multiple relays; otherwise, and for every other type, it goes
        // straight to AuthState.
        if (result) {
            final ServerBean server = getServer();
            if (server.getConnectionType() == 2) {
                if (server.isMultiRelaySupported()) {
                    final String brokerServer = BrokerConfig.getBrokerServer(sessionType);
                    runTask(new ConnStateCommandAuth(this, brokerServer, "newSession", new Pair<>(userId, token)));
                } else {
                    LOG.warn("[{}] SRS not supports multiple-relay", logTag);
                    runTask(new AuthState(this, jniClient, new Pair<>(userId, token)));
                }
            } else {
                runTask(new AuthState(this, jniClient, new Pair<>(userId, token)));
            }
        } else {
            pause();
        }
    }

    protected void onCommandAuthResult(@NonNull SessionBuilderTask connState, boolean result) {
        // A mesh-relay lookup runs only when connectOption asks for mesh relay and the server has
        // neither relay host nor mesh key; it queries with the server's mac id, IP and port.
        if (result) {
            LOG.trace("hasMeshRelay:{}", connectOption.isMeshRelay());
            ServerBean server = getServer();
            if (connectOption.isMeshRelay()
                    && (TextUtils.isEmpty(server.getRelayHost()) && TextUtils.isEmpty(server.getMeshRelayKey()))) {
                FulongRelayQueryTask.Builder params = new FulongRelayQueryTask.Builder()
                        .setServerAddress(BrokerConfig.getServerAddress(sessionType))
                        .setConnectionType(2)
                        .setMacId(server.getMacUid())
                        .setMacIp(server.getMacIP())
                        .setMacPort(server.getMacPort());

                runTask(new ConnStateMeshRelay(this, params));
                return;
            }
            runTask(new AuthState(this, jniClient, new Pair<>(userId, token)));
        } else {
            pause();
        }
    }

    protected void onRelayCheckResult(@NonNull SessionBuilderTask connState, boolean result) {
        // A passed relay check always continues with the security check.
        if (result) {
            runTask(new ConnStateSecurityCheckTask(this));
        } else {
            pause();
        }
    }

    /**
     * Acts like retry(): clears errors, enters RESUME and restarts from ConnStateInit. It also
     * serves onHandshakeResult inside the wake-up window and needs a running state.
     */
    protected void onWakeupResult(@NonNull SessionBuilderTask connState, boolean result) {
        if (result) {
            synchronized (this) {

                LOG.trace("");

                if ((SessionBuilder.SessionState.STARTED != state && SessionBuilder.SessionState.RESUME != state)
                ) {
                    LOG.warn("[{}] onConnStateWakeupResult, illegal builder status:{}", logTag, state);
                    return;
                }
                resetConnectionState();
                setStatus(SessionBuilder.SessionState.RESUME);
            }
            runTask(new ConnStateInit(this));
        } else {
            pause();
        }
    }

    protected void onAuthResult(@NonNull SessionBuilderTask connState, boolean result) {
        // The cast holds because onTaskEnd routes only ServiceTokenConnectTask here.
        serviceTokenTask = (ServiceTokenConnectTask) connState;
        if (result) {
            final FulongServiceTokenJson service = serviceTokenTask.getServiceToken();
            // Writes the token's device UUID into the server this builder stored, not into the
            // bean the factory supplied.
            getServer().setDeviceUuid(service.getServer().getDevUUID());

            // capable is re-evaluated only when the client-side serverFeatureSet has feature 61;
            // otherwise its previous value is kept.
            if (serverFeatureSet != null && serverFeatureSet.hasFeature(61)) {
                FeatureSet featureSet = service.getServer().getCapability();
                if (featureSet != null && featureSet.hasFeature(61)) {
                    setCapable(true);
                } else {
                    setCapable(false);
                }
            }

            dispatchSessionConnect(serviceTokenTask);
        } else {
            pause();
        }
    }

    /**
     * A failed handshake on a capable server opens a 40 second wake-up window. The first failure
     * records the start time and runs ConnStateWakeup. Later failures with ERROR_HANDSHAKE_FAILED
     * inside the window restart the chain from ConnStateInit, and anything else pauses. Example:
     * a first failure at t=0 wakes the device, a failure at t=30s restarts, and one at t=41s
     * pauses.
     */
    protected void onHandshakeResult(@NonNull SessionBuilderTask connState, boolean result) {

        if (result) {
            // Success closes any open wake-up window, so a later failure starts a fresh one; the
            // routing below matches the tail of onServerSelected.
            handshakeStartMillis = 0;

            ServerBean server = getServer();
            SessionConfig option = getOption();

            if (server.getConnectionType() == 2
                    && option.scaled) {

                runTask(new ConnStateRelayCheckTask(this));
            } else {
                runTask(new ConnStateSecurityCheckTask(this));
            }
        } else if (capable
                && handshakeStartMillis == 0) {
            handshakeStartMillis = System.currentTimeMillis();
            runTask(new ConnStateWakeup(this));
        } else if (capable
                && getStatusInfo().error == ConnectError.ERROR_HANDSHAKE_FAILED
                && System.currentTimeMillis() - handshakeStartMillis <= HANDSHAKE_RETRY_TIMEOUT_MS) {
            // Restarts the chain through onWakeupResult, which does nothing unless the builder is
            // STARTED or RESUME.
            onWakeupResult(connState, true);
        } else {
            handshakeStartMillis = 0;
            pause();
        }
    }

    /**
     * @param connState the task
     * @param result    the connection result
     */
    protected void onDoAuthDone(@NonNull SessionBuilderTask connState, boolean result) {
        // Ends ConnStateMeshRelay; AuthState runs whatever the result.
        LOG.trace("result:{}", result);
        runTask(new AuthState(this, jniClient, new Pair<>(userId, token)));
    }

    protected final JNILib2 getJniClient() {
        return jniClient;
    }

    @Override
    public final SessionExtra getStatusInfo() {
        // Builds a new snapshot on each call. Example: with overrideStateCode 0 and maxHeight 3
        // the state code is 3; after ack 15 it is 5.
        return new SessionExtra.Builder()
                .setSuuid(suuid)
                .setError(connectError)
                .setErrorMessage(errorMessage)
                .setAuthAck(authAck)
                .setServer(server)
                .setOption(option)
                .setPauseCount(pauseCount)
                .setStateCode((overrideStateCode == 0) ? option.maxHeight : overrideStateCode)
                .setDisconnectSuuid(disconnectSuuid)
                .build();
    }

    public final boolean isAuthEnabled() {
        // Returns option.multiMonitor, the same flag isReconnect reports.
        return option.multiMonitor;
    }

    /**
     * Called only by getSession, after the builder has reached a successful final state.
     */
    public abstract Session createSession(@NonNull ServerInfoBean info);

    /**
     * Collects the values the outer constructor reads directly from these private fields. Left
     * unset, jniClient, listener, server, option, clientInfo, context, contextHolder, userId,
     * token and account make the constructor throw. A null serverList or suuid is accepted, and
     * mode, sessionType and flags default to 0.
     */
    public static abstract class SessionBuilderFactory {
        private int mode;
        private int sessionType;
        private SessionConfig option = null;
        private Context context = null;
        private SessionSupplier contextHolder = null;
        private JNILib2 jniClient;
        private SessionBuilderCallback listener;
        private String suuid;
        private long accountId;

        private CloudServiceApi service;

        private ClientInfoBean clientInfo;

        private ServerBean server;
        private String userId;
        private String token;
        private AccountItem account;

        private List<ServerBean> serverList;
        private int flags;
        private FeatureSet featureSet;
        private FeatureSet serverFeatureSet;


        public SessionBuilderFactory setClientInfo(ClientInfoBean clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public SessionBuilderFactory setService(CloudServiceApi service) {
            this.service = service;
            return this;
        }

        public SessionBuilderFactory setContext(Context context) {
            this.context = context;
            return this;
        }

        public SessionBuilderFactory setSuuid(String suuid) {
            this.suuid = suuid;
            return this;
        }

        public SessionBuilderFactory setContextHolder(SessionSupplier contextHolder) {
            this.contextHolder = contextHolder;
            return this;
        }

        public SessionBuilderFactory setServerList(List<ServerBean> serverList) {
            this.serverList = serverList;
            return this;
        }

        public SessionBuilderFactory setId(long id) {
            // Becomes sessionId and, in unsigned form, part of logTag.
            this.accountId = id;
            return this;
        }

        public SessionBuilderFactory setMode(int mode) {
            // Becomes connectMode, which tasks read through taskContext.getRetryCount.
            this.mode = mode;
            return this;
        }

        public SessionBuilderFactory setJniClient(JNILib2 jniClient) {
            this.jniClient = jniClient;
            return this;
        }

        public SessionBuilderFactory setServer(ServerBean server) {
            // The constructor stores a clone of this bean, and its MacUid fills suuid when
            // setSuuid was not called.
            this.server = server;
            return this;
        }


        public SessionBuilderFactory setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public SessionBuilderFactory setUserInfo(String userId, String token) {
            // Both values must be non-null, or construction fails.
            this.userId = userId;
            this.token = token;
            return this;
        }

        public SessionBuilderFactory setFeatureSet(@Nullable FeatureSet featureSet) {
            this.featureSet = featureSet;
            return this;
        }

        public SessionBuilderFactory setServerFeatureSet(@Nullable FeatureSet featureSet) {
            this.serverFeatureSet = featureSet;
            return this;
        }

        public abstract SessionBuilder build();

        public SessionBuilderFactory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public SessionBuilderFactory setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public SessionBuilderFactory setListener(SessionBuilderCallback listener) {
            this.listener = listener;
            return this;
        }

        public SessionBuilderFactory setOption(SessionConfig o) {
            this.option = o;
            return this;
        }
    }

    public final Context getContext() {
        return context;
    }

    public final String getUserId() {
        return userId;
    }
}
