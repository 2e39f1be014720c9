/*
 * Checks UserViewModel over the user DAO. AccountRecord rows, with their sign-in modes and
 * encrypted credential field, are written and then read back with ServerQuery, either by key or by
 * mode. The tables are cleared first, and every read goes through RoomLiveData.read so it sees the
 * queued writes. The last step clears the read-back record's credentials and writes it again.
 */
package com.galsario.remote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.UserViewModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Remembered accounts: stored through Room, read back per sign-in mode, biometric field kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the database alone, without the app's start
public class UserViewModelTest {

    @Test
    public void storesAccountsAndFiltersBySignInMode() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication());
        ServerRoomDatabase.writeExecutor.submit(db::clearAllTables).get(); // the database outlives earlier tests
        UserViewModel vm = new UserViewModel(db.userDao());
        AccountRecord standard = new AccountRecord("key-a").setAccountId("a").setEmail("a@example.com");
        // Sign-in mode 0 is added to this account's auth types, and the second account gets mode
        // 1.
        standard.getAuthTypes().add(0);
        // The encrypted field holds a 3-byte IV and 2 encrypted bytes. After the round trip, only
        // the IV length is checked.
        AccountRecord.EncryptedFieldHolder field = new AccountRecord.EncryptedFieldHolder.EncryptedFieldBuilder()
                .setIv(new byte[]{1, 2, 3}).setEncryptedBytes(new byte[]{9, 8}).build();
        // setCredentials receives the plain credential and the field's encrypted value. After the
        // round trip, the record is expected to report the fingerprint as bound.
        standard.setCredentials(null, "secret", field.encryptedValue);
        AccountRecord remote = new AccountRecord("key-b").setAccountId("b");
        remote.getAuthTypes().add(1);
        vm.write(standard);
        vm.write(remote);

        // A ServerQuery holds a key and a mode flag. Looked up by key with false, the first
        // account comes back with its credential.
        AccountRecord back = RoomLiveData.read(vm.getUser(new ServerQuery("key-a", false)));
        assertEquals("secret", back.getCredential());
        assertTrue(back.isFingerprintBound());
        assertEquals(3, back.getEncryptedField().getIv().length);

        // With no key, true selects only the account with mode 1, and null selects both accounts.
        List<AccountRecord> remoteOnly = RoomLiveData.read(vm.getUsers(new ServerQuery(null, true)));
        assertEquals(1, remoteOnly.size());
        assertEquals("key-b", remoteOnly.get(0).uniqueId);
        assertEquals(2, RoomLiveData.read(vm.getUsers(new ServerQuery(null, null))).size());

        // clearing the credentials unbinds the fingerprint
        back.updateCredentials(null, null, null);
        // When the cleared record is written back under the same key, it reads with no credential
        // and no fingerprint binding.
        vm.write(back);
        AccountRecord cleared = RoomLiveData.read(vm.getUser(new ServerQuery("key-a", null)));
        assertFalse(cleared.isFingerprintBound());
        assertNull(cleared.getCredential());
    }
}
