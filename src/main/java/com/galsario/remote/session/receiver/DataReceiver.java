package com.galsario.remote.session.receiver;

import java.util.concurrent.BlockingQueue;

/** Receiver of a session's data events (profile, transfer, cursor). */
public class DataReceiver extends SessionReceiver<Object> {
    @SuppressWarnings("unchecked")
    public DataReceiver(BlockingQueue<?> queue) {
        super((BlockingQueue<Object>) queue, "SessionDataReceiver");
    }
}
