/*
 * Robolectric test of FavoriteViewModel against LocalCloud, run with the plain Application so the
 * app's own start-up does not run. Set-up signs in through LoginManager and LoginTask to get a
 * FulongContext. The test passes that context to each view-model call and waits on the LiveData
 * the call returns. await polls the main looper until a predicate accepts the value.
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
import java.util.HashSet;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Favorites sync against the cloud stand-in: the account's list, and adding only its own computers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteViewModelTest {
    private FulongContext context;

    @Before
    public void signIn() throws Exception {
        LocalCloud.reset();
        context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // execute runs the login task and returns its code, and set-up fails unless that code is
        // 2.
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
    }

    /**
     * Polls up to 500 times, 10 ms apart, draining the main looper each time, and returns the
     * first non-null value the predicate accepts. A null value is never given to the predicate.
     * fail throws AssertionError, so the return after it is never reached.
     */
    private static <T> T await(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = data.getValue();
            if (value != null && done.test(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("no result");
        return null;
    }

    @Test
    public void fetchesTheAccountsFavoritesAndAddsOnlyItsOwnComputers() throws Exception {
        FavoriteViewModel viewModel = new FavoriteViewModel();

        // Any value ends this wait, because the fetch's LiveData carries the result directly
        // rather than wrapped in a Resource.
        FavoriteSyncResult fetched = await(viewModel.fetchPreference(context, 1), v -> true);
        assertEquals(Collections.singleton("a1-0000-office"), fetched.getFavorites());

        // The update is awaited until it leaves LOADING. Of the two ids, a1-0001-laptop is added
        // and b2-0000-server lands in the failed set, and the favorites version is then 1.
        Resource<FavoriteSyncResult> added = await(
                viewModel.updateFavorites(context, Arrays.asList("a1-0001-laptop", "b2-0000-server"), true),
                r -> r.status != Resource.Status.LOADING);
        assertEquals(Resource.Status.SUCCESS, added.status);
        assertEquals(Collections.singleton("a1-0001-laptop"), added.data.getSuccessComputers());
        assertEquals(Collections.singleton("b2-0000-server"), added.data.getFailedComputers());
        assertEquals(1, added.data.getVersion());
    }
}
