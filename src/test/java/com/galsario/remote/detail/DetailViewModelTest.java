/*
 * Checks DetailViewModel.fetchServerDetail against the in-process LocalCloud. A context signed in
 * as one account requests one of its own computers and then a computer that belongs to another
 * account. Each result arrives as a Resource in a LiveData, which the await helper polls, idling
 * the main looper, until it is no longer LOADING.
 */
package com.galsario.remote.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.Resource;
import com.galsario.remote.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Computer details come from the signed-in account's own computers only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailViewModelTest {
    private FulongContext context;

    @Before
    public void signIn() throws Exception {
        // The cloud is reset before every sign-in so that state from earlier tests does not carry
        // over.
        LocalCloud.reset();
        context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // The sign-in has to return 2 before any fetch. The context it signs in is the one later
        // passed to the view model.
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
    }

    /**
     * Polls up to 500 times, 10 ms apart, about 5 s in all. A null value or a LOADING status keeps
     * it waiting, and running out of attempts fails the test.
     */
    private static Resource<FulongServerDetailJson> await(LiveData<Resource<FulongServerDetailJson>> data) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<FulongServerDetailJson> value = data.getValue();
            if (value != null && value.status != Resource.Status.LOADING) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("no result");
        // fail throws, so this return is only there to satisfy the method's return type.
        return null;
    }

    @Test
    public void showsTheAccountsComputerAndRefusesAnotherAccounts() throws Exception {
        // The computer id belongs to the signed-in account, so the result is SUCCESS with the
        // computer's name.
        Resource<FulongServerDetailJson> own = await(new DetailViewModel().fetchServerDetail(context, "a1-0000-office"));
        assertEquals(Resource.Status.SUCCESS, own.status);
        assertEquals("Office-PC", own.data.getInfo().getName());

        // An id of another account's computer gives ERROR with the message computer not found.
        Resource<FulongServerDetailJson> other = await(new DetailViewModel().fetchServerDetail(context, "b2-0000-server"));
        assertEquals(Resource.Status.ERROR, other.status);
        assertEquals("computer not found", other.message);
    }
}
