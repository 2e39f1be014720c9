/*
 * Signs in, places a managed address in the application restrictions through the
 * RestrictionsManager shadow, then sends the restrictions-changed broadcast and settles. The first
 * broadcast turns on managed mode, drops the login option and starts the portal. The second
 * broadcast carries the same value and must start nothing.
 */
package com.galsario.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.galsario.remote.login.LoginDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A managed backend address pushed by device management signs the user out onto that backend. */
@RunWith(RobolectricTestRunner.class)
public class FqdnChangeListenerTest {

    @Test
    public void managedAddressSignsOutOnce() throws Exception {
        RemoteApp app = MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        Bundle restrictions = new Bundle();
        restrictions.putString("MDM_CUSTOM_API_FQDN", "api.managed.test");
        // The shadow returns this bundle when the app reads its application restrictions.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        MainActivityTest.settle();

        assertTrue(((LoginDataManager) app.getLoginInfo()).isManaged());
        assertNull(app.getLoginInfo().getLoginOption());
        // getNextStartedActivity takes the intent off the queue, so the final check sees only
        // activities started after this point.
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("PortalActivity"));

        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)); // the same address again: no change
        MainActivityTest.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
