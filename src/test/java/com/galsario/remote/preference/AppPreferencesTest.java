/*
 * Checks under Robolectric that settings written through one AppPreferences instance are read back
 * by a new instance over the same Context, including clearing a nullable flag with null. It also
 * checks that secrets from getCryptoStore survive a new instance and that the legacy file holds no
 * plaintext password.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRoundTripAcrossInstances() {
        AppPreferences prefs = new AppPreferences(context);
        // Before any write, the update mode reads as Integer.MAX_VALUE, the default flag reads
        // true and the nullable flag reads null.
        assertEquals(Integer.MAX_VALUE, prefs.getUpdateMode());
        assertTrue(prefs.getFlagS7Default());
        assertNull(prefs.getFlagS7());

        prefs.setFlagS7(false);
        prefs.setDisplayMode("2");
        prefs.setAskRatingLater(4);
        prefs.setStayLogin(false);

        AppPreferences again = new AppPreferences(context);
        assertEquals(Boolean.FALSE, again.getFlagS7());
        // Once the flag is stored as false, getFlagS7Default reads false as well, so it follows
        // the stored value.
        assertFalse(again.getFlagS7Default());
        assertEquals("2", again.getDisplayMode());
        assertEquals(4, again.getAskRatingLater());
        assertFalse(again.getStayLogin());

        // The clear goes through the second instance, and the first instance's next read already
        // sees null.
        again.setFlagS7(null);
        assertNull(prefs.getFlagS7());
    }

    @Test
    public void secretsAreKeptEncryptedAndSurviveANewInstance() {
        CryptoStore secrets = new AppPreferences(context).getCryptoStore();
        // No Android keystore under Robolectric: the AES fallback store is the one in use.
        assertTrue(secrets.getPreferencesOrNull() instanceof TaskRunner);
        assertNull(secrets.getDevUuid());
        secrets.setDevUuid("uuid-1");
        secrets.setProxyAuthPassword("p@ss");

        CryptoStore again = new AppPreferences(context).getCryptoStore();
        assertEquals("uuid-1", again.getDevUuid());
        assertEquals("p@ss", again.getProxyAuthPassword());
        // A username never set reads as an empty string, not null.
        assertEquals("", again.getProxyAuthUsername());
        // Every stored value in the legacy file is scanned, and none may contain the plaintext
        // password.
        for (Object stored : context.getSharedPreferences("secret_legacy_shared_prefs", Context.MODE_PRIVATE).getAll().values()) {
            assertFalse(String.valueOf(stored).contains("p@ss"));
        }
    }
}
