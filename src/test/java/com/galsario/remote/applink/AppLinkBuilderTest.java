/*
 * Checks the launch mode that AppLinkBuilder derives from five inputs: sign-in state, a portal
 * link and its type, a policy flag and a pending app link. Each case builds a fresh builder and
 * compares the resulting AppLinkModeValue.
 */
package com.galsario.remote.applink;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.galsario.remote.applink.AppLinkMode.AppLinkModeValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How FirstActivity opens the portal: fresh task, fresh task keeping the account, or portal on top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class AppLinkBuilderTest {
    /**
     * The arguments are, in order: user id, signed-in flag, portal link, portal type, policy
     * allowed, and pending app link. Only getMode of the built object is read.
     */
    private static AppLinkModeValue mode(String user, boolean loggedIn, Uri link, Integer type, boolean allowed, Uri pending) {
        return new AppLinkBuilder.Builder().setUserId(user).setLoggedIn(loggedIn).setPortalUri(link).setPortalType(type)
                .setPolicyAllowed(allowed).setAppLinkUri(pending).build().getMode();
    }

    @Test
    public void modeFollowsLinkAndSignIn() {
        Uri link = Uri.parse("st-business://com.galsario.business?uuid=u1");
        // Nothing set gives TASK_NEW, and a signed-in user or a pending link on its own gives
        // TASK_DEFAULT. A portal link of type 0 skips login only when the user is signed in and
        // the policy allows it; otherwise it gives TASK_NEW.
        assertEquals(AppLinkModeValue.TASK_NEW, mode(null, false, null, null, true, null));
        assertEquals(AppLinkModeValue.TASK_DEFAULT, mode("u", true, null, null, true, null));
        assertEquals(AppLinkModeValue.TASK_DEFAULT, mode(null, false, null, null, true, link));
        assertEquals(AppLinkModeValue.TASK_NEW_SKIP_LOGIN, mode("u", true, link, 0, true, null));
        assertEquals(AppLinkModeValue.TASK_NEW, mode("u", true, link, 0, false, null));
        assertEquals(AppLinkModeValue.TASK_NEW, mode(null, false, link, 0, true, null));
    }
}
