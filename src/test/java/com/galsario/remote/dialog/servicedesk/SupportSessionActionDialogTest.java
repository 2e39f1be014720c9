/*
 * Robolectric tests of the support session action sheet. Each test builds a session from JSON and
 * a rights bit mask, shows the dialog in a Material-themed activity, and checks which buttons and
 * button groups are visible. A reflective proxy stands in for the action listener and records
 * every call as method name and session id in a shared list. A test can therefore click a button
 * and assert exactly which callback fired, and for which session.
 */
package com.galsario.remote.dialog.servicedesk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.R;
import com.galsario.remote.servicedesk.Capability;
import com.galsario.remote.servicedesk.SupportSession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A support session's action menu offers what its state and the technician's rights allow; a choice goes to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class SupportSessionActionDialogTest {

    /**
     * Filled by the proxy listener; each entry reads method:sessionId, for example
     * onActionConnect:301.
     */
    private final List<String> calls = new ArrayList<>();

    private View show(SupportSession session, Capability capability) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        FragmentManager fm = controller.setup().get().getSupportFragmentManager();
        SupportSessionActionDialog dialog = SupportSessionActionDialog.newInstance(session, capability, 1, false);
        // A dynamic proxy implements the listener without a hand-written stub, and every listener
        // method lands in the same handler.
        dialog.setActionListener((SupportSessionActionDialog.SessionActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SupportSessionActionDialog.SessionActionListener.class},
                (proxy, method, args) -> calls.add(method.getName() + ":" + ((SupportSession) args[0]).getId())));
        dialog.show(fm, SupportSessionActionDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // requireView gives the inflated content view, which exists only after the show
        // transaction has run on the looper above.
        return dialog.requireView();
    }

    /**
     * Only id, status, server, assignee and online time are filled in. Every other JSON field
     * keeps its default when fromJson converts it.
     */
    private static SupportSession session(String status, String onlineSince) {
        FulongSupportSessionJson json = new FulongSupportSessionJson();
        json.id = 301;
        json.status = status;
        json.serverId = 9001;
        json.assigneeId = 1;
        json.onlineSince = onlineSince;
        return SupportSession.fromJson(json);
    }

    @Test
    public void inSessionOffersRemoteAndAssignButNotEnd() {
        // The rights mask has bits 0 and 16 set. With an open session that has an online time,
        // remote, assign and transfer show, while end, close and move stay gone.
        View v = show(session("open", "2026-12-15T08:35:00Z"), new Capability((1L << 0) | (1L << 16)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.remote_button).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.assign_button).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.transfer_button).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.end_button).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.close_button).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.move_button).getVisibility());

        // Clicking remote must call onActionConnect for session 301 and nothing else.
        v.findViewById(R.id.remote_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds exactly one entry, so any second callback from the click would fail here.
        assertEquals(List.of("onActionConnect:301"), calls);
    }

    @Test
    public void closedSessionWithoutRightsOffersOnlyDetails() {
        // A closed session with no online time, plus a Capability with no rights set. Both action
        // groups are hidden and only the details button stays visible.
        View v = show(session("closed", null), new Capability());
        assertEquals(View.GONE, v.findViewById(R.id.first_group).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.second_group).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.details_button).getVisibility());
    }
}
