package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.service.message.ServiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The message center lists the account's cloud notices that the main screen received. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void listsTheAccountsMessages() throws Exception {
        RemoteApp app = MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Thread cloud = new Thread(() -> app.getRemoteService().showMessages(java.util.Arrays.asList( // as the cloud's poll delivers them
                new ServiceMessage(11, "Maintenance", "Relays restart", 1L), new ServiceMessage(12, "New version", "Update to 3.9", 2L))));
        cloud.start();
        cloud.join();
        ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.message_list);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        c.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
