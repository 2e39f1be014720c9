package com.galsario.remote.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message center: notices listed pinned first then newest, unread counted, marks kept when the service sends a message again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // RemoteApp is not in the build yet
public class MessageViewModelTest {

    private static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static ServiceMessage notice(int id, long time) {
        return new ServiceMessage(id, ServiceMessage.KIND_NOTICE).setTitle("n" + id).setTime(time);
    }

    @Test
    public void listsNoticesAndKeepsMarks() throws Exception {
        MessageCenterImpl center = new MessageCenterImpl("alice", new MessageStore(ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).messageDao()));
        ServiceMessage banner = notice(3, 300);
        banner.getPages().add(new ServiceMessage.Page("p1", "Hi", "Text", null, "https://example.test/p1"));
        center.onMessagesReceived(Arrays.asList(notice(1, 100), notice(2, 200).setPinned(true), banner,
                new ServiceMessage(4, ServiceMessage.KIND_SYSTEM).setTitle("maintenance")));

        MessageViewModel vm = new MessageViewModel(center, 3);
        vm.refresh();
        assertTrue(eventually(() -> vm.messages.getValue().data != null && vm.messages.getValue().data.size() == 3));
        assertEquals(2, vm.messages.getValue().data.get(0).getId());
        assertEquals(3, vm.messages.getValue().data.get(1).getId());
        assertEquals(3, (int) vm.sysMessagesWithUnread.getValue().data.first);
        assertEquals(1, vm.sysMessagesWithUnread.getValue().data.second.size());
        assertEquals(1, vm.bannerMessages.getValue().data.size());

        vm.updateRead(vm.messages.getValue().data.get(2));
        assertTrue(eventually(() -> vm.sysMessagesWithUnread.getValue().data.first == 2));
        center.onMessagesReceived(Arrays.asList(notice(1, 100).setContent("again")));
        assertTrue(eventually(() -> "again".equals(vm.messages.getValue().data.get(2).getContent())));
        assertTrue(vm.messages.getValue().data.get(2).isRead());

        vm.loadMessage(3);
        assertEquals("https://example.test/p1", vm.messageData.getValue().data.getPages().get(0).url);
        vm.release();
    }
}
