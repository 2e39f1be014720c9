/*
 * Robolectric test of CommandSenderImpl. After signing in through LoginTask, a sender bound to a
 * HandlerThread's looper polls once, given a supplier of the signed-in context and a listener
 * reporting version 6. The response arrives through the sender's callback. The test idles that
 * thread's looper until the response is set, quits the thread, then checks the code, the new
 * version and the messages.
 */
package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.LoginTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.service.message.MessageResponse;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud message-center poll CloudService runs: the signed-in account's messages come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandSenderImplTest {

    @Test
    public void pollReturnsTheAccountsMessagesAndVersion() throws Exception {
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());

        HandlerThread thread = new HandlerThread("CloudService");
        thread.start();
        AtomicReference<MessageResponse> received = new AtomicReference<>();
        // The sender's work runs on this looper. The callback stores the response in an
        // AtomicReference so the test thread can read it.
        CommandSender sender = new CommandSenderImpl(thread.getLooper());
        sender.setCallback(received::set);
        // The listener reports version 6 as the current message version, and ignores
        // setMsgVersion, so the reported version stays 6.
        sender.send(0, () -> context, new CloudStatusListener() {
            @Override
            public void setMsgVersion(String version) {
            }

            @Override
            public String getVersion() {
                return "6";
            }
        });
        // Idles the sender's looper for up to 500 rounds of 10 ms, until the callback has set a
        // response.
        for (int i = 0; i < 500 && received.get() == null; i++) {
            shadowOf(thread.getLooper()).idle();
            Thread.sleep(10);
        }
        // Quits the thread whether or not a response arrived. The assertions below then fail on
        // null.
        thread.quit();

        MessageResponse response = received.get();
        assertNotNull(response);
        // Code 0, message version 7 (one above the 6 reported), and two messages: the first titled
        // Maintenance and the second marked pop-up.
        assertEquals(0, response.code);
        assertEquals("7", response.getPayload().getMsgVersion());
        List<ServiceMessage> messages = MessageResponse.getMessages(response);
        assertEquals(2, messages.size());
        assertEquals("Maintenance", messages.get(0).getTitle());
        assertEquals(true, messages.get(1).isPopUp());
    }
}
