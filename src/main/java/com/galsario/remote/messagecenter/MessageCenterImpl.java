package com.galsario.remote.messagecenter;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message center of one user (id: the account key), stored in MessageStore.
 */
public class MessageCenterImpl implements CloudNotifyListener {
    public final String id;
    private final MessageStore store;

    public MessageCenterImpl(String id, MessageStore store) {
        this.id = id;
        this.store = store;
    }

    @Override
    public LiveData<List<ServiceMessage>> getMessages() {
        return store.observe(id);
    }

    @Override
    public void onMessagesReceived(List<ServiceMessage> messages) {
        if (messages == null || messages.isEmpty()) return;
        final List<ServiceMessage> copy = new ArrayList<>(messages);
        ServerRoomDatabase.executor.execute(() -> {
            for (ServiceMessage m : copy) {
                final ServiceMessage old = store.find(id, m.getId());
                if (old != null) {
                    m.setRead(old.isRead());
                    m.setClicked(old.isClicked());
                    m.setDeleted(old.isDeleted());
                }
            }
            store.save(id, copy);
        });
    }

    @Override
    public void update(ServiceMessage message) {
        store.save(id, Collections.singletonList(message));
    }

    @Override
    public void clear() {
        store.clear(id);
    }
}
