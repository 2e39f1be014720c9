package com.galsario.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account's idle logout (from the cloud) runs on the main screen: untouched that long, the idle-timeout dialog asks to sign in again. */
@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {

    @Test
    public void idleMainScreenShowsTheTimeoutDialog() throws Exception {
        MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        ((RemoteApp) RuntimeEnvironment.getApplication()).getPolicyStore().get().setIdleLogout(60);
        ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        c.get().onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        c.pause().stop().destroy();
    }
}
