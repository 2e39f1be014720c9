/*
 * Robolectric tests of the Remote tab in a signed-in main screen, driven through its real views:
 * tapping computer rows and their buttons, searching, selecting, grouping and filtering. Each test
 * opens the screen through SignedInMain. row() forces a layout of the tab's RecyclerView and finds
 * a computer's row by its name text. groupOf and headers walk the same laid-out children to read
 * group headers, and popupTap drives the toolbar popups. Started activities are read from the
 * application shadow's queue of started intents. Cloud edits made by a test are dropped after it
 * by LocalCloud.reset.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.session.SessionSingleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Remote tab of signed-in alice: her computers from the cloud, connected by the row's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ServerListFragmentTest {

    /**
     * Returns the laid-out child of the tagged fragment's list whose title text equals name, or
     * null if no laid-out row matches; tests use null to assert that a computer is filtered out. A
     * tag ending in RECENT selects the recent list and its item_title text; any other tag selects
     * the remote list and its server_name text. It is public static so other test classes reuse
     * it.
     */
    public static View row(MainActivity a, String tag, String name) {
        RecyclerView rv = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(
                tag.endsWith("RECENT") ? R.id.live_recycler_view : R.id.remote_recycler_view);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at a
        // fixed 480 by 4000 pixels. Only rows that fit in that height become children, so a row
        // far down a long list would not be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(tag.endsWith("RECENT") ? R.id.item_title : R.id.server_name);
            // A null text view means this child has no view with that id, such as a group header;
            // contentEquals compares the CharSequence without converting it to a String first.
            if (t != null && name.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    @After
    public void forgetCloudEdits() {
        // Runs after each test so groups created or computers moved in the local cloud do not
        // carry into the next test.
        LocalCloud.reset();
    }

    /**
     * Pops the next intent from the application's queue of started activities and returns its
     * target class name, or null when nothing was started. Each call consumes one intent, so two
     * clicks are checked with two calls, in order.
     */
    private static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tapOnComputerOpensDesktopSession() throws Exception {
        MainActivity a = SignedInMain.open().get();
        View office = row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC");
        assertNotNull(row(a, "MAIN_FRAGMENT_REMOTE", "Laptop"));

        // A tap on the row itself, not on one of its buttons, must start the desktop session
        // activity.
        office.performClick();
        assertEquals(SessionSingleActivity.class.getName(), started());
    }

    @Test
    public void rowButtonsPickSessionTypeOrDetail() throws Exception {
        MainActivity a = SignedInMain.open().get();
        View office = row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC");

        // Goes by what the code does, not the ids: the row's action_edit button starts the chat
        // screen and its action_remove button starts the detail screen. Each is checked by
        // consuming one started intent.
        office.findViewById(R.id.action_edit).performClick();
        assertEquals(ChatActivity.class.getName(), started());
        office.findViewById(R.id.action_remove).performClick();
        assertEquals(SRSDetailActivity.class.getName(), started());
    }

    /** The toolbar's search opens over the list; a text no computer matches shows the nothing-found view. */
    @Test
    public void searchWithoutMatchShowsNothingFound() throws Exception {
        MainActivity a = SignedInMain.open().get();
        View remote = a.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE").getView();
        // Opening search from the toolbar must hide the Remote tab's filter toolbar before any
        // text is entered.
        a.findViewById(R.id.toolbar).findViewById(R.id.menuSearch).performClick();
        SignedInMain.idle(() -> false);
        assertEquals(View.GONE, remote.findViewById(R.id.filter_toolbar_layout).getVisibility());
        ((androidx.appcompat.widget.SearchView) a.findViewById(R.id.searchView)).setQuery("Nowhere-PC", false);
        SignedInMain.idle(() -> false);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.search_empty_view).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.remote_recycler_view).getVisibility());
    }

    /** Web-Server is an SSH computer in the cloud's list: a tap offers its SSH sessions, a new one opens the SSH terminal. */
    @Test
    public void tapOnSshComputerOffersItsSshSessions() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // A tap on an SSH computer's row opens a session list dialog instead of starting an
        // activity. dialog() returns that dialog's root view, whose srs_name shows the computer's
        // name.
        row(a, "MAIN_FRAGMENT_REMOTE", "Web-Server").performClick();
        View sessions = dialog(a, "SSHSessionListDialog");
        assertEquals("Web-Server", ((TextView) sessions.findViewById(R.id.srs_name)).getText().toString());

        // tv_create asks for a new session, which must launch the SSH terminal activity.
        sessions.findViewById(R.id.tv_create).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSHActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Waits until a fragment with the tag is present, then returns the decor view of its dialog's
     * window. A dialog's views live in their own window, outside the activity's view hierarchy, so
     * they must be searched from there.
     */
    private static View dialog(MainActivity a, String tag) throws InterruptedException {
        SignedInMain.idle(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The group header the named computer is listed under. */
    private static String groupOf(MainActivity a, String name) {
        // Walks the laid-out children in order, remembering the last header title seen. Headers
        // precede their computers, so the header held when the named row is reached is its group.
        // The named computer must be listed, since row() returning null would fail on getParent.
        RecyclerView rv = (RecyclerView) row(a, "MAIN_FRAGMENT_REMOTE", name).getParent();
        String header = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.info_item_title);
            TextView server = rv.getChildAt(i).findViewById(R.id.server_name);
            if (title != null) header = title.getText().toString();
            if (server != null && name.contentEquals(server.getText())) return header;
        }
        return null;
    }

    @Test
    public void createdGroupTakesTheComputerMovedIntoIt() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // A long press starts selection and a plain tap on Laptop follows. While selecting, the
        // create-group button must be shown.
        row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").performLongClick();
        SignedInMain.idle(() -> false);
        row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").performClick();
        assertTrue(a.findViewById(R.id.createGroupButton).isShown()); // the team lets alice create groups
        // Two groups are created through the CREATE_GROUP dialog: Lab, and then Ops, which stays
        // empty. button1 is the dialog's positive button.
        a.findViewById(R.id.createGroupButton).performClick();
        View create = dialog(a, "CREATE_GROUP");
        ((com.google.android.material.textfield.TextInputLayout) create.findViewById(R.id.rename_edittext)).getEditText().setText("Lab");
        create.findViewById(android.R.id.button1).performClick();
        SignedInMain.idle(() -> false);
        a.findViewById(R.id.createGroupButton).performClick(); // a second, empty group
        create = dialog(a, "CREATE_GROUP");
        ((com.google.android.material.textfield.TextInputLayout) create.findViewById(R.id.rename_edittext)).getEditText().setText("Ops");
        create.findViewById(android.R.id.button1).performClick();
        SignedInMain.idle(() -> false);

        // Move opens the group picker for the current selection. Its list is laid out by hand so
        // that its children exist, and the child at index 1 must be Lab.
        a.findViewById(R.id.moveButton).performClick();
        RecyclerView groups = dialog(a, "GroupSelectDialog").findViewById(R.id.group);
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 2000);
        TextView lab = groups.getChildAt(1).findViewById(R.id.group_checked_text);
        assertEquals("Lab", lab.getText().toString());
        lab.performClick();
        dialog(a, "GroupSelectDialog").findViewById(R.id.ok).performClick();
        // Waits until the list shows Laptop under Lab. Office-PC was never moved, so it stays
        // under the default group's name taken from resources.
        SignedInMain.idle(() -> "Lab".equals(groupOf(a, "Laptop")));

        assertEquals("Lab", groupOf(a, "Laptop"));
        assertEquals(a.getString(R.string.PREF_DEFAULT_GROUP_NAME), groupOf(a, "Office-PC"));

        // The group view filtered by Lab lists Lab alone.
        popupTap(a, R.id.servers_group_selector, R.id.recycler_view, "Lab", R.id.radio_item_container);
        // Filtered to Lab, only Laptop is listed and the empty Ops header is gone. Picking the
        // all-groups entry brings the Ops header back, so whether an empty group shows depends on
        // the filter.
        assertEquals("Lab", groupOf(a, "Laptop"));
        assertNull(row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC"));
        assertFalse(headers(a).contains("Ops"));
        popupTap(a, R.id.servers_group_selector, R.id.recycler_view, a.getString(R.string.group_all), R.id.radio_item_container);
        assertTrue(headers(a).contains("Ops"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a tap outside closes it

        // The computer view filtered by the group picked in the group selector.
        popupTap(a, R.id.servers_display_pattern, R.id.viewPatternList, a.getString(R.string.viewComputers), R.id.pattern_row);
        // Unticking "Show offline" there drops the offline Spare-PC.
        assertNotNull(row(a, "MAIN_FRAGMENT_REMOTE", "Spare-PC"));
        // Tapping the show-offline row turns that option off, so the offline Spare-PC must
        // disappear.
        popupTap(a, R.id.servers_display_pattern, R.id.viewPatternList, a.getString(R.string.showOffline), R.id.pattern_row);
        assertNull(row(a, "MAIN_FRAGMENT_REMOTE", "Spare-PC"));
        // In the computer view, picking Lab lists Laptop but not Office-PC. Picking the ungrouped
        // entry swaps the two.
        popupTap(a, R.id.servers_group_selector, R.id.recycler_view, "Lab", R.id.radio_item_container);
        assertNotNull(row(a, "MAIN_FRAGMENT_REMOTE", "Laptop"));
        assertNull(row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC"));
        popupTap(a, R.id.servers_group_selector, R.id.recycler_view, a.getString(R.string.group_ungrouped), R.id.radio_item_container);
        assertNull(row(a, "MAIN_FRAGMENT_REMOTE", "Laptop"));
        assertNotNull(row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC"));
    }

    /** Ticking a group header's select-all box while selecting selects the group's computers and leaves them listed. */
    @Test
    public void groupSelectAllSelectsItsComputersAndKeepsThemListed() throws Exception {
        MainActivity a = SignedInMain.open().get();
        row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").performLongClick();
        SignedInMain.idle(() -> false);
        String group = groupOf(a, "Office-PC");
        RecyclerView rv = (RecyclerView) row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC").getParent();
        // Clicks the select-all box of every laid-out header titled with Office-PC's group,
        // skipping a box that is disabled.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.info_item_title);
            View all = rv.getChildAt(i).findViewById(R.id.info_item_select);
            if (title != null && group.contentEquals(title.getText()) && all.isEnabled()) all.performClick();
        }
        SignedInMain.idle(() -> false);
        // The row is looked up again after idling because the list may have rebound its views. The
        // computer must still be listed, and its own select box ticked.
        View office = row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC");
        assertNotNull(office);
        assertTrue(((android.widget.CompoundButton) office.findViewById(R.id.server_select)).isChecked());
    }

    /** The group headers the Remote tab lists. */
    private static java.util.List<String> headers(MainActivity a) {
        // Collects every laid-out header title in display order. Laptop's row is used to reach the
        // list, so Laptop must be listed under the current filter.
        RecyclerView rv = (RecyclerView) row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").getParent();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.info_item_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void selectionBarsShowOnlyWhileSelectingAndTheAddButtonLeavesRowsClear() throws Exception {
        MainActivity a = SignedInMain.open().get();
        View move = a.findViewById(R.id.moveButton), cancel = a.findViewById(R.id.cancelSelectionButton);
        // Outside selection mode the move, cancel and close controls are all hidden.
        assertFalse(move.isShown() || cancel.isShown() || a.findViewById(R.id.close).isShown());

        row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").performLongClick();
        SignedInMain.idle(() -> false);
        assertTrue(move.isShown() && cancel.isShown() && cancel.isEnabled());
        android.widget.CheckBox all = a.findViewById(R.id.selectAllCheckbox);
        all.performClick();
        // Select all ticks every computer. The move button's label must be the moveSelectedCount
        // string formatted with 5, the number of computers listed for this account.
        assertEquals(a.getString(R.string.moveSelectedCount, 5), ((TextView) move).getText().toString());
        cancel.performClick();
        assertFalse(move.isShown() || cancel.isShown());

        // Selecting again starts from nothing selected: select all is unticked, move is off, one tap selects all five.
        row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").performLongClick();
        SignedInMain.idle(() -> false);
        // The same checkbox view is reused after cancel, so cancelling must have cleared its tick
        // and turned move off.
        assertFalse(all.isChecked() || move.isEnabled());
        all.performClick();
        assertEquals(a.getString(R.string.moveSelectedCount, 5), ((TextView) move).getText().toString());
        cancel.performClick();

        // The add button floats over the list's bottom padding, below where the last row ends.
        View remote = a.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE").getView();
        // The tab's root is laid out at 480 by 800 so that window positions are real. Rows end at
        // the list's top plus its height minus its bottom padding, and the add button's top must
        // not be above that. For example, a list at y 100 with height 700 and bottom padding 120
        // ends its rows at 680, so the button must start at 680 or lower.
        remote.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        remote.layout(0, 0, 480, 800);
        RecyclerView list = remote.findViewById(R.id.remote_recycler_view);
        View fab = remote.findViewById(R.id.fab_add_computer);
        int[] at = new int[2], fabAt = new int[2];
        list.getLocationInWindow(at);
        fab.getLocationInWindow(fabAt);
        assertTrue(fab.isShown() && at[1] + list.getHeight() - list.getPaddingBottom() <= fabAt[1]);
    }

    /** Opens the popup of the button and taps the row showing the text. */
    public static void popupTap(MainActivity a, int button, int list, String text, int target) {
        // Clicks the button and takes the application's latest popup window. It lays out the
        // popup's list at 480 by 2000, then clicks the target view of each child containing the
        // text. TextView's findViewsWithText matches on contained text, ignoring case, so every
        // row whose text includes the given text is tapped, not only an exact match.
        a.findViewById(button).performClick();
        RecyclerView rv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) rv.getChildAt(i).findViewById(target).performClick();
        }
        // Idles the main looper so the tapped choice has been applied before the caller checks the
        // list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
