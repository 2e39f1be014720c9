package com.galsario.remote.adapters.RecyclerViewAdapters;

import com.galsario.chat.database.ChatMessage;

/**
 * Unread chat lines of one computer and the last line received.
 */
public class UnreadInfo {
    public int count;
    public ChatMessage lastMessage;

    public UnreadInfo(int count, ChatMessage lastMessage) {
        this.count = count;
        this.lastMessage = lastMessage;
    }
}
