package com.galsario.remote.messagecenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.service.CloudNotifyListener;

public class MessageViewModelFactory implements ViewModelProvider.Factory {
    private final CloudNotifyListener center;
    private final int mode;

    public MessageViewModelFactory(@Nullable CloudNotifyListener center, int mode) {
        this.center = center;
        this.mode = mode;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MessageViewModel.class)) {
            return (T) new MessageViewModel(center, mode);
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
    }
}
