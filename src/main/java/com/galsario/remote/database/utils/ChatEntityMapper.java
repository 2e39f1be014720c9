package com.galsario.remote.database.utils;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.database.room.ChatEntity;

public class ChatEntityMapper {
    public ChatEntity toEntity(ChatMessage m) {
        ChatEntity e = new ChatEntity();
        e.id = m.id;
        e.userId = m.userId;
        e.uuid = m.uuid;
        e.text = m.text;
        e.status = m.status;
        e.timestamp = m.timestamp;
        e.incoming = m.incoming;
        return e;
    }

    public ChatMessage toMessage(ChatEntity e) {
        ChatMessage m = new ChatMessage(e.userId, e.uuid, e.text, e.status, e.timestamp, e.incoming);
        m.id = e.id;
        return m;
    }
}
