/*
 * Exercises the message center over an in-memory Room database. MessageCenterImpl stores notices
 * for one user id through MessageStore. MessageViewModel in list mode exposes those notices as
 * LiveData, which is read after idling the main looper. A second test feeds received and removed
 * notices to MessageListenerImpl and counts the notifications posted through the system
 * NotificationManager.
 */
package com.galsario.remote.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.room.Room;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.service.SmfChannelConfig;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Message center: received notices are listed pinned first; read and cleared survive a resend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class MessageViewModelTest {
    /**
     * An in-memory database with main-thread queries allowed, so DAO calls can run on the test
     * thread. JUnit builds a new instance per test, so each test gets a fresh database, closed
     * afterwards.
     */
    private final ServerRoomDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
            ServerRoomDatabase.class).allowMainThreadQueries().build();

    @After
    public void close() {
        db.close();
    }

    /**
     * Both text fields are derived from the id, and the time decides the order among unpinned
     * notices.
     */
    private static ServiceMessage notice(int id, long time, boolean pinned) {
        ServiceMessage message = new ServiceMessage(id, "t" + id, "c" + id, time);
        message.setPinned(pinned);
        return message;
    }

    /**
     * The looper is idled first so the view model's LiveData holds the latest list before data is
     * read.
     */
    private List<ServiceMessage> shown(MessageViewModel model) {
        shadowOf(Looper.getMainLooper()).idle();
        return model.messages.getValue().data;
    }

    @Test
    public void listsNoticesKeepsReadAndClearedAcrossResend() {
        MessageCenterImpl center = new MessageCenterImpl("user-1", new MessageStore(db.messageDao()));
        // Runnable::run serves as the executor and runs the view model's work inline on the
        // calling thread.
        MessageViewModel list = new MessageViewModel(center, MessageViewModel.MODE_LIST, Runnable::run);

        center.showMessages(Arrays.asList(notice(1, 100, false), notice(2, 300, false), notice(3, 200, true)));
        List<ServiceMessage> rows = shown(list);
        // Notice 3 is pinned, so it leads despite its time of 200. Then come 2 at time 300 and 1
        // at time 100: pinned first, then newest first.
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(rows.get(0).getId(), rows.get(1).getId(), rows.get(2).getId()));

        list.updateRead(rows.get(2));
        // Resending notice 1 alone still leaves all three rows, and the read mark given at index 2
        // survives the resend.
        center.showMessages(Arrays.asList(notice(1, 100, false)));
        assertTrue(shown(list).get(2).isRead());

        list.clearAll();
        // After clearAll, resending notice 2 shows nothing, so cleared notices stay cleared.
        center.showMessages(Arrays.asList(notice(2, 300, false)));
        assertEquals(0, shown(list).size());
        // A center for a different user id over the same database reads no messages.
        assertEquals(0, new MessageCenterImpl("user-2", new MessageStore(db.messageDao())).getMessages().size());
    }

    @Test
    public void notifiesUnreadNoticesAndWithdrawsRemovedOnes() {
        Context context = RuntimeEnvironment.getApplication();
        MessageListenerImpl listener = new MessageListenerImpl(new MessageCenterRepository(context, new SmfChannelConfig(context)));
        ServiceMessage read = notice(2, 200, false);
        read.setRead(true);

        listener.onMessagesReceived(Arrays.asList(notice(1, 100, false), read), null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the unread notice posts a notification; the one marked read does not.
        assertEquals(1, shadowOf(manager).size());

        listener.onMessagesRemoved(Arrays.asList(notice(1, 100, false)));
        // Removing notice 1 withdraws its notification, which leaves none.
        assertEquals(0, shadowOf(manager).size());
    }
}
