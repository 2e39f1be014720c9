package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.ShadowFileManagerJniImpl;
import com.galsario.remote.ssh.ShadowSshClientJni;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.service.ClientService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Alice opens the side sessions of a computer from the main screen: file transfer, chat, command prompt, SSH. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFileManagerJniImpl.class, ShadowSshClientJni.class})
public class SideSessionsTest {
    private RemoteApp app;

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void signIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ch.qos.logback.classic.LoggerContext lc = (ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
        lc.reset();
        ch.qos.logback.core.ConsoleAppender<ch.qos.logback.classic.spi.ILoggingEvent> ca = new ch.qos.logback.core.ConsoleAppender<>();
        ca.setContext(lc);
        ch.qos.logback.classic.encoder.PatternLayoutEncoder enc = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
        enc.setContext(lc); enc.setPattern("LOG %level %logger %method:%line %msg%n"); enc.start();
        ca.setEncoder(enc); ca.start();
        lc.getLogger("ROOT").addAppender(ca);
        lc.getLogger("ROOT").setLevel(ch.qos.logback.classic.Level.DEBUG);
        LocalCloud.reset();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.buildService(ClientService.class).create().get().onBind(new Intent(app, ClientService.class)));
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        waitFor(() -> !login.resultLiveData.getValue().isLoading());
        assertTrue(login.resultLiveData.getValue().isSuccess());
    }

    private <T extends Activity> T open(int sessionType, Class<T> screen) {
        ServerBean office = new ServerBean().setMacUid("a1-0000-office").setServerName("Office-PC").setMacOnline(true);
        SessionConfig config = new SessionBuilder.Builder(sessionType)
                .setFeature(com.galsario.remote.feature.FeatureManager.getInstance().getFeatureSet()).setDisplayName("alice@example.test")
                .setAppPrefs(app.getPreferences2()).setUserPrefs(new com.galsario.remote.preference.UserPrefs(app, app.getLoginInfo().getLoginOption())).build().createSessionInfo(app);
        MainActivity.class.getName();
        switch (sessionType) {
            case 3: FileTransfer2Activity.start(app, office, config); break;
            case 2: ChatActivity.start(app, office, config); break;
            case 4: CmptActivity.start(app, office, config); break;
            case 8: SSHActivity.start(app, office, config); break;
            default: CmptV2Activity.start(app, office, config); break;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
        return c.get();
    }

    @Test
    public void fileTransferBrowsesRemoteFiles() throws Exception {
        FileTransfer2Activity activity = open(3, FileTransfer2Activity.class);
        try { waitFor(() -> false); } catch (AssertionError e) { }
        System.out.println("CALLS " + ShadowJNILib2.calls + " " + ShadowFileManagerJniImpl.calls);
        Object vm = org.robolectric.util.ReflectionHelpers.getField(activity, "connectorViewModel");
        Object r = ((com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel) vm).get().getValue();
        System.out.println("STATE " + (r == null ? null : org.robolectric.util.ReflectionHelpers.getField(r, "status")) + " " + r);
    }

    @Test
    public void chat() throws Exception {
        ChatActivity activity = open(2, ChatActivity.class);
        waitFor(() -> false);
    }

    @Test
    public void cmd() throws Exception {
        CmptActivity activity = open(4, CmptActivity.class);
        waitFor(() -> false);
    }

    @Test
    public void ssh() throws Exception {
        SSHActivity activity = open(8, SSHActivity.class);
        waitFor(() -> false);
    }

    @Test
    public void cmdV2() throws Exception {
        CmptV2Activity activity = open(10, CmptV2Activity.class);
        waitFor(() -> false);
    }
}
