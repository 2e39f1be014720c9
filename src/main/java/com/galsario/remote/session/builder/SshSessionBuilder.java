/*
 * Builds SshSession sessions. It stores an SshClient and passes the option's session name as the
 * host name, together with the builder's server, user and connection state.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.ssh.SshClient;

public class SshSessionBuilder extends SessionBuilderBase {

    /**
     * Null until setSshClient is called, and given to every session created afterwards.
     */
    private SshClient sshClient;

    static public class SshBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new SshSessionBuilder(this);
        }
    }

    /**
     * Unlike the other builders, this constructor is public, so code can create the builder
     * without going through SshBuilderFactory.
     */
    public SshSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        logTag = "SessionBuilderSsh-" + LongStrings.toUnsignedString(getId());
    }

    public SshSessionBuilder setSshClient(SshClient sshClient) {
        this.sshClient = sshClient;
        return this;
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // The host name is the option's sessionName. The start time is the builder id and the
        // index is the current time in milliseconds.
        return new SshSession.SshSessionBuilder()
                .withClient(sshClient)
                .withHostName(getOption().sessionName)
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
