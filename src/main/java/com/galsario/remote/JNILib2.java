/*
 * Bridges Java code and the native library loaded as "iris-jni" in both directions. Outgoing calls
 * go through public wrappers, most of which check nativePtr (set by initialize(), cleared by
 * deinitialize()); when it is 0 they log and return a default instead of calling native code.
 * Incoming calls are @Keep methods that native code invokes by name, and they forward to a
 * SessionEventListener, a ChatListener or a MicRedirect.StatusListener. Session status, add,
 * remove, builder status and command events are moved onto the Handler's looper thread, while the
 * other callbacks run on whatever thread native code calls from. The expected order is: construct,
 * initialize(), start(), per-session calls, then deinitialize() last.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioClientJniImpl;
import com.galsario.remote.audio.AudioClientParams;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.MicRedirect;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMouseEvent;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileManagerJniImpl;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.filemanager.FileUtilsJni;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.ChatListener;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.ssh.SshClientJni;
import com.galsario.remote.usb.UsbVhciJni;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoSinkJniImpl;
import com.galsario.remote.video.stream.VideoListener;
import com.galsario.usb.UsbVhci;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler built in each constructor uses this object as its Handler.Callback, so plain
 * Messages sent to that handler reach handleMessage. The callbacks below use post() with
 * Runnables, which run directly and never pass through handleMessage.
 */
public class JNILib2 extends Binder implements Handler.Callback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-JNI");
    @Keep
    private long nativePtr;

    /**
     * Final and set once in the constructor. The null checks that guard its use below only take
     * effect when a constructor was given null.
     */
    private final SessionEventListener listener;
    /**
     * Null when the three-argument constructor is used. In that case onRedirectMicStatusChanged
     * drops every mic status change.
     */
    private final MicRedirect.StatusListener redirectMicListener;

    /**
     * Can be replaced or cleared at any time through setChatListener. The chat callbacks read it
     * once into a local, so the null check and the call always use the same reference even if it
     * changes between them.
     */
    private ChatListener chatListener;

    /**
     * Bound to the looper passed to the constructor. Callbacks compare that looper's thread with
     * Thread.currentThread() to decide whether to call the listener inline or post to it.
     */
    private final Handler handler;

    static {
        // Runs once, when the class is initialized. A failed load is only logged, so the class
        // still initializes; any native method invoked afterwards then throws UnsatisfiedLinkError
        // at its call site.
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("Failed to load native library:{}\n", e.getMessage());
        }
        try {
            // Runs after the load attempt because its implementation lives in that library. If
            // loading failed, this call lands in the UnsatisfiedLinkError branch, and that error
            // is also only logged.
            nativeClassInitialize();
        } catch (UnsatisfiedLinkError e) {
            LOG.error("nativeClassInitialize UnsatisfiedLinkError:{}\n", e.getMessage());
        } catch (Exception e) {
            LOG.error("nativeClassInitialize exception:{}\n", e.getMessage());
        }
    }

    /**
     * Implementations are called on two kinds of thread. onSessionCmd, onBuilderStatus,
     * onSessionAdded, onSessionRemoved and the four connection status methods run on the handler's
     * looper thread. The clipboard, data, message, relay and factory callbacks run on the native
     * calling thread, so they must not assume the looper thread.
     */
    public interface SessionEventListener {
        void onNativeReady();

        FileUtils createFileUtils(long sessionId);

        void attachFileClient(long sessionId, FileClient.Client client);

        void attachUsbVhci(long sessionId, UsbVhci usbVhci);

        AudioClientParams createAudioStream(long sessionId, int streamType);

        void attachSshClient(long sessionId, SshClient sshClient);

        void onSessionConnected(long sessionId);

        void onSessionConnecting(long sessionId);

        void onSessionDisconnected(long sessionId);

        /**
         * Reached only from dispatchSessionStatus for STATUS_EOF. onSessionStatusChanged always
         * builds the eof in that case, so the value here is non-null.
         */
        void onSessionStatus(long sessionId, @NonNull SessionEof eof);

        void onSessionMsg(long sessionId, int id, long option);

        void onSessionCmd(long sessionId, SessionCmdBean data);

        void onSessionClipboard(long sessionId, long dataSize, SessionClipData[] clips);

        /**
         * 由 native 方法 {@link JNILib2#onClipboard2Description(long, long, int)} 呼叫
         */
        int onClipboard2Description(long sessionId, long dataSize, int fmt);

        /**
         * 由 native 方法 {@link JNILib2#onClipboard2StatusChanged(long, long, int, int)} 呼叫
         */
        void onClipboard2StatusChanged(long sessionId, long dataSize, int status, int errCode);

        /**
         * addSession passes serverBean.id as sessionId here, not the id that native code reported.
         * The reported id is only logged.
         */
        void onSessionAdded(long sessionId, ServerInfoBean serverBean);

        void onSessionRemoved(long sessionId);

        void onSessionDataReceived(long sessionId, byte[] data);

        void onBuilderMsg(long sessionId, int SessionMsgCompleted, long timeSpent);

        /**
         * error is null when native code passed an index outside
         * SessionBuilder.BuilderError.values(). benchmark is whatever native code supplied and may
         * be null.
         */
        void onBuilderStatus(long sessionId, int status, SessionBuilder.BuilderError error, ServerInfoBean serverBean, @Nullable ConnBenchmark benchmark);

        void onSessionClosed(long sessionId);

        void onSessionProfile(long sessionId, byte[] data);

        void onSessionDataCmpt(long sessionId, byte[] data);

        void onSessionDataFileUpload(long sessionId, byte[] commandId, byte[] name, long size, long transferredSize, int errCode);

        void onSessionDataCommand(long sessionId, byte[] data);

        void onSessionFileDownload(long sessionId, byte[] commandId, byte[] name, long size, long transferredSize, int errCode);

        void onSessionCursorUpdate(long sessionId, int width, int height, byte[] imageData);

        VideoListener createVideoStream(long sessionId);

        void onSessionDataPush(long sessionId, int type, byte[] data);

        void onRequestMeshRelay(long sessionId, final RelayInfo relayInfo);
    }


    /**
     * Status codes passed to onSessionStatusChanged. dispatchSessionStatus acts only on
     * STATUS_CONNECTED, STATUS_CONNECTING, STATUS_DISCONNECTED and STATUS_EOF; STATUS_0 and
     * STATUS_4 reach it and are dropped.
     */
    public interface SessionStatus {
        /**
         * With SOURCE retention the compiler discards this annotation, so it is absent from class
         * files and invisible to reflection at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface SourceRetained {
        }

        int STATUS_0 = 0;
        int STATUS_CONNECTED = 1;
        int STATUS_CONNECTING = 2;
        int STATUS_DISCONNECTED = 3;
        int STATUS_4 = 4;
        int STATUS_EOF = 5;
    }

    /**
     * Implemented in the native library and called once, from the static initializer, right after
     * the library is loaded.
     */
    private static native void nativeClassInitialize();


    /**
     * Does not check nativePtr, so it can be used before initialize(). The native result is
     * returned unchanged.
     */
    public static int verify(Context context) {
        return nativeVerify(context);
    }

    private static native int nativeVerify(final Context context);

    /**
     * Runs the same native check as verify but discards the result. Each constructor calls it with
     * the context it was given.
     */
    private static void verifyContext(final Context context) {
        nativeVerify(context);
    }

    /**
     * Must run before any guarded wrapper does real work. If nativeInitialize returns 0, the
     * object stays in the not-initialized state and every guarded call keeps returning early.
     */
    public void initialize() {
        nativePtr = nativeInitialize();
        LOG.trace("nativePtr:{}", nativePtr);
    }

    private native long nativeInitialize();

    /**
     * The handler and listeners are assigned before verifyContext runs. nativePtr stays 0 until
     * initialize() is called, so guarded calls made right after construction are logged no-ops.
     */
    public JNILib2(final Looper looper,
                   SessionEventListener listener,
                   final Context appContext) {
        handler = new Handler(looper, this);
        this.listener = listener;
        this.redirectMicListener = null;
        verifyContext(appContext);
    }

    public JNILib2(final Looper looper,
                   SessionEventListener listener,
                   final Context appContext,
                   final @NonNull MicRedirect.StatusListener redirectMicListener) {
        handler = new Handler(looper, this);
        this.listener = listener;
        this.redirectMicListener = redirectMicListener;
        verifyContext(appContext);
    }

    /**
     * Resetting nativePtr to 0 after nativeDeinitialize turns later guarded calls into logged
     * no-ops. A second deinitialize() therefore only logs "not initialized".
     */
    public void deinitialize() {
        LOG.trace("");
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    private native void nativeDeinitialize();

    /**
     * Only host and port are written to the trace log; credential is passed to native code but
     * never logged.
     */
    public void setProxy(String server, int port, String credential) {
        LOG.trace("host:{}, port:{}", server, port);
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSetProxy(server, port, credential);
    }

    private native void nativeSetProxy(String server, int port, String credential);

    private native void nativeConfigMeshRelay(long sessionId, @NonNull RelayInfo relayInfo);

    /**
     * Unlike most wrappers, this does not check nativePtr, so it reaches native code even before
     * initialize() or after deinitialize().
     */
    public void configMeshRelay(long sessionId, @NonNull RelayInfo relayInfo) {
        LOG.trace("");
        nativeConfigMeshRelay(sessionId, relayInfo);
    }

    /**
     * flags are passed through unchanged. Nothing here records whether start already ran, so
     * repeated calls all reach native code.
     */
    public void start(int flags) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeStart(flags);
    }

    private native void nativeStart(int flags);

    public void sessionStart(long sessionId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSessionStart(sessionId);
    }

    private native void nativeSessionStart(long sessionId);

    public void stop() {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeStop();
    }

    private native void nativeStop();

    /**
     * Returns false both when not initialized and when native code reports false, so the return
     * value alone cannot tell the two cases apart.
     */
    public boolean sessionStop(long sessionId, int reason) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return false;
        }
        return nativeSessionStop(sessionId, reason);
    }

    private native boolean nativeSessionStop(long sessionId, int reason);

    /**
     * Only the seven listed options reach native code, identified by option.value; any other
     * option is logged and dropped. value must be an Integer because (int) on an Object casts to
     * Integer and unboxes. For example, Integer 30 is sent as 30, a Long throws
     * ClassCastException, and null throws NullPointerException.
     */
    public void setOption(ClientService.ServiceOption option, Object value) {
        LOG.trace("option:{}, value:{}", option, value);
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        switch (option) {
            case OPT_BACKGROUND_TIMEOUT:
            case OPT_BACKGROUND_TIMEOUT_FILE:
            case OPT_BACKGROUND_TIMEOUT_CHAT:
            case OPT_BACKGROUND_TIMEOUT_CMPT:
            case OPT_ENABLE_NETWORK_DEGRADATION:
            case OPT_RELAY_SSL_PROBE:
            case OPT_QUIC_TIMEOUT:
                nativeSetOption(option.value, (int) value);
                break;
            default:
                LOG.warn("Unknown SessionManagerOption:{}", option);
                break;
        }

    }

    private native void nativeSetOption(int option, int value);

    private native void nativeSetOptionString(int option, String value);

    /**
     * Unlike setOption, the code sent to native is option.ordinal(), the constant's position in
     * the InputOption declaration. Reordering or inserting constants there changes the numbers
     * native code receives. value is cast and unboxed the same way as in setOption.
     */
    public void setSessionOption(long sessionId, ClientService.InputOption option, Object value) {
        LOG.trace("sessionId:{}, option:{}, value:{}", LongStrings.toUnsignedString(sessionId), option, value);
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        switch (option) {
            case OPT_ENABLE_MOUSE_CMD_MODE:
            case OPT_ENABLE_KBD_CMD_MODE:
            case OPT_LEGACY_SWITCH_MONITOR:
                nativeSetSessionOption(sessionId, option.ordinal(), (int) value);
                break;
            default:
                LOG.warn("Unknown SessionOption type:{}", option);
                break;
        }
    }

    private native void nativeSetSessionOption(long sessionId, int option, int value);

    /**
     * Returns 0 when not initialized; otherwise it returns whatever nativeConnectToServer
     * produces. optSessionId and clientInfoBean are passed through as given.
     */
    public long connectToServer(ServerBean bean, SessionConnectOption connectOption,
                                long optSessionId, ClientInfoBean clientInfoBean) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return 0;
        }
        return nativeConnectToServer(bean, connectOption, optSessionId, clientInfoBean);
    }

    private native long nativeConnectToServer(ServerBean bean, SessionConnectOption connectOption,
                                              long optSessionId, ClientInfoBean clientInfoBean);

    /**
     * false here can mean not initialized as well as a native refusal.
     */
    public boolean connectorAuth(long sessionId, ServerBean serverBean, SessionConnectOption connectOption) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return false;
        }
        return nativeConnectorAuth(sessionId, serverBean, connectOption);
    }

    private native boolean nativeConnectorAuth(long sessionId, ServerBean bean, SessionConnectOption connectOption);

    /**
     * Returns 0 both when not initialized and whenever native code itself returns 0.
     */
    public int disconnectFromServer(long sessionId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return 0;
        }
        return nativeDisconnectFromServer(sessionId);
    }

    private native int nativeDisconnectFromServer(long sessionId);

    @Deprecated
    public boolean checkVideoFormat(long sessionId, VideoFormat videoFormat, int videoFrameBufferCount) {
        return false;
    }

    /**
     * The guarded video and audio client calls below forward the session id, and any client ids,
     * unchanged; none of them keeps Java-side state.
     */
    public void registerVideoClient(long sessionId) {
        LOG.trace("");
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeRegisterVideoClient(sessionId);
    }

    private native void nativeRegisterVideoClient(long sessionId);

    public int getVideoBuffer(long sessionId, ByteBuffer buffer, VideoBufferInfo info, int timeoutUs) {
        return 0;
    }

    public void requestVideoIdr(long sessionId, int videoClientID) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeRequestVideoIDR(sessionId, videoClientID);
    }

    private native void nativeRequestVideoIDR(long sessionId, int videoClientID);

    public void unregisterVideoClient(long sessionId) {
        LOG.trace("");
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeUnregisterVideoClient(sessionId);
    }

    private native void nativeUnregisterVideoClient(long sessionId);

    /**
     * streamType is forwarded unchanged. Unregistering uses its own streamType argument, so the
     * caller supplies the value for each stream it removes.
     */
    public void registerAudioClient(long sessionId, int streamType) {
        LOG.trace("");
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeRegisterAudioClient(sessionId, streamType);
    }

    private native void nativeRegisterAudioClient(long sessionId, int streamType);

    public void unregisterAudioClient(long sessionId, int streamType) {
        LOG.trace("");
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeUnregisterAudioClient(sessionId, streamType);
    }

    private native void nativeUnregisterAudioClient(long sessionId, int streamType);

    /**
     * Pausing and resuming the whole session are separate from the per-video-client and audio
     * pause calls below; each goes to its own native method.
     */
    public void pauseSession(long sessionId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSessionPause(sessionId);
    }

    private native void nativeSessionPause(long sessionId);

    public void resumeSession(long sessionId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSessionResume(sessionId);
    }

    private native void nativeSessionResume(long sessionId);

    public void pauseSessionVideo(long sessionId, int videoClientId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSessionPauseVideo(sessionId, videoClientId);
    }

    private native void nativeSessionPauseVideo(long sessionId, int videoClientId);

    public void resumeSessionVideo(long sessionId, int videoClientId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSessionResumeVideo(sessionId, videoClientId);
    }

    private native void nativeSessionResumeVideo(long sessionId, int videoClientId);

    public void orderVideoToken(long sessionId, int token) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeOrderVideoToken(sessionId, token);
    }

    private native void nativeOrderVideoToken(long sessionId, int token);

    public void resumeAudio(long sessionId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeAudioResume(sessionId);
    }

    private native void nativeAudioResume(long sessionId);

    public void pauseAudio(long sessionId) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeAudioPause(sessionId);
    }

    private native void nativeAudioPause(long sessionId);

    @Deprecated
    private native boolean nativeAudioInit(long sessionId, AudioFormatBean audioFormat);

    @Deprecated
    private native void nativeAudioClose(long sessionId);

    @Deprecated
    private native boolean nativeAudioGetShortArray(long sessionId, short[] buffer, long timeoutMillis);


    /**
     * Fills the caller's bean in place rather than returning one. onSessionStatusChanged also
     * calls this on the native calling thread while building an EOF.
     */
    public void getBenchmark(long sessionId, BenchmarkBean benchmarkBean) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeGetBenchmark(sessionId, benchmarkBean);
    }

    private native void nativeGetBenchmark(long sessionId, BenchmarkBean benchmarkBean);

    /**
     * data is filled in place. false covers both the not-initialized case and a false native
     * result.
     */
    public boolean readSessionCmd(long sessionId, SessionCmdBean data) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionCmdRead(sessionId, data);
    }

    private native boolean nativeSessionCmdRead(long sessionId, SessionCmdBean data);

    public boolean sendSessionCmd(long sessionId, SessionCmdBean data) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionCmdSend(sessionId, data);
    }

    private native boolean nativeSessionCmdSend(long sessionId, SessionCmdBean data);

    /**
     * Same contract as readSessionCmd, for SessionDataBean.
     */
    public boolean readSessionData(long sessionId, SessionDataBean data) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionDataRead(sessionId, data);
    }

    private native boolean nativeSessionDataRead(long sessionId, SessionDataBean data);

    public boolean sendSessionData(long sessionId, SessionDataBean data) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionDataSend(sessionId, data);
    }

    private native boolean nativeSessionDataSend(long sessionId, SessionDataBean data);

    /**
     * The nativePtr check comes before the null check, so a null input before initialize() logs
     * only "not initialized". Only x, y and buttons are read from the event and passed as ints.
     */
    public void sendMouseEvent(long sessionId, SessionMouseEvent input) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        if (input == null) {
            LOG.error("Empty SessionInputControlBean");
            return;
        }
        nativeSendMouseEvent(sessionId, input.x, input.y, input.buttons);
    }

    private native void nativeSendMouseEvent(long sessionId, int x, int y, int mouseButtonFlag);

    private native void nativeSendProfileData(long sessionId, int id, String profileData);

    /**
     * The string is written to the trace log before being sent, and the same holds for
     * sendDataCommand below.
     */
    public void sendDataCmpt(long sessionId, String cmpt) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        LOG.trace("command:{}", cmpt);
        nativeSendDataCmpt(sessionId, cmpt);
    }

    private native void nativeSendDataCmpt(long sessionId, String cmpt);

    public void sendDataCommand(long sessionId, String command) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        LOG.trace("command:{}", command);
        nativeSendDataCommand(sessionId, command);
    }

    private native void nativeSendDataCommand(long sessionId, String command);

    /**
     * The packet object itself is handed to native code; no fields are unpacked here, unlike
     * sendMouseEvent.
     */
    public void sendKeyboardEvent(long sessionId, SessionKeyPacket skbEvent) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendKeyboardEvent(sessionId, skbEvent);
    }

    private native void nativeSendKeyboardEvent(long sessionId, SessionKeyPacket skbEvent);

    /**
     * length is passed alongside the buffer unchanged. The buffer's position and limit are not
     * adjusted here, and sendRedirectMic below works the same way.
     */
    public void sendVoice(long sessionId, ByteBuffer voiceData, int length) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendVoice(sessionId, voiceData, length);
    }

    private native void nativeSendVoice(long sessionId, ByteBuffer voiceData, int length);

    /**
     * Takes effect for the next chat callback. Passing null stops chat delivery without any error.
     */
    public void setChatListener(final ChatListener listener) {
        this.chatListener = listener;
    }

    public void sendChatMessage(long sessionId, String message) {
        if (nativePtr == 0L) {
            LOG.error("not initialized");
            return;
        }
        nativeSendChatMessage(sessionId, message);
    }

    private native void nativeSendChatMessage(long sessionId, String message);

    public void sendRedirectMic(long sessionId, ByteBuffer audioData, int length) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendRedirectMic(sessionId, audioData, length);
    }

    private native void nativeSendRedirectMic(long sessionId, ByteBuffer audioData, int length);

    /**
     * The displays array and selectedDisplay are forwarded as given, with no range check against
     * each other.
     */
    public void switchDisplays(long sessionId, int[] displays, int selectedDisplay, int flags) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSwitchDisplays(sessionId, displays, selectedDisplay, flags);
    }

    private native void nativeSwitchDisplays(long sessionId, int[] displays, int selectedDisplay, int flags);

    private native void nativeSendJoystickEvent(long sessionId, int type, long actions, long values);

    public void sendStylusEvent(long sessionId, SessionStylusBean stylusData) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendStylusEvent(sessionId, stylusData);
    }

    private native void nativeSendStylusEvent(long sessionId, SessionStylusBean stylusData);

    /**
     * Like the other guarded wrappers, this is a logged no-op before initialize(); otherwise the
     * AudioFormat object goes to native code as is.
     */
    public void switchAudioQuality(long sessionId, AudioFormat audioFormat) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSwitchAudioQuality(sessionId, audioFormat);
    }

    private native void nativeSwitchAudioQuality(long sessionId, AudioFormat audioFormat);

    /**
     * Wraps the text in a one-element SessionClipData array and then takes the same native path as
     * sendClipboard.
     */
    @Deprecated
    public void sendClipboardText(long sessionId, String clipData) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSendClipboard2(sessionId, new SessionClipData[]
                {SessionClipData.newTextClip(clipData)});
    }

    public void sendClipboard(long sessionId, SessionClipData[] clipData) {
        if (nativePtr == 0L) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSendClipboard2(sessionId, clipData);
    }

    private native void nativeSendClipboard2(long sessionId, SessionClipData[] clipData);

    // --------- callback from native threads -------

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    private int onClipboard2Description(long id, long timestamp, int fmt) {
        LOG.info("sessionId:{}, timestamp:{}, fmt:{}", LongStrings.toUnsignedString(id), timestamp, fmt);
        // This value is returned to native code unchanged when there is no listener; otherwise the
        // listener's result replaces it. The argument named timestamp here arrives at the listener
        // as dataSize.
        int encoding = -2;
        if (listener != null) {
            encoding = listener.onClipboard2Description(id, timestamp, fmt);
        }
        return encoding;
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    private void onClipboard2StatusChanged(long id, long timestamp, int status, int errCode) {
        // Runs on the native calling thread; nothing is posted to the handler.
        if (listener != null) {
            listener.onClipboard2StatusChanged(id, timestamp, status, errCode);
        }
    }

    /**
     * Callback by native 方法
     *
     * @noinspection unused JNI callback method
     */
    @Keep
    private void handleSessionClipboard2(long id, long dataSize, SessionClipData[] clipDatas) {
        // Called directly on the native calling thread. The clip array is handed to the listener
        // as received.
        if (listener != null) {
            listener.onSessionClipboard(id, dataSize, clipDatas);
        }
    }

    /**
     * Callback by native 方法
     *
     * @noinspection unused JNI callback method
     */
    @Keep
    private void handleSessionCommand(long id, final SessionCmdBean cmd) {
        // Posted even when already on the looper thread, so onSessionCmd always runs later on that
        // thread. The same cmd object is handed over, not a copy.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSessionCmd(id, cmd);
                }
            }
        });
    }

    /**
     * Callback by native 方法
     */
    @Keep
    private void handleSessionDataPush(final long sessionId, final int requestId, final byte[] response) {
        // Not posted, so onSessionDataPush runs on the native calling thread.
        if (listener != null) {
            listener.onSessionDataPush(sessionId, requestId, response);
        }
    }

    /**
     * Always reached on the handler thread. onBuilderStatusChanged calls it inline only when
     * already on the looper; otherwise it posts the call there.
     */
    private void notifyBuilderStatus(long id, int status,
                                     final @NonNull SessionBuilder.BuilderError error,
                                     final @NonNull ServerInfoBean serverInfo,
                                     @Nullable ConnBenchmark connBenchmark) {
        LOG.trace("id:{}, status:{}, error:{}", id, status, error);
        if (listener != null) {
            listener.onBuilderStatus(id, status, error, serverInfo, connBenchmark);
        }
    }

    /**
     * Runs on the handler thread. sessionEof is non-null only for STATUS_EOF, the one case that
     * forwards it.
     */
    private void dispatchSessionStatus(long id, int status, SessionEof sessionEof) {
        LOG.trace("id:{}, native status:{}", LongStrings.toUnsignedString(id), status);
        if (listener == null) {
            LOG.warn("mClient should not be null");
            return;
        }
        // There is no default branch, so numbers outside SessionStatus fall through silently, like
        // STATUS_0 and STATUS_4.
        switch (status) {
            case SessionStatus.STATUS_CONNECTED: {
                listener.onSessionConnected(id);
            }
            break;
            case SessionStatus.STATUS_CONNECTING: {
                listener.onSessionConnecting(id);
            }
            break;
            case SessionStatus.STATUS_DISCONNECTED: {
                listener.onSessionDisconnected(id);
            }
            break;
            case SessionStatus.STATUS_EOF: {
                listener.onSessionStatus(id, sessionEof);
            }
            break;
        }
    }


    // notify new session added
    private void addSession(long id, ServerInfoBean serverInfoBean) {
        // The listener receives serverInfoBean.id as the session id; the id argument is used only
        // in the log line.
        LOG.trace("id:{}, session:{}", id, serverInfoBean);
        if (listener != null) {
            listener.onSessionAdded(serverInfoBean.id, serverInfoBean);
        }
    }

    // notify session removed
    private void removeSession(long id) {
        LOG.trace("id:{}", LongStrings.toUnsignedString(id));
        if (listener != null) {
            listener.onSessionRemoved(id);
        }
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    public void onBuilderStatusChanged(long id, int status, int errorIndex, ServerInfoBean serverInfo,
                                       @Nullable ConnBenchmark connBenchmark) {
        SessionBuilder.BuilderError builderError;
        try {
            // values() returns a new array on each call. An index below 0, or at least as large as
            // the array, throws ArrayIndexOutOfBoundsException, which is caught here. For example,
            // errorIndex -1 is logged and builderError becomes null.
            builderError = SessionBuilder.BuilderError.values()[errorIndex];
        } catch (Exception ex) {
            LOG.error("MSG_SESSION_BUILDER invalid error:{} exception:\n", errorIndex, ex);
            builderError = null;
        }
        // deliver on the handler thread
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            notifyBuilderStatus(id, status, builderError, serverInfo, connBenchmark);
        } else {
            // Copied into a final local because builderError is assigned in two places, so it is
            // not effectively final and cannot be captured by the lambda.
            final SessionBuilder.BuilderError error = builderError;
            handler.post(() -> notifyBuilderStatus(id, status, error, serverInfo, connBenchmark));
        }
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    public void onSessionAdd(long id, ServerInfoBean serverInfoBean) {
        // When already on the looper thread the listener is called before this method returns;
        // otherwise the call is queued. In both cases onSessionAdded runs on the looper thread.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            addSession(id, serverInfoBean);
            return;
        }
        handler.post(() -> addSession(id, serverInfoBean));
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    public void onSessionRemove(long id) {
        // Same inline-or-post rule as onSessionAdd, so onSessionRemoved always runs on the looper
        // thread.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            removeSession(id);
            return;
        }
        handler.post(() -> removeSession(id));
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    public void onSessionStatusChanged(long id, int status, int reason, int errorCode, long extra) {
        SessionEof sessionEof;
        // The benchmark is read on the calling thread before posting, and only for STATUS_EOF. If
        // nativePtr is already 0, getBenchmark returns early and the bean stays as constructed.
        if (SessionStatus.STATUS_EOF == status) {
            // A new bean for each EOF, filled synchronously on the native calling thread before
            // anything is posted.
            BenchmarkBean benchmarkBean = new BenchmarkBean();
            getBenchmark(id, benchmarkBean);
            sessionEof = new SessionEof.SessionEofBuilder()
                    .setReason(reason)
                    .setSrsError(errorCode)
                    .setDisconnectCode(extra)
                    .setBenchmark(benchmarkBean)
                    .build();
        } else {
            sessionEof = null;
        }
        final SessionEof eof = sessionEof;
        // Always posted, even from the looper thread, unlike onSessionAdd. Status events are
        // therefore delivered asynchronously, in the order they were posted, after any Runnables
        // already queued.
        handler.post(() -> dispatchSessionStatus(id, status, eof));
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    private void handleSessionMsg(long id, int what, long timeSpentMs) {
        LOG.trace("sessionId:{}, id:{}, option:{}", LongStrings.toUnsignedString(id), what, timeSpentMs);
        // Called directly on the native calling thread; handleBuilderMsg below does the same with
        // onBuilderMsg.
        if (listener != null) {
            listener.onSessionMsg(id, what, timeSpentMs);
        }
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    private void handleBuilderMsg(long id, int what, long timeSpentMs) {
        LOG.trace("sessionId:{}, id:{}, option:{}", LongStrings.toUnsignedString(id), what, timeSpentMs);
        if (listener != null) {
            listener.onBuilderMsg(id, what, timeSpentMs);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Keep
    private void onRequestMeshRelay(long sessionId, final RelayInfo relayInfo) {
        // Runs on the native calling thread and forwards relayInfo as received; configMeshRelay is
        // the separate outgoing call that hands relay settings to native code.
        LOG.debug("sessionId:{}, relay:{}", LongStrings.toUnsignedString(sessionId), relayInfo);
        listener.onRequestMeshRelay(sessionId, relayInfo);
    }


    @Keep
    private List<String> getLocalAddressList() {
        // One string per InetAddress from NetworkUtils.getLocalAddresses(), kept in that order, in
        // getHostAddress's numeric literal form. The list is empty when no addresses are returned.
        List<String> result = new ArrayList<>();
        for (final InetAddress address : NetworkUtils.getLocalAddresses()) {
            result.add(address.getHostAddress());
        }
        return result;
    }

    @Keep
    private SshClient createSshClient(final long sessionId) {
        LOG.trace("sessionId:{}", LongStrings.toUnsignedString(sessionId));
        final SshClientJni client = new SshClientJni();
        listener.attachSshClient(sessionId, client);
        return client;
    }

    /**
     * Same pattern as createSshClient: a new UsbVhciJni is attached to the session through the
     * listener and then returned to native code.
     */
    @Keep
    private UsbVhciJni createUsbVhci(final long sessionId) {
        LOG.trace("sessionId:{}", LongStrings.toUnsignedString(sessionId));
        final UsbVhciJni usbVhci = new UsbVhciJni();
        listener.attachUsbVhci(sessionId, usbVhci);
        return usbVhci;
    }

    /**
     * Here the listener supplies the FileUtils, and this method wraps it in a new FileUtilsJni on
     * each call before returning it to native code.
     */
    @Keep
    private FileUtils.Client createFileUtils(final long sessionId) {
        LOG.trace("sessionId:{}", LongStrings.toUnsignedString(sessionId));
        FileUtils fileUtils = listener.createFileUtils(sessionId);
        return new FileUtilsJni(fileUtils);
    }

    /**
     * The new FileManagerJniImpl is attached through the listener first and then returned, so both
     * sides hold the same controller.
     */
    @Keep
    private FileClient.Client createFileClient(final long sessionId) {
        LOG.trace("sessionId:{}", LongStrings.toUnsignedString(sessionId));
        FileManagerJniImpl controller = new FileManagerJniImpl();
        listener.attachFileClient(sessionId, controller);
        return controller;
    }

    @Keep
    private VideoSinkJniImpl createVideoClient(long sessionId) {
        LOG.trace("");
        // The listener creates the VideoListener, and a new VideoSinkJniImpl wrapping it is what
        // native code receives.
        VideoListener videoListener = listener.createVideoStream(sessionId);
        return new VideoSinkJniImpl(videoListener);
    }

    @Keep
    private AudioClient createAudioClient(long sessionId, int streamMode) {
        LOG.trace("");
        // streamMode from native code becomes the listener's streamType argument. The returned
        // params are wrapped in a new AudioClientJniImpl.
        AudioClientParams audioClientParams = listener.createAudioStream(sessionId, streamMode);
        return new AudioClientJniImpl(audioClientParams);
    }


    @Keep
    private void onRedirectMicStatusChanged(long id, int status) {
        // Without a mic listener the status is dropped; the call runs on the native calling
        // thread.
        if (redirectMicListener != null) {
            redirectMicListener.onStatusChanged(id, status);
        }
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    private void handleSessionDataCmpt(long id, byte[] data) {
        // Forwarded directly on the native calling thread; the file upload, cursor, command,
        // profile and download callbacks below behave the same way.
        if (listener != null) {
            listener.onSessionDataCmpt(id, data);
        }
    }

    /**
     * @noinspection unused JNI callback method
     */
    @Keep
    private void handleSessionDataFileUpload(long id, byte[] commandId, byte[] name, long size, long transferredSize, int errCode) {
        LOG.trace("sessionId:{}, src:{}, dst:{}, fileSize:{}, tranSize:{}, status:{}", LongStrings.toUnsignedString(id), commandId, name, size, transferredSize, errCode);
        if (listener != null) {
            listener.onSessionDataFileUpload(id, commandId, name, size, transferredSize, errCode);
        }
    }

    @Keep
    private void handleSessionDataCursorUpdate(long id, int width, int height, byte[] imageData) {
        if (listener != null) {
            listener.onSessionCursorUpdate(id, width, height, imageData);
        }
    }

    @Keep
    private void handleSessionDataChat(long sessionId, byte[] data) {
        // Decodes the bytes with HexUtils.bytesToString before delivery. onChatMessage below does
        // the same, so chat arriving through either native entry point reaches the ChatListener in
        // the same form.
        final String chatMessage = HexUtils.bytesToString(data);
        LOG.trace("id:{} content:{}", LongStrings.toUnsignedString(sessionId), chatMessage);
        final ChatListener listener = chatListener;
        if (listener != null) {
            listener.onChatMessage(sessionId, chatMessage);
        }
    }

    @Keep
    private void onChatMessage(long sessionId, byte[] data) {
        // Same path as handleSessionDataChat, but the session id is logged as a signed long.
        final String chatMessage = HexUtils.bytesToString(data);
        LOG.trace("id:{} content:{}", sessionId, chatMessage);
        final ChatListener listener = chatListener;
        if (listener != null) {
            listener.onChatMessage(sessionId, chatMessage);
        }
    }

    /**
     * @noinspection unused
     */
    @Keep
    private void handleSessionDataCommand(long id, byte[] commandId) {
        if (listener != null) {
            // The bytes named commandId here reach the listener as its data argument.
            listener.onSessionDataCommand(id, commandId);
        }
    }

    @Keep
    private void handleSessionDataProfile(long id, byte[] data) {
        if (listener != null) {
            listener.onSessionProfile(id, data);
        }
    }

    @Keep
    private void handleSessionDataFileDownload(long id, byte[] commandId, byte[] name, long fileSize, long tranSize, int errCode) {
        LOG.trace("sessionId:{}, src:{}, dst:{}, fileSize:{}, tranSize:{}, status:{}", LongStrings.toUnsignedString(id), commandId, name, fileSize, tranSize, errCode);
        if (listener != null) {
            listener.onSessionFileDownload(id, commandId, name, fileSize, tranSize, errCode);
        }
    }
}
