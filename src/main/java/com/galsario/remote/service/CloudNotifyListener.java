package com.galsario.remote.service;

import androidx.lifecycle.LiveData;

import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

/**
 * The signed-in user's message center: the messages the service sent, with what the user did
 * with them.
 */
public interface CloudNotifyListener {
    /** All messages of the user, newest first. */
    LiveData<List<ServiceMessage>> getMessages();

    /** New or changed messages from the service; the user's read, click and delete marks stay. */
    void onMessagesReceived(List<ServiceMessage> messages);

    /** Stores the marks of a message. */
    void update(ServiceMessage message);

    void clear();
}
