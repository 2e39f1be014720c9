/*
 * Models one remote-control session around a native bridge, keyed by sessionId. It keeps the
 * session's identity, server beans, options state, tracking data and two blocking queues, and
 * forwards start, stop, pause, audio, input, command and data requests to JNILib2. A concrete
 * SessionBuilder subclass collects the settings for the package-private constructor, which needs
 * serverBean and serverInfoBean set. Incoming data commands and feature toggles update the shared
 * SessionState options and report changes through SessionCommandListener and
 * SessionFeatureListener. status moves through markStarted, pause, resume and markStopped;
 * markStopped also empties both queues.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.GsonHolder;
import com.galsario.remote.JNILib2;
import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionAction;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionDataCommand;
import com.galsario.remote.bean.SessionMouseEvent;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.tracking.CommandTracker;
import com.galsario.remote.session.tracking.SessionTracking;
import com.galsario.remote.utils.CategoryUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Session {
    private final Logger log = LoggerFactory.getLogger("ST-Session");
    /**
     * ********************************** Enum list ***************************************
     */
    /**
     * Session Status
     */
    public enum SessionStatus {
        STATUS_SESSION_INITILIZED,
        STATUS_SESSION_STOP,
        STATUS_SESSION_START,
        STATUS_SESSION_PAUSED,
        STATUS_SESSION_RESUME
    }

    public static final int CONN_PRIORITY_LOW = 3;
    public static final int CONN_PRIORITY_MID = 4;
    public static final int CONN_ALT_8 = 8;
    public static final int CONN_ALT_9 = 9;
    public static final int CONN_ALT_10 = 10;
    public static final int CONN_ALT_13 = 13;
    public static final int CONN_ALT_14 = 14;
    public static final int CONN_ALT_15 = 15;
    public static final int CONN_ALT_16 = 16;
    public static final int CONN_ALT_17 = 17;
    public static final int CONN_ALT_18 = 18;
    public static final int CONN_ALT_44 = 44;

    public static final int CMD_ZERO = 0;
    public static final int CMD_ONE = 1;
    public static final int CMD_TWO = 2;
    public static final int CMD_THREE = 3;
    public static final int CMD_FOUR = 4;
    public static final int CMD_FIVE = 5;
    public static final int CMD_SIX = 6;
    public static final int CMD_SEVEN = 7;
    public static final int CMD_EIGHT = 8;
    public static final int CMD_NINE = 9;
    public static final int CMD_TEN = 10;
    public static final int CMD_ELEVEN = 11;
    public static final int CMD_TWELVE = 12;

    // Session types 4 and 5 map the connection type to their own codes; others use the connection type's code
    protected static int resolveConnCode(SessionConnType connType, ServerBean serverBean) {
        boolean allowIfReOpenClosed = PolicyManager.getInstance().isFeatureAllowed(95);
        int code = (connType != null) ? connType.getCode() : SessionConnType.SESSION_CONN_TYPE_LOCAL_SSL.getCode();
        if (serverBean != null) {
            if (serverBean.getMacServerType() == 4) {
                if (connType != null) {
                    return connType.resolveAudioCode(allowIfReOpenClosed);
                }
                return 7;
            } else if (serverBean.getMacServerType() == 5) {
                if (connType != null) {
                    return connType.resolveVideoCode(allowIfReOpenClosed);
                }
                return 10;
            }
        }
        return code;
    }

    /**
     * ********************************** Class component ***************************************
     */
    private final SessionExtra extraInfo = new SessionExtra();

    public final long sessionId;
    public final String deviceId;
    public final String subDeviceId;

    protected final JNILib2 jniBridge;

    /**
     * Public and mutable. The constructor overwrites this default with the builder's status.
     */
    public SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;

    public final int sessionType;

    public final String remoteDeviceId;

    public final ServerBean serverBean;

    public final ServerInfoBean serverInfoBean;

    public final boolean permissionFlag;

    public final SessionState options;

    protected FulongContext fulongSession;

    public SessionTracking trackingInfo;

    /**
     * put blocks only at the default capacity of Integer.MAX_VALUE elements, so the enqueue
     * methods effectively never wait for space. markStopped clears both queues.
     */
    public final LinkedBlockingQueue<AccountBeans> dataEventQueue;
    public final LinkedBlockingQueue<SessionCmdBean> commandEventQueue;

    protected String sessionTag;

    private WaterMarkStyle wms;

    private SessionLimits qualityParams;

    /**
     * ********************************** Constructor ***************************************
     */
    Session(SessionBuilder sessionBuilder) {
        // Builder fields map under different names. startTime becomes sessionId, userId becomes
        // deviceId, token (written by setDeviceId) becomes subDeviceId, priority becomes
        // sessionType and connectTag becomes remoteDeviceId.
        sessionId = sessionBuilder.startTime;
        deviceId = sessionBuilder.userId;
        subDeviceId = sessionBuilder.token;
        jniBridge = sessionBuilder.jniBridge;
        sessionType = sessionBuilder.priority;
        remoteDeviceId = sessionBuilder.connectTag;
        serverBean = sessionBuilder.serverBean;
        serverInfoBean = sessionBuilder.serverInfo;
        status = sessionBuilder.status;

        permissionFlag = sessionBuilder.permissionFlag;
        fulongSession = sessionBuilder.fulongConn;

        // serverBean and serverInfoBean are dereferenced here, so a builder without them makes
        // construction throw NullPointerException. The server name is recorded only when
        // CategoryUtils.isTrackable accepts the server's category; otherwise it is null.
        trackingInfo = new SessionTracking.Builder().
                setTimestamp(System.currentTimeMillis())
                .setSessionId(sessionId)
                .setServerName(CategoryUtils.isTrackable(serverBean.getCategory()) ? serverBean.getServerName() : null)
                .setPermissionToken(serverInfoBean.permissionToken)
                .build();

        dataEventQueue = new LinkedBlockingQueue<>();
        commandEventQueue = new LinkedBlockingQueue<>();
        // The secure flag is true only for server category 9. The builder's options BitSet is
        // handed over through withFlags, and its paused and enabled values seed the state.
        options = new SessionState.SessionStateBuilder()
                .withPaused(sessionBuilder.paused)
                .withSecure(9 == serverBean.getCategory())
                .withFlags(sessionBuilder.options)
                .withEnabled(sessionBuilder.enabled)
                .build();
        sessionMode = sessionBuilder.sessionMode;
        fullScreen = sessionBuilder.fullScreen;
        autoReconnect = sessionBuilder.autoReconnect;
        commandTracker = new CommandTracker();


        // Prefix for this session's log lines, built once from the unsigned form of sessionId.
        sessionTag = "Session-" + LongStrings.toUnsignedString(sessionId);
    }

    /**
     * ********************************** Basic JNI interface ***************************************
     */
    public final void doStart() {
        log.trace("id:{}", sessionId);
        // Every native call in this class checks jniBridge first and, when it is null, only logs a
        // warning and returns, because the builder may leave the bridge unset.
        if (jniBridge == null) {
            log.warn("[{}] doStart skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.sessionStart(sessionId);
    }

    /**
     * Uses stop reason 7. Returns false without native work when the bridge is missing; otherwise
     * returns what sessionStop reports.
     */
    public final boolean doStop() {
        return stopWithReason(7);
    }

    public final boolean stopWithReason(int reason) {
        log.trace("id:{}", sessionId);
        if (jniBridge == null) {
            log.warn("[{}] doStop skip, JNI haven't initialized", sessionTag);
            return false;
        }
        return jniBridge.sessionStop(sessionId, reason);
    }

    public final void getBenchmark(BenchmarkBean benchmarkBean) {
        if (jniBridge == null) {
            log.warn("[{}] getBenchmark skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.getBenchmark(sessionId, benchmarkBean);
    }

    /**
     * Never null. It starts as SessionEof.DEFAULT, and setDisconnectReason ignores null.
     */
    @NonNull
    protected SessionEof disconnectReason = SessionEof.DEFAULT;

    @NonNull
    public final SessionEof getDisconnectReason() {
        return disconnectReason;
    }

    /**
     * Returns the SessionExtra holder, not the commandTracker field.
     */
    public SessionExtra getCommandTracker() {
        return extraInfo;
    }

    /**
     * The base session supplies no task, so callers must handle null.
     */
    public SessionInfoProvider createTask() {
        return null;
    }

    public void markStarted() {
        this.status = SessionStatus.STATUS_SESSION_START;
    }

    /**
     * Clearing drops any commands or data events not yet taken, so consumers find both queues
     * empty after the stop.
     */
    public void markStopped() {
        this.status = SessionStatus.STATUS_SESSION_STOP;

        dataEventQueue.clear();
        commandEventQueue.clear();
    }

    public final void setDisconnectReason(@Nullable SessionEof eofReason) {
        // Replaces the stored reason only when isSameReason reports a different one. Repeated
        // reports of an equivalent reason keep the first object and log once.
        if (eofReason != null && !disconnectReason.isSameReason(eofReason)) {
            disconnectReason = eofReason;
            log.info("[{}] disconnect reason:{}", sessionTag, eofReason);
        }
    }

    //  ########### Attributes #################################
    protected Handler stateHandler;

    public void setHandler(Handler handler) {
        this.stateHandler = handler;
    }

    public String getRemoteName() {
        return extraInfo.getRemoteName();
    }

    protected String remoteName;

    public String getRemoteId() {
        return extraInfo.getRemoteId();
    }

    protected String remoteId;

    public String getExtraInfo() {
        return extraInfo.getExtraInfo();
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo.setExtraInfo(extraInfo);
    }

    public byte[] getCodecParams() {
        return extraInfo.getCodecParams();
    }

    public void setCodecParams(String codecParams) {
        this.extraInfo.setCodecParams(codecParams);
    }

    public int getTrackingId() {
        return trackingInfo.getTrackingId();
    }

    public byte[] getRemoteToken() {
        return extraInfo.getRemoteToken();
    }

    public SessionLimits getQualityInfo() {
        return qualityParams;
    }

    public void setQualityInfo(String qualityInfo) {
        this.extraInfo.setQualityInfo(qualityInfo);
    }

    /**
     * Reads the current tracking object's timestamp, which the constructor seeds with
     * System.currentTimeMillis() until updateTracking swaps in another tracking object.
     */
    public long getLastActiveTime() {
        return trackingInfo.timestamp;
    }

    /**
     * Returns the WaterMarkStyle stored by setStateTracker.
     */
    public WaterMarkStyle getStateTracker() {
        return wms;
    }

    public void setRemoteToken(byte[] remoteToken) {
        this.extraInfo.setRemoteToken(remoteToken);
    }

    protected String remoteToken;

    /**
     * Separate from options.isMuted: setAudioMuted and isMuted read and write only this field.
     */
    private boolean audioMuted;

    public void setAudioMuted(boolean muted) {
        this.audioMuted = muted;
    }

    public void setRemoteIdentity(String remoteDeviceId, String remoteName, String remoteToken) {
        this.remoteId = remoteDeviceId;
        this.remoteName = remoteName;
        this.remoteToken = remoteToken;
    }

    public void setStateTracker(WaterMarkStyle wms) {
        this.wms = wms;
    }

    public void setQualityBytes(byte[] qualityParams) {
        this.extraInfo.setQualityBytes(qualityParams);
    }

    /**
     * A null argument keeps the current tracking. Otherwise the stored value is rebuilt through
     * toBuilder().build().
     */
    public void updateTracking(@Nullable SessionTracking tracking) {
        if (tracking != null) {
            trackingInfo = tracking.toBuilder().build();
        }
    }

    /**
     * Stores the SessionLimits later returned by getQualityInfo; trackingInfo is left as it is.
     */
    public void setTrackingInfo(SessionLimits qualityParams) {
        this.qualityParams = qualityParams;

    }

    public boolean isMuted() {
        return this.audioMuted;
    }

    /**
     * Paused and resumed sessions still count as active. Only the initialized and stopped states
     * do not.
     */
    public final boolean isActive() {
        return status == SessionStatus.STATUS_SESSION_START || status == SessionStatus.STATUS_SESSION_PAUSED || status == SessionStatus.STATUS_SESSION_RESUME;
    }

    public void onReady() {
    }

    /**
     * Hook for subclasses: returning true means the command was handled, and enqueueCommand will
     * not queue it. This default returns false, so every non-null command is queued.
     */
    protected boolean acceptCommand(@NonNull SessionCmdBean commandEvent) {
        return false;
    }

    public void pause() {
        this.status = SessionStatus.STATUS_SESSION_PAUSED;
    }

    public void resume() {
        this.status = SessionStatus.STATUS_SESSION_RESUME;
    }

    public final void enqueueCommand(SessionCmdBean commandEvent) {
        try {
            if (commandEvent != null && !acceptCommand(commandEvent)) {
                commandEventQueue.put(commandEvent);
            }
        } catch (InterruptedException e) {
            log.error("commandEventQueue exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    public void onClipboardSync(long id, long counter, SessionClipData[] clipBoard, Context context) {

    }

    public final void dispatchSessionData(SessionDataCommand sessionDataCommand, @NonNull SessionCommandListener listener) {
        if (sessionDataCommand != null) {
            String cmdKey;
            log.trace("onSessionDataCommand commandJson:{}", sessionDataCommand);
            // A switch on a String throws NullPointerException when command is null, so each data
            // command must carry one. Unknown commands are ignored.
            switch (cmdKey = sessionDataCommand.command) {
                case "updatePrivilege":
                    Integer updPrivilege = sessionDataCommand.privilege;
                    if (updPrivilege != null) {
                        // A privilege of 1 sets paused to true, and any other value sets it to
                        // false. The listener receives the value read back from options.
                        options.setPaused(updPrivilege == 1);
                        listener.onFlag(options.isPaused());
                    }
                    break;
                // These three commands are passed to the listener unchanged.
                case "reboot":
                case "elevatePrivilege":
                case "switchUser":
                    listener.onCommand(sessionDataCommand);
                    break;
                case "updateAutoLogin": {
                    Integer autoLogin = sessionDataCommand.autoLogin;
                    if (autoLogin != null) {
                        // The autoLogin number is stored as the quality and echoed back through
                        // onAudioCode.
                        options.setQuality(autoLogin);
                        listener.onAudioCode(options.getQuality());
                    }
                }
                break;
                case "RDPDisconnect": {
                    String msg = sessionDataCommand.message;
                    Integer reason = sessionDataCommand.errorCode;
                    log.error("RDPDisconnect DataCommand, msg:{}, code:{}, reason:{}", msg, reason, 14);
                    // Stops natively with reason 14 first, then records a disconnect reason of 14
                    // carrying the remote errorCode and message. setDisconnectReason drops that
                    // reason if the stored one already counts as the same.
                    stopWithReason(14);
                    setDisconnectReason(new SessionEof.SessionEofBuilder().setReason(14).setSrsError(reason).setMessage(msg).build());
                }
                break;
                default:
                    break;
            }
        }
    }

    public final void enqueueDataEvent(AccountBeans dataEvent) {
        try {
            if (dataEvent != null) {
                dataEventQueue.put(dataEvent);
            }
        } catch (InterruptedException e) {
            log.error("dataEventQueue exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    @SuppressLint("SwitchIntDef")
    public void dispatchFeatureToggle(int type, Long data, @NonNull SessionFeatureListener globalFeatures) {
        // Types 0 to 5 only ever switch an option on, and call the listener when the setter
        // returns true. Type 3 instead stores data as the timestamp and is skipped when data is
        // null. Types 6 to 9 set feature flags 16 to 19: on when data equals 1, off for any other
        // value or null. They notify with one-element arrays only when SessionFlags.updateFlag
        // returns true; for example, type 7 with data 1 reports {17} and {true}.
        switch (type) {
            case 0:
                if (options.setHidden(true)) {
                    globalFeatures.onVideo(options.isHidden());
                }
                break;
            case 1:
                if (options.setMuted(true)) {
                    globalFeatures.onAudio(options.isMuted());
                }
                break;
            case 2:
                if (options.setLocked(true)) {
                    globalFeatures.onCamera(options.isLocked());
                }
                break;
            case 3:
                if (data != null && options.setTimestamp(data)) {
                    globalFeatures.onTimestamp(options.getTimestamp());
                }
                break;
            case 4:
                if (options.setReady(true)) {
                    globalFeatures.onReset();
                }
                break;
            case 5:
                if (options.setSuspended(true)) {
                    globalFeatures.onVoice();
                }
                break;
            case 6: {
                // The null check must come first, because 1 == data unboxes the Long and would
                // throw on null.
                boolean flag = null != data && 1 == data;
                if (SessionFlags.updateFlag(options.flags, 16, flag)) {
                    globalFeatures.onFeatures(new int[]{16}, new boolean[]{flag});
                }
            }
            break;
            case 7: {
                boolean flag = null != data && 1 == data;
                if (SessionFlags.updateFlag(options.flags, 17, flag)) {
                    globalFeatures.onFeatures(new int[]{17}, new boolean[]{flag});
                }
            }
            break;
            case 8: {
                boolean flag = null != data && 1 == data;
                if (SessionFlags.updateFlag(options.flags, 18, flag)) {
                    globalFeatures.onFeatures(new int[]{18}, new boolean[]{flag});
                }
            }
            break;
            case 9: {
                boolean flag = null != data && 1 == data;
                if (SessionFlags.updateFlag(options.flags, 19, flag)) {
                    globalFeatures.onFeatures(new int[]{19}, new boolean[]{flag});
                }
            }
            break;
            default:
                break;
        }
    }

    public final void doPause() {
        log.trace("id:{}", sessionId);
        if (jniBridge == null) {
            log.warn("[{}] doPause skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.pauseSession(sessionId);
    }

    public final void doResume() {
        log.trace("id:{}", sessionId);
        if (jniBridge == null) {
            log.warn("[{}] doResume skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.resumeSession(sessionId);
    }

    public final void doAudioPause() {
        log.trace("id:{}", sessionId);
        if (jniBridge == null) {
            log.warn("[{}] doAudioPause skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.pauseAudio(sessionId);
    }

    public final void doAudioResume() {
        log.trace("id:{}", sessionId);
        if (jniBridge == null) {
            log.warn("[{}] doAudioResume skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.resumeAudio(sessionId);
    }

    public final void doSendCommand(SessionCmdBean command) {
        if (jniBridge == null) {
            log.warn("[{}] doSendCommand skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.sendSessionCmd(sessionId, command);
    }

    public final void doSendData(SessionDataBean dataInfo) {
        if (jniBridge == null) {
            log.warn("[{}] doSendData skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.sendSessionData(sessionId, dataInfo);
    }

    public final void doSetOption(ClientService.InputOption option, int value) {
        if (jniBridge == null) {
            log.warn("[{}] doSetOption skip, JNI haven't initialized", sessionTag);
            return;
        }
        log.trace("option:{}, value:{}", option, value);
        jniBridge.setSessionOption(sessionId, option, value);
    }

    /**
     * Unlike most senders here, this method and doSendMouse are not final, so subclasses may
     * override them.
     */
    public void doSendKeyboard(SessionKeyPacket keyPacket) {
        if (jniBridge == null) {
            log.warn("[{}] doSendKbd skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.sendKeyboardEvent(sessionId, keyPacket);
    }

    public void doSendMouse(SessionMouseEvent mouseEvent) {
        if (jniBridge == null) {
            log.warn("[{}] doSendMouse skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.sendMouseEvent(sessionId, mouseEvent);
    }

    public final void doSendChatMessage(String message) {
        if (jniBridge == null) {
            log.warn("[{}] doSendSessionChatMsg skip, JNI haven't initialized", sessionTag);
            return;
        }
        jniBridge.sendChatMessage(sessionId, message);
    }

    public void onBenchmark(BenchmarkBean benchmark) {
    }

    /*########### Connection details (set when the session is added) ###############*/
    public final boolean fullScreen;
    public final boolean autoReconnect;
    /**
     * Filled in by the setters below after construction. Until then the strings are null and port
     * is 0.
     */
    private String displayName;
    private String address;
    private int port;
    private String osVersion;
    private String osName;
    /**
     * Each session starts with a fresh state, which setReconnectState can replace with one carried
     * over.
     */
    public ReconnectState reconnectState = new ReconnectState();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    /**
     * A session that replaces a stopped one of the same id keeps its reconnect state.
     */
    public void setReconnectState(@Nullable ReconnectState reconnectState) {
        // Null keeps the current state rather than clearing it.
        if (reconnectState != null) {
            this.reconnectState = reconnectState;
        }
    }

    /**
     * Builds a new SessionAuth from the id, type and server bean on every call.
     */
    public SessionAuth getSessionInfo() {
        return new SessionAuth(sessionId, sessionType, serverBean);
    }

    public static final class ReconnectState {
        private boolean reconnecting;

        public boolean isReconnecting() {
            return reconnecting;
        }

        public void setReconnecting(boolean reconnecting) {
            this.reconnecting = reconnecting;
        }
    }

    public final void doSessionAction(@NonNull SessionAction sessionAction) {
        if (jniBridge == null) {
            log.warn("[{}] doSessionAction skip, JNI haven't initialized", sessionTag);
            return;
        }
        // Action 3 sends a reboot, 1 elevates privilege and 2 switches user; any other type does
        // nothing. The private senders below rely on this method's jniBridge check.
        switch (sessionAction.actionType) {
            case 3:
                sendReboot(sessionAction);
                break;
            case 1:
                sendElevatePrivilege(sessionAction);
                break;
            case 2:
                sendSwitchUser(sessionAction);
                break;
        }
    }

    public final void doSessionActive(int displayId, long timestamp) {
        if (jniBridge == null) {
            log.warn("[{}] doSessionActive skip, JNI haven't initialized", sessionTag);
            return;
        }
        // Sends command 26 only for a newer timestamp and a different display. Starting from
        // lastActiveTime 0 and activeDisplay -1, the call (2, 100) sends display 2 and stores both
        // values. A later (2, 150) then does nothing and leaves lastActiveTime at 100. A later (3,
        // 90) is logged as outdated.
        if (timestamp > this.lastActiveTime && displayId != this.activeDisplay) {
            SessionCmdBean command = new com.galsario.remote.bean.SessionCmdBean()
                    .setTarget((short) 0)
                    .setCommand((short) 26)
                    .setParam(displayId);

            // activeDisplay changes before the native send, so a later request for the same
            // display is skipped whatever that call does.
            this.activeDisplay = displayId;
            log.info("[{}] Try to switch remote session activated display to {}", sessionTag, displayId);
            jniBridge.sendSessionCmd(sessionId, command);
            // update the latest view update
            this.lastActiveTime = timestamp;
        } else if (timestamp <= this.lastActiveTime) {
            log.warn("[{}] skip the outdated active command", sessionTag);
        }
    }

    private void sendReboot(SessionAction sessionAction) {
        SessionDataCommand sessionData = new SessionDataCommand();
        sessionData.setCommand("reboot");
        // loginMode is 0 when the action requires login and 1 otherwise. force is 1 for a forced
        // reboot.
        sessionData.setLoginMode(sessionAction.loginRequired ? 0 : 1);
        sessionData.setForce(sessionAction.forceReboot ? 1 : 0);
        // With credentials, the user name, password and domain go into the JSON; without them,
        // useSavedLogin is set to 1 instead. Both branches serialize with the shared Gson instance
        // and send through sendDataCommand.
        if (sessionAction.hasCredential) {
            sessionData.setUserName(sessionAction.userName).setPassword(sessionAction.password).setDomain(sessionAction.domain);
            jniBridge.sendDataCommand(sessionId, GsonHolder.get().toJson(sessionData));
        } else {
            sessionData.setUseSavedLogin(1);
            jniBridge.sendDataCommand(sessionId, GsonHolder.get().toJson(sessionData));
        }
    }

    private void sendElevatePrivilege(SessionAction sessionAction) {
        SessionDataCommand sessionData = new SessionDataCommand();
        sessionData.setCommand("elevatePrivilege");
        // loginMode 0 carries the credentials; loginMode 1 sends none.
        if (sessionAction.hasCredential) {
            sessionData.setLoginMode(0).setUserName(sessionAction.userName).setPassword(sessionAction.password).setDomain(sessionAction.domain);
        } else {
            sessionData.setLoginMode(1);
        }
        jniBridge.sendDataCommand(sessionId, GsonHolder.get().toJson(sessionData));
    }

    private void sendSwitchUser(SessionAction sessionAction) {
        SessionDataCommand sessionData = new SessionDataCommand();
        sessionData.setCommand("switchUser");
        // useCurrentUser is checked first, so it wins over supplied credentials. Both it and the
        // no-credential branch send loginMode 1 with no user fields.
        if (sessionAction.useCurrentUser) {
            sessionData.setLoginMode(1);
            jniBridge.sendDataCommand(sessionId, GsonHolder.get().toJson(sessionData));
        } else if (sessionAction.hasCredential) {
            sessionData.setLoginMode(0).setUserName(sessionAction.userName).setPassword(sessionAction.password).setDomain(sessionAction.domain);
            jniBridge.sendDataCommand(sessionId, GsonHolder.get().toJson(sessionData));
        } else {
            sessionData.setLoginMode(1);
            jniBridge.sendDataCommand(sessionId, GsonHolder.get().toJson(sessionData));
        }
    }

    /*######### Display tracker #############*/
    private int activeDisplay = -1;
    /**
     * Starts at 0, so the first doSessionActive needs a timestamp above 0. Together with
     * activeDisplay, which starts at -1, it filters repeated and stale display switches.
     */
    private long lastActiveTime;

    /**
     * ********************************** String Utils ***************************************
     */
    @Override
    public String toString() {
        // Shows the identity hash in hex plus the ids and status. sessionId is printed both signed
        // and in its unsigned form.
        String address = Integer.toHexString(this.hashCode());
        String deviceIdStr = " deviceId:" + deviceId;
        String subIdStr = " subDeviceId:" + subDeviceId;
        String sidStr = " sessionId:" + sessionId + " (" + LongStrings.toUnsignedString(sessionId) + ")";
        String stateStr = " state:" + status;
        return "<@" + address + deviceIdStr + subIdStr + sidStr + stateStr + ">";
    }

    /**
     * ********************************** Builder ***************************************
     */
    abstract static class SessionBuilder {
        /**
         * Fields are package-private so the Session constructor can read them directly.
         */
        long startTime;
        String userId;
        String token;
        JNILib2 jniBridge;

        /**
         * Defaults used when the matching setter is not called: status is initialized and
         * priority, which becomes sessionType, is 0.
         */
        SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;

        int priority = 0;

        boolean paused;
        boolean flagN;
        private boolean flagL;

        BitSet options;
        SessionStateBuilder sessionMode;

        ServerBean serverBean;
        ServerInfoBean serverInfo;
        boolean flagO;
        boolean flagP;
        FulongContext fulongConn;
        boolean permissionFlag;
        FeatureSet fulongCallback;

        long index;
        String connectTag;
        boolean enabled;
        SessionConnectOption connectOption;


        /**
         * Implemented by subclasses. Session's constructor dereferences serverBean and serverInfo,
         * so a builder passed to it needs both set.
         */
        public abstract Session build();

        public SessionBuilder setConnectTag(String connectTag) {
            this.connectTag = connectTag;
            return this;
        }

        public SessionBuilder setFlagP(boolean flagP) {
            this.flagP = flagP;
            return this;
        }

        public SessionBuilder setFulongCallback(FeatureSet fulongCallback) {
            this.fulongCallback = fulongCallback;
            return this;
        }

        public SessionBuilder setConnectOption(SessionConnectOption connectOption) {
            this.connectOption = connectOption;
            return this;
        }

        public SessionBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public SessionBuilder setFulongConn(FulongContext fulongConn) {
            this.fulongConn = fulongConn;
            return this;
        }

        public SessionBuilder setJniBridge(JNILib2 jniBridge) {
            this.jniBridge = jniBridge;
            return this;
        }

        public SessionBuilder setPermissionFlag(boolean permissionFlag) {
            this.permissionFlag = permissionFlag;
            return this;
        }

        public SessionBuilder setFlagN(boolean flagN) {
            this.flagN = flagN;
            return this;
        }

        public SessionBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SessionBuilder setOptions(BitSet options) {
            this.options = options;
            return this;
        }

        public SessionBuilder setFlagL(boolean flagL) {
            this.flagL = flagL;
            return this;
        }

        public SessionBuilder setServerBean(ServerBean serverBean) {
            this.serverBean = serverBean;
            return this;
        }

        public SessionBuilder setServerInfo(ServerInfoBean serverInfo) {
            this.serverInfo = serverInfo;
            return this;
        }

        public SessionBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public SessionBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public SessionBuilder setPaused(boolean paused) {
            this.paused = paused;
            return this;
        }

        public SessionBuilder setIndex(long index) {
            this.index = index;
            return this;
        }

        public SessionBuilder setStatus(SessionStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Writes the token field, which the Session constructor copies into subDeviceId. deviceId
         * comes from setUserId instead.
         */
        public SessionBuilder setDeviceId(String deviceId) {
            this.token = deviceId;
            return this;
        }

        public SessionBuilder setSessionMode(SessionStateBuilder sessionMode) {
            this.sessionMode = sessionMode;
            return this;
        }

        public SessionBuilder setFlagO(boolean flagO) {
            this.flagO = flagO;
            return this;
        }

        boolean fullScreen;
        boolean recording;
        boolean encrypted;
        boolean compressed;
        boolean autoReconnect;
        boolean touchMode;
        com.galsario.remote.session.builder.SessionBuilder.SessionExtra builderExtra;

        /**
         * The builder's last state (server, option) handed to the session.
         */
        public SessionBuilder setSessionExtras(com.galsario.remote.session.builder.SessionBuilder.SessionExtra builderExtra) {
            this.builderExtra = builderExtra;
            return this;
        }

        public SessionBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public SessionBuilder setRecording(boolean recording) {
            this.recording = recording;
            return this;
        }

        public SessionBuilder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public SessionBuilder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        public SessionBuilder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public SessionBuilder setTouchMode(boolean touchMode) {
            this.touchMode = touchMode;
            return this;
        }
    }

    /*########### Command tracking ###############*/
    public final CommandTracker commandTracker;

    /**
     * Receives the changes made in dispatchFeatureToggle: onVideo for type 0, onAudio for 1,
     * onCamera for 2, onTimestamp for 3, onReset for 4, onVoice for 5 and onFeatures for 6 to 9.
     */
    public interface SessionFeatureListener {
        void onAudio(boolean muted);

        void onVoice();

        void onVideo(boolean suspended);

        void onCamera(boolean locked);

        void onTimestamp(long timestamp);

        void onReset();

        void onFeatures(int[] featureCodes, boolean[] switchOn);
    }

    public final SessionStateBuilder sessionMode;

    /**
     * Called from dispatchSessionData: onFlag for updatePrivilege, onAudioCode for
     * updateAutoLogin, and onCommand for reboot, elevatePrivilege and switchUser.
     */
    public interface SessionCommandListener {

        void onAudioCode(int audioCode);

        void onFlag(boolean state);

        void onCommand(SessionDataCommand commandBean);
    }

    public enum VideoSwitchMonitor {
        VIDEO_SWITCH_MONITOR_DISABLE,
        VIDEO_SWITCH_MONITOR_PREVIOUS,
        VIDEO_SWITCH_MONITOR_NEXT,
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    public static @interface SourceOnlyAnnotation {
    }

    public enum SessionConnType {
        // Session connection type
        // None
        SESSION_CONN_TYPE_NONE("N/A", 0, 1, "N/A"),
        // Local_SSL
        SESSION_CONN_TYPE_LOCAL_SSL("LANS", 102, 8, "Local"),
        // Relay
        SESSION_CONN_TYPE_RELAY("RELAY", 201, 6, "Relay"),
        // Relay_Tunnel
        SESSION_CONN_TYPE_RELAY_TUNNEL("RELAYT", 201, 6, "Relay"),
        // Relay_MESH
        SESSION_CONN_TYPE_RELAY_MESH("RELAYM", 204, 6, "Mesh Relay"),
        // Quic_DIRECT
        SESSION_CONN_TYPE_QUIC_DIRECT("QUICD", 301, 11, "Quic"),
        // Quic_STUN
        SESSION_CONN_TYPE_QUIC_STUN("QUICS", 303, 11, "Quic"),
        // Quic_TURN
        SESSION_CONN_TYPE_QUIC_TURN("QUICT", 304, 11, "Quic"),
        // Relay_WS
        SESSION_CONN_TYPE_RELAY_WS("RELAYW", 203, 6, "RelayWs")
        ;

        private final String label;
        private final int priority;
        private final int code;
        public final String displayName;

        /**
         * code groups the types: 1 for none, 8 for local SSL, 6 for every relay variant and 11 for
         * the Quic types. priority need not be unique, since RELAY and RELAY_TUNNEL both use 201.
         */
        SessionConnType(String label, int priority, int code, String displayName) {
            this.label = label;
            this.priority = priority;
            this.code = code;
            this.displayName = displayName;
        }

        public static final boolean isQuic(SessionConnType connType) {
            return connType == SESSION_CONN_TYPE_QUIC_DIRECT
                    || connType == SESSION_CONN_TYPE_QUIC_STUN
                    || connType == SESSION_CONN_TYPE_QUIC_TURN;
        }

        /**
         * RELAY_WS is not counted here, although it shares code 6 with the three relay types
         * listed.
         */
        public static final boolean isRelay(SessionConnType connType) {
            return connType == SESSION_CONN_TYPE_RELAY
                    || connType == SESSION_CONN_TYPE_RELAY_TUNNEL
                    || connType == SESSION_CONN_TYPE_RELAY_MESH;
        }

        public final String getLabel() {
            return label;
        }

        /**
         * Only codes 8 and 11 have alternates, used when the policy allows them: LOCAL_SSL gives
         * 15 and any Quic type gives 13. Every other code, or a disallowed policy, gives 7.
         */
        public final int resolveAudioCode(boolean allowReOpenClosed) {
            if (allowReOpenClosed) {
                if (code == 8) {
                    return 15;
                } else if (code == 11) {
                    return 13;
                }
            }
            return 7;
        }

        public final int getCode() {
            return code;
        }

        public final int getPriority() {
            return priority;
        }

        /**
         * Same shape as resolveAudioCode with other values: 16 for code 8, 14 for code 11, and 10
         * otherwise.
         */
        public final int resolveVideoCode(boolean allowReOpenClosed) {
            if (allowReOpenClosed) {
                if (code == 8) {
                    return 16;
                } else if (code == 11) {
                    return 14;
                }
            }
            return 10;
        }
    }
}
