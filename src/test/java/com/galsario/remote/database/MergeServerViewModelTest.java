/*
 * Checks the Room view models for saved sign-ins and per-computer settings, and
 * MergeServerViewModel, which reads both DAOs to build one MergeServer for a user and computer.
 * Writes go through CredentialViewModel and ResolutionViewModel. Every read goes through
 * RoomLiveData.read, so the queued writes have run before anything is checked.
 */
package com.galsario.remote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.MergeServerViewModel;
import com.galsario.remote.database.viewmodel.ResolutionViewModel;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A computer's saved sign-in and settings, merged for a session; settings keep unset values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the database alone, without the app's start
public class MergeServerViewModelTest {

    @Test
    public void mergesCredentialAndSettings() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication());
        CredentialViewModel credentials = new CredentialViewModel(db.credentialDao());
        ResolutionViewModel settings = new ResolutionViewModel(db.settingsDao());
        credentials.write(new Credential("user", "pc1").setAccount("admin").setPassword("pw").setDomain("corp"));
        // A second credential for the same user and computer, this time with a host, is stored as
        // a separate record: the key lookup below counts 2.
        credentials.write(new Credential("user", "pc1").setHost("10.0.0.2").setAccount("root"));
        settings.write(new UserSettings("user", "pc1", "1920x1080", null, Boolean.TRUE));
        // The second settings write leaves resolution and QUIC null. The stored row keeps the
        // earlier values for those two and takes the new power-plan value.
        settings.write(new UserSettings("user", "pc1", null, Boolean.FALSE, null));

        assertEquals(2, RoomLiveData.read(credentials.getCredentials(new CredentialKey("user", "pc1"))).size());
        // The record key adds the host to the user and computer, which selects the second
        // credential, whose account is root.
        assertEquals("root", RoomLiveData.read(credentials.getCredentialByRecord(new RecordKey("user", "pc1", "10.0.0.2"))).getAccount());

        // A computer with nothing stored still produces a MergeServer, with a null account.
        MergeServer merged = RoomLiveData.read(new MergeServerViewModel(db.credentialDao(), db.settingsDao()).getMergeServer(new CredentialKey("user", "pc2")));
        assertNull(merged.getAccount());
        // Reading the settings back shows the two writes combined into one row.
        UserSettings stored = RoomLiveData.read(settings.observeSettings(new CredentialKey("user", "pc1")));
        assertEquals("1920x1080", stored.getResolution());
        assertEquals(Boolean.TRUE, stored.getQuic());
        assertEquals(Boolean.FALSE, stored.getPowerPlan());
        // The merged view for pc1 carries the stored QUIC value through as a true flag.
        assertTrue(RoomLiveData.read(new MergeServerViewModel(db.credentialDao(), db.settingsDao()).getMergeServer(new CredentialKey("user", "pc1"))).getQuicFlag());
    }
}
