/*
 * Checks delete on two kinds of RecordViewModel over the app's Room database: RoomViewModel with
 * account-region records and RegionViewModel with region records. The tables are cleared first.
 * The view models apply writes asynchronously, so each write and delete is followed by polling the
 * row count with rowsOnceSettled. The remaining row is then read on the database executor.
 */
package com.galsario.remote.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.RecordViewModel;
import com.galsario.remote.database.viewmodel.RegionViewModel;
import com.galsario.remote.database.viewmodel.RoomViewModel;
import com.galsario.remote.database.viewmodel.repository.KeyValueRepository;
import com.galsario.remote.database.viewmodel.repository.SshKeyRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lookup's stored regions (LookupDatabasePersist): delete removes the given record and keeps the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the database alone, without the app's start
public class RegionViewModelTest {

    @Test
    public void deleteRemovesTheRecord() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication());
        ServerRoomDatabase.writeExecutor.submit(db::clearAllTables).get(); // the database outlives earlier tests

        // This RoomViewModel holds AccountRegionRecord rows through the account-region DAO.
        RoomViewModel rooms = new RoomViewModel(new SshKeyRepository(db.accountRegionDao()));
        rooms.write(new AccountRegionRecord("alice", "eu", null));
        rooms.write(new AccountRegionRecord("alice", "us", null));
        assertEquals(2, rowsOnceSettled(rooms, 2));
        // delete is given a new record with the same user and region code, not the instance that
        // was written, and the test expects the matching row to go.
        rooms.delete(new AccountRegionRecord("alice", "eu", null));
        assertEquals(1, rowsOnceSettled(rooms, 1));
        // The remaining row is the us region. getAllList runs on the database executor rather than
        // on the test thread.
        assertEquals("us", ServerRoomDatabase.executor.submit(() -> rooms.getAllList().get(0).regionCode).get());

        RegionViewModel regions = new RegionViewModel(new KeyValueRepository(db.regionDao()));
        RegionRecord region = new RegionRecord("alice", "1", "eu", "Europe", new RegionRecord.RegionUrlRecordBuilder());
        // The region record is written and then deleted through the same instance.
        regions.write(region);
        assertEquals(1, rowsOnceSettled(regions, 1));
        regions.delete(region);
        assertEquals(0, rowsOnceSettled(regions, 0));
    }

    /** The writes run on a thread pool: reads the row count until it is the expected one, for up to 2 s. */
    private static int rowsOnceSettled(RecordViewModel<?, ?> vm, int expected) throws Exception {
        // -1 never equals an expected count, so the loop always reads at least once, including
        // when 0 rows are expected.
        int rows = -1;
        // There are at most 100 reads and no sleep before the first, so the wait is at most 99 ×
        // 20 ms = 1980 ms. The last count read is returned even if it never matched, so the
        // caller's assertEquals reports the actual value.
        for (int i = 0; i < 100 && rows != expected; i++) {
            if (i > 0) Thread.sleep(20);
            rows = ServerRoomDatabase.executor.submit(() -> vm.getAllList().size()).get();
        }
        return rows;
    }
}
