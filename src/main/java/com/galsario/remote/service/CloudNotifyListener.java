package com.galsario.remote.service;

import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

/**
 * Receives the messages of the cloud message service and keeps them (as MessagePersist) for the
 * message center.
 */
public interface CloudNotifyListener extends MessagePersist {
    void setSubscribedCategory(Integer category);

    void showPopUps(List<ServiceMessage> messages);

    void showMessages(List<ServiceMessage> messages);
}
