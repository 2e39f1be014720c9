/*
 * Turns chat-screen actions into calls on one ChatRepository. It fills in the current time, the
 * line's direction and its read status, so callers pass only the user, the computer and the text.
 */
package chathistory;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.chat.database.ChatMessage;

import java.util.List;

/**
 * What the chat screens do with the history: show one conversation, add lines, mark them read,
 * clear a conversation (chatId set) or all of the user's.
 */
public class ChatHistoryRepository {
    private final ChatRepository repository;

    public ChatHistoryRepository(ChatRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<ChatMessage>> observe(String userId, String chatId) {
        return repository.observeChatsByUuid(userId, chatId);
    }

    public void addSent(String userId, String chatId, String content) {
        repository.insert(new ChatMessage(userId, chatId, content, System.currentTimeMillis(),
                ChatMessage.TYPE_SENT, ChatMessage.STATUS_READ));
    }

    /**
     * A received line is stored unread only when read is false. MainFragmentChat passes whether it
     * is resumed, so lines that arrive while the chat is not in the foreground stay unread until
     * markRead.
     */
    public void addReceived(String userId, String chatId, String content, boolean read) {
        repository.insert(new ChatMessage(userId, chatId, content, System.currentTimeMillis(),
                ChatMessage.TYPE_RECEIVED, read ? ChatMessage.STATUS_READ : ChatMessage.STATUS_UNREAD));
    }

    public void markRead(String userId, String chatId) {
        repository.clearPendingStatusByUuid(userId, chatId);
    }

    /**
     * A null or empty chatId deletes every line of the user; a non-empty one deletes only that
     * computer's conversation.
     */
    public void clearHistory(String userId, @Nullable String chatId) {
        if (chatId == null || chatId.isEmpty()) {
            repository.deleteChats(userId);
        } else {
            repository.deleteChatsByUuid(userId, chatId);
        }
    }
}
