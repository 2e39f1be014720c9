/*
 * Builds SessionCmpt sessions through CmptBuilderFactory. It combines the builder's stored server,
 * user, option and connection state with the given ServerInfoBean; unlike the chat builder, it
 * sets no full-screen flag.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerInfoBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmptSessionBuilder extends SessionBuilderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    static public class CmptBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new CmptSessionBuilder(this);
        }
    }

    protected CmptSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        // The log tag holds the builder id printed as unsigned, which is also the start time given
        // to each session.
        logTag = "SessionBuilderCmpt-" + LongStrings.toUnsignedString(getId());
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // The start time is the builder id and the index is the current time in milliseconds.
        // Auto-reconnect comes from the option, and the status starts as initialized.
        return new SessionCmpt.SessionCmptBuilder()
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
                .setAutoReconnect(getOption().autoReconnect)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setFulongConn(fulongContextHolder.get())
                .build();
    }
}
