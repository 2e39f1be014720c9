package com.galsario.chat.preference;

/**
 * How long a chat session keeps running in the background (milliseconds as text).
 */
public interface ChatPreferences {
    String getRunBackgroundChat();

    void setRunBackgroundChat(String flag);
}
