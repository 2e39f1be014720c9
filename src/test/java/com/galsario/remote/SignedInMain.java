/*
 * Signs alice in through MainActivityTest.signIn, then builds and sets up MainActivity under
 * Robolectric. It drains the main looper before handing the controller back, so work queued during
 * sign-in and setup has run before a test reads the activity.
 */
package com.galsario.remote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity of alice, signed in as the login screen does it (MainActivityTest.signIn). */
public final class SignedInMain {
    private SignedInMain() {
    }

    /**
     * Drains the main looper and then sleeps 10 ms, until done holds or 300 rounds pass, then
     * drains once more so callbacks posted during the last sleep also run.
     */
    public static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<MainActivity> open() throws InterruptedException {
        MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A supplier that never holds makes idle run all 300 rounds, which gives background work a
        // fixed span to finish.
        idle(() -> false);
        return c;
    }
}
