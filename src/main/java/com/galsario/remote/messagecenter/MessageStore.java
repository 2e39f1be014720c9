package com.galsario.remote.messagecenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.galsario.remote.database.room.MessageDao;
import com.galsario.remote.database.room.MessageEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.service.message.ServiceMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Service messages per user in Room. Writes are queued; reads of one message run on the caller's
 * (worker) thread.
 */
public class MessageStore {
    private final MessageDao dao;
    private final Gson gson = new Gson();

    public MessageStore(MessageDao dao) {
        this.dao = dao;
    }

    public LiveData<List<ServiceMessage>> observe(String userId) {
        return Transformations.map(dao.observe(userId), list -> {
            final List<ServiceMessage> out = new ArrayList<>();
            if (list != null) for (MessageEntity e : list) out.add(gson.fromJson(e.json, ServiceMessage.class));
            return out;
        });
    }

    public ServiceMessage find(String userId, int id) {
        final MessageEntity e = dao.find(userId, id);
        return e == null ? null : gson.fromJson(e.json, ServiceMessage.class);
    }

    public void save(String userId, List<ServiceMessage> messages) {
        final List<MessageEntity> rows = new ArrayList<>();
        for (ServiceMessage m : messages) {
            final MessageEntity e = new MessageEntity();
            e.userId = userId;
            e.id = m.getId();
            e.time = m.getTime();
            e.json = gson.toJson(m);
            rows.add(e);
        }
        ServerRoomDatabase.writeExecutor.execute(() -> dao.write(rows));
    }

    public void clear(String userId) {
        ServerRoomDatabase.writeExecutor.execute(() -> dao.clear(userId));
    }
}
