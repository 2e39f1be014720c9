/*
 * Robolectric tests of ClientService used through ClientServiceConnection. Set-up follows the
 * order the service needs: sign in through LoginViewModel, create the service, register its binder
 * for bindService, bind, register listeners in the connect callback, start the session manager,
 * then wait for the started status. Three listeners turn callbacks into text tags in a shared
 * list, and each test waits with waitFor for a tag to appear. ShadowJNILib2.calls records what
 * reached the engine, so tests can check for connect, proxy or deinitialize calls.
 */
package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ShadowJNILib2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.session.builder.Session;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The session manager as the session screen uses it: bound, started for the signed-in account, a desktop connect and disconnect through the engine. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {
    private RemoteApp app;
    /**
     * Callbacks may add to this list from other threads while waitFor reads it, which is why a
     * copy-on-write list is used. JUnit creates a fresh test object, and so a fresh list, for each
     * test.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ClientServiceConnection connection;
    private ClientService service;
    private ServiceController<ClientService> controller;

    @Before
    public void setUp() throws Exception {
        LocalCloud.reset();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder()
                .setAccount(new AccountItem.Builder().accountId("alice@example.test").credentials("alice-pass-1", null).build())
                .build());
        // The login result is posted asynchronously, so the wait drains the main looper until
        // loading ends. Only then is success asserted.
        waitFor(() -> !login.resultLiveData.getValue().isLoading());
        assertTrue(login.resultLiveData.getValue().isSuccess());

        // create() runs only onCreate. Registering this same instance's binder makes
        // bindClientService connect to it, and controller.destroy() later destroys this same
        // instance.
        controller = Robolectric.buildService(ClientService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.onBind(new Intent(app, ClientService.class)));
        // Listeners are registered only after the bind delivers the API, inside
        // onClientServiceConnected.
        connection = new ClientServiceConnection() {
            @Override
            public void onClientServiceConnected(ClientServiceApi api) {
                registerClient(new NoOpClientServiceStub() {
                    @Override
                    public void onStatusChanged(StreamerInfo status) {
                        events.add("service " + status.status);
                    }
                });
                registerSessionListener(new ClientServiceCallbackStub() {
                    @Override
                    public void onSessionStatusChanged(long id, Session.SessionStatus status, Session session) {
                        events.add("session " + status);
                    }
                });
                registerBuilderListener(new SessionCallbackStub() {
                    @Override
                    public void onSessionStateChanged(long id, com.galsario.remote.session.builder.SessionBuilder.SessionState state, com.galsario.remote.session.builder.SessionBuilder.SessionExtra extra) {
                        // A builder tag gets the error appended only when one is set, as in
                        // "builder FINISH" or "builder PAUSE ERROR_AUTH".
                        events.add("builder " + state + (extra.error == null ? "" : " " + extra.error));
                    }
                });
            }

            @Override
            public void onClientServiceDisconnected(ClientServiceApi api) {
            }

            @Override
            public void unbindClientApi(ClientServiceApi api) {
            }
        };
        connection.bindClientService(app);
        // The session manager is started after binding. Set-up then waits for the started tag, so
        // every test begins with the server running.
        connection.startSessionManager();
        waitFor(() -> events.contains("service STATUS_SERVER_STARTED"));
    }

    @After
    public void tearDown() {
        // Stops the client, destroys the service, and resets the cloud last so the next test
        // starts from default data.
        ClientService.stopClient(app);
        controller.destroy();
        LocalCloud.reset();
    }

    /**
     * The account's office computer, marked online locally.
     */
    private ServerBean office() {
        return new ServerBean().setMacUid("a1-0000-office").setServerName("Office-PC").setMacOnline(true);
    }

    /**
     * Builds the session config for session index 0 from the app's feature set, app preferences
     * and the signed-in account's user preferences.
     */
    private SessionConfig desktop() {
        return new SessionBuilder.Builder(0)
                .setFeature(FeatureManager.getInstance().getFeatureSet())
                .setAppPrefs(app.getAppPreferences())
                .setUserPrefs(new UserPrefs(app, app.getLoginInfo().getLoginOption()))
                .setDisplayName("alice@example.test")
                .build().createSessionInfo(app);
    }

    @Test
    public void connectsDesktopUntilConnectedThenDisconnects() throws Exception {
        // doConnectorStart returns the id at once. The builder then reports FINISH, the session
        // becomes reachable by id and reports its start, and the service posts a foreground
        // notification.
        long id = connection.doConnectorStart(office(), desktop());
        waitFor(() -> events.contains("builder FINISH"));
        assertNotNull(connection.getSession(id));
        waitFor(() -> events.contains("session STATUS_SESSION_START"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // After stopping, the session object is still reachable by id with status
        // STATUS_SESSION_STOP. The engine must also have received a connect for this id.
        connection.stopSession(id);
        waitFor(() -> events.contains("session STATUS_SESSION_STOP"));
        assertEquals(Session.SessionStatus.STATUS_SESSION_STOP, connection.getSession(id).status);
        assertTrue(ShadowJNILib2.calls.contains("connect " + id));

        // Stopping the client stops the server, and the engine is deinitialized.
        ClientService.stopClient(app);
        waitFor(() -> events.contains("service STATUS_SERVER_STOP"));
        assertTrue(ShadowJNILib2.calls.contains("deinitialize"));
    }

    @Test
    public void wrongPasswordOfflineOrUnreachableComputerIsRefused() throws Exception {
        // A wrong OS password reaches the engine as a connect but pauses the builder with
        // ERROR_AUTH, and no session exists for the id.
        long id = connection.doConnectorStart(office().setMacOsPwd("wrong"), desktop());
        waitFor(() -> events.contains("builder PAUSE ERROR_AUTH"));
        assertEquals(null, connection.getSession(id));
        assertTrue(ShadowJNILib2.calls.contains("connect " + id));

        // given up; the spare PC is offline in the cloud's data: the engine does not reach it
        connection.doConnectorCancel(id);
        // startsWith is used because a STOPPED tag may carry an error suffix.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("builder STOPPED")));
        connection.doConnectorStart(new ServerBean().setMacUid("a1-0003-spare").setMacOnline(true), desktop());
        waitFor(() -> events.contains("builder PAUSE ERROR_SESSION_CONNECT_FAILED"));
        // This still checks the first, cancelled id, which never got a session.
        assertEquals(null, connection.getSession(id));

        // the laptop lists no address the handshake could reach: the engine is never asked
        long laptop = connection.doConnectorStart(new ServerBean().setMacUid("a1-0001-laptop").setMacOnline(true), desktop());
        waitFor(() -> events.contains("builder PAUSE ERROR_HANDSHAKE_FAILED"));
        assertFalse(ShadowJNILib2.calls.contains("connect " + laptop));
    }

    @Test
    public void cloudPushReachesTheServiceAndForcedLogoffStopsIt() throws Exception {
        // the socket opens at the address the signed-in policy names; a push counts only live connections
        waitFor(() -> LocalCloud.get().push().push("alice@example.test", "{\"commands\":{\"force_logoff\":true}}") > 0);
        // The pushed force_logoff command stops the server.
        waitFor(() -> events.contains("service STATUS_SERVER_STOP"));
    }

    /** The service destroyed while its server runs stops the server (engine, network monitor, auth client) first. */
    @Test
    public void destroyingTheRunningServiceStopsItsServer() throws Exception {
        // The STOP tag is asserted with no wait, so it is recorded during onDestroy on this
        // thread.
        controller.destroy();
        assertTrue(events.contains("service STATUS_SERVER_STOP"));
    }

    @Test
    public void systemProxyChangeReachesTheEngine() throws Exception {
        // The proxy properties are JVM-wide, so they are set only for this test and cleared in
        // finally to keep them from reaching later tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        try {
            ClientService.sendProxyChangedBroadcast(app);
            waitFor(() -> ShadowJNILib2.calls.contains("proxy 127.0.0.1:3128"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Checks the condition up to 500 times, draining the main looper and sleeping 10 ms after each
     * false result. met keeps the last result. After the 500th false check the loop exits without
     * checking again, and the assertion fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 500 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", met);
    }
}
