/*
 * Builds chat sessions. ChatBuilderFactory creates the builder, and createSession combines the
 * builder's stored server, user, option and connection state with the given ServerInfoBean into a
 * ClientSession whose status starts as initialized.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerInfoBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSessionBuilder extends SessionBuilderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Each call to build returns a new ChatSessionBuilder bound to this factory.
     */
    static public class ChatBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new ChatSessionBuilder(this);
        }
    }

    protected ChatSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        // The tag holds the builder id printed as unsigned. The same id becomes the session start
        // time in createSession.
        logTag = "SessionBuilderChat-" + LongStrings.toUnsignedString(getId());
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // Full-screen and auto-reconnect come from the option. The index is the wall-clock time in
        // milliseconds, so two sessions from one builder share a start time but differ in index,
        // unless they are made in the same millisecond.
        return new ClientSession.ClientSessionFactory()
                .setConnectTag(null)
                .setStartTime(getId())
                .setPriority(getSessionType())
                .setUserId(getUserId())
                .setDeviceId(ServerTextSupplier.fromServerBean(getServer()).get())
                .setJniBridge(getJniClient())
                .setServerBean(getServer())
                .setServerInfo(serverInfo)
                .setIndex(System.currentTimeMillis())
                .setSessionMode(getStateBuilder())
                .setFullScreen(getOption().fullScreen)
                .setAutoReconnect(getOption().autoReconnect)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setFulongConn(fulongContextHolder.get())
                .build();
    }
}
