/*
 * Builds the chat view model for a ViewModelProvider, giving each new ChatViewModel the single
 * ChatRepository passed to the constructor.
 */
package chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import chathistory.ChatRepository;

public class ChatViewModelFactory implements ViewModelProvider.Factory {
    private final ChatRepository repository;

    public ChatViewModelFactory(ChatRepository repository) {
        this.repository = repository;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself; any
        // class unrelated to ChatViewModel ends in the exception below.
        if (modelClass.isAssignableFrom(ChatViewModel.class)) {
            return (T) new ChatViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
    }
}
