/*
 * Drives the adapter through a series of setItems calls (one item, then two, then empty, then
 * null) and checks that the row count follows the latest list while the list the caller handed
 * over keeps its items.
 */
package com.galsario.file.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.file.FileTransferItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The transfer history's rows follow the lists handed to it, leaving the caller's lists as they were. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class TransferListAdapterTest {

    @Test
    public void emptyingTheHistoryLeavesTheCallersListsAlone() {
        TransferListAdapter adapter = new TransferListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setItems(new ArrayList<>(Collections.singletonList(item("/a.txt"))));
        List<FileTransferItem> shown = new ArrayList<>(Arrays.asList(item("/a.txt"), item("/b.txt")));
        adapter.setItems(shown);
        // This is the case under test: after the two-item list, an empty list must drop the rows
        // without emptying shown, which still holds both items below.
        adapter.setItems(Collections.emptyList());

        assertEquals(0, adapter.getItemCount());
        assertEquals(2, shown.size());

        adapter.setItems(Collections.singletonList(item("/a.txt")));
        adapter.setItems(Collections.singletonList(item("/b.txt")));
        // Null is taken like an empty list: the count falls to zero and no exception escapes.
        adapter.setItems(null);

        assertEquals(0, adapter.getItemCount());
    }

    /**
     * Rows need only a path here; the second constructor argument is left null.
     */
    private static FileTransferItem item(String path) {
        return new FileTransferItem(path, null);
    }
}
