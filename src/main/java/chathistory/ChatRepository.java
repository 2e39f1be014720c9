/*
 * Declares the chat history store's operations, each keyed by user and optionally narrowed by
 * computer and status. Reads come in two forms: LiveData for screens that watch for changes, and a
 * plain List for a one-time read. Writes insert a line, delete lines or clear the pending status.
 */
package chathistory;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.chat.database.ChatMessage;

import java.util.List;

/**
 * Chat history store, per signed-in user (userId) and remote computer (targetUuid). status 1
 * marks unread received lines.
 */
public interface ChatRepository {
    LiveData<List<ChatMessage>> observeChats(@NonNull String userId);

    List<ChatMessage> getChats(@NonNull String userId);

    List<ChatMessage> getChatsByStatus(@NonNull String userId, int status);

    LiveData<List<ChatMessage>> observeChatsByUuidAndStatus(@NonNull String userId, @NonNull String targetUuid, int status);

    LiveData<List<ChatMessage>> observeChatsByStatus(@NonNull String userId, int status);

    List<ChatMessage> getChatsByUuidAndStatus(@NonNull String userId, @NonNull String targetUuid, int status);

    LiveData<List<ChatMessage>> observeChatsByUuid(@NonNull String userId, @NonNull String targetUuid);

    List<ChatMessage> getChatsByUuid(@NonNull String userId, @NonNull String targetUuid);

    void clearPendingStatus(@NonNull String userId);

    void deleteChats(@NonNull String userId);

    void deleteChatsByUuid(String userId, String targetUuid);

    void insert(@NonNull ChatMessage chatMessage);

    /**
     * ChatHistoryRepository.markRead calls this for one conversation each time the chat screen
     * resumes.
     */
    void clearPendingStatusByUuid(@NonNull String userId, @NonNull String targetUuid);
}
