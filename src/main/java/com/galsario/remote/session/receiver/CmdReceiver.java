/*
 * Drains a queue of SessionCmdBean items; its error log lines carry the name SessionCmdReceiver.
 */
package com.galsario.remote.session.receiver;

import com.galsario.remote.bean.SessionCmdBean;

import java.util.concurrent.BlockingQueue;

/** Receiver of a session's commands. */
public class CmdReceiver extends SessionReceiver<SessionCmdBean> {
    public CmdReceiver(BlockingQueue<SessionCmdBean> queue) {
        super(queue, "SessionCmdReceiver");
    }
}
