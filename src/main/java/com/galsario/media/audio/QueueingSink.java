/*
 * Decouples a producer from a downstream sink: write copies each buffer into a queue that is
 * unbounded or size-capped, and a worker thread started by open takes entries in order and passes
 * them to the inherited write. close interrupts and joins that worker, then discards anything
 * still queued. With a positive cap the oldest entries are dropped to make room, so a slow
 * consumer loses old audio and the producer does not block.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueingSink extends AudioSink.Base {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private BlockingQueue<QueuedBuffer> queue;
    /**
     * Zero or below means no cap; the one-argument constructor leaves it at -1.
     */
    private int maxQueueSize = -1;
    private Thread worker;

    public QueueingSink(AudioSink sink) {
        super(sink);
        logger.trace("");
        queue = new LinkedBlockingQueue<>();
    }

    public void close() {
        logger.trace("");
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                logger.warn("Failed to join thread - {}", e.getMessage());
            }
            worker = null;
        }

        queue.clear();
    }

    public void setMaxQueueSize(int size) {
        maxQueueSize = size;
    }

    @Override
    public void write(@NonNull AudioPacket info, @NonNull ByteBuffer data) {
        if (maxQueueSize > 0) {
            try {
                // Removes entries from the head without waiting until a slot is free; with a cap
                // of 3 and 3 entries queued, the oldest one is dropped before the new one goes in.
                while (queue.size() >= maxQueueSize) {
                    queue.poll(0, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                logger.warn("Failed to take item from the queue - {}", e.getMessage());
            }
        }
        // clone data to queue
        ByteBuffer byteBuffer = ByteBuffer.allocate(data.capacity());
        // The copy is needed because callers may reuse their buffer once write returns, while the
        // worker reads it later. rewind makes the copy start at position 0 up to the current limit
        // whatever the caller's position was, the second rewind leaves the source at 0, and flip
        // makes the copy readable from 0 to the copied length.
        data.rewind();

        byteBuffer.put(data);

        data.rewind();
        byteBuffer.flip();

        try {
            queue.put(new QueuedBuffer(info, byteBuffer));
        } catch (InterruptedException e) {
            logger.warn("Failed to insert item to the queue - {}", e.getMessage());
        }
    }

    public void open() {
        logger.trace("");
        if (worker != null) {
            logger.warn("Thread has been started!");
            // Restarting stops the old worker first, which also empties the queue.
            close();
        }
        // start worker thread polling from queue
        worker = new Thread(workerRunnable, "SinkWorker");
        worker.start();
    }

    private final Runnable workerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                for (; ; ) {
                    // An interrupt while waiting in take throws InterruptedException and ends the
                    // loop through the catch; this check catches an interrupt that arrives while a
                    // buffer is being written.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    QueuedBuffer queuedBuffer = queue.take();
                    if (queuedBuffer == null) {
                        continue;
                    }

                    // Runs the inherited write on this worker thread rather than on the caller's
                    // thread.
                    QueueingSink.super.write(queuedBuffer.info, queuedBuffer.data);
                }
            } catch (InterruptedException e) {
                logger.warn("Failed to take item from the queue - {}", e.getMessage());
            }
        }
    };

    static class QueuedBuffer {
        public final AudioPacket info;
        public final ByteBuffer data;

        public QueuedBuffer(AudioPacket info, ByteBuffer data) {
            this.info = info;
            this.data = data;
        }
    }

    public QueueingSink(AudioSink sink, int maxQueueSize) {
        super(sink);
        this.maxQueueSize = maxQueueSize;
        queue = new LinkedBlockingQueue<>();
    }
}
