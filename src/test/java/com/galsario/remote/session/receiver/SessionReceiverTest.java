/*
 * Queues two SSH events before the receiver's thread starts, registers one callback per event type
 * name and starts the receiver through ReceiverThreads. The test waits for delivery, then stops
 * the receiver. It checks that an event queued after stop still reaches its callback before join
 * returns.
 */
package com.galsario.remote.session.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.utils.thread.ReceiverThreads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The SSH event receiver a terminal or SFTP screen starts once its callbacks are registered. */
public class SessionReceiverTest {

    @Test
    public void eventsQueuedBeforeTheScreenStartsItReachTheCallbackOfTheirType() throws Exception {
        LinkedBlockingQueue<SshEvent> queue = new LinkedBlockingQueue<>();
        SessionReceiver<SshEvent> receiver = new SessionReceiver<>(queue, "SshMessageReceiver");
        queue.put(new SshEvent.SshVerifyEvent("ab:cd"));
        queue.put(new SshEvent.NotifyEvent(false, 196609, "denied"));

        List<String> verified = new CopyOnWriteArrayList<>();
        List<Integer> notified = new CopyOnWriteArrayList<>();
        receiver.register(SshEvent.SshEventType.VERIFY.name(), e -> verified.add(((SshEvent.SshVerifyEvent) e).fingerprint));
        receiver.register(SshEvent.SshEventType.NOTIFY.name(), e -> notified.add(((SshEvent.NotifyEvent) e).error));
        ReceiverThreads.start(receiver);

        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        while (notified.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The verify event was queued before the notify event, so once the notify callback has
        // run, the verify one has too.
        assertEquals(List.of("ab:cd"), verified);
        assertEquals(List.of(196609), notified);

        receiver.stop();
        queue.put(new SshEvent.SshVerifyEvent("ef:01"));
        receiver.join(true);
        assertTrue(receiver.isCancelled());
        // The event put after stop still reached the verify callback, and the receiver reports
        // itself cancelled.
        assertEquals(List.of("ab:cd", "ef:01"), verified);
    }
}
