/*
 * Robolectric tests that open the message center from the signed-in main screen and check its list
 * of notices. SignedInMain.open gives a main-screen controller, openMessages taps the drawer's
 * messages item and returns the intent it started, and that intent builds a fresh
 * MessageCenterActivity controller. Rows arrive after a fetch, so each test waits on the adapter's
 * item count, then calls phoneSized so the RecyclerView creates child views that can be found or
 * clicked. One test points LocalCloud at a modified copy of the stub accounts through a system
 * property and must undo that in a finally block.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.galsario.fulong.cloud.LocalCloud;

/** The message center lists the account's cloud notices that the push channel announced. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void drawerOpensTheAccountsPushedMessages() throws Exception {
        // the cloud's data with a second notice for alice
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.FileReader("stubs/cloud/accounts.json")).getAsJsonObject();
        // The first account's message list gets one more non-pop-up notice (id 13, "Relay move"),
        // so the screen should show two notices: this one and the stub's "Maintenance".
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("messages").getAsJsonArray("messages")
                .add(com.google.gson.JsonParser.parseString("{\"id\": 13, \"messageType\": 1, \"title\": \"Relay move\", \"content\": \"Relays move on Monday\", \"popUp\": false}"));
        java.io.File file = java.io.File.createTempFile("accounts", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property makes LocalCloud read the temp copy; the finally block clears it, resets
        // LocalCloud and deletes the file even when an assertion fails, so the extra notice does
        // not leak into other tests.
        System.setProperty(LocalCloud.DATA_PROPERTY, file.getPath());
        try {
            showsBothNotices();
        } finally {
            System.clearProperty(LocalCloud.DATA_PROPERTY);
            LocalCloud.reset();
            file.delete();
        }
    }

    @Test
    public void tappingANoticeAfterRotationOpensItsDetail() throws Exception {
        ActivityController<MainActivity> main = SignedInMain.open();
        Intent opened = openMessages(main.get());
        ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class, opened).setup();
        c.recreate(); // the screen is turned
        RecyclerView list = c.get().findViewById(R.id.message_list);
        // Waits until the recreated screen's adapter holds at least one row, because the notices
        // are fetched again after recreate.
        SignedInMain.idle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would return null.
        phoneSized(list);
        list.getChildAt(0).performClick();
        // The condition is never true, so the wait runs its whole course and gives the detail
        // fragment's transaction time to commit before the lookup by tag.
        SignedInMain.idle(() -> false);
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("MessageDetailFragment"));
        c.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private void showsBothNotices() throws Exception {
        ActivityController<MainActivity> main = SignedInMain.open();
        Intent opened = openMessages(main.get());
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class, opened).setup();
        RecyclerView list = c.get().findViewById(R.id.message_list);
        // Waits for more than one item, since the two notices may not be listed at once.
        SignedInMain.idle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        phoneSized(list);
        assertEquals(2, list.getAdapter().getItemCount()); // the pop-up one is not a notice
        assertEquals(2, list.getChildCount()); // both rows on screen, each as tall as its text
        // Each title must match exactly one view, so each notice is shown once and neither is
        // duplicated.
        for (String title : new String[] {"Maintenance", "Relay move"}) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(title, 1, found.size());
        }
        c.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The intent the drawer's messages item starts. */
    private static Intent openMessages(MainActivity a) {
        MainActivityTest.openDrawer(a);
        a.findViewById(R.id.chat_message).performClick();
        // getNextStartedActivity hands back the intent the drawer click started instead of
        // launching it, so the caller builds the activity itself.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Lays the list out on a phone-sized screen. */
    private static void phoneSized(RecyclerView list) {
        // Exact specs of 1080 by 1920 give the list a fixed screen size, so rows as tall as their
        // text all fit and become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
