/*
 * Builds command beans for one remote session and hands them to a bound ClientServiceApi, and
 * passes a session-activity value to the session object. Until bindService supplies a session id
 * and service, sendCommand drops commands, while applyOrQueue keeps only the latest value and its
 * timestamp; bindService then replays that value once. unbindService clears the binding only for a
 * matching id and service, and commands are dropped again after that. Each command method sets
 * version 0, a command number and, for most, a sub-command and a value. All of them go out through
 * sendCommand, so overriding sendCommand changes the path of every command.
 */
package com.galsario.remote.session.channel;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCmdChannel implements SessionChannel {
    protected final Logger logger = LoggerFactory.getLogger("ST-CmdChannel");

    /**
     * Zero after unbindService, and meaningful only while service is non-null.
     */
    private long sessionId;
    /**
     * Null until bindService and again after a matching unbindService; each path that uses the
     * service checks this field first.
     */
    private ClientServiceApi service;

    /**
     * pendingTime 0 together with pendingValue null means nothing is queued; bindService replays
     * only when both are set.
     */
    private long pendingTime = 0L;
    private Integer pendingValue = null;

    /**
     * Applies the value through the session if it still exists and only traces otherwise. The
     * queue is emptied in both cases, so a value whose session has gone is dropped rather than
     * retried.
     */
    private void applyToSession(@Nullable Session session, int value, long time) {
        if (session != null) {
            session.doSessionActive(value, time);
        } else {
            logger.trace("session already removed");
        }
        clearPending();
    }

    private void clearPending() {
        pendingValue = null;
        pendingTime = 0L;
    }

    /**
     * A second call before binding overwrites the first, so only the latest value and its time are
     * kept.
     */
    private void setPending(int value, long time) {
        pendingValue = value;
        pendingTime = time;
    }

    @MainThread
    @Override
    public void applyOrQueue(int value) {
        // The time is taken when this method is called, not when the value is applied, so a value
        // queued before binding reaches doSessionActive with its original time.
        final long time = System.currentTimeMillis();
        if (service != null) {
            applyToSession(service.getSession(sessionId), value, time);
        } else {
            // no service bound yet, the value is applied in bindService
            setPending(value, time);
        }
    }

    @Override
    public final void setFrameRate(int val) {
        logger.trace("value:{}", val);

        SessionCmdBean bean = new SessionCmdBean();
        // A value of 0 becomes 30 in both fields: setFrameRate(0) sends value 30 and sub-command
        // 30, while setFrameRate(60) sends 60 and 60.
        bean.setVersion((short) 0)
                .setCommand((short) 2)
                .setValue(val == 0 ? 30 : val)
                .setSubCommand(val == 0 ? 30 : val);

        sendCommand(bean);
    }

    @Override
    public void setFeatureSeven(boolean status) {
        logger.trace("");

        // Command 23 carries a sub-command that selects the setting and a value; here true sends 1
        // and false sends 0.
        final SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 23)
                .setValue(status ? 1 : 0)
                .setSubCommand(7);

        sendCommand(bean);
    }

    @Override
    public void setFeatureSix(boolean status) {
        logger.trace("");

        final SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 23)
                .setValue(status ? 1 : 0)
                .setSubCommand(6);

        sendCommand(bean);
    }

    @Override
    public void setFeatureThirteen(boolean status) {
        logger.trace("");
        final SessionCmdBean bean = new SessionCmdBean();
        // In this setter the value is inverted: true sends 0 and false sends 1.
        bean.setVersion((short) 0)
                .setCommand((short) 23)
                .setSubCommand(13)
                .setValue(status ? 0 : 1);

        sendCommand(bean);
    }

    @Override
    public void setRdpSessionId(int id) {
        logger.trace("rdp session id = {}", id);

        // The id is sent unchanged as the value under sub-command 4.
        final SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 23)
                .setValue(id)
                .setSubCommand(4);

        sendCommand(bean);
    }

    @Override
    public void setHidden(boolean hide) {
        logger.trace("hide:{}", hide);

        final SessionCmdBean bean = new SessionCmdBean();
        // Command 3 carries only a sub-command, 0 when hiding and 1 otherwise, and no value is
        // set.
        bean.setVersion((short) 0)
                .setCommand((short) 3)
                .setSubCommand(hide ? 0 :  1);

        sendCommand(bean);
    }

    @Override
    public void setEnabled(boolean enable) {
        logger.trace("enable:{}", enable);

        // Same command 23 as the feature setters, with sub-command 8.
        final SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 23)
                .setValue(enable ? 1 : 0)
                .setSubCommand(8);

        sendCommand(bean);
    }

    @Override
    public void switchVideoMonitor(int mode) {
        logger.info("doRequest switch video monitor to {}", mode);

        // The mode is sent unchanged as the value under sub-command 5.
        SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 23)
                .setValue(mode)
                .setSubCommand(5);

        sendCommand(bean);
    }

    @Override
    public void requestThirteen() {
        logger.trace("");
        // Commands 13 and 14 carry only the version and the command number.
        SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 13);

        sendCommand(bean);
    }

    @Override
    public void requestFourteen() {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setVersion((short) 0)
                .setCommand((short) 14);

        sendCommand(bean);
    }

    @Override
    public void sendCommand(SessionCmdBean cmdBean) {
        // With no bound service the command is discarded, not queued, so commands sent before
        // bindService or after unbindService have no effect.
        if (service != null) {
            service.doSendCommand(sessionId, cmdBean);
        }
    }

    public final void bindService(long sessionId, @NonNull ClientServiceApi service) {
        this.sessionId = sessionId;
        this.service = service;

        // The queue is read after the new binding is stored, so applyToSession can look the
        // session up through it. A pending value is applied at most once because applyToSession
        // clears it.
        final long time = pendingTime;
        final Integer value = pendingValue;
        if (time > 0 && value != null) {
            applyToSession(service.getSession(sessionId), value, time);
        }
    }

    public final void unbindService(long sessionId, ClientServiceApi service) {
        // Both the id and the service must match, so an unbind for an earlier binding cannot clear
        // a newer one. Any queued value is left in place.
        if (sessionId == this.sessionId && ObjectUtils.isEqual(this.service, service)) {
            this.sessionId = 0L;
            this.service = null;
        }
    }

    /**
     * Declared volatile so a flag written on one thread is seen by readers on another; it is
     * independent of the service binding.
     */
    private volatile boolean loginRequested;

    @Override
    public void setLoginRequested(boolean requested) {
        logger.trace("login requested:{}", requested);
        loginRequested = requested;
    }

    @Override
    public boolean isLoginRequested() {
        return loginRequested;
    }
}
