/*
 * Checks how UpdateNotifier turns download progress into a system notification. Robolectric's
 * shadow notification manager reads what was posted under id 1. Each progress call passes 100
 * alongside the current value, and the test ends by finishing the download and expecting the
 * notice to be gone.
 */
package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** The update download notice: progress in steps of 5 (every update from 90 on), removed when done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateNotifierTest {

    @Test
    public void showsThrottledProgressOnItsChannelAndCancelsWhenDone() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        UpdateNotifier notifier = new UpdateNotifier(context, new UpdaterChannelConfig(context));

        notifier.onDownloadProgress("url", "app.apk", 100, 10);
        // 12 is not posted after 10, since it is less than 5 above it, so the notice still shows
        // 10.
        notifier.onDownloadProgress("url", "app.apk", 100, 12);
        Notification shown = manager.getNotification(1);
        assertEquals("CH-Updater", shown.getChannelId());
        assertEquals(10, shown.extras.getInt(Notification.EXTRA_PROGRESS));

        notifier.onDownloadProgress("url", "app.apk", 100, 91);
        // From 90 on each update is posted, so 92 replaces 91 even though it is only 1 higher.
        notifier.onDownloadProgress("url", "app.apk", 100, 92);
        assertEquals(92, manager.getNotification(1).extras.getInt(Notification.EXTRA_PROGRESS));

        notifier.onDownloadDone();
        assertEquals(0, manager.size());
    }
}
