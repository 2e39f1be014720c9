/*
 * Session variant that runs a data receiver and a command receiver over the event queues inherited
 * from Session, one of each per running session. The nested builder is the only way to construct
 * it. resume replaces any receiver found cancelled, and markStopped stops and joins both in turn.
 * getTask builds an SrsTask describing the session for SrsApi. Outgoing remote commands are
 * wrapped as a JSON object with "Type" and "Data" fields and handed to jniBridge.sendDataCmpt.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.galsario.fulong.api.srs.SrsApi;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SrsTask;
import com.galsario.remote.session.receiver.CmdReceiver;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.utils.json.GsonHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCmpt extends Session implements SessionCmptListener, TaskProvider {

    public static class SessionCmptBuilder extends Session.SessionBuilder {

        @Override
        public Session build() {
            // The builder passes itself so the private constructor can forward its settings to
            // Session's constructor.
            return new SessionCmpt(this);
        }
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    public DataReceiver dataReceiver;
    public CmdReceiver cmdReceiver;

    private SessionCmpt(SessionCmptBuilder builder) {
        super(builder);
        // Each receiver is bound to a queue owned by Session, so a replacement made in resume
        // drains the same queue as the first one.
        dataReceiver = new DataReceiver(dataEventQueue);
        cmdReceiver = new CmdReceiver(commandEventQueue);
    }

    @Override
    public void resume() {
        super.resume();
        // A receiver cancelled earlier, for example by markStopped, is swapped for a new instance
        // over the same queue rather than reused.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }
    }

    @Override
    public FulongTask getTask() {
        return new SrsTask(
                fulongSession,
                new SrsApi.Builder(fulongSession)
                .setSessionId(String.valueOf(sessionId))
                .setDeviceId(fulongSession.getDeviceId())
                .setServerId(serverBean.getMacUid())
                .setProtocol(String.valueOf(2))
                .setResult(SrsApi.SrsResult.SUCCESS)
                .setSessionType(String.valueOf(this.serverInfoBean.sessionType == SessionType.CMPT_ALT ? 18 : 17))
                .setVersion("1")
                .build());
    }

    @Override
    public void markStarted() {
        logger.trace("");
        super.markStarted();
    }

    @Override
    public void markStopped() {
        logger.trace("");
        super.markStopped();

        // The data receiver is stopped and joined before the command receiver. An interrupt while
        // joining is logged and the thread's interrupt flag is set again, and shutdown still goes
        // on to the command receiver.
        dataReceiver.stop();
        try {
            dataReceiver.join(true);
        } catch (InterruptedException ex) {
            logger.error("Session data receiver stop exception:\n", ex);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
        cmdReceiver.stop();
        try {
            cmdReceiver.join(true);
        } catch (InterruptedException ex) {
            logger.error("Session cmd receiver stop exception:\n", ex);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void sendRemoteCmd(long timestamp, String data) {
        // The one-argument constructor always uses TYPE_COMMAND, so data "ls" is serialized as
        // {"Type":1,"Data":"ls"}.
        RemoteCmd cmd = new RemoteCmd(data);
        jniBridge.sendDataCmpt(timestamp, GsonHolder.get().toJson(cmd));
    }

    @Keep
    private static class RemoteCmd {
        private static final int TYPE_COMMAND       = 1;
        private static final int TYPE_SPECIAL_KEY   = 0;

        @SerializedName("Type")
        public final int type;
        @SerializedName("Data")
        public final String data;

        public RemoteCmd(String data) {
            this.data = data;
            this.type = TYPE_COMMAND;
        }

        public RemoteCmd(int type, String data) {
            this.type = type;
            this.data = data;
        }
    }
}
