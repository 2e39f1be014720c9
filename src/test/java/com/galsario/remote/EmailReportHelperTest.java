package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Send log" on the portal zips the logs and hands a report mail to the support address. */
@RunWith(RobolectricTestRunner.class)
public class EmailReportHelperTest {

    @Test
    public void sendLogMailsTheReportWithTheLogs() throws Exception {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        shadowOf(portal).clickMenuItem(R.id.menuSendLog);
        Intent chooser = null;
        for (int i = 0; i < 300 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(portal).getNextStartedActivity();
            Thread.sleep(10);
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{((AppContext) portal.getApplication()).getBaseUrl()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("3.8.4.6"));
        android.net.Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(logs.getPath().endsWith("log.zip"));
    }
}
