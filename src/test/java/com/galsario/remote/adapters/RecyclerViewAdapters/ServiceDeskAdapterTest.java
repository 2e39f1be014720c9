/*
 * Checks how ServiceDeskAdapter binds support-session rows. Sessions are built through
 * SupportSession.fromJson and handed to the adapter with setItems. Each row is then created and
 * bound on its own with the adapter's onCreateViewHolder and onBindViewHolder. The assertions
 * compare the status text with string resources and check the visibility of the own-session mark
 * for four sessions: assigned and open, unassigned and open, closed, and deleted.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.R;
import com.galsario.remote.servicedesk.SupportSession;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The support-session list rows: the status label follows the session's state, the own-session mark its technician. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class ServiceDeskAdapterTest {

    /**
     * Builds a session through the same JSON path the app reads. assigneeId is 1 only when an
     * assignee email is given, so a null assignee gives id 0 and no email.
     */
    private static SupportSession session(int id, String status, int serverId, String assignee) {
        FulongSupportSessionJson json = new FulongSupportSessionJson();
        json.id = id;
        json.name = "S" + id;
        json.status = status;
        json.serverId = serverId;
        json.assigneeId = assignee == null ? 0 : 1;
        json.assigneeEmail = assignee;
        return SupportSession.fromJson(json);
    }

    /**
     * Each call makes a fresh holder with view type 0 and binds the given position, so every row
     * is checked in isolation, without a RecyclerView or recycling.
     */
    private static View row(ServiceDeskAdapter adapter, FrameLayout parent, int position) {
        ServiceDeskAdapter.ServiceDeskHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void statusLabelAndOwnSessionMarkFollowTheSession() {
        // The row layout is inflated under an AppCompat theme, which is why the test application
        // is wrapped in a themed context.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        FrameLayout parent = new FrameLayout(context);
        // The last argument is the signed-in technician's email. The test expects the own-session
        // mark only on the row whose assignee is that same email.
        ServiceDeskAdapter adapter = new ServiceDeskAdapter(context, false, "alice@example.test");
        adapter.setItems(Arrays.asList(
                session(1, "open", 5, "alice@example.test"),
                session(2, "open", 5, null),
                session(3, "closed", 5, "bob@example.test"),
                session(4, "deleted", 0, null)));

        // Open and assigned to the signed-in email: the support label shows, the own mark is
        // visible and the channel view is gone.
        View inSession = row(adapter, parent, 0);
        assertEquals(context.getString(R.string.status_support), ((TextView) inSession.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, inSession.findViewById(R.id.iv_self_tech).getVisibility());
        assertEquals(View.GONE, inSession.findViewById(R.id.tv_channel).getVisibility());

        // Open with no assignee: the queue label shows and the mark is gone.
        View waiting = row(adapter, parent, 1);
        assertEquals(context.getString(R.string.status_queue), ((TextView) waiting.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, waiting.findViewById(R.id.iv_self_tech).getVisibility());

        // Closed and assigned to a different email: the closed label shows and there is no mark.
        View closed = row(adapter, parent, 2);
        assertEquals(context.getString(R.string.status_closed), ((TextView) closed.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, closed.findViewById(R.id.iv_self_tech).getVisibility());

        // For a deleted session with server id 0, the status view stays in the layout but is
        // invisible rather than gone.
        assertEquals(View.INVISIBLE, row(adapter, parent, 3).findViewById(R.id.tv_status).getVisibility());
    }
}
