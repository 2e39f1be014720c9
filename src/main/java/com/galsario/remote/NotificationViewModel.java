/*
 * Exposes the non-alert notifications as LiveData. The value is built once from NotificationStore
 * when the model is created, and removeNotification then shrinks it on the main thread.
 */
package com.galsario.remote;

import android.app.Application;

import androidx.annotation.MainThread;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.fulong.json.FulongNotificationJson;

import java.util.List;

public class NotificationViewModel extends AndroidViewModel {
    private final MutableLiveData<List<FulongNotificationJson>> notifications;

    @MainThread
    public NotificationViewModel(Application application) {
        super(application);

        notifications = new MutableLiveData<>();

        // With nothing to show, the value stays unset, so observers receive nothing.
        List<FulongNotificationJson> list = NotificationStore.getFilteredNotifications(false);
        if (list != null && list.size() > 0) {
            notifications.setValue(list);
        }
    }

    public LiveData<List<FulongNotificationJson>> getNotifications() {
        return notifications;
    }

    @MainThread
    public void removeNotification(FulongNotificationJson notification) {
        List<FulongNotificationJson> notifications = this.notifications.getValue();
        if (notifications != null && notifications.size() > 0) {
            // Mutates the held list in place and sets it again so observers fire. The list is the
            // fresh ArrayList built by getFilteredNotifications, so the store is not touched.
            notifications.remove(notification);
            this.notifications.setValue(notifications);
        }
    }
}
