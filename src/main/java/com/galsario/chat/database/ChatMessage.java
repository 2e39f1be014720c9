package com.galsario.chat.database;

/**
 * One chat line with a remote computer, as kept in the chat history. userId is the signed-in
 * account's chat key, uuid the computer's uid.
 */
public class ChatMessage {
    public static final int TYPE_SENT = 0;
    public static final int TYPE_RECEIVED = 1;
    public static final int STATUS_READ = 0;
    public static final int STATUS_UNREAD = 1;

    public long id;
    public String userId;
    public String uuid;
    public String content;
    public long timestamp;
    public int type;
    public int status;

    public ChatMessage() {
    }

    public ChatMessage(String userId, String uuid, String content, long timestamp, int type, int status) {
        this.userId = userId;
        this.uuid = uuid;
        this.content = content;
        this.timestamp = timestamp;
        this.type = type;
        this.status = status;
    }
}
