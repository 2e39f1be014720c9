/*
 * Robolectric test of ServerListActionViewModel against LocalCloud, run under the plain
 * Application. Set-up signs in with LoginTask to get a FulongContext. The test then issues group
 * actions one at a time: create, move and delete each report into their own LiveData. await polls
 * that LiveData until its status leaves LOADING, and each action is awaited before the next one
 * starts.
 */
package com.galsario.remote.serverlist;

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
import com.galsario.remote.Resource;
import com.galsario.remote.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Group actions of the remote list against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerListActionViewModelTest {
    private FulongContext context;

    @Before
    public void signIn() throws Exception {
        LocalCloud.reset();
        context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // The login's code must be 2, or set-up fails before any group action.
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
    }

    /**
     * Returns the first non-null value whose status is not LOADING, polling 500 times 10 ms apart.
     * Fails the test if none arrives.
     */
    private static <T> Resource<T> await(LiveData<Resource<T>> data) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<T> value = data.getValue();
            if (value != null && value.status != Resource.Status.LOADING) return value;
            Thread.sleep(10);
        }
        fail("no result");
        return null;
    }

    @Test
    public void createsAGroupMovesComputersIntoItAndRefusesADuplicateName() throws Exception {
        ServerListActionViewModel viewModel = new ServerListActionViewModel();

        viewModel.createGroup(context, "Office");
        Resource<GroupItem> created = await(viewModel.getCreateGroupResult());
        assertEquals(Resource.Status.SUCCESS, created.status);
        assertEquals("Office", created.data.name);

        // The id from the create result is reused for both moves and for the delete. Moving the
        // account's own laptop succeeds.
        viewModel.moveServers(context, created.data.id, Collections.singletonList("a1-0001-laptop"));
        assertEquals(Resource.Status.SUCCESS, await(viewModel.getMoveResult()).status);

        // Moving b2-0000-server into the same group ends in ERROR.
        viewModel.moveServers(context, created.data.id, Arrays.asList("b2-0000-server"));
        assertEquals(Resource.Status.ERROR, await(viewModel.getMoveResult()).status);

        // A second group named Office is refused with ERROR, since the first one still exists.
        viewModel.createGroup(context, "Office");
        assertEquals(Resource.Status.ERROR, await(viewModel.getCreateGroupResult()).status);

        // Deleting the group by the same id succeeds, even after the two refused actions.
        viewModel.deleteGroup(context, created.data.id);
        assertEquals(Resource.Status.SUCCESS, await(viewModel.getDeleteResult()).status);
    }
}
