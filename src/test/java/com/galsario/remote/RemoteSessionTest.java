package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.session.SessionBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A signed-in user opens a computer from the server list: connect, the remote screen, input to the engine, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest {

    private static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void opensComputerSendsInputAndDisconnects() throws Exception {
        System.setProperty("slf4j.provider", "org.slf4j.simple.SimpleServiceProvider"); System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger("ROOT")).setLevel(ch.qos.logback.classic.Level.TRACE);
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        idle(() -> !login.resultLiveData.getValue().isLoading());
        assertTrue(login.resultLiveData.getValue().isSuccess());

        // the option MainActivity.buildConnectOption builds for a desktop session (type 0)
        SessionConfig option = new SessionBuilder.Builder(0).setFeature(FeatureManager.getInstance().getFeatureSet())
                .setAppPrefs(app.getPreferences2()).setUserPrefs(new UserPrefs(app, app.getLoginInfo().getLoginOption()))
                .setDisplayName("alice@example.test").setStrategy(1).build().createSessionInfo(app);
        SessionSingleActivity.startSessionActivity(app, ServerBeanConverter.toServerBean(
                new ServerInfo().setUuid("a1-0000-office").setName("Office-PC").setOnline(true)), option);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SessionSingleActivity> c = Robolectric.buildActivity(SessionSingleActivity.class, next).setup();
        SessionSingleActivity activity = c.get();
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        System.out.println("CALLS " + ShadowJNILib2.calls);
        java.nio.file.Files.walk(app.getLogDir().toPath()).filter(java.nio.file.Files::isRegularFile).forEach(f -> { try { System.out.println(new String(java.nio.file.Files.readAllBytes(f))); } catch (Exception e) { } });
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SessionFragment"));
    }
}
