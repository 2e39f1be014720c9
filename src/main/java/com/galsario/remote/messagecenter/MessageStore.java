/*
 * Persists each owner's messages as Gson JSON in MessageEntity rows through MessageDao, with
 * owner, id and time copied into columns beside the JSON. load rebuilds ServiceMessage objects
 * from the rows findByOwner returns, keeping their order. save turns the given messages into rows
 * and hands them to insertAll in one call.
 */
package com.galsario.remote.messagecenter;

import com.galsario.remote.database.room.MessageDao;
import com.galsario.remote.database.room.MessageEntity;
import com.galsario.remote.service.message.ServiceMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of each account in the Room table "message", newest first.
 */
public class MessageStore {
    private final MessageDao dao;
    private final Gson gson = new Gson();

    public MessageStore(MessageDao dao) {
        this.dao = dao;
    }

    public List<ServiceMessage> load(String owner) {
        List<ServiceMessage> messages = new ArrayList<>();
        for (MessageEntity entity : dao.findByOwner(owner)) {
            // Each message is rebuilt from its JSON alone; the id and time columns are not read
            // here.
            messages.add(gson.fromJson(entity.json, ServiceMessage.class));
        }
        return messages;
    }

    public void save(String owner, List<ServiceMessage> messages) {
        List<MessageEntity> entities = new ArrayList<>();
        for (ServiceMessage message : messages) {
            MessageEntity entity = new MessageEntity();
            entity.owner = owner;
            entity.id = message.getId();
            entity.time = message.getTime();
            entity.json = gson.toJson(message);
            entities.add(entity);
        }
        dao.insertAll(entities);
    }
}
