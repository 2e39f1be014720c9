/*
 * Signs a device in to the in-process LocalCloud, sends chat lines through ChatViewModel and reads
 * the results from its LiveData fields. A sent line ends in a delivered message and a history with
 * the new line first. A second send to another session ends in ERROR.
 */
package com.galsario.remote.servicedesk;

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
import com.galsario.remote.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Chat with a support session's customer: the sent line comes back delivered and in the chat; a closed session refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class ChatViewModelTest {

    /**
     * Polls for about five seconds: 500 rounds of running queued main-looper work, then sleeping
     * 10 ms. It returns the first value whose status is no longer LOADING; fail throws, so the
     * trailing return null is never reached.
     */
    private static <T> LiveResource<T> await(LiveData<LiveResource<T>> data) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LiveResource<T> value = data.getValue();
            if (value != null && value.status != LiveResource.Status.LOADING) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("no result");
        return null;
    }

    @Test
    public void sentLineIsDeliveredAndClosedSessionRefuses() throws Exception {
        // Resets the shared LocalCloud before signing in, since its state outlives a single test.
        LocalCloud.reset();
        FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        assertEquals(2, new TaskExecutor(new LoginTask(context, "alice@example.test", "alice-pass-1")).execute());
        ChatViewModel model = new ChatViewModel();

        model.sendChatMessage(context, 1, 301, "Please restart the printer");
        ChatMessage sent = await(model.chatLiveData).data.getMessages().get(0);
        assertEquals(90001L, sent.errorCode);
        // History is read straight from its LiveData without polling, so it must already be set by
        // the time the send result leaves LOADING; its newest line comes first.
        ChatMessageList history = model.chatHistoryLiveData.getValue().data;
        assertEquals("Please restart the printer", history.getMessages().get(0).content);
        assertEquals("Hello, my printer is offline", history.getMessages().get(1).content);

        model.sendChatMessage(context, 1, 303, "Still there?");
        assertEquals(LiveResource.Status.ERROR, await(model.chatLiveData).status);
    }
}
