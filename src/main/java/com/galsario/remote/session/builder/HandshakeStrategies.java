/*
 * Chooses which offered server a handshake will use. The caller runs start(), which resets the
 * shared state; other threads pass candidates to offer(); the caller then blocks in await() until
 * there is a winner, a timeout or a stop(). await() returns the results list and hands that same
 * list to the listener. Each subclass decides in offer() which candidate wins and when to wake the
 * waiter through notified and notifyAll().
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface HandshakeStrategies {

    interface HandshakeConstants {
        int FLAG_NONE = 0;
        int FLAG_RELAY_ONLY = 0x01;
        int FLAG_NO_RELAY = 0x02;
        /**
         * 0x03 sets both the 0x01 and 0x02 bits.
         */
        int FLAG_NO_LOCAL_RELAY = 0x03;
        int FLAG_NO_FALLBACK = 0x04;

        @Retention(RetentionPolicy.SOURCE)
        @interface HandshakeDef {
        }
    }

    interface Strategy {

        interface ResultListener {
            void onResult(List<ServerBean> result);
        }

        /**
         *
         * @param listener the listener get called when the strategy result be set
         */
        void       setListener(ResultListener listener);

        void       setTimeout(long timeoutMs);
        void       start();
        void       stop();
        /**
         *
         * @return true to accept, otherwise return false
         */
        boolean    offer(@NonNull ServerBean sb);

        List<ServerBean> await() throws InterruptedException;
    }

    interface StrategyFactory {
        Strategy createStrategy();
    }

    abstract class BaseStrategy implements Strategy {
        protected final Logger       log =  LoggerFactory.getLogger("ST-Handshake");

        private ResultListener listener;

        /**
         * The list that await() returns and the listener receives; start() clears it in place.
         */
        protected List<ServerBean> results = new ArrayList<>();
        protected boolean stopped     = false;
        protected boolean notified    = false;

        protected long       timeoutMs;
        protected ServerBean result;


        /**
         * Waits at most once. It skips the wait if already stopped, notified or interrupted, and
         * otherwise waits up to timeoutMs when positive, or until notified. The winner in result
         * is then appended, so with no winner the list holds only what a subclass added directly.
         */
        @Override
        public synchronized List<ServerBean> await() throws InterruptedException {
            log.trace("+");
            if (!stopped && !notified && !Thread.currentThread().isInterrupted()) {
                if (timeoutMs > 0) {
                    wait(timeoutMs);
                } else {
                    wait();
                }
            }
            if (result != null) {
                results.add(result);
            }
            notifyListener();
            log.trace("-, ServerBean:{}", result);
            return results;
        }

        @Override
        public void setTimeout(final long ms) {
            timeoutMs = ms;
        }

        @Override
        public void setListener(final ResultListener listener) {
            this.listener = listener;
        }

        protected final void notifyListener() {
            final ResultListener l = listener;
            if (l != null) {
                l.onResult(results);
            }
        }

        protected abstract void onStart();
        protected abstract void onStop();

        /**
         * Must precede offers and await(): it clears the previous round's flags, winner and
         * results before the subclass hook runs.
         */
        @Override
        public final synchronized void start() {
            log.trace("+");
            stopped = false;
            notified = false;
            result  = null;
            results.clear();

            onStart();
            log.trace("-");
        }

        @Override
        public final synchronized void stop() {
            log.trace("+");
            stopped = true;
            // Wakes a thread blocked in await(), which then returns whatever winner it holds.
            notifyAll();

            onStop();
            log.trace("-");
        }

        @Override
        public abstract boolean offer(@NonNull ServerBean sb);
    }

    class FirstResponseStrategy extends BaseStrategy {
        @Override
        protected void onStart() {
        }

        @Override
        protected void onStop() {
        }

        /**
         * Only the first candidate offered while running is accepted, and it wakes the waiter at
         * once; later offers return false.
         */
        @Override
        public synchronized boolean offer(@NonNull ServerBean sb) {
            if (stopped) {
                return false;
            }
            if (result == null) {
                result = sb;
                notified = true;
                notifyAll();
                return true;
            }
            return false;
        }
    }

    /*
     * Try relay first
     */
    class RelayFirstStrategy extends BaseStrategy {

        public RelayFirstStrategy() {
            log.info("[HANDSHAKE] StrategyRelayFirst");
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onStop() {
        }

        /**
         * Keeps the candidate with the strictly larger connection type, refusing the current
         * object again or an equal type. Only a type-2 winner wakes await(): after offers of type
         * 1 then type 2 it returns at once, but a lone type 1 waits for the timeout or stop().
         */
        @Override
        public synchronized boolean offer(ServerBean sb) {
            if (stopped || result == sb) {
                return false;
            }
            boolean isBetter = result == null || sb.getConnectionType() > result.getConnectionType();
            if (isBetter) {
                result = sb;
                // type 2 is the relay connection
                if (2 == sb.getConnectionType()) {
                    notified = true;
                    notifyAll();
                }
            }
           return isBetter;
        }
    }

    /**
     * Collects every offered server
     */
    class CollectAllStrategy extends BaseStrategy {

        @Override
        protected void onStart() {
        }

        @Override
        protected void onStop() {
        }

        /**
         * Adds every candidate, duplicates included, straight to results without setting result or
         * notified, so no offer ends await(); the timeout or stop() does.
         */
        @Override
        public synchronized boolean offer(ServerBean sb) {
            if (stopped) {
                return false;
            }
            results.add(sb);
            return true;
        }
    }

    /*
     * Local connection first; with a relay result, waits a while for a local one
     */
    class LocalFirstStrategy extends BaseStrategy {
        private long       startTime;
        /**
         * Extra wait for a local result once a relay one exists; a negative value leaves the
         * overall timeout as the only bound.
         */
        private final int toleranceMs;
        public static final int MAX_WAIT_MS = 2000;

        public LocalFirstStrategy(final int toleranceMs) {
            this.toleranceMs = toleranceMs;
            log.info("[HANDSHAKE] StrategyLocalFirst, tolerance:{} ms", toleranceMs);
        }

        @Override
        protected void onStart() {
            log.trace("");
            // await() measures the overall timeout from here, so start() must run before await().
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onStop() {
        }

        @Override
        public synchronized boolean offer(@NonNull ServerBean sb) {
            if (stopped || result == sb) {
                return false;
            }
            // Keeps the strictly smaller connection type and wakes await() on each improvement so
            // it re-checks.
            boolean isBetter = result == null || sb.getConnectionType() < result.getConnectionType();
            if (isBetter) {
                result = sb;
                notifyAll();
            }

            return isBetter;
        }

        /**
         * With no result, or one of a type other than 1 or 2, it waits with no time limit for a
         * better offer or stop(). A type-1 result ends the wait at once; a type-2 result gets at
         * most one more bounded wait.
         */
        @Override
        public synchronized List<ServerBean> await() throws InterruptedException {
            log.trace("+");
            while (!stopped && !Thread.currentThread().isInterrupted()) {
                if (result == null) {
                    wait();
                    continue;
                }
                // type 1 is the local connection, type 2 the relay one
                if (1 == result.getConnectionType()) {
                    break;
                }
                if (2 != result.getConnectionType()) {
                    wait();
                    continue;
                }

                long timeleftMs = timeoutMs - (System.currentTimeMillis() - startTime);
                // Example: timeoutMs 5000, 1200 ms elapsed and tolerance 2000 give timeleftMs 3800
                // and waitMs 2000. With timeoutMs still 0, timeleftMs is negative and the relay is
                // taken at once.
                long waitMs = toleranceMs >= 0 ? Math.min(timeleftMs, toleranceMs) : timeleftMs;

                if (timeleftMs <= 0) {
                    log.info("[HANDSHAKE] Relay wait Local --> timeleft:{}, take relay now", timeleftMs);
                } else {
                    log.info("[HANDSHAKE] Relay wait Local --> timeleft:{}, timeout:{}", timeleftMs, waitMs);
                    wait(waitMs);
                }
                // Leaves after that single wait; a local server offered meanwhile has already
                // replaced result.
                break;
            }
            if (result != null) {
                results.add(result);
            }
            notifyListener();
            log.trace("-, time consuming:{}ms", (System.currentTimeMillis() - startTime));
            return results;
        }
    }
}
