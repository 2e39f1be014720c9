/*
 * Builds ServerListAdapter on a plain activity with FilterOptions, a search filter and an
 * in-memory store for collapsed groups, then feeds it two groups. Item counts are checked as
 * search and collapsing change what the adapter lists.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.galsario.remote.ServerSearchFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.GroupItem;
import com.galsario.remote.serverlist.ServerItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grouped remote list: headers with their computers, search narrowing, collapsing a group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerListAdapterTest {

    /**
     * Adds one online ServerItem per name, keyed by that name; hasItems is true only when at least
     * one name is given.
     */
    private static GroupItem group(int id, String name, String... computers) {
        GroupItem g = GroupItem.forGroup(id, name, false);
        for (String c : computers) {
            g.items.put(c, new ServerItem(new ServerInfo().setName(c).setSiteName(c).setOnline(true)));
        }
        g.hasItems = computers.length > 0;
        return g;
    }

    @Test
    public void listsGroupsWithTheirComputersNarrowsBySearchAndCollapses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Set<String> collapsed = new HashSet<>();
        FilterOptions options = new FilterOptions("alice");
        ServerListAdapter adapter = new ServerListAdapter(activity, false, new ServerListAdapter.ExpandedStateStore() {
            @Override
            public Set<String> load() { return collapsed; }

            @Override
            public void save(Set<String> c) { }
        }, options, new ServerSearchFilter());

        GroupItem home = group(2, "Home", "Laptop");
        adapter.setData(Arrays.asList(group(1, "Office", "PC-A", "PC-B"), home));
        // Two group headers plus three computers give 5 items.
        assertEquals(5, adapter.getItemCount());

        options.setSearch(true, "lap");
        // Only Laptop matches "lap", so the 2 items are Home's header and Laptop, and Office drops
        // out.
        assertEquals(2, adapter.getItemCount());

        options.setSearch(false, null);
        // Collapsing Home leaves two headers plus Office's two computers, 4 items. Because save
        // discards its argument, the final check shows that the adapter changed the set returned
        // by load directly.
        adapter.onNameChanged(1, home.getGroupTag());
        assertEquals(4, adapter.getItemCount());
        assertEquals(collapsed, new HashSet<>(Arrays.asList(home.getGroupTag())));
    }
}
