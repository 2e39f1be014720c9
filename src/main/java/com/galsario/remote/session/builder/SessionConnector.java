package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a native session for AuthState and hands it the builder status that native code reports
 * back (JNILib2.onBuilderStatusChanged, through the builder's onAuthAck).
 */
public class SessionConnector {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionConnector");

    /**
     * Builder status native reports once the remote side accepted the connection.
     */
    public static final int STATUS_READY = 1;

    private final JNILib2 jni;
    private final LinkedBlockingQueue<ConnectResult> results = new LinkedBlockingQueue<>();

    @Nullable
    private volatile String password;

    public SessionConnector(@NonNull JNILib2 jni) {
        this.jni = jni;
    }

    /**
     * Returns the native session id, 0 when native refused to connect.
     */
    public long connectSession(ServerBean bean, SessionConnectOption option, long builderId, ClientInfoBean clientInfo) {
        results.clear();
        password = bean.getMacOsPwd();
        return jni.connectToServer(bean, option, builderId, clientInfo);
    }

    public boolean prepareAuth(Long sessionId, ServerBean bean, SessionConnectOption option) {
        results.clear();
        return sessionId != null && jni.connectorAuth(sessionId, bean, option);
    }

    /**
     * Blocks until native reports the builder status; an interrupt (the builder stopping) ends the
     * wait.
     */
    public ConnectResult pollResult() throws InterruptedException {
        return results.take();
    }

    public void updateBuilder(int status, @Nullable SessionBuilder.BuilderError error, @Nullable ServerInfoBean info) {
        final boolean ready = status == STATUS_READY
                && error == SessionBuilder.BuilderError.BUILDER_ERROR_NONE
                && info != null && info.error == 0;
        LOG.trace("status:{}, error:{}, ready:{}", status, error, ready);
        results.offer(new ConnectResult(info, ready, new SessionBuilder.AuthCredential(error, null, password)));
    }

    public void releaseSession(@Nullable Long sessionId) {
        if (sessionId != null && sessionId != 0L) {
            jni.disconnectFromServer(sessionId);
        }
    }

    public static final class ConnectResult {
        @Nullable
        public final ServerInfoBean info;
        public final boolean ready;
        @NonNull
        public final SessionBuilder.AuthCredential credential;

        ConnectResult(@Nullable ServerInfoBean info, boolean ready, @NonNull SessionBuilder.AuthCredential credential) {
            this.info = info;
            this.ready = ready;
            this.credential = credential;
        }
    }
}
