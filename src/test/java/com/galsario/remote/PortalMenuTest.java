/*
 * Tests the portal's options menu and the first-run refusal. The menu test clicks Account help,
 * Settings and Send log in turn: help shows a dialog by tag, settings starts
 * PreferencePortalActivity, and send log ends in a chooser intent after background work. Before
 * send log runs, the test clears FileProvider's static cache by reflection. The refusal test taps
 * the policy dialog's negative button and expects the portal to finish.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.preference.PreferencePortalActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The portal's menu (account help, settings, send log) and the first-run refusal. */
@RunWith(RobolectricTestRunner.class)
public class PortalMenuTest {

    @Test
    public void menuOpensHelpSettingsAndMail() throws Exception {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(portal).clickMenuItem(R.id.menuAccountHelp);
        assertNotNull(portal.getSupportFragmentManager().findFragmentByTag("AccountHelpDialogFragment"));

        shadowOf(portal).clickMenuItem(R.id.menuSettings);
        // Settings does not show a dialog; it starts PreferencePortalActivity, read back from the
        // shadow's started-activity queue.
        assertEquals(PreferencePortalActivity.class.getName(),
                shadowOf(portal).getNextStartedActivity().getComponent().getClassName());

        // FileProvider keeps the first test's app folders process-wide
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Send log finishes off the main thread, so the chooser intent is polled for up to 300
        // rounds of idle and a 10 ms sleep.
        shadowOf(portal).clickMenuItem(R.id.menuSendLog);
        Intent mail = null;
        for (int i = 0; i < 300 && mail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            mail = shadowOf(portal).getNextStartedActivity();
        }
        assertNotNull(mail);
        // The mail intent comes wrapped in a chooser, so only the chooser action is checked.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
    }

    @Test
    public void refusingThePolicyClosesThePortal() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment oobe = host.getChildFragmentManager().getPrimaryNavigationFragment();
        DialogFragment policy = (DialogFragment) oobe.getChildFragmentManager().findFragmentByTag("PolicyDialogFragmentForApp");
        ((AlertDialog) policy.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button and an idle pass, the portal must be finishing: refusing the
        // policy leaves the app.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal.isFinishing());
    }
}
