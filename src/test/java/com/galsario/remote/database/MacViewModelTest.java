/*
 * Checks MacViewModel over a TaskRepository backed by the app's Room database. Records are
 * written, read back as a list through RoomLiveData.read, turned into RecentServer rows, and
 * deleted by query. Single reads by query run on ServerRoomDatabase.executor, after the write
 * executor has been drained so the delete has already been applied.
 */
package com.galsario.remote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.repository.TaskRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Recent connections: kept per user, newest first, removed by address and type; rows follow the live computer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the database alone, without the app's start
public class MacViewModelTest {

    @Test
    public void recentConnectionsPerUser() throws Exception {
        MacViewModel vm = new MacViewModel(new TaskRepository(RuntimeEnvironment.getApplication()));
        RecentRecord older = new RecentRecord("alice", "pc-1", 0);
        // lastConnectTime sets the order: 200 is newer than 100, so pc-2 is expected first.
        older.lastConnectTime = 100;
        RecentRecord newer = new RecentRecord("alice", "pc-2", 2);
        newer.lastConnectTime = 200;
        vm.write(older);
        vm.write(newer);
        // A record for a second user must not appear in the first user's list, which is why the
        // expected count is 2.
        vm.write(new RecentRecord("bob", "pc-9", 0));

        // With a null address, the query returns both of the user's records, even though they have
        // types 0 and 2.
        List<RecentRecord> list = RoomLiveData.read(vm.getListLiveByQuery(new TaskQuery("alice", null, 0)));
        assertEquals(2, list.size());
        assertEquals("pc-2", list.get(0).address);

        RecentServer row = list.get(1).toRecentServer();
        // A ServerInfo whose site name equals the row's address updates the row and reports true.
        // The row's name then becomes the computer's name, Office.
        assertTrue(row.update(new ServerInfo().setSiteName("pc-1").setName("Office").setOnline(true)));
        assertEquals("Office", row.getName());

        vm.deleteByQuery(new TaskQuery("alice", "pc-1", 0));
        // Waiting on an empty task on the write executor makes the following reads come after the
        // delete that was queued there.
        ServerRoomDatabase.writeExecutor.submit(() -> { }).get();
        // getByQuery runs on the database executor, not on the test thread. The deleted record
        // reads as null, while the type-2 record is still found.
        assertNull(ServerRoomDatabase.executor.submit(() -> vm.getByQuery(new TaskQuery("alice", "pc-1", 0))).get());
        assertEquals("pc-2", ServerRoomDatabase.executor.submit(() -> vm.getByQuery(new TaskQuery("alice", "pc-2", 2))).get().address);
    }
}
