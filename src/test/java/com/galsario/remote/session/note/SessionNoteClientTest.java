/*
 * Submits a session note through SessionNoteClient against the LocalCloud, once before and once
 * after signing in. It checks the listener's answer and the report the cloud stored. The submit
 * helper turns the asynchronous listener callback into a string the test can compare.
 */
package com.galsario.remote.session.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.login.LoginManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The note written after a session: sent for the signed-in account, refused otherwise. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class SessionNoteClientTest {

    /**
     * Builds a fresh client per call, reading the context through a supplier. It waits up to about
     * five seconds for the first callback, idling the main looper every 10 ms, and returns only
     * the first outcome.
     */
    private static String submit(FulongContext context, SessionNote note) throws InterruptedException {
        // A copy-on-write list, because the callback may land on another thread while this one
        // polls it.
        List<String> outcome = new CopyOnWriteArrayList<>();
        SessionNoteClient client = new SessionNoteClient(() -> context);
        client.setListener(new SessionNoteClient.Listener() {
            @Override
            public void onSuccess(SessionNote entry) {
                outcome.add("sent " + entry.getTitle());
            }

            @Override
            public void onFailed(SessionNote entry) {
                outcome.add("failed " + entry.getTitle());
            }
        });
        client.submit(note);
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (outcome.isEmpty()) fail("no answer");
        return outcome.get(0);
    }

    @Test
    public void noteIsSentForTheSignedInAccountOnly() throws Exception {
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // Without a signed-in account the note fails.
        assertEquals("failed Printer", submit(context, new SessionNote(7L, 42L, "Printer", "Driver reinstalled")));

        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
        assertEquals("sent Printer", submit(context, new SessionNote(7L, 42L, "Printer", "Driver reinstalled")));
        // The newest stored report is this note's: the session id, server id and notes text arrive
        // as strings under their own keys.
        Map<String, String> report = LocalCloud.get().reports.get(LocalCloud.get().reports.size() - 1);
        assertEquals("session_note", report.get("type"));
        assertEquals("7", report.get("sessionId"));
        assertEquals("42", report.get("serverId"));
        assertEquals("Driver reinstalled", report.get("notes"));
    }
}
