/*
 * Builds SshSessionCmpt sessions. It stores an SshClient through a chained setter and combines it
 * with the builder's server, user, option and connection state in createSession, setting only
 * auto-reconnect from the option.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.ssh.SshClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshCmdSessionBuilder extends SessionBuilderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Null until setSshClient is called, and passed to each created session as it is.
     */
    private SshClient sshClient;

    static public class SshCmdBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new SshCmdSessionBuilder(this);
        }
    }

    protected SshCmdSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        // The log tag holds the builder id printed as unsigned. That id is also the start time of
        // each session.
        logTag = "SessionBuilderCmpt2-" + LongStrings.toUnsignedString(getId());
    }

    public SshCmdSessionBuilder setSshClient(SshClient sshClient) {
        this.sshClient = sshClient;
        return this;
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        SshSessionCmpt.SshSessionBuilder sshSessionBuilder = new SshSessionCmpt.SshSessionBuilder();
        // The SSH client is attached before the common fields, and the status starts as
        // initialized.
        sshSessionBuilder.setSshClient(sshClient);
        return sshSessionBuilder.setConnectTag(null)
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
