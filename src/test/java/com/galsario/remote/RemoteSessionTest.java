package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.session.SessionCreator;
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
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void opensComputerSendsInputAndDisconnects() throws Exception {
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
        ActivityController<SessionSingleActivity> controller = Robolectric.buildActivity(SessionSingleActivity.class, next).setup();
        SessionSingleActivity activity = controller.get();
        idle(() -> ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("video ")));
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("SessionFragment");
        assertTrue(screen instanceof SessionCreator);
        String id = ShadowJNILib2.calls.stream().filter(c -> c.startsWith("video ")).findFirst().get().substring(6);

        View desktop = screen.getView();
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        long t = SystemClock.uptimeMillis();
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desktop.getWidth() / 2f, desktop.getHeight() / 2f, 0));
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, desktop.getWidth() / 2f, desktop.getHeight() / 2f, 0));
        idle(() -> ShadowJNILib2.calls.contains("mouse " + id + " 640,360,0"));
        assertTrue(ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("key " + id)));
        assertTrue(ShadowJNILib2.calls.contains("mouse " + id + " 640,360,1"));
        assertTrue(ShadowJNILib2.calls.contains("mouse " + id + " 640,360,0"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(() -> ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("sessionStop " + id)));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("sessionStop " + id)));
    }
}
