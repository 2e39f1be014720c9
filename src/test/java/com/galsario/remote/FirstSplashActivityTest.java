/*
 * Forces Build.VERSION.SDK_INT to R so that FirstActivity takes the splash path, then plays both
 * sides of it. The launcher starts the splash screen for a result. The splash screen is created
 * from that intent and timed by advancing the paused main looper. The launcher then receives a
 * canceled result and opens the portal. The real SDK level is saved when the test object is built
 * and put back afterwards.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** API 30 and lower: the launcher runs the splash screen, which fades in and finishes; its result opens the portal. */
@RunWith(RobolectricTestRunner.class)
public class FirstSplashActivityTest {
    /**
     * Read when JUnit constructs the test instance, which happens before the test body changes the
     * value.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // SDK_INT is a static field set by reflection, so without this restore later tests in the
        // same run would also see R.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void splashPlaysThenPortalOpens() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, FirstActivity.class.getName());
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();

        ShadowActivity.IntentForResult splashIntent = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(FirstSplashActivity.class.getName(), splashIntent.intent.getComponent().getClassName());
        // The launcher waits for the splash screen's result, so it is not finishing yet.
        assertFalse(first.isFinishing());

        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class, splashIntent.intent).setup().get();
        // At 500 ms the splash screen is still up, and after 1500 ms in all it has finished, so
        // its finish falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        // The splash view is already hidden by the time the activity finishes.
        assertEquals(View.GONE, splash.findViewById(R.id.splashView).getVisibility());

        // Even a canceled result that carries no data opens the portal.
        shadowOf(first).receiveResult(splashIntent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PortalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }
}
