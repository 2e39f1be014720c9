/*
 * Loads message-center lists for one screen from MessagePersist on a background executor and
 * publishes them through LiveData with postValue. The constructor registers reload as an observer
 * of the persist, and reload refreshes only what the mode shows. The mark methods change the
 * message object in place, set its state and save it on the executor, which can in turn trigger
 * reload. The report methods send tracking entries without touching storage, and release, also run
 * from onCleared, unregisters the observer.
 */
package com.galsario.remote.messagecenter;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.service.MessagePersist;
import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.session.TrackingReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Message-center data of one screen. mode: 1 the list, 2 one message, 3 the main screen's banners,
 * system notices and pop-ups; a change of the kept messages reloads what the mode shows.
 */
public class MessageViewModel extends ViewModel {
    public static final int MODE_LIST = 1, MODE_DETAIL = 2, MODE_BANNER = 3;

    private final MessagePersist persist;
    private final int mode;
    private final Executor executor;
    /**
     * One instance is kept, because a fresh method reference would not match; this lets release
     * remove exactly the observer the constructor added.
     */
    private final Runnable observer = this::reload;
    /**
     * Stays -1 until loadMessage is called; in detail mode reload does nothing while it is
     * negative.
     */
    private volatile int messageKey = -1;

    public final MutableLiveData<Resource<List<ServiceMessage>>> messages = new MutableLiveData<>();
    public final MutableLiveData<Resource<ServiceMessage>> messageData = new MutableLiveData<>();
    public final MutableLiveData<Resource<List<ServiceMessage>>> bannerMessages = new MutableLiveData<>();
    public final MutableLiveData<Resource<List<ServiceMessage>>> popupMessages = new MutableLiveData<>();
    public final MutableLiveData<Resource<Pair<Integer, List<ServiceMessage>>>> sysMessagesWithUnread = new MutableLiveData<>();

    public MessageViewModel(MessagePersist persist, int mode) {
        // Uses ServerRoomDatabase.executor; the package-private constructor accepts another
        // executor.
        this(persist, mode, ServerRoomDatabase.executor);
    }

    MessageViewModel(MessagePersist persist, int mode, Executor executor) {
        this.persist = persist;
        this.mode = mode;
        this.executor = executor;
        // Registered here, so each instance stays subscribed until release or onCleared runs.
        persist.addObserver(observer);
    }

    private void reload() {
        if (mode == MODE_LIST) {
            refresh();
        } else if (mode == MODE_DETAIL && messageKey >= 0) {
            loadMessage(messageKey);
        } else if (mode == MODE_BANNER) {
            loadMessages();
            loadSysMessages();
            loadPopupMessages();
        }
    }

    /** Notices of the message center, pinned first, then newest first. */
    private List<ServiceMessage> notices() {
        List<ServiceMessage> result = new ArrayList<>();
        for (ServiceMessage message : persist.getMessages()) {
            if (!message.isPopUp() && !message.isDeleted() && !message.isExpired()) {
                result.add(message);
            }
        }
        // Pinned first, then by time descending. Example: a pinned message of time 100 comes
        // before an unpinned one of time 500, and two unpinned ones of times 100 and 500 come out
        // 500 first.
        Collections.sort(result, (a, b) -> a.isPinned() != b.isPinned() ? (a.isPinned() ? -1 : 1) : Long.compare(b.getTime(), a.getTime()));
        return result;
    }

    public void refresh() {
        // notices reads the persist, so it runs on the executor; postValue delivers the result to
        // observers from that background thread.
        executor.execute(() -> messages.postValue(Resource.success(notices())));
    }

    public void loadMessage(int key) {
        // Kept so that a later change of the stored messages reloads this same message.
        messageKey = key;
        executor.execute(() -> {
            for (ServiceMessage message : persist.getMessages()) {
                if (message.getId() == key) {
                    messageData.postValue(Resource.success(message));
                    return;
                }
            }
            // An id with no match posts an error resource with null data.
            messageData.postValue(Resource.error("no message " + key, null));
        });
    }

    /** Banners: notices with pages that were not dismissed. */
    public void loadMessages() {
        executor.execute(() -> {
            List<ServiceMessage> result = new ArrayList<>();
            for (ServiceMessage message : notices()) {
                // Built on notices(), so banners keep its order and already exclude pop-ups and
                // deleted or expired messages; here they must also have at least one page and not
                // be hidden.
                if (!message.getPages().isEmpty() && !message.isHidden()) {
                    result.add(message);
                }
            }
            bannerMessages.postValue(Resource.success(result));
        });
    }

    /** System notices: the unread count of the message center and its pinned unread notices. */
    public void loadSysMessages() {
        executor.execute(() -> {
            int unread = 0;
            List<ServiceMessage> pinned = new ArrayList<>();
            for (ServiceMessage message : notices()) {
                // Example: if three notices are unread and one of them is pinned, the posted pair
                // is (3, [that pinned one]).
                if (!message.isRead()) {
                    unread++;
                    if (message.isPinned()) {
                        pinned.add(message);
                    }
                }
            }
            sysMessagesWithUnread.postValue(Resource.success(new Pair<>(unread, pinned)));
        });
    }

    public void loadPopupMessages() {
        executor.execute(() -> {
            List<ServiceMessage> result = new ArrayList<>();
            for (ServiceMessage message : persist.getMessages()) {
                // Pop-ups keep the order the persist returns; unlike notices, they are not sorted.
                if (message.isPopUp() && !message.isDeleted() && !message.isExpired()) {
                    result.add(message);
                }
            }
            popupMessages.postValue(Resource.success(result));
        });
    }

    public void clearAll() {
        executor.execute(persist::clearAll);
    }

    private void save(ServiceMessage message, ServiceMessage.State state) {
        // The flag and state are set on the caller's object right away, so a screen holding it
        // sees the change before the save on the executor finishes.
        message.setState(state);
        executor.execute(() -> persist.update(message));
    }

    public void updateRead(ServiceMessage message) {
        message.setRead(true);
        save(message, ServiceMessage.State.READ);
    }

    public void markClicked(ServiceMessage message) {
        message.setClicked(true);
        save(message, ServiceMessage.State.CLICKED);
    }

    public void markDisplayed(ServiceMessage message) {
        // Displaying changes only the state; no flag is set.
        save(message, ServiceMessage.State.DISPLAYED);
    }

    public void markDismissed(ServiceMessage message) {
        message.setHidden(true);
        save(message, ServiceMessage.State.DISMISSED);
    }

    public void reportRead(ServiceMessage message, String userKey, int value) {
        // The report methods only send tracking records and leave the stored message unchanged.
        TrackingReporter.report(new MessageReportEntry(message, userKey, ServiceMessage.State.READ, value));
    }

    public void reportClick(ServiceMessage message, String userKey, int value) {
        TrackingReporter.report(new MessageReportEntry(message, userKey, ServiceMessage.State.CLICKED, value));
    }

    public void markPageViewed(ServiceMessage message, String userKey, int pageId) {
        TrackingReporter.report(new MessageReportEntry(message, userKey, ServiceMessage.State.PAGE_VIEWED, pageId));
    }

    public void markPageClicked(ServiceMessage message, String userKey, int pageId) {
        TrackingReporter.report(new MessageReportEntry(message, userKey, ServiceMessage.State.PAGE_CLICKED, pageId));
    }

    public void release() {
        persist.removeObserver(observer);
    }

    @Override
    protected void onCleared() {
        release();
    }
}
