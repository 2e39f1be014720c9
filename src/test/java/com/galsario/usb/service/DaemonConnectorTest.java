/*
 * Binds DaemonConnector to a DaemonService built by Robolectric and waits for the connector's
 * state LiveData to reach STARTED. After stopAll it waits for STOPPED. The shadow application is
 * given the service's binder so that bind() has one to hand back.
 */
package com.galsario.usb.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connector binds the USB daemon service, which starts the daemon on its worker and answers over its message loop. */
@RunWith(RobolectricTestRunner.class)
public class DaemonConnectorTest {

    @Test
    public void bindReportsStartedDaemonAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaemonService service = Robolectric.buildService(DaemonService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class), service.onBind(null));
        // The connector is created with a null listener; only its state LiveData is observed.
        DaemonConnector connector = new DaemonConnector(app, null);

        connector.bind();
        await(connector, DaemonService.DaemonState.STARTED);
        connector.stopAll();
        await(connector, DaemonService.DaemonState.STOPPED);
    }

    /**
     * Checks up to 200 rounds of a 10 ms sleep plus a main-looper idle, about two seconds, then
     * asserts. Idling lets anything posted to the main looper run between checks.
     */
    private static void await(DaemonConnector connector, DaemonService.DaemonState state) throws InterruptedException {
        for (int i = 0; i < 200 && connector.getState().getValue() != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, connector.getState().getValue());
    }
}
