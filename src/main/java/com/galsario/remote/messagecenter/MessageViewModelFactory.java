/*
 * Creates MessageViewModel instances bound to one MessagePersist and mode for ViewModelProvider.
 * create ignores modelClass and always builds a MessageViewModel, cast unchecked to the requested
 * type.
 */
package com.galsario.remote.messagecenter;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.service.MessagePersist;

public class MessageViewModelFactory implements ViewModelProvider.Factory {
    private final MessagePersist persist;
    private final int mode;

    public MessageViewModelFactory(MessagePersist persist, int mode) {
        this.persist = persist;
        this.mode = mode;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new MessageViewModel(persist, mode);
    }
}
