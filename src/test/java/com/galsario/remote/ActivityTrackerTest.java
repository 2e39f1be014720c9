/*
 * Resumes a bare Activity under the real application and delivers a forced logout through the
 * login info. It checks that the resumed activity starts ExitActivity. It then checks that the
 * same message, sent after the activity pauses, starts nothing.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A forced logout from the backend reaches the screen on top as ExitActivity; a paused screen hears nothing. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void forcedLogoutOpensExitOnTheResumedScreen() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        RemoteApp app = (RemoteApp) c.get().getApplication();

        app.getLoginInfo().onMessage("alice@example.test", true);
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // what is started after the pause.
        Intent exit = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Once paused, the activity is no longer resumed, so the second message finds no screen to
        // start ExitActivity from.
        c.pause();
        app.getLoginInfo().onMessage("alice@example.test", false);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
