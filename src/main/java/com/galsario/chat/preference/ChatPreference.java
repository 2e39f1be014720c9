package com.galsario.chat.preference;

/**
 * The preferences object's side of ChatPreferences.
 */
public interface ChatPreference extends ChatPreferences {
}
