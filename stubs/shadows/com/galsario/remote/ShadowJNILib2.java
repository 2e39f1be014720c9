package com.galsario.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native engine library iris-jni behind JNILib2 (it cannot be had here).
 * A plain in-process engine: passes the start check, initialises, answers a connect (and a retried
 * auth on that connection) on a worker thread with the callbacks the Java side waits for (builder
 * status, session added, connecting,
 * connected, a video format; the SSH or file client of those session types), sends the desktop's
 * sound as PCM while its stream is registered, records input, and ends a session on stop (reported
 * disconnected, then ended); releasing a connector (disconnect) ends the connect only before the session is
 * handed over. A computer
 * marked offline is not reached (connect returns 0); a wrong password is refused with builder
 * error AUTH. A file session gets a file client, a terminal session an SSH client (their own
 * shadows answer them). Bound by class name so it compiles whether or not JNILib2 is in the build.
 */
@Implements(className = "com.galsario.remote.JNILib2")
public class ShadowJNILib2 {
    /** Builder status native reports when the remote side accepted the connection. */
    public static final int BUILDER_STATUS_READY = 1;
    public static final int BUILDER_STATUS_FAILED = 2;

    /** The password the stand-in host accepts (an empty password on the server bean is let through). */
    public static volatile String hostPassword = "remote";
    /** The error the host reports in ServerInfoBean (4 OS password expired, 5 invalid) until a new OS password comes; 0 none. */
    public static volatile int hostError;
    /** The proxy on the way refuses the connection (builder error SOCKET_PROXY_AUTH_FAILED). */
    public static volatile boolean proxyRefuses;
    /** The host never answers a connect (the attempt waits until it is given up). */
    public static volatile boolean hostSilent;
    /** An SSH server asks for the OS login (onOscRequest) before it signs the shell in. */
    public static volatile boolean sshAsksLogin;
    /** How long the host takes to answer a connect, in ms, as over a network (0: at once). */
    public static volatile long latencyMs;
    /** Everything the engine was asked to do, in order: "start 4", "connect 42", "mouse 42 10,20,1", ... */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Connections that became sessions: a connector disconnect no longer ends them (a session stop does). */
    private static final java.util.Set<Long> sessions = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Sessions whose desktop sound (audio stream 0) is registered: the engine sends it PCM while it is. */
    private static final java.util.Set<Long> soundStreams = java.util.concurrent.ConcurrentHashMap.newKeySet();

    @RealObject
    private Object realLib;
    private long ptr;
    private final java.util.Map<Long, Object> clients = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<Long> terminals = java.util.concurrent.ConcurrentHashMap.newKeySet();

    @Resetter
    public static void reset() {
        hostPassword = "remote";
        hostError = 0;
        proxyRefuses = false;
        sshAsksLogin = false;
        hostSilent = false;
        latencyMs = 0;
        calls.clear();
        sessions.clear();
        soundStreams.clear();
    }

    @Implementation
    protected static void nativeClassInitialize() {
    }

    @Implementation
    protected static int nativeVerify(Context context) {
        calls.add("verify");
        return 0;
    }

    @Implementation
    protected long nativeInitialize() {
        calls.add("initialize");
        ptr = 1;
        return ptr;
    }

    @Implementation
    protected void nativeDeinitialize() {
        calls.add("deinitialize");
        ptr = 0;
    }

    @Implementation
    protected void nativeSetProxy(String server, int port, String credential) {
        calls.add("proxy " + server + ":" + port);
    }

    @Implementation
    protected void nativeStart(int flags) {
        calls.add("start " + flags);
    }

    @Implementation
    protected void nativeStop() {
        calls.add("stop");
    }

    @Implementation
    protected void nativeSetOption(int option, int value) {
        calls.add("option " + option + "=" + value);
    }

    @Implementation
    protected void nativeSetSessionOption(long sessionId, int option, int value) {
        calls.add("sessionOption " + sessionId + " " + option + "=" + value);
    }

    @Implementation
    protected long nativeConnectToServer(@ClassName("com.galsario.remote.bean.ServerBean") Object bean,
                                         @ClassName("com.galsario.remote.bean.SessionConnectOption") Object option,
                                         long builderId,
                                         @ClassName("com.galsario.remote.bean.ClientInfoBean") Object clientInfo) {
        calls.add("connect " + builderId);
        // whether the computer answers is the computer's state in the cloud's data, not the client's flag
        String uuid = ReflectionHelpers.callInstanceMethod(bean, "getMacUid");
        if (!com.galsario.fulong.cloud.LocalCloud.get().isOnline(uuid)) {
            return 0;
        }
        answerLater(builderId, bean, option);
        return builderId;
    }

    private void answerLater(long id, Object bean, Object option) {
        if (hostSilent) {
            return;
        }
        String pwd = ReflectionHelpers.callInstanceMethod(bean, "getMacOsPwd");
        final boolean accepted = pwd == null || pwd.isEmpty() || pwd.equals(hostPassword);
        final int type = ReflectionHelpers.callInstanceMethod(option, "getSessionType");
        String newPwd = ReflectionHelpers.callInstanceMethod(bean, "getMacOsNewPwd");
        final int error = newPwd == null || newPwd.isEmpty() ? hostError : 0;
        new Thread(() -> {
            try {
                Thread.sleep(latencyMs);
            } catch (InterruptedException e) {
                return;
            }
            answerConnect(id, type, accepted, error);
        }, "iris-stand-in").start();
    }

    private void answerConnect(long id, int sessionType, boolean accepted, int hostError) {
        if (proxyRefuses || hostError != 0) {
            callback("onBuilderStatusChanged", id, BUILDER_STATUS_FAILED, proxyRefuses ? 2 : 0,
                    serverInfo(id, proxyRefuses ? 0 : 1, hostError, null), null);
            return;
        }
        if (!accepted) {
            Object info = serverInfo(id, 1, 0, "authentication failed");
            callback("onBuilderStatusChanged", id, BUILDER_STATUS_FAILED, 1, info, null);
            return;
        }
        // The engine hands a file session its file client and the terminal sessions (SSH 8, cmd 10, SFTP 11) an SSH client.
        if (sessionType == 3 || sessionType == 8 || sessionType == 10 || sessionType == 11) {
            Object client = ReflectionHelpers.callInstanceMethod(realLib, sessionType == 3 ? "createFileClient" : "createSshClient",
                    ClassParameter.from(long.class, id));
            ReflectionHelpers.setField(client, "nativePtr", 1L);
            clients.put(id, client);
        }
        Object info = serverInfo(id, 1, 0, null);
        callback("onBuilderStatusChanged", id, BUILDER_STATUS_READY, 0, info, null);
        sessions.add(id);
        callback("onSessionAdd", id, info);
        // a terminal's shell opens when the session is started
        if (sessionType == 8 || sessionType == 10 || sessionType == 11) {
            terminals.add(id);
            return;
        }
        statusChanged(id, 2, 0);
        statusChanged(id, 1, 0);
    }

    @Implementation
    protected boolean nativeConnectorAuth(long sessionId,
                                          @ClassName("com.galsario.remote.bean.ServerBean") Object bean,
                                          @ClassName("com.galsario.remote.bean.SessionConnectOption") Object option) {
        calls.add("auth " + sessionId);
        answerLater(sessionId, bean, option); // a retry on the open connection is answered like a connect
        return true;
    }

    @Implementation
    protected int nativeDisconnectFromServer(long sessionId) {
        calls.add("disconnect " + sessionId);
        if (!sessions.contains(sessionId)) {
            endSession(sessionId, 0);
        }
        return 1;
    }

    @Implementation
    protected void nativeSessionStart(long sessionId) {
        calls.add("sessionStart " + sessionId);
        if (terminals.remove(sessionId)) {
            statusChanged(sessionId, 2, 0);
            statusChanged(sessionId, 1, 0);
            if (sshAsksLogin) {
                Object servers = java.lang.reflect.Array.newInstance(load("com.galsario.remote.ssh.SshServer"), 1);
                java.lang.reflect.Array.set(servers, 0, ReflectionHelpers.callConstructor(load("com.galsario.remote.ssh.SshServer")));
                ReflectionHelpers.callInstanceMethod(clients.get(sessionId), "onOscRequest", ClassParameter.from(servers.getClass(), servers));
                return;
            }
            // the shell is signed in: the SSH server reports its handshake done
            ReflectionHelpers.callInstanceMethod(clients.get(sessionId), "onSshServerNotify", ClassParameter.from(boolean.class, true),
                    ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null));
        }
    }

    @Implementation
    protected boolean nativeSessionStop(long sessionId, int reason) {
        calls.add("sessionStop " + sessionId + " " + reason);
        endSession(sessionId, reason);
        return true;
    }

    /** A session that ends is first reported disconnected (status 3), then its end with the reason (status 5). */
    private void endSession(long id, int reason) {
        if (sessions.remove(id)) {
            statusChanged(id, 3, reason);
        }
        soundStreams.remove(id);
        statusChanged(id, 5, reason);
        ReflectionHelpers.callInstanceMethod(realLib, "onSessionRemove", ClassParameter.from(long.class, id));
    }

    @Implementation
    protected void nativeRegisterVideoClient(long sessionId) {
        calls.add("video " + sessionId);
        Object sink = ReflectionHelpers.callInstanceMethod(realLib, "createVideoClient",
                ClassParameter.from(long.class, sessionId));
        if (sink != null) {
            Class<?> formatClass = load("com.galsario.remote.video.VideoFormat");
            Object format = ReflectionHelpers.callConstructor(formatClass,
                    ClassParameter.from(int.class, 1280), ClassParameter.from(int.class, 720),
                    ClassParameter.from(int.class, 0));
            ReflectionHelpers.callInstanceMethod(sink, "onFormat",
                    ClassParameter.from(int.class, 0), ClassParameter.from(formatClass, format));
            // then an H.264 parameter set and a few key frames
            byte[][] units = {{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80},
                    {0, 0, 0, 1, 0x65, 1}, {0, 0, 0, 1, 0x65, 2}, {0, 0, 0, 1, 0x65, 3}};
            for (int i = 0; i < units.length; i++) {
                ReflectionHelpers.callInstanceMethod(sink, "onData", ClassParameter.from(int.class, 0),
                        ClassParameter.from(java.nio.ByteBuffer.class, java.nio.ByteBuffer.wrap(units[i])),
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, units[i].length),
                        ClassParameter.from(int.class, i == 0 ? 2 : 1), ClassParameter.from(long.class, i * 33_000L));
            }
        }
    }

    @Implementation
    protected void nativeUnregisterVideoClient(long sessionId) {
        calls.add("videoOff " + sessionId);
    }

    /**
     * The desktop's sound (stream 0): from its own thread the engine opens the session's audio client
     * (createAudioClient) and sends a PCM format, then 10 ms packets of 48 kHz 16-bit stereo silence
     * until the stream is unregistered or the session ends (at most 2 s).
     */
    @Implementation
    protected void nativeRegisterAudioClient(long sessionId, int streamType) {
        calls.add("audio " + sessionId + " " + streamType);
        if (streamType != 0 || !soundStreams.add(sessionId)) {
            return;
        }
        new Thread(() -> {
            Object client = ReflectionHelpers.callInstanceMethod(realLib, "createAudioClient",
                    ClassParameter.from(long.class, sessionId), ClassParameter.from(int.class, 0));
            Class<?> formatClass = load("com.galsario.remote.audio.AudioFormat");
            Object format = ReflectionHelpers.callConstructor(formatClass, ClassParameter.from(int.class, 48000),
                    ClassParameter.from(int.class, 16), ClassParameter.from(int.class, 480),
                    ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 0));
            ReflectionHelpers.callInstanceMethod(client, "onFormat", ClassParameter.from(formatClass, format));
            byte[] pcm = new byte[1920];
            for (int i = 0; i < 200 && soundStreams.contains(sessionId); i++) {
                ReflectionHelpers.callInstanceMethod(client, "onData",
                        ClassParameter.from(java.nio.ByteBuffer.class, java.nio.ByteBuffer.wrap(pcm)),
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, pcm.length),
                        ClassParameter.from(int.class, 0), ClassParameter.from(long.class, i * 10_000L));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "iris-stand-in-sound").start();
    }

    @Implementation
    protected void nativeUnregisterAudioClient(long sessionId, int streamType) {
        calls.add("audioOff " + sessionId + " " + streamType);
        if (streamType == 0) {
            soundStreams.remove(sessionId);
        }
    }

    @Implementation
    protected void nativeSendMouseEvent(long sessionId, int x, int y, int buttons) {
        calls.add("mouse " + sessionId + " " + x + "," + y + "," + buttons);
    }

    @Implementation
    protected void nativeSendKeyboardEvent(long sessionId,
                                           @ClassName("com.galsario.remote.session.input.key.SessionKeyPacket") Object packet) {
        calls.add("key " + sessionId + " " + packet);
    }

    @Implementation
    protected void nativeSendStylusEvent(long sessionId,
                                         @ClassName("com.galsario.remote.session.input.stylus.SessionStylusBean") Object stylus) {
        calls.add("stylus " + sessionId);
    }

    @Implementation
    protected void nativeSendChatMessage(long sessionId, String message) {
        calls.add("chat " + sessionId + " " + message);
    }

    /** The remote command prompt: each command line ({"Type":1,"Data":"..."}) comes back echoed after a prompt. */
    @Implementation
    protected void nativeSendDataCmpt(long sessionId, String cmpt) {
        calls.add("cmpt " + sessionId + " " + cmpt);
        java.util.regex.Matcher data = java.util.regex.Pattern.compile("\"Data\":\"(.*?)\"").matcher(cmpt);
        String output = "C:\\Users\\alice>" + (data.find() ? data.group(1) : "") + "\r\n";
        ReflectionHelpers.callInstanceMethod(realLib, "handleSessionDataCmpt", ClassParameter.from(long.class, sessionId),
                ClassParameter.from(byte[].class, output.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    @Implementation
    protected void nativeSendDataCommand(long sessionId, String command) {
        calls.add("command " + sessionId + " " + command);
    }

    private void statusChanged(long id, int status, int reason) {
        ReflectionHelpers.callInstanceMethod(realLib, "onSessionStatusChanged",
                ClassParameter.from(long.class, id), ClassParameter.from(int.class, status),
                ClassParameter.from(int.class, reason), ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L));
    }

    private void callback(String name, long id, int status, int error, Object info, Object bench) {
        ReflectionHelpers.callInstanceMethod(realLib, name,
                ClassParameter.from(long.class, id), ClassParameter.from(int.class, status),
                ClassParameter.from(int.class, error),
                ClassParameter.from(load("com.galsario.remote.bean.ServerInfoBean"), info),
                ClassParameter.from(load("com.galsario.remote.bean.ConnBenchmark"), bench));
    }

    private void callback(String name, long id, Object info) {
        ReflectionHelpers.callInstanceMethod(realLib, name, ClassParameter.from(long.class, id),
                ClassParameter.from(load("com.galsario.remote.bean.ServerInfoBean"), info));
    }

    /** ServerInfoBean's fields are final and set by native code; the stand-in sets them the same way. */
    private static Object serverInfo(long id, int ack, int error, String message) {
        Object info = ReflectionHelpers.callConstructor(load("com.galsario.remote.bean.ServerInfoBean"));
        ReflectionHelpers.setField(info, "id", id);
        ReflectionHelpers.setField(info, "ack", ack);
        ReflectionHelpers.setField(info, "error", error);
        ReflectionHelpers.setField(info, "message", message);
        ReflectionHelpers.setField(info, "width", 1280);
        ReflectionHelpers.setField(info, "height", 720);
        ReflectionHelpers.setField(info, "displayCnt", 1);
        return info;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, ShadowJNILib2.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
