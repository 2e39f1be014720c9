package com.galsario.remote.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Add-computer wizard: install, sign in on the computer, then wait until the account lists one more computer. */
@RunWith(RobolectricTestRunner.class)
public class OobeActivityTest {

    @Test
    public void wizardFinishesOnceTheNewComputerIsListed() throws Exception {
        // the process-wide AndroidViewModelFactory keeps the first test's application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        LocalCloud.reset();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        assertEquals(2, new TaskExecutor(new LoginTask(app.getPolicyStore().get(), "alice@example.test", "alice-pass-1")).execute());

        ActivityController<OobeActivity> c = Robolectric.buildActivity(OobeActivity.class,
                new Intent(app, OobeActivity.class).putExtra("EXTRA_INITIAL_DEVICE_COUNT", 1)).setup();
        c.get().findViewById(R.id.installedButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_signed_in).performClick();
        for (int i = 0; i < 300 && !c.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
    }
}
