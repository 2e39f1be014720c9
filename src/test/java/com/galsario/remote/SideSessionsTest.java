package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.ClientService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Alice opens the side sessions of a computer from the main screen: file transfer, chat, command prompt, SSH. */
@RunWith(RobolectricTestRunner.class)
public class SideSessionsTest {
    private RemoteApp app;
    private MainActivity main;

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void signIn() throws Exception {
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
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends Activity> T open(int sessionType, Class<T> screen) {
        main.connectServer(new ServerItem(new ServerInfo().setUuid("a1-0000-office").setName("Office-PC").setOnline(true)),
                main.buildConnectOption(sessionType, false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
        return c.get();
    }

    @Test
    public void fileTransferBrowsesRemoteFiles() throws Exception {
        FileTransfer2Activity activity = open(3, FileTransfer2Activity.class);
        waitFor(() -> false);
    }
}
