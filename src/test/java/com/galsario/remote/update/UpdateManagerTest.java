/*
 * Runs UpdateManager's check through WorkManager against a context set to a local server URL, and
 * reads the outcome from its state LiveData. Without a policy store the check ends in an error
 * state. Once the context is set as policy store, refresh ends in a message state and reports no
 * available update.
 */
package com.galsario.remote.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.login.LoginManager;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BaseActivity's update check: a worker asks the update server, the state tells the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class UpdateManagerTest {

    @Test
    public void checkWithoutNewerVersionEndsInMessageAndWithoutContextInError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager keeps its instance in statics that outlive an earlier test's application.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            // Setting both statics to null lets initialize below create a fresh instance for this
            // application.
            f.set(null, null);
        }
        WorkManager.initialize(app, new Configuration.Builder().build());
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        context.setServerUrl(new URL("http://127.0.0.1/api"));

        UpdateManager manager = new UpdateManager(app, "1.0.0", "stb");
        // No policy store has been set yet, so this check ends in UpdateErrorState.
        manager.checkForUpdate(0L, 0, true);
        assertTrue(await(manager) instanceof UpdateManager.UpdateState.UpdateErrorState);

        manager.setPolicyStore(context);
        manager.refresh();
        assertTrue(await(manager) instanceof UpdateManager.UpdateState.UpdateMessageState);
        assertTrue(!manager.isUpdateAvailable());
    }

    /**
     * Polls up to 200 times, 25 ms apart, about five seconds, for a state that is neither
     * consumed, Waiting nor InProgress. It consumes the state it returns, so the next call waits
     * for a new one instead of seeing the error again. On timeout it returns null, which fails the
     * instanceof checks.
     */
    private static UpdateManager.UpdateState await(UpdateManager manager) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            UpdateManager.UpdateState s = manager.getState().getValue();
            if (s != null && !s.isConsumed() && !(s instanceof UpdateManager.UpdateState.Waiting)
                    && !(s instanceof UpdateManager.UpdateState.InProgress)) {
                s.consume();
                return s;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
