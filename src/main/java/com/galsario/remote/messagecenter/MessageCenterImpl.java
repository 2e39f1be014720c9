/*
 * Keeps one account's messages in a MessageStore and tells every registered observer after each
 * change. Incoming pop-ups and messages both go through merge, which carries the local state of
 * already stored messages over to the new copies before saving them. update saves one message, and
 * clearAll marks every stored message deleted. The storing methods are synchronized, so a load and
 * its following save are not interleaved with another change, and observers run on the thread that
 * made the change.
 */
package com.galsario.remote.messagecenter;

import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center of one account (id): received messages are merged into the store, keeping
 * what was read, clicked, dismissed or deleted here.
 */
public class MessageCenterImpl implements CloudNotifyListener {
    public final String id;
    private final MessageStore store;
    /**
     * Copy-on-write, so an observer may add or remove observers while changed is iterating over a
     * snapshot.
     */
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();
    private volatile Integer subscribedCategory;

    public MessageCenterImpl(String id, MessageStore store) {
        this.id = id;
        this.store = store;
    }

    public Integer getSubscribedCategory() {
        return subscribedCategory;
    }

    @Override
    public void setSubscribedCategory(Integer category) {
        subscribedCategory = category;
    }

    @Override
    public void showPopUps(List<ServiceMessage> messages) {
        merge(messages);
    }

    @Override
    public void showMessages(List<ServiceMessage> messages) {
        merge(messages);
    }

    private synchronized void merge(List<ServiceMessage> messages) {
        // Stored messages by id; if two share an id, the later one in the loaded list wins.
        Map<Integer, ServiceMessage> kept = new HashMap<>();
        for (ServiceMessage message : store.load(id)) {
            kept.put(message.getId(), message);
        }
        for (ServiceMessage message : messages) {
            ServiceMessage old = kept.get(message.getId());
            if (old != null) {
                // Only ids already stored get their old local state; new ids are saved as
                // received.
                message.keepLocalState(old);
            }
        }
        // Only the received list is passed to the save; stored messages that are absent from it
        // are not part of this call.
        store.save(id, messages);
        changed();
    }

    @Override
    public synchronized List<ServiceMessage> getMessages() {
        return store.load(id);
    }

    @Override
    public synchronized void update(ServiceMessage message) {
        store.save(id, Collections.singletonList(message));
        changed();
    }

    @Override
    public synchronized void clearAll() {
        List<ServiceMessage> messages = new ArrayList<>(store.load(id));
        for (ServiceMessage message : messages) {
            // Messages are flagged deleted and saved again, not removed from the store.
            message.setDeleted(true);
        }
        store.save(id, messages);
        changed();
    }

    private void changed() {
        for (Runnable observer : observers) {
            observer.run();
        }
    }

    @Override
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }
}
