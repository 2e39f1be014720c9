package com.galsario.remote.servicedesk;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a session's log or chat, newest first, and whether older lines remain.
 */
public class ChatMessageList {
    private List<ChatMessage> messages = new ArrayList<>();
    private boolean more;

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public boolean hasMore() {
        return more;
    }
}
