/*
 * Creates the launcher activity from a launcher intent and checks that FirstActivity starts the
 * portal screen and marks itself finishing.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher: FirstActivity hands the launch to the portal screen and finishes. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void launcherOpensPortalAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, FirstActivity.class.getName());
        // Only create() is run: the hand-off happens in onCreate, so start and resume are not
        // needed to see it.
        ActivityController<FirstActivity> c = Robolectric.buildActivity(FirstActivity.class, launcher).create();

        // Robolectric records the started activity on the application's shadow instead of
        // launching it, so its class name can be checked here.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
