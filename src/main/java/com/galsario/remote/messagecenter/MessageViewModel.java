package com.galsario.remote.messagecenter;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's service messages for one screen (mode 1 message list, 2 one message, 3 main screen
 * banners), and the marks the user puts on them.
 */
public class MessageViewModel extends ViewModel {
    public final MutableLiveData<Resource<List<ServiceMessage>>> messages = new MutableLiveData<>();
    public final MutableLiveData<Resource<ServiceMessage>> messageData = new MutableLiveData<>();
    public final MutableLiveData<Resource<Pair<Integer, List<ServiceMessage>>>> sysMessagesWithUnread = new MutableLiveData<>();
    public final MutableLiveData<Resource<List<ServiceMessage>>> bannerMessages = new MutableLiveData<>();
    public final MutableLiveData<Resource<List<ServiceMessage>>> popupMessages = new MutableLiveData<>();

    @Nullable
    private final CloudNotifyListener center;
    public final int mode;
    private LiveData<List<ServiceMessage>> source;
    private List<ServiceMessage> all = Collections.emptyList();
    private Integer pendingKey;
    private final Observer<List<ServiceMessage>> observer = list -> {
        all = list != null ? list : Collections.<ServiceMessage>emptyList();
        publish();
    };

    public MessageViewModel(@Nullable CloudNotifyListener center, int mode) {
        this.center = center;
        this.mode = mode;
    }

    private void attach() {
        if (source == null && center != null) {
            source = center.getMessages();
            source.observeForever(observer);
        }
    }

    /** Stops following the message center. */
    public void release() {
        if (source != null) {
            source.removeObserver(observer);
            source = null;
        }
    }

    public void refresh() {
        messages.setValue(Resource.loading(null));
        attach();
        if (center == null) messages.setValue(Resource.error("no message center", null));
        else publish();
    }

    public void loadMessages() { attach(); publish(); }
    public void loadSysMessages() { attach(); publish(); }
    public void loadPopupMessages() { attach(); publish(); }

    public void loadMessage(int key) {
        pendingKey = key;
        attach();
        publish();
    }

    private void publish() {
        final List<ServiceMessage> notices = new ArrayList<>(), system = new ArrayList<>(), banners = new ArrayList<>(), popups = new ArrayList<>();
        int unread = 0;
        for (ServiceMessage m : all) {
            if (m.isDeleted()) continue;
            if (m.isSystem()) {
                if (!m.isHidden() && !m.isExpired()) system.add(m);
            } else if (m.isPopUp()) {
                popups.add(m);
            } else {
                notices.add(m);
                if (!m.isRead()) unread++;
                if (!m.getPages().isEmpty()) banners.add(m);
            }
        }
        Collections.sort(notices, (a, b) -> a.isPinned() != b.isPinned() ? (a.isPinned() ? -1 : 1) : Long.compare(b.getTime(), a.getTime()));
        messages.setValue(Resource.success(notices));
        sysMessagesWithUnread.setValue(Resource.success(new Pair<>(unread, system)));
        bannerMessages.setValue(Resource.success(banners));
        popupMessages.setValue(Resource.success(popups));
        if (pendingKey != null) {
            ServiceMessage found = null;
            for (ServiceMessage m : all) if (m.getId() == pendingKey) found = m;
            messageData.setValue(found != null ? Resource.success(found) : Resource.error("message not found", null));
        }
    }

    private void save(ServiceMessage m) {
        if (center != null) center.update(m);
    }

    /** Deletes every message-center entry (system notices and pop-ups stay). */
    public void clearAll() {
        for (ServiceMessage m : all) {
            if (!m.isSystem() && !m.isPopUp() && !m.isDeleted()) {
                m.setDeleted(true);
                save(m);
            }
        }
    }

    public void updateRead(ServiceMessage m) { m.setRead(true); save(m); }
    public void markClicked(ServiceMessage m) { m.setClicked(true); save(m); }
    /** A banner or pop-up the user closed is not offered again. */
    public void markDismissed(ServiceMessage m) { m.setRead(true); save(m); }

    /** A banner or pop-up came on screen: its first page counts as seen. */
    public void markDisplayed(ServiceMessage m) {
        if (!m.getPages().isEmpty()) {
            m.getPages().get(0).viewed = true;
            save(m);
        }
    }

    public void markPageViewed(ServiceMessage m, String userId, String pageId) {
        for (ServiceMessage.Page p : m.getPages()) if (p.id != null && p.id.equals(pageId)) p.viewed = true;
        save(m);
    }

    public void markPageClicked(ServiceMessage m, String userId, String pageId) {
        for (ServiceMessage.Page p : m.getPages()) if (p.id != null && p.id.equals(pageId)) p.clicked = true;
        m.setClicked(true);
        save(m);
    }

    /** Click of a message that asks for reports: it is marked, the service reads the marks. */
    public void reportClick(ServiceMessage m, String userKey, int page) {
        if (m.needsReport()) markClicked(m);
    }

    public void reportRead(ServiceMessage m, String userKey, int page) {
        if (m.needsReport()) updateRead(m);
    }

    @Override
    protected void onCleared() {
        release();
    }
}
