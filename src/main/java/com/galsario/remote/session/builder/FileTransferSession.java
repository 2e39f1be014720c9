/*
 * Runs a file-transfer session. The constructor wraps the builder's file client in a file model
 * and a transfer model, and the UI reads them through two view models. Two receivers consume the
 * data and command event queues inherited from Session. resume replaces any receiver that was
 * cancelled. markStopped stops and joins both receivers, then publishes a STOP event and releases
 * the transfer view model. The session is also its own SessionInfoProvider, and getTask builds the
 * report that SrsTask sends.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.api.srs.SrsApi;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SrsTask;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.filemanger.mvvm.model.FileModel;
import com.galsario.remote.session.filemanger.mvvm.model.TransferModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileViewModel;
import com.galsario.remote.session.receiver.CmdReceiver;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.sessionevent.SessionEventBus;
import com.galsario.remote.session.sessionevent.SessionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSession extends Session implements TaskProvider, SessionInfoProvider {
    private final Logger                           log = LoggerFactory.getLogger("ST-FileTransfer");
    /**
     * Not final because resume swaps in a new receiver on the same queue once this one has been
     * cancelled.
     */
    public        DataReceiver                     dataReceiver;
    public        CmdReceiver                      cmdReceiver;
    private final FileClient.Client                fileClient;
    private final FileViewModel                    fileViewModel;
    private final FileListViewModel                transferViewModel;

    @Override
    public SessionInfoProvider createTask() {
        // The session itself supplies the server info and view models, so no separate provider
        // object is created.
        return this;
    }

    @Override
    public void resume() {
        super.resume();
        // A cancelled receiver is replaced with a new one on the same queue rather than restarted.
        // A receiver that is still running is left alone and keeps its state.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }
    }

    protected FileTransferSession(FileTransferSessionBuilder builder) {
        super(builder);
        dataReceiver = new DataReceiver(dataEventQueue);
        cmdReceiver = new CmdReceiver(commandEventQueue);

        // This may be null. If so, the sink hookup below is skipped, but both models still receive
        // the null client.
        fileClient = builder.fileClient;

        // Initialize ViewModel and Model
        FileModel fileModel = new FileModel(fileClient, builder.serverBean.getMacUid(), null, null);

        fileViewModel = new FileViewModel(
                fileModel
        );

        // Shares the same FileModel and client as the browsing view model, so both views work
        // against the same server MAC uid.
        TransferModel transferModel = new TransferModel(fileModel, fileClient, builder.serverBean.getMacUid(), null, null);
        transferViewModel = new FileListViewModel(builder.startTime, transferModel);
        transferViewModel.setTransferListener(builder.service);

        // Registers the transfer model as the client's sink, so the client's output reaches the
        // transfer list.
        if (fileClient != null)
            fileClient.setSink(transferModel);
    }

    @Override
    public FulongTask getTask() {

        // SFTP sessions report session type 15 and every other type reports 13. The category is
        // always 2 and the result is always SUCCESS.
        int connType = Session.resolveConnCode(serverInfoBean.sessionConnType(), serverBean);
        return new SrsTask(this.fulongSession, new SrsApi.SrsRequestBuilder(fulongSession)
                .setSessionId(String.valueOf(sessionId))
                .setAccountId(fulongSession.getAccountId())
                .setServerId(serverBean.getMacUid())
                .setCategory(String.valueOf(2))
                .setResult(SrsApi.SrsResult.SUCCESS)
                .setSessionType(String.valueOf(serverInfoBean.sessionType == SessionType.SFTP ? 15 : 13))
                .setConnectionType(String.valueOf(connType))
                .build());
    }

    @Override
    public void markStarted() {
        log.trace("");
        super.markStarted();
    }

    @Override
    public FileListViewModel getFileListViewModel() {
        return this.transferViewModel;
    }

    @Override
    public void markStopped() {
        log.trace("");
        super.markStopped();
        this.dataReceiver.stop();

        // On interruption the interrupt flag is restored and stopping continues. This way the
        // command receiver is still stopped even if this join was interrupted.
        try {
            dataReceiver.join(true);
        } catch (InterruptedException e) {
            log.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        this.cmdReceiver.stop();

        try {
            cmdReceiver.join(true);
        } catch (InterruptedException e) {
            log.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        // Published only after both receivers have been stopped and joined. The transfer view
        // model is released last.
        SessionEventBus.getInstance().publish(deviceId, 3, SessionEvents.SessionEventType.STOP);
        transferViewModel.release();
    }

    @Override
    public FileViewModel getFileViewModel() {
        return this.fileViewModel;
    }

    @Override
    public ServerInfoBean getServerInfo() {
        return serverInfoBean;
    }

    /**
     * Returned as FileCommands, which FileClient.Client must be assignable to for this to compile.
     */
    public FileClient.FileCommands getFileClient() {
        return fileClient;
    }

    public static class FileTransferSessionBuilder extends SessionBuilder {
        private FileClient.Client fileClient;
        private TransferListener service;

        /**
         * Each call creates a new session from the builder's current fields, so the builder can be
         * reused.
         */
        @Override
        public Session build() {
            return new FileTransferSession(this);
        }

        public FileTransferSessionBuilder setFileClient(FileClient.Client value) {
            this.fileClient = value;
            return this;
        }

        public FileTransferSessionBuilder setService(TransferListener service) {
            this.service = service;
            return this;
        }
    }
}
