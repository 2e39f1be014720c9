package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An EMM pushes a custom API host through app restrictions: the sign-in lookup then uses it. */
@RunWith(RobolectricTestRunner.class)
public class MdmFqdnTest {

    @Test
    public void restrictionChangeSetsTheCustomFqdn() {
        RemoteApp app = (RemoteApp) PortalSignInTest.agreedPortal().get().getApplication(); // the policy agreed starts the core
        Bundle restrictions = new Bundle();
        restrictions.putString("MDM_CUSTOM_API_FQDN", "corp");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("corp", app.accountManager.getFqdnCustomizer().customFqdnPattern);
    }
}
