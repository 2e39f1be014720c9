/*
 * Signs device-1 in to LocalCloud as alice, then connects NettyWebSocketTransport to the push
 * service using that session's authorization, and checks the statuses and text messages its
 * listeners report. setUp resets the cloud and signs in before each test. tearDown disconnects and
 * resets again, so no connection or pushed state carries into the next test. The transport's
 * callbacks fill two blocking queues, and each test waits on them with five-second timeouts.
 */
package com.galsario.remote.websocket.impl.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.websocket.WebSocketConnection;
import com.galsario.remote.websocket.service.WebSocketAddress;
import com.galsario.remote.websocket.service.WebSocketHandlerSet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The push channel's transport against the cloud stand-in's push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NettyWebSocketTransportTest {
    /**
     * Filled by onMessage in arrival order; being a blocking queue, it lets a test wait up to five
     * seconds for each message.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    /**
     * Holds every status the transport's status listener reports, in order; reaches() drains it.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    private final NettyWebSocketTransport transport = new NettyWebSocketTransport();
    private FulongContext context;

    @Before
    public void setUp() throws Exception {
        LocalCloud.reset();
        context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // The login task must return 2 before any test runs, because connection() is later given
        // the authorization this context holds.
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
        // The listener selects text mode (isBinaryMode false), and only onMessage records
        // anything; open and close leave no trace.
        transport.setListeners(new WebSocketHandlerSet.WebSocketListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onMessage(String message) {
                messages.add(message);
            }

            @Override
            public boolean isBinaryMode() {
                return false;
            }
        }, (status, error) -> statuses.add(status));
    }

    @After
    public void tearDown() {
        transport.disconnect(true);
        LocalCloud.reset();
    }

    /**
     * Builds a WSS connection to the local push service's address for device-1 with a 5000
     * connection timeout; only the authorization differs between tests.
     */
    private WebSocketConnection connection(String authorization) {
        return new WebSocketConnection.Builder()
                .setAddress(WebSocketAddress.Scheme.create(LocalCloud.get().push().getAddress(), WebSocketAddress.Scheme.Type.WSS))
                .setAuthorization(authorization)
                .setDeviceUuid("device-1")
                .setConnectionTimeout(5000)
                .build();
    }

    /**
     * Drains statuses and returns true once the wanted one appears. It returns false if a
     * CONNECTED or DISCONNECTED other than the wanted one comes first, or if five seconds pass
     * with no status. Other statuses are skipped. For example, waiting for CONNECTED and seeing
     * DISCONNECTED returns false at once, without waiting out the timeout.
     */
    private boolean reaches(int status) throws InterruptedException {
        for (Integer s = statuses.poll(5, TimeUnit.SECONDS); s != null; s = statuses.poll(5, TimeUnit.SECONDS)) {
            if (s == status) {
                return true;
            }
            if (s == WebSocketHandlerSet.STATUS_DISCONNECTED || s == WebSocketHandlerSet.STATUS_CONNECTED) {
                return false;
            }
        }
        return false;
    }

    @Test
    public void signedInSessionReceivesItsPushedCommands() throws Exception {
        transport.connect(connection(context.getAuthClient().getAuthorization()));
        assertTrue(reaches(WebSocketHandlerSet.STATUS_CONNECTED));
        assertEquals("{\"commands\":{\"update_notification\":0}}", messages.poll(5, TimeUnit.SECONDS)); // alice has messages

        // The push service must answer this push with 1 before the test looks for the command on
        // the socket.
        assertEquals(1, LocalCloud.get().push().push("alice@example.test", "{\"commands\":{\"force_logoff\":true}}"));
        assertEquals("{\"commands\":{\"force_logoff\":true}}", messages.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void reconnectRightAfterDisconnectReportsNoDrop() throws Exception {
        final String authorization = context.getAuthClient().getAuthorization();
        transport.connect(connection(authorization));
        assertTrue(reaches(WebSocketHandlerSet.STATUS_CONNECTED));

        // The reconnect passes only if the next CONNECTED or DISCONNECTED that reaches() sees is
        // CONNECTED; a DISCONNECTED reported in between would fail it.
        transport.disconnect(false);
        transport.connect(connection(authorization));
        assertTrue(reaches(WebSocketHandlerSet.STATUS_CONNECTED));
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        // A DISCONNECTED status or five silent seconds both make reaches() return false, so either
        // satisfies the assertion.
        transport.connect(connection("Bearer not-a-session"));
        assertFalse(reaches(WebSocketHandlerSet.STATUS_CONNECTED));
    }
}
