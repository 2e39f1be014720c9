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

/** MainActivity reached without a signed-in account (e.g. the process was recreated) goes back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutAccountReturnsToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();

        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AUTO_SIGNIN", false));
    }
}
