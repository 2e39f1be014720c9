/*
 * Robolectric test of the asynchronous handshake probe. Two candidates are probed, one with an
 * address and one without, and a callback collects the found servers, the failures and the finish
 * state. The test waits on a latch that the PROBE_FINISH state releases. It then checks that one
 * candidate was found and that the first failure is a socket error, and finally releases the
 * probe.
 */
package com.galsario.remote.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.remote.bean.ServerBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The handshake probe reports answering candidates, failures and the end of the round. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbeHelperJniTest {
    @Test
    public void reportsFoundAndFailedCandidatesThenFinishes() throws Exception {
        // Callbacks arrive while the test thread waits, so copy-on-write lists take the adds from
        // the callback side and are read by the test afterwards.
        final List<ServerBean> found = new CopyOnWriteArrayList<>();
        final List<Discovery.ProbeError> failed = new CopyOnWriteArrayList<>();
        // A count of one: only the first PROBE_FINISH matters, and any later ones leave it at
        // zero.
        final CountDownLatch finished = new CountDownLatch(1);
        ServerBean reachable = new ServerBean().setMacIP("10.0.0.5");
        // No address is set on this candidate; it is the one expected to fail with ERROR_SOCKET.
        ServerBean unreachable = new ServerBean();

        ProbeHelperJni probe = new ProbeHelperJni();
        assertTrue(probe.startHandshakeAsync(new ServerBean[]{reachable, unreachable}, 5, 1, new ProbeHelperJni.ProbeCallback() {
            @Override
            public void onProbeFound(ServerBean serverBean) { found.add(serverBean); }

            @Override
            public void onStateChanged(ProbeHelperJni.ProbeState state) {
                // Other states are ignored, so only the end of the round opens the latch.
                if (state == ProbeHelperJni.ProbeState.PROBE_FINISH) finished.countDown();
            }

            @Override
            public void onProbeFailed(ServerBean serverBean, Discovery.ProbeError error) { failed.add(error); }
        }, null));

        // The test waits at most five seconds. A false return means the round never finished, and
        // the test fails before the counts are read.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(1, found.size());
        assertEquals(Discovery.ErrorCode.ERROR_SOCKET, failed.get(0).getCode());
        // The probe is released only after the round has finished and its results are checked.
        probe.release();
    }
}
