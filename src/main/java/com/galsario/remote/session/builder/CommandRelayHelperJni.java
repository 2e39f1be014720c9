/*
 * Wraps a native command-relay authentication. The constructor obtains a native handle.
 * startCommandAuth starts the native auth, then blocks on stateLock until onStateChanged moves the
 * state out of START, stops the native side and returns the ack stored by onAckResult. onError
 * stores an AuthCredential that getSessionResult exposes, and finalize releases the handle.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.bean.QuicInfoBean;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.jni.StreamError;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.json.GsonHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRelayHelperJni {
    static private final Logger logger = LoggerFactory.getLogger("ST-CmdRelay");

    @Keep
    private long nativePtr;

    /**
     * onStateChanged maps native integers by ordinal, so the order here is part of that mapping:
     * for example, 2 becomes SESSION_CMD_RELAY_FINISH.
     */
    public enum CommandRelayState {
        SESSION_CMD_RELAY_IDLE,
        SESSION_CMD_RELAY_START,
        SESSION_CMD_RELAY_FINISH,
        SESSION_CMD_RELAY_FAILED,
        SESSION_CMD_RELAY_STOPPING,
        SESSION_CMD_RELAY_STOP,
    }

    @Keep
    public static class CommandAuth {
        public boolean premiumRelay;
        public String sessionPermission;
        public String uuid;
        public String command;
        public String type;
        public String spid;
        public int quicVersion;
    }

    static public class CommandRelayAck {
        public final int ackCode;
        public final CommandAuthJson authJson;

        /**
         * Bytes are turned into a string and parsed with Gson. Any failure is logged and leaves
         * authJson null, and the finally block assigns the final field on every path, so readers
         * must null-check authJson.
         */
        CommandRelayAck(int ackCode, byte[] ackJsonUtf8) {
            this.ackCode = ackCode;
            CommandAuthJson authJson = null;
            try {
                final String ackJsonStr = HexUtils.bytesToString(ackJsonUtf8);
                logger.trace("CmdRelayAuthAck raw relay json:{}", ackJsonStr);

                authJson = GsonHolder.get().fromJson(ackJsonStr, CommandAuthJson.class);
                logger.info("CmdRelayAuthAck Got new relay info:{}", authJson);
            } catch (Exception e) {
                logger.error("CmdRelayAuthAck Parser ack json str exception:\n", e);
            } finally {
                this.authJson = authJson;
            }
        }
    }

    /**
     * The field names map to JSON keys through SerializedName. The numeric and boolean fields are
     * boxed, so keys missing from the JSON stay null instead of becoming 0 or false.
     */
    static public class CommandAuthJson {
        @SerializedName("relay_info")
        public RelayInfo relayInfo;
        @SerializedName("quic_info")
        public QuicInfoBean quicInfo;
        @SerializedName("message")
        public String message;
        @SerializedName("quicVersion")
        public Integer quicVersion;
        @SerializedName("quicTimeout")
        public Integer quicTimeout;
        @SerializedName("premiumRelay")
        public Boolean premiumRelay;

        @Override
        public String toString() {
            return "CommandAuthJson{" +
                    "relay_info=" + relayInfo +
                    "quic_info=" + quicInfo +
                    ", message='" + message + '\'' +
                    ", premiumRelay=" + premiumRelay +
                    '}';
        }
    }

    /**
     * Written by the onAckResult callback and cleared at the start of each auth and by
     * stopCommandAuth.
     */
    private CommandRelayAck ackResult;

    /**
     * Written by onError, cleared when an auth starts, and read through getSessionResult.
     */
    private SessionBuilder.AuthCredential sessionResult;

    private CommandRelayState state = CommandRelayState.SESSION_CMD_RELAY_IDLE;
    /**
     * A zero-length array used only as the monitor for the wait and notify on state.
     */
    private final byte[] stateLock = new byte[0];

    public CommandRelayHelperJni() {
        initNative();
    }

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native boolean nativeStartCommandAuth(long queueId, ServerBean serverBean, @NonNull CommandAuth commandAuth);

    private native void nativeStopCommandAuth();

    private void initNative() {
        nativePtr = nativeInitialize();
        logger.trace("nativePtr:{}", nativePtr);
    }

    /**
     * The zero check stops a second deinitialize. Resetting the handle to zero makes later calls
     * take their not-initialized path.
     */
    private void releaseNative() {
        if (nativePtr == 0) {
            logger.error("[CommandAuthAck] --> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    /**
     * Setting the same state again returns early, with no log and no wake-up. Only FINISH, FAILED
     * and STOP wake the waiter in startCommandAuth, which then re-checks the state.
     */
    private void updateState(CommandRelayState newState) {
        if (state == newState) return;

        logger.trace("state:{}", newState);
        state = newState;

        synchronized (stateLock) {
            switch(newState) {
                case SESSION_CMD_RELAY_FINISH:
                case SESSION_CMD_RELAY_FAILED:
                case SESSION_CMD_RELAY_STOP:
                    stateLock.notifyAll();
            }
        }
    }

    /**
     * Starts the command auth and blocks until the relay leaves the START state.
     * Returns null if the auth could not be started.
     */
    public final CommandRelayAck startCommandAuth(final long queueId, final ServerBean serverBean, @NonNull CommandAuth commandAuth) throws InterruptedException {
        // Starting runs under the instance lock that stopCommandAuth and getSessionResult also
        // take. The wait runs outside that lock, so stopCommandAuth can run while this thread is
        // blocked.
        logger.trace("+");
        synchronized (this) {
            if (nativePtr == 0) {
                logger.error("[CommandAuthAck] --> not initialized");
                logger.trace("-");
                return null;
            }

            // A thread that is already interrupted returns before any native work begins.
            if (Thread.currentThread().isInterrupted()) {
                logger.warn("[CommandAuthAck] --> currentThread isInterrupted, skip");
                return null;
            }

            // Both results are cleared so the return value cannot carry over an earlier run's ack
            // or error.
            sessionResult = null;
            ackResult = null;

            if (!nativeStartCommandAuth(queueId, serverBean, commandAuth)) {
                logger.trace("-");
                return null;
            }
        }

        synchronized (stateLock) {
            // The while loop re-checks after spurious wakeups. An interrupt during wait throws
            // InterruptedException out of this method.
            while (state == CommandRelayState.SESSION_CMD_RELAY_START &&
                    !Thread.currentThread().isInterrupted()){
                stateLock.wait();
            }
        }

        // The native auth is stopped once the wait ends, whichever terminal state ended it.
        nativeStopCommandAuth();

        logger.trace("-");
        // Null if no ack callback arrived before the state left START.
        return ackResult;
    }

    /**
     * Uses the same instance lock as startCommandAuth's start phase. It stops the native auth and
     * drops any stored ack.
     */
    public final synchronized void stopCommandAuth() {
        logger.trace("+");
        if (nativePtr == 0) {
            logger.error("[CommandAuthAck] --> not initialized");
            logger.trace("-");
            return;
        }

        nativeStopCommandAuth();

        ackResult = null;

        logger.trace("-");
    }

    public final synchronized SessionBuilder.AuthCredential getSessionResult() {
        return sessionResult;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The native handle is released when the object is finalized, after the parent finalize.
        releaseNative();
    }

    // Callback functions from native:
    @Keep
    public void onAckResult(int ackCode, byte[] ackJson) {
        logger.trace("ack:{}", ackCode);
        ackResult = new CommandRelayAck(ackCode, ackJson);
    }

    @Keep
    public void onError(int nativeError, StreamError streamError) {
        logger.trace("nativeError:{}, streamError:{}", nativeError, streamError);
        try {
            // The native code is taken as a BuilderError ordinal. A value outside the range,
            // negative ones included, is logged and leaves sessionResult unchanged.
            final SessionBuilder.BuilderError error = SessionBuilder.BuilderError.values()[nativeError];
            sessionResult = new SessionBuilder.AuthCredential(error, streamError);
        } catch (IndexOutOfBoundsException e) {
            logger.error("[CommandAuthAck] --> Unknown SESSION_BUILDER_NATIVE_ERROR, error:{}", nativeError);
        }
    }

    @Keep
    public void onStateChanged(int state) {
        logger.trace("state:{}", state);
        try {
            // An out-of-range state index is caught and logged, and the current state is kept.
            updateState(CommandRelayState.values()[state]);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    static {
        // The library loads when the class initializes. If loading fails, the error is only
        // logged, and later native calls then throw UnsatisfiedLinkError.
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("[CommandAuthAck] --> Failed to load native library\n", e);
        }
    }
}
