/*
 * Signs in to the LocalCloud, fetches one channel's support-session list with SsListTask and
 * converts the result through ModelConverter. The checks cover the per-channel count and the state
 * each listed session takes, in the order the list holds them.
 */
package com.galsario.remote.servicedesk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.fulong.task.src.SsListTask;
import com.galsario.remote.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A channel's support-session list: each session's state follows its status, computer and technician. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class SupportSessionStateTest {

    @Test
    public void listedSessionsTakeTheirStateAndTheChannelIsKnown() throws Exception {
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
        SsListTask task = new SsListTask(context, 1, "11");
        // 2 is the same result the login step is asserted to give; the list is only read after it.
        assertEquals(2, new TaskExecutor(task).execute());

        CallingCardModel model = ModelConverter.toSsListModel(task.getResult());
        assertEquals(1, model.getChannelCount(11));
        assertEquals(SupportSession.STATE_ASSIGNED, model.sessions.get(0).getState());
        assertEquals(SupportSession.STATE_OPEN_UNASSIGNED, model.sessions.get(1).getState());
        assertEquals(SupportSession.STATE_CLOSED, model.sessions.get(2).getState());
        // The third session's server OS is held as a number, 65535 here, not as the backend's
        // text.
        assertEquals(65535, model.sessions.get(2).getServerOs());
    }
}
