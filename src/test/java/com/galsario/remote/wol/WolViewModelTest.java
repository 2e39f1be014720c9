/*
 * Drives WolViewModel with a context supplier that returns null and the JNI wake helper. It checks
 * the Resource returned for a server with a MAC address and for one without.
 */
package com.galsario.remote.wol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Computer detail "wake": without the cloud a magic packet is sent; with no MAC nothing is left to try. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class WolViewModelTest {

    /**
     * Polls up to 100 rounds, each sleeping 20 ms and advancing the main looper by 20 ms, so it
     * waits about two seconds at most. It then returns the current value even if that is still
     * LOADING. The LiveData must already hold a value, or getValue().status throws.
     */
    private static Resource await(LiveData<Resource> live) throws InterruptedException {
        for (int i = 0; i < 100 && live.getValue().status == Resource.Status.LOADING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return live.getValue();
    }

    @Test
    public void wakesOverLanOrReportsUnavailable() throws Exception {
        WolViewModel model = new WolViewModel(() -> null, WakeOnLanHelperJni.getInstance()).setRetryPolicy(true, true);

        ServerInfo withMac = new ServerInfo().setMacAddressText("00:11:22:33:44:55");
        assertEquals(Resource.Status.SUCCESS, await(model.setListener(withMac)).status);

        // The same model is reused, so the result of the first server must not be mistaken for
        // this one.
        Resource noMac = await(model.setListener(new ServerInfo()));
        assertEquals(Resource.Status.ERROR, noMac.status);
        assertEquals(WolViewModel.RESULT_UNAVAILABLE, noMac.data);
    }
}
