/*
 * Copies chat messages to and from chat rows field by field, including the row id.
 */
package com.galsario.remote.database.utils;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.database.room.ChatEntity;

public class ChatEntityMapper {
    public ChatEntity toEntity(ChatMessage m) {
        ChatEntity e = new ChatEntity();
        // Carrying the id lets ChatDao.update find the row; an id of 0 makes insert generate a new
        // one.
        e.id = m.id;
        e.userId = m.userId;
        e.uuid = m.uuid;
        e.content = m.content;
        e.status = m.status;
        e.timestamp = m.timestamp;
        e.type = m.type;
        return e;
    }

    public ChatMessage toMessage(ChatEntity e) {
        ChatMessage m = new ChatMessage(e.userId, e.uuid, e.content, e.timestamp, e.type, e.status);
        m.id = e.id;
        return m;
    }
}
