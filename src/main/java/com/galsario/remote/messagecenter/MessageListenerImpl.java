/*
 * Connects message events to MessageCenterRepository. A received message that is unread, not
 * deleted, not hidden and not expired gets a notification, a removed message loses its
 * notification, and clearing removes them all.
 */
package com.galsario.remote.messagecenter;

import androidx.annotation.Nullable;

import com.galsario.remote.service.MessageListener;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

/**
 * Shows a notification for each new notice and takes it away when the notice is read or removed.
 */
public class MessageListenerImpl implements MessageListener {
    private final MessageCenterRepository repository;

    public MessageListenerImpl(MessageCenterRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onMessagesReceived(List<ServiceMessage> messages, @Nullable Integer visibleItemPosition) {
        for (ServiceMessage message : messages) {
            // A message failing any of the four checks is skipped here, so a notification it
            // already has stays until it is removed or cleared.
            if (!message.isRead() && !message.isDeleted() && !message.isHidden() && !message.isExpired()) {
                repository.post(message);
            }
        }
    }

    @Override
    public void onMessagesRemoved(List<ServiceMessage> messages) {
        for (ServiceMessage message : messages) {
            repository.cancel(message);
        }
    }

    @Override
    public void onCleared() {
        repository.cancelAll();
    }
}
