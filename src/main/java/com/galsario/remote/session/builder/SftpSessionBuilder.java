/*
 * Builds SFTP sessions. It inherits the stored file client and transfer listener from
 * FileSessionBuilder, adds an SshClient, and overrides createSession to build an SftpSession
 * rather than a FileTransferSession.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.utils.BitFlagParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpSessionBuilder extends FileSessionBuilder {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");
    /**
     * Stored until createSession passes it to the SftpSession builder through withClient.
     */
    private SshClient sshClient;

    static public class SftpBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new SftpSessionBuilder(this);
        }
    }

    protected SftpSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        // This overwrites the log tag set by the FileSessionBuilder constructor, so the tag reads
        // as an SFTP builder.
        logTag = "SessionBuilderSftp-" + LongStrings.toUnsignedString(getId());
    }

    /**
     * The inherited setters return FileSessionBuilder, so in one chain this must be called before
     * them.
     */
    public SftpSessionBuilder setSshClient(SshClient sshClient) {
        this.sshClient = sshClient;
        return this;
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // The parent's createSession is not called. Instead, the same fields are set again on an
        // SftpSession builder, with the SSH client attached first.
        SftpSession.SftpSessionBuilder builder = new SftpSession.SftpSessionBuilder();
        SessionConnectOption opt = getConnectOption();
        // The value returned by withClient is not used; the chain below continues on the same
        // builder variable.
        builder.withClient(sshClient);
        return builder.setFileClient(fileClient)
                .setService(service)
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
                .setOptions(BitFlagParser.parse(opt.getFlags()))
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setFulongConn(fulongContextHolder.get())
                .build();
    }
}
