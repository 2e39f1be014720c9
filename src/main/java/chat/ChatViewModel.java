package chat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import chathistory.ChatRepository;

import com.galsario.chat.database.ChatMessage;

import java.util.List;

/**
 * Chat lines of the signed-in user for the main screen's badges.
 */
public class ChatViewModel extends ViewModel {
    private final ChatRepository repository;

    public ChatViewModel(ChatRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<ChatMessage>> observeChats(String userId) {
        return repository.observeChats(userId);
    }

    /** Lines with status 1, not read yet. */
    public LiveData<List<ChatMessage>> getUnreadMessages(String userId) {
        return repository.observeChatsByStatus(userId, ChatMessage.STATUS_UNREAD);
    }
}
