package com.galsario.remote.service;

import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

/**
 * The kept messages of the signed-in account. Reads and writes block (not on the main thread);
 * observers run after each change.
 */
public interface MessagePersist {
    List<ServiceMessage> getMessages();

    void update(ServiceMessage message);

    /** Marks every kept message deleted, so that a copy received again stays hidden. */
    void clearAll();

    void addObserver(Runnable observer);

    void removeObserver(Runnable observer);
}
