/*
 * Checks that a fresh install, where the privacy policy has not been agreed, opens the portal's
 * nav graph on the OOBE destination.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The portal screen routes a fresh install (privacy not agreed yet) to the OOBE. */
@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {

    @Test
    public void freshInstallShowsOobe() {
        PortalActivity activity = Robolectric.buildActivity(PortalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        int shown = ((NavHostFragment) host).getNavController().getCurrentDestination().getId();
        // Comparing resource entry names rather than raw ids makes a failure show readable
        // destination names.
        assertEquals(activity.getResources().getResourceEntryName(R.id.portalFragmentOobe),
                activity.getResources().getResourceEntryName(shown));
    }
}
