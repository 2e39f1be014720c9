/*
 * Schedules server-list refreshes on one Handler: a foreground message, plus a background message
 * when background refresh is enabled. Each message carries the ServerGroup that was current when
 * the message was obtained. start() queues both messages with delays from the two DelayPolicy
 * objects. handleMessage() then calls refresh(), which queries the ServerClient, passes every
 * client callback on to the outer listener, and reports PENDING, RUNNING and IDLE changes to the
 * schedule callback. setServers() should run before start(), because messages capture the groups
 * when queued and refresh() dereferences them. stop() cancels the query, empties the queue and
 * hands the last success times to the policies.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.ServerTag;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs foreground and background server-list refreshes from one Handler. Each queued message
 * carries the ServerGroup that was set when it was queued. All client callbacks are forwarded to
 * the outer listener.
 */
public class RefreshScheduler implements SessionBuilder, Handler.Callback {
    private final Logger                              logger                = LoggerFactory.getLogger("ST-Refresh");
    private final ServerClient                        client;
    private final boolean                             backgroundRefresh;
    private final Handler                             handler;
    private final DelayPolicy                         foregroundDelayPolicy;
    private final DelayPolicy                         backgroundDelayPolicy;
    /**
     * Receives state changes for both refresh kinds; it may be null, and every use checks for
     * that.
     */
    private       RefreshSchedule.ScheduleListener    scheduleCallback;
    /**
     * Read only when a message is obtained, so calling setServers() later does not change messages
     * already in the queue.
     */
    private       ServerGroup                          foregroundServer;
    private       ServerGroup                          backgroundServer;
    private       ServerClient.Listener               listener;
    /**
     * Set by stop() and cleared by start(); while it is true, a finished query does not queue
     * another background round.
     */
    private       boolean                             stopped = false;
    /**
     * SystemClock.elapsedRealtime() of the last SUCCESS for each kind, or 0 before any. It is
     * handed to the matching policy's markRefreshed() when a pending message is replaced or on
     * stop().
     */
    private       long                                lastForegroundRefreshTime;
    private       long                                lastBackgroundRefreshTime;
    /**
     * Message.what codes that tell the two kinds apart in handleMessage().
     */
    private final int                                 MSG_FOREGROUND = 0;
    private final int                                 MSG_BACKGROUND = 1;
    /**
     * Public delay constants in seconds, assigned in the static block below.
     */
    public static final long                          BACKGROUND_DELAY_SECONDS;
    public static final int                           FOREGROUND_DELAY_SECONDS;


    static {
        BACKGROUND_DELAY_SECONDS = 60L;
        FOREGROUND_DELAY_SECONDS = 15;
    }

    /**
     * The Handler runs on the given looper with this object as its callback, so handleMessage()
     * and every scheduling step run on that looper's thread.
     */
    public RefreshScheduler(Context context, ServerClient client, Looper looper, final boolean backgroundRefresh, final DelayPolicy foregroundDelayPolicy, final DelayPolicy backgroundDelayPolicy) {
        this.client = client;
        this.backgroundRefresh = backgroundRefresh;
        this.handler = new Handler(looper, this);
        this.foregroundDelayPolicy = foregroundDelayPolicy;
        this.backgroundDelayPolicy = backgroundDelayPolicy;
    }

    /**
     * The message is obtained before removeMessages() runs, and obtaining does not enqueue it, so
     * the removal clears only older background messages. Afterwards at most one background message
     * is pending; foreground messages are left alone.
     */
    @WorkerThread
    private void scheduleBackground(long delay) {
        final Message msg = handler.obtainMessage(MSG_BACKGROUND, backgroundServer);
        handler.removeMessages(MSG_BACKGROUND);
        handler.sendMessageDelayed(msg, delay);
        logger.trace("delay:{} ms", delay);
    }

    /**
     * Reports RUNNING for the group's kind, then starts the query. The handler is passed to the
     * client together with a listener that relays results and drives the next round.
     */
    private void refresh(@NonNull ServerGroup server) {
        logger.trace("");
        if (scheduleCallback != null) {
            scheduleCallback.onScheduleChanged(RefreshSchedule.running(server.background));
        }
        client.query(server, new ServerClient.Listener() {

            @Override
            public void onResult(@NonNull Resource<ServerClient.Result> r) {
                // proxy the client listener
                if (listener != null) {
                    listener.onResult(r);
                }
                // once the refresh has finished (success, error or cancel), notify the schedule callback
                switch (r.status) {
                    case SUCCESS:
                        // The timestamp is stored per kind so that start() and stop() can hand it
                        // to the matching delay policy.
                        if (server.background) {
                            lastBackgroundRefreshTime = SystemClock.elapsedRealtime();
                        } else {
                            lastForegroundRefreshTime = SystemClock.elapsedRealtime();
                        }
                        break;
                    case ERROR:
                    case CANCEL:
                        break;
                    default:
                        return;
                }
                if (scheduleCallback != null) {
                    scheduleCallback.onScheduleChanged(RefreshSchedule.idle(server.background));
                }
                // A finished query of either kind queues the next background round. reset() before
                // nextDelay() makes each round start again from the policy's first delay.
                if (shouldScheduleNextRound()) {
                    logger.trace("refresh is finished, schedule the next round refreshing");
                    backgroundDelayPolicy.reset();
                    scheduleBackground(backgroundDelayPolicy.nextDelay());
                }
            }

            @Override
            public void onServerUpdated(@NonNull ServerInfo serverInfo) {
                // proxy the client listener
                if (listener != null) {
                    listener.onServerUpdated(serverInfo);
                }
            }

            @Override
            public void onServersReceived(@NonNull List<ServerInfo> servers, @Nullable List<FulongScheduleServerJson> schedules, @Nullable ServerTag tag) {
                // proxy the client listener
                if (listener != null) {
                    listener.onServersReceived(servers, schedules, tag);
                }
            }

            @Override
            public void onStyleChanged(@NonNull ServerClient.Style style) {
                // proxy the client listener
                if (listener != null) {
                    listener.onStyleChanged(style);
                }
            }

            @Override
            public void onServerRemoved(@NonNull ServerInfo serverInfo) {
                // proxy the client listener
                if (listener != null) {
                    listener.onServerRemoved(serverInfo);
                }
            }
        }, handler);
    }

    /**
     * Unlike scheduleBackground(), this clears every pending message of both kinds before queueing
     * the foreground one.
     */
    @MainThread
    private void scheduleForeground(long delay) {
        final Message msg = handler.obtainMessage(MSG_FOREGROUND, foregroundServer);
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(msg, delay);
        logger.trace("delay:{} ms", delay);
    }

    private boolean shouldScheduleNextRound() {
        return !stopped && backgroundRefresh;
    }

    @Override
    public void setScheduleCallback(RefreshSchedule.ScheduleListener callback) {
        this.scheduleCallback = callback;
    }

    @Override
    public void setServers(@Nullable ServerGroup foreground, @Nullable ServerGroup background) {
        this.foregroundServer = foreground;
        this.backgroundServer = background;
    }

    @Override
    public void setListener(ServerClient.Listener listener) {
        this.listener = listener;
    }

    /**
     * A foreground message clears the whole queue, including a pending background round; that
     * round is queued again only when the query finishes. A background message removes only other
     * background messages. Every what code is reported as handled.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        final ServerGroup server = (ServerGroup) msg.obj;
        switch (msg.what) {
            case MSG_FOREGROUND:
                logger.trace("MSG_FOREGROUND");
                handler.removeCallbacksAndMessages(null);
                refresh(server);
                break;
            case MSG_BACKGROUND:
                logger.trace("MSG_BACKGROUND");
                handler.removeMessages(MSG_BACKGROUND);
                refresh(server);
                break;
        }
        return true;
    }

    /**
     * For each kind, a message that is already pending is replaced. Before the new delay is
     * computed, the policy is told the last success time. The background delay comes from
     * nextDelay(), while the foreground delay comes from delayFor() with the caller's delay and
     * unit. PENDING is reported for the background kind first, then for the foreground kind.
     */
    @Override
    @MainThread
    public void start(final long delayTime, final @NonNull TimeUnit timeUnit) {
        logger.trace("+, delayTime:{}", delayTime);
        stopped = false;
        if(backgroundRefresh) {
            if (handler.hasMessages(MSG_BACKGROUND)) {
                handler.removeMessages(MSG_BACKGROUND);
                backgroundDelayPolicy.markRefreshed(lastBackgroundRefreshTime);
            }
            final long start_background_delay = backgroundDelayPolicy.nextDelay();
            logger.trace("start MSG_BACKGROUND delay:{} ms", start_background_delay);
            if (scheduleCallback != null) {
                scheduleCallback.onScheduleChanged(RefreshSchedule.pending(true));
            }
            handler.sendMessageDelayed(handler.obtainMessage(MSG_BACKGROUND, backgroundServer), start_background_delay);
        }
        if (handler.hasMessages(MSG_FOREGROUND)) {
            handler.removeMessages(MSG_FOREGROUND);
            foregroundDelayPolicy.markRefreshed(lastForegroundRefreshTime);
        }
        final long start_foreground_delay = foregroundDelayPolicy.delayFor(delayTime, timeUnit);
        logger.trace("start MSG_FOREGROUND delay:{} ms", start_foreground_delay);
        if (scheduleCallback != null) {
            scheduleCallback.onScheduleChanged(RefreshSchedule.pending(false));
        }
        handler.sendMessageDelayed(handler.obtainMessage(MSG_FOREGROUND, foregroundServer), start_foreground_delay);
        logger.trace("-");
    }

    @Override
    @MainThread
    public void stop() {
        logger.trace("+");
        // stopped is set before client.cancel(), so a CANCEL result delivered during the cancel
        // finds shouldScheduleNextRound() false and queues nothing. Clearing the queue afterwards
        // also drops anything already queued.
        stopped = true;
        client.cancel();
        handler.removeCallbacksAndMessages(null);
        foregroundDelayPolicy.markRefreshed(lastForegroundRefreshTime);
        backgroundDelayPolicy.markRefreshed(lastBackgroundRefreshTime);
        if (scheduleCallback != null) {
            // Both kinds are reported IDLE, whether or not a refresh was pending or running.
            scheduleCallback.onScheduleChanged(RefreshSchedule.idle(true));
            scheduleCallback.onScheduleChanged(RefreshSchedule.idle(false));
        }
        logger.trace("-");
    }

    /**
     * Immutable value pairing a State with the refresh kind; it can only be built through the
     * three factory methods.
     */
    public static class RefreshSchedule {
        public enum State {
            IDLE, PENDING, RUNNING
        }

        @NonNull
        public final State   state;
        public final boolean background;

        private RefreshSchedule(@NonNull State state, boolean background) {
            this.state = state;
            this.background = background;
        }

        public static RefreshSchedule idle(boolean background) {
            return new RefreshSchedule(State.IDLE, background);
        }

        public static RefreshSchedule pending(boolean background) {
            return new RefreshSchedule(State.PENDING, background);
        }

        public static RefreshSchedule running(boolean background) {
            return new RefreshSchedule(State.RUNNING, background);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RefreshSchedule{");
            sb.append("state=").append(state);
            sb.append(", background=").append(background);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Package-private, so only code in this package can implement it.
         */
        interface ScheduleListener {
            void onScheduleChanged(@NonNull RefreshSchedule schedule);
        }
    }
}
