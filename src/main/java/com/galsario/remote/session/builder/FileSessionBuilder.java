/*
 * Builds file-transfer sessions. The file client and transfer listener are stored through chained
 * setters; createSession then combines them with the builder's server, user, option and
 * connect-option state into a FileTransferSession. SftpSessionBuilder extends this class and
 * reuses the stored collaborators.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.utils.BitFlagParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSessionBuilder extends SessionBuilderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");
    static public class FileBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new FileSessionBuilder(this);
        }
    }

    /**
     * These fields are protected so SftpSessionBuilder can pass them to its own session builder.
     * Values that are never set reach the session as null.
     */
    protected FileClient.Client fileClient;
    protected TransferListener service;

    /**
     * Returns this for chaining. In subclasses the return type stays FileSessionBuilder.
     */
    public FileSessionBuilder setFileClient(FileClient.Client fileClient) {
        this.fileClient = fileClient;
        return this;
    }

    public FileSessionBuilder setService(TransferListener service) {
        this.service = service;
        return this;
    }

    protected FileSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        // The log tag holds the builder id printed as unsigned, which each session also receives
        // as its start time.
        logTag = "SessionBuilderFile-" + LongStrings.toUnsignedString(getId());
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        FileTransferSession.FileTransferSessionBuilder builder = new FileTransferSession.FileTransferSessionBuilder();
        // The connect-option flags are parsed into option bits. Auto-reconnect comes from the
        // option, and the index is the current time in milliseconds.
        final SessionConnectOption opt = getConnectOption();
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
