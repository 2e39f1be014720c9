package com.galsario.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The account's idle logout (from the cloud) runs on the main screen: untouched that long, the idle-timeout dialog asks to sign in again. */
@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {

    @Test
    public void idleMainScreenShowsTheTimeoutDialog() throws Exception {
        MainActivityTest.signIn("alice@example.test", "alice-pass-1"); // her account logs out after 60 s idle
        ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        c.get().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)); // a tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        c.pause().stop().destroy();
    }
}
