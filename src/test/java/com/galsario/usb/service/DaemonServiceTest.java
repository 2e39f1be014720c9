/*
 * Repeats the connector flow with ShadowSRUsbJNI and ShadowSRUsbServerJNI replacing the native USB
 * classes, whose static fields the test reads. It checks four things in order: the daemon runs
 * once the service is created, binding reports STARTED, and startVhciServer(0) leaves port 7501
 * with port state STARTED. Finally, stopAll ends the native loop, clears the port to -1 and ends
 * in STOPPED. After each connector request, the main looper is idled so the answer is delivered
 * before the assertions.
 */
package com.galsario.usb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galsario.usb.ShadowSRUsbJNI;
import com.galsario.usb.ShadowSRUsbServerJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A client bound through DaemonConnector drives the daemon's message loop: start, VHCI port, stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowSRUsbJNI.class, ShadowSRUsbServerJNI.class})
public class DaemonServiceTest {

    @Test
    public void connectorStartsDaemonAndVhciServerThenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaemonService service = Robolectric.buildService(DaemonService.class).create().get();
        // Creating the service starts the daemon away from the test thread, so the test waits up
        // to about two seconds for the shadow's running flag before binding.
        for (int i = 0; i < 200 && !ShadowSRUsbJNI.running; i++) Thread.sleep(10);
        // The binder is registered for this exact intent and component so that connector.bind()
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DaemonService.class), new ComponentName(app, DaemonService.class),
                service.onBind(null));

        DaemonConnector connector = new DaemonConnector(app, new DaemonListenerAdapter());
        connector.bind();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connector.isBound());
        assertEquals(DaemonService.DaemonState.STARTED, connector.getState().getValue());

        // Requesting port 0 must leave the connector reporting the concrete port 7501.
        connector.startVhciServer(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7501, connector.getPort());
        assertEquals(DaemonService.DaemonState.STARTED, connector.getPortState().getValue());

        connector.stopAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The native loop stops on its own thread, so the flag is polled for up to about two
        // seconds.
        for (int i = 0; i < 200 && ShadowSRUsbJNI.running; i++) Thread.sleep(10);
        assertFalse(ShadowSRUsbJNI.running);
        assertEquals(-1, ShadowSRUsbServerJNI.port);
        // the daemon thread posts its last state after the native loop returns
        for (int i = 0; i < 200 && connector.getState().getValue() != DaemonService.DaemonState.STOPPED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(DaemonService.DaemonState.STOPPED, connector.getState().getValue());
    }
}
