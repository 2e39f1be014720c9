package com.galsario.chat;

import com.galsario.chat.preference.ChatPreferences;

import chathistory.ChatRepository;

/**
 * The application object must implement this, because the chat preference screen casts its
 * application context to it.
 */
public interface ChatDependencies {

    /**
     * {@link ChatPreferences} access interface
     */
    ChatPreferences getChatPreferences();

    /**
     * {@link ChatRepository} provider
     */
    ChatRepository getChatHistoryComponent();
}
