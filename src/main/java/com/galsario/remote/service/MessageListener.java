/*
 * Receives changes to the list of service messages: newly received messages with an optional
 * position, removed messages, and clearing of all messages.
 */
package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

public interface MessageListener {

    void onMessagesReceived(List<ServiceMessage> messages, @Nullable Integer visibleItemPosition);

    void onMessagesRemoved(List<ServiceMessage> messages);

    void onCleared();
}
