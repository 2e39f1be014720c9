package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.session.SessionSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Remote tab of signed-in alice: her computers from the cloud, connected by the row's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ServerListFragmentTest {

    static View row(MainActivity a, String tag, String name) {
        RecyclerView rv = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(
                tag.endsWith("RECENT") ? R.id.live_recycler_view : R.id.remote_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(tag.endsWith("RECENT") ? R.id.item_title : R.id.server_name);
            if (t != null && name.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tapOnComputerOpensDesktopSession() throws Exception {
        MainActivity a = SignedInMain.open().get();
        View office = row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC");
        assertNotNull(row(a, "MAIN_FRAGMENT_REMOTE", "Laptop"));

        office.performClick();
        assertEquals(SessionSingleActivity.class.getName(), started());
    }

    @Test
    public void rowButtonsPickSessionTypeOrDetail() throws Exception {
        MainActivity a = SignedInMain.open().get();
        View office = row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC");

        office.findViewById(R.id.action_edit).performClick();
        assertEquals(ChatActivity.class.getName(), started());
        office.findViewById(R.id.action_remove).performClick();
        assertEquals(SRSDetailActivity.class.getName(), started());
    }
}
