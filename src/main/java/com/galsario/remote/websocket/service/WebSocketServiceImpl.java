/*
 * Websocket service built on a Netty transport. Options collect in a connection builder, and start
 * builds a connection and passes it to the transport. Each incoming text frame is parsed with
 * Gson, checked through the injected JsonDelegate and dispatched to the registered
 * MessageListener. Transport status changes drive a RetryController, which reconnects with a newly
 * built connection. When the controller gives up after a session had been connected, it asks the
 * listener to renew server info. The public lifecycle and option methods are synchronized, and the
 * listeners and connection are volatile fields copied into locals before use.
 */
package com.galsario.remote.websocket.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galsario.remote.utils.retry.impl.RetryControllerImpl;
import com.galsario.remote.websocket.WebSocketConnection;
import com.galsario.remote.websocket.impl.netty.NettyWebSocketTransport;
import com.galsario.remote.websocket.message.Commands;
import com.galsario.remote.websocket.message.JsonMessage;
import com.galsario.remote.websocket.message.UpdateMessage;

import java.util.AbstractMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketServiceImpl implements WebSocketService, Handler.Callback {

    /**
     * Records how the current retry cycle began: RETRY_INIT_CONNECTION is set by start, and
     * RETRY_DROP once a connected session was lost. Only RETRY_DROP makes giveUpRetry request new
     * server info.
     */
    private enum RetryPolicy {
        RETRY_NONE,
        RETRY_INIT_CONNECTION,
        RETRY_DROP

    }

    private final Logger LOG = LoggerFactory.getLogger("ST-WS");
    private RetryCondition retryCondition;
    private volatile MessageListener messageListener;
    private volatile StatusListener statusListener;
    /**
     * Last status reported by the transport; updateWsStatus compares against it so listeners hear
     * only real changes.
     */
    private int wsStatus = WebSocketHandlerSet.STATUS_IDLE;
    private final Handler handler;
    private final RetryController retryController;
    /**
     * Starts as null, which matches none of the states tested in start and stop.
     */
    private ServiceStatus serviceStatus;
    private final JsonMessage.JsonDelegate jsonDelegate;
    private volatile WebSocketConnection connection;
    private final WebSocketTransport transport;
    private final WebSocketConnection.Builder connectionBuilder;
    private RetryPolicy retryPolicy = RetryPolicy.RETRY_INIT_CONNECTION;
    private final WebSocketHandlerSet.WebSocketListener wsListener = new WebSocketHandlerSet.WebSocketListener() {

        @Override
        public void onOpen() {

        }

        @Override
        public void onClosed() {

        }

        // The frame is stored in the delegate before commands are read, because the delegate
        // checks the stored message. Exceptions thrown while parsing or dispatching are logged and
        // the frame is dropped rather than rethrown.
        @Override
        public void onMessage(String message) {
            LOG.trace("message:{}", message);
            try {
                JsonMessage jMsg = new Gson().fromJson(message, JsonMessage.class);

                if (jMsg != null) {
                    jsonDelegate.setMessage(jMsg);

                    LOG.trace("message:{}", jsonDelegate.getMessages());

                    Commands jCommands = jsonDelegate.getCommands();

                    if (jCommands != null) {
                        // The listener is read once into a local, so an unregister on another
                        // thread can't null it between the checks below; every callback for this
                        // frame goes to the same instance.
                        MessageListener listener = messageListener;

                        // Applied even when no listener is registered, since it changes the ping
                        // interval rather than notifying anyone; setOption ignores values of zero
                        // or less.
                        Long pingPong = jCommands.getPingPong();
                        if (pingPong != null) {
                            setPingPong(pingPong);
                        }

                        // Every command present in a single frame is dispatched, in this fixed
                        // order. force_logoff passes the frame's messages text as the reason,
                        // which may be null.
                        if (jCommands.isForceLogoff() && listener != null) {
                            listener.onForceLogoff(jsonDelegate.getMessages());
                        }

                        if (jCommands.isUpdatePolicy() && listener != null) {
                            listener.onUpdatePolicy();
                        }

                        if (jCommands.isUploadLog() && listener != null) {
                            listener.onUploadLog();
                        }

                        if (jCommands.getUpdateNotification() != null && listener != null) {
                            listener.onUpdateNotification(jCommands.getUpdateNotification());
                        }

                        // The three JSON-object commands share onUpdate and are tagged with their
                        // wire key so the listener can tell them apart.
                        if (jCommands.getUpdateSupportSession() != null && listener != null) {
                            listener.onUpdate(new UpdateMessage("update_support_session", jCommands.getUpdateSupportSession()));
                        }

                        if (jCommands.getUpdateChannel() != null && listener != null) {
                            listener.onUpdate(new UpdateMessage("update_channel", jCommands.getUpdateChannel()));
                        }

                        if (jCommands.getUpdateSupportSessionLog() != null && listener != null) {
                            listener.onUpdate(new UpdateMessage("update_support_session_log", jCommands.getUpdateSupportSessionLog()));
                        }

                        if (jCommands.getUpdatePreference() != null && listener != null) {
                            listener.onUpdatePreference(jCommands.getUpdatePreference());
                        }

                    }
                }
            } catch (JsonSyntaxException exj) {
                LOG.error("WebSocketService JsonSyntaxException:\n", exj);
            } catch (Exception ex) {
                LOG.error("WebSocketService fromJson Exception:\n", ex);
            }
        }

        @Override
        public boolean isBinaryMode() {
            return false;
        }
    };

    private final WebSocketHandlerSet.WebSocketStatusListener wsStatusListener = new WebSocketHandlerSet.WebSocketStatusListener() {

        @Override
        public void onStatusChanged(int newStatus, int errorCode) {
            // Read before updateWsStatus overwrites it, so the disconnected branch can tell a lost
            // live session from a failed attempt.
            int currentStatus = getWsStatus();

            // A repeated report of the same status returns here and starts no extra retry.
            if (!updateWsStatus(newStatus)) {
                return;
            }

            // Statuses other than connected and disconnected only update wsStatus and notify
            // listeners.
            switch (newStatus) {
                // connected, no more retries needed
                case WebSocketHandlerSet.STATUS_CONNECTED:
                    retryController.stop();
                    break;
                case WebSocketHandlerSet.STATUS_DISCONNECTED:
                    // For example, connected followed by disconnected switches to RETRY_DROP and
                    // resets the counter before retrying. A disconnect after any other status
                    // keeps the current policy and count, so failures of the initial connection
                    // add up toward giving up.
                    if (WebSocketHandlerSet.STATUS_CONNECTED == currentStatus) {
                        setRetryPolicy(RetryPolicy.RETRY_DROP);

                        LOG.trace("Reset retry policy when websocket session dropped");
                        retryController.reset();
                    }
                    retryController.retry();
                    break;
            }
        }
    };

    /**
     * The handler on the given looper is shared with the RetryControllerImpl. handleMessage
     * returns false, so this class handles none of its messages itself. Transport listeners are
     * attached in start, not here.
     */
    public WebSocketServiceImpl(Looper looper, retry.RetryPolicy retryConfig, JsonMessage.JsonDelegate jsonDelegate) {
        this.handler = new Handler(looper,
                this);
        this.transport = new NettyWebSocketTransport();

        this.jsonDelegate = jsonDelegate;

        this.connectionBuilder = new WebSocketConnection.Builder();

        this.retryController = new RetryControllerImpl(handler, retryConfig);

        this.retryController.setRetryCondition(new RetryController.RetryCondition() {
            @Override
            public boolean shouldRetry() {
                // Without a caller-supplied condition every retry is allowed. The field is read on
                // each attempt, so a later setRetryCondition applies to later retries.
                if (retryCondition == null) {
                    return true;
                }
                return retryCondition.shouldRetry();
            }
        });

        this.retryController.setRetryListener(new RetryController.RetryListener() {
            @Override
            public void onRetry(long retryCount) {
                LOG.trace("retry count:{}", retryCount);
                StatusListener listener = statusListener;
                if (listener != null) {
                    listener.onRetryCount(retryCount);
                }

                // Each retry closes the old session and connects with a connection built from the
                // current options, so options changed after start apply on the next reconnect. The
                // new connection is stored so start can compare its address.
                transport.disconnect(true);
                transport.connect(setConnection(connectionBuilder.build()));

            }

            @Override
            public void onGiveUp() {
                giveUpRetry();
            }
        });
    }

    /**
     * Giving up while still under the initial-connection policy only logs; only a dropped session
     * leads to onRenewServerInfo.
     */
    private void giveUpRetry() {
        LOG.warn("WebSocketService give up the retry due to have reach the Maximum number of retries");
        if (RetryPolicy.RETRY_DROP == retryPolicy) {
            LOG.info("WebSocketService retry policy to renew websocket server info");
            MessageListener listener = messageListener;
            if (listener != null) {
                listener.onRenewServerInfo();
            }
        }
    }

    /**
     * Goes through setOption so the change is synchronized and reaches both the builder and the
     * running transport.
     */
    private void setPingPong(long val) {
        setOption(Option.OPTION_PING_PONG, val);
    }

    private void setRetryPolicy(RetryPolicy newMode) {
        if (retryPolicy != newMode) {
            retryPolicy = newMode;
            LOG.trace("--> WebSocket retry mode:{}", retryPolicy);
        }
    }

    /**
     * Listeners are told only about actual changes, so setting the same status twice is silent.
     */
    private void setServiceStatus(ServiceStatus status) {
        if (serviceStatus != status) {
            serviceStatus = status;
            LOG.trace("--> WS service status:{}", serviceStatus);
            StatusListener listener = statusListener;

            if (listener != null) {
                listener.onServiceStatus(status);
            }
        }
    }

    /**
     * Returns whether the status changed, which the status listener uses to skip duplicate
     * reports.
     */
    private boolean updateWsStatus(int status) {
        if (wsStatus != status) {
            wsStatus = status;
            LOG.trace("--> WebSocket status:{}",
                    wsStatus);
            StatusListener listener = statusListener;
            if (listener != null) {
                listener.onConnectionStatus(wsStatus);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    private WebSocketConnection setConnection(WebSocketConnection buildConnection) {
        connection = buildConnection;
        return connection;
    }

    @Override
    public synchronized void unregister(MessageListener msgListener, StatusListener sttListener) {
        messageListener = null;
        statusListener = null;
    }

    @Override
    public void send(final String msg) {
        // Sent only while the last reported status is connected; otherwise the text is logged and
        // dropped, not queued.
        if (getWsStatus() == WebSocketHandlerSet.STATUS_CONNECTED) {
            LOG.trace("ws send msg:{}", msg);
            transport.send(msg);
        } else {
            LOG.warn("ws has not connected.");
        }
    }

    @Override
    public synchronized void register(MessageListener msgListener, StatusListener sttListener) {
        messageListener = msgListener;
        statusListener = sttListener;
    }

    @Override
    public void setRetryCondition(RetryCondition condition) {
        retryCondition = condition;
    }


    @Override
    public synchronized void setOption(@NonNull Option opt, Object val) {
        switch (opt) {
            case OPTION_ADDRESS:
                // The address string is always created as a WSS scheme address.
                connectionBuilder.setAddress(WebSocketAddress.Scheme.create((String) val, WebSocketAddress.Scheme.Type.WSS));
                break;

            case OPTION_USER_AGENT:
                connectionBuilder.setUserAgent((String) val);
                break;

            case OPTION_DEVICE_UUID:
                connectionBuilder.setDeviceUuid((String) val);
                break;

            case OPTION_AUTHORIZATION:
                connectionBuilder.setAuthorization((String) val);
                break;

            case OPTION_PING_PONG:
                long pingPongInterval = (long) val;
                if (pingPongInterval > 0) {
                    connectionBuilder.setPingInterval(pingPongInterval);
                    transport.setPingInterval(pingPongInterval);
                }
                break;
            case OPTION_PROXY_AUTH:
                // Expects a SimpleEntry of proxy user to password; any other value is ignored
                // without a warning.
                if (val instanceof AbstractMap.SimpleEntry<?, ?>) {
                    AbstractMap.SimpleEntry<String, String> auth = (AbstractMap.SimpleEntry<String, String>) val;
                    connectionBuilder.setProxyUser(auth.getKey());
                    connectionBuilder.setProxyPassword(auth.getValue());
                }
                break;
            case OPTION_CONNECTION_TIMEOUT:
                connectionBuilder.setConnectionTimeout((Integer) val);
                break;
            case OPTION_READ_TIMEOUT:
                connectionBuilder.setReadTimeout((Integer) val);
                break;

            default:
                LOG.warn("WebSocketService Unknown key:{}", opt);
                break;
        }

    }

    @VisibleForTesting
    public int getWsStatus() {
        return wsStatus;
    }


    @Override
    public synchronized void start() throws IllegalArgumentException {
        LOG.trace("");
        // Built before any state changes, so an exception here leaves the service's status
        // untouched.
        WebSocketConnection connectionConfig = connectionBuilder.build();

        WebSocketConnection conn = this.connection;
        if (conn != null && conn.getAddress().equals(connectionConfig.getAddress())) {
            if (serviceStatus == ServiceStatus.STARTING || serviceStatus == ServiceStatus.STARTED) {
                LOG.info("WebSocketService already in start, skip, status:{}", serviceStatus);
                return;
            }
        } else {
            if (serviceStatus == ServiceStatus.STARTING || serviceStatus == ServiceStatus.STARTED) {
                LOG.info("WebSocketService already in start, disconnect the previous one immediately, status:{}", serviceStatus);
                // stop is synchronized too, and Java monitors are reentrant, so calling it here
                // from start on the same thread doesn't block.
                stop();
            }
        }

        setServiceStatus(ServiceStatus.STARTING);

        // A fresh start clears earlier retry counts and goes back to the initial-connection
        // policy.
        retryController.reset();
        setRetryPolicy(RetryPolicy.RETRY_INIT_CONNECTION);

        // Listeners are attached on every start before connect, so status reports from this
        // connection reach this service.
        transport.setListeners(wsListener, wsStatusListener);

        transport.connect(setConnection(connectionConfig));

        setServiceStatus(ServiceStatus.STARTED);
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");

        // Returns without action when already stopping, stopped or idle. Because serviceStatus
        // starts as null, a stop before any start still runs the full sequence and notifies
        // listeners.
        if (serviceStatus == ServiceStatus.STOPPING || serviceStatus == ServiceStatus.STOPPED || serviceStatus == ServiceStatus.IDLE) {
            LOG.info("WebSocketService already in stop or idle, skip, status:{}", serviceStatus);
            return;
        }

        setServiceStatus(ServiceStatus.STOPPING);

        retryController.stop();

        transport.disconnect(true);

        setServiceStatus(ServiceStatus.STOPPED);
    }

}
