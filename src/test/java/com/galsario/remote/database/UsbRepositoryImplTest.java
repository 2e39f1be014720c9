/*
 * Checks UsbRepositoryImpl, which scopes the USB redirection rules in an AccountRepository2 to one
 * account and groups them by a device key. Registrations and removals reach the database on
 * another thread. The test therefore polls hasListener with eventually, and observes the LiveData
 * from listListeners while idling the main looper.
 */
package com.galsario.remote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.UsbRepositoryImpl;
import com.galsario.remote.database.viewmodel.repository.AccountRepository2;
import com.galsario.remote.usb.UsbRedirectRule;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** USB redirection rules of an account: kept per device key, separate per account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class UsbRepositoryImplTest {

    /** Writes run on the database's thread pool. */
    private static boolean eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about 2 s in all. On timeout it returns false
        // instead of throwing, so the caller's assertion reports the failure.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void rulesPerDeviceKeyAndAccount() throws Exception {
        AccountRepository2 repo = new AccountRepository2(ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).usbDao());
        UsbRepositoryImpl alice = new UsbRepositoryImpl(repo, "alice");
        UsbRedirectRule key = new UsbRedirectRule(0x1234, 0x0001, "K1");
        alice.register("keyboard", key);
        alice.register("disk", new UsbRedirectRule(0x1234, 0x0002, null));
        assertTrue(eventually(() -> alice.hasListener("keyboard")));
        // A repository for another account over the same DAO sees none of the first account's
        // device keys.
        assertFalse(new UsbRepositoryImpl(repo, "bob").hasListener("keyboard"));
        AtomicReference<List<UsbRedirectRule>> rules = new AtomicReference<>();
        alice.listListeners("keyboard").observeForever(rules::set);
        // The LiveData delivers on the main looper, so the looper is idled until the first value
        // arrives, for up to 50 rounds.
        for (int i = 0; i < 50 && rules.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the keyboard rule is listed under the keyboard key, and it equals the rule that was
        // registered.
        assertEquals(1, rules.get().size());
        assertEquals(key, rules.get().get(0));

        // Removing the keyboard rule leaves the rule under the disk key in place.
        alice.unregister("keyboard", key);
        assertTrue(eventually(() -> !alice.hasListener("keyboard")));
        assertTrue(alice.hasListener("disk"));
    }
}
