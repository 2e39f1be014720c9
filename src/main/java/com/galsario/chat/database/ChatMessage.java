package com.galsario.chat.database;

/**
 * One chat line with a remote computer. status 1 marks an unread incoming line.
 */
public class ChatMessage {
    public long id;
    public String userId;
    public String uuid;
    public String text;
    public int status;
    public long timestamp;
    public boolean incoming;

    public ChatMessage() {
    }

    public ChatMessage(String userId, String uuid, String text, int status, long timestamp, boolean incoming) {
        this.userId = userId;
        this.uuid = uuid;
        this.text = text;
        this.status = status;
        this.timestamp = timestamp;
        this.incoming = incoming;
    }
}
