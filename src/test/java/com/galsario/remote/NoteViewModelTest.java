/*
 * Robolectric test of NoteViewModel against the in-process LocalCloud, with a context logged in as
 * alice and no app start, because the config uses a plain Application. Each model call returns
 * LiveData that await polls until it leaves LOADING. The test checks that create and delete edit
 * the NoteList object returned by the first fetch, while total tracks how many templates can still
 * be made, counting down from LocalCloud.NOTE_LIMIT.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.bean.ListItemBean;
import com.galsario.remote.bean.NoteList;
import com.galsario.remote.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SOS invite templates: created and deleted in the cloud, the shown list and the left count follow in place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class NoteViewModelTest {

    /**
     * Runs up to 500 rounds of main-looper idle and a 10 ms sleep, about five seconds plus idle
     * time, and returns the first value that is non-null and not LOADING, whether SUCCESS or an
     * error. fail throws, so the return null after it is never reached.
     */
    private static <T> Resource<T> await(LiveData<Resource<T>> data) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<T> value = data.getValue();
            if (value != null && value.status != Resource.Status.LOADING) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("no result");
        return null;
    }

    @Test
    public void createAndDeleteEditTheFetchedList() throws Exception {
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // The login task for alice's credentials must finish with the value 2 before any model
        // call uses the context.
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
        NoteViewModel model = new NoteViewModel();

        NoteList list = await(model.fetchNoteList(context)).data;
        assertEquals(0, list.items.size());
        assertEquals(LocalCloud.NOTE_LIMIT, list.total);

        ListItemBean created = await(model.createNote(context, "Invite", "Help", "Join with {link}")).data;
        // The assertions use the list from the first fetch: it now holds the new note at index 0,
        // and its total has fallen from NOTE_LIMIT to NOTE_LIMIT - 1, so the model edits that
        // object in place.
        assertEquals(created.id, list.items.get(0).id);
        assertEquals(LocalCloud.NOTE_LIMIT - 1, list.total);

        assertEquals(Resource.Status.SUCCESS, await(model.deleteNote(context, created.id)).status);
        // After the delete the model's own LiveData list is empty again, and a fresh fetch reports
        // the full limit back.
        assertEquals(0, model.getNoteList().getValue().data.items.size());
        assertEquals(LocalCloud.NOTE_LIMIT, await(model.fetchNoteList(context)).data.total);
    }
}
