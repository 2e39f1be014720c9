package com.galsario.remote.messagecenter;

import androidx.annotation.Nullable;

import com.galsario.remote.service.MessageListener;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

/**
 * Hears the service's message commands: new messages are stored and notified, removed ones are
 * marked deleted, a clear empties the center.
 */
public class MessageListenerImpl implements MessageListener {
    private final MessageCenterRepository repository;

    public MessageListenerImpl(MessageCenterRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onMessagesReceived(List<ServiceMessage> messages, @Nullable Integer visibleItemPosition) {
        if (messages == null || messages.isEmpty()) return;
        repository.save(messages);
        repository.notifyNew(messages);
    }

    @Override
    public void onMessagesRemoved(List<ServiceMessage> messages) {
        if (messages == null) return;
        for (ServiceMessage m : messages) m.setDeleted(true);
        repository.update(messages);
    }

    @Override
    public void onCleared() {
        repository.clear();
    }
}
