/*
 * Robolectric test of ServerListViewModel. The view model is given two server groups: one the
 * account's computers fetched from the cloud, the other a local group holding a single offline
 * computer. After a refresh, the test reads the merged rows and groups and applies ServerItem's
 * status and text filters. The FulongContext is built directly from FulongContextGlobal and given
 * a token from LocalCloud.signIn, with no login flow.
 */
package com.galsario.remote.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.fulong.FeatureSet;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.FulongContextGlobal;
import com.galsario.fulong.UserAgent;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Remote tab's list: the signed-in account's computers from the cloud plus the local ones, then search and status filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class ServerListViewModelTest {

    @Test
    public void listsAccountComputersAndFilters() throws Exception {
        FulongContext ctx = new FulongContextGlobal("dev-1", new UserAgent.Builder().build(), "test", new FeatureSet()).createContext();
        // The token comes straight from the cloud's sign-in, so the context is authenticated
        // without running LoginTask.
        ctx.getAuth().setToken(LocalCloud.get().signIn("alice@example.test", "alice-pass-1"));

        ServerListViewModel vm = new ServerListViewModel(RuntimeEnvironment.getApplication());
        ServerInfo added = new ServerInfo().setName("Lab").setSiteName("local-1").setOnline(false);
        // forLocal receives null where forAccount receives the context. Its only server is the
        // offline Lab entry built above.
        vm.setServerGroups(ServerGroup.forAccount(ctx, "alice"), ServerGroup.forLocal(null, "alice").setServers(Collections.singletonList(added)));
        List<Resource.Status> states = new ArrayList<>();
        // observeForever records every status the refresh posts. getValue alone would show only
        // the latest one, so the LOADING status asserted below would be missed.
        vm.getRefreshResult().observeForever(r -> states.add(r.status));

        // A zero delay starts the first refresh right away.
        vm.refresh(0, TimeUnit.MILLISECONDS);
        // Waits up to 100 rounds of 20 ms (about 2 seconds) for SUCCESS, and stops the view model
        // before asserting.
        for (int i = 0; i < 100 && !states.contains(Resource.Status.SUCCESS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        vm.stop();
        assertTrue(states.contains(Resource.Status.LOADING));
        assertEquals(Resource.Status.SUCCESS, vm.getRefreshResult().getValue().status);
        assertEquals("4/5", vm.getRefreshResult().getValue().data.detail.getSummary()); // the spare PC is offline

        Collection<ServerItem> rows = vm.getServers().getValue();
        // Six rows: the five account computers counted in 4/5, plus the local Lab entry.
        assertEquals(6, rows.size());
        GroupItem group = vm.getGroups().getValue().get(0);
        assertNotNull(group.items.valueAt(0));
        assertEquals(GroupItem.GroupType.DEFAULT_GROUP, group.type);

        List<ServerItem> list = new ArrayList<>(rows);
        // The status filter keeps 4 of the 6 rows. The two dropped are the offline spare PC and
        // the offline Lab entry.
        assertEquals(4, new ServerItem.ServerStatusFilter(null).apply(list).size());
        // Matching "lap" by computer name finds only the laptop, whose info carries the cloud's
        // uuid and features.
        List<ServerItem> found = new ServerItem.ServerTextFilter(null).withQuery("lap").byComputerName(true).apply(list);
        assertEquals(1, found.size());
        assertEquals("Laptop", found.get(0).getServerInfo().getName());
        assertEquals("a1-0001-laptop", found.get(0).getServerInfo().getUuid());
        assertNotNull(found.get(0).getServerInfo().getFeatures());
    }
}
