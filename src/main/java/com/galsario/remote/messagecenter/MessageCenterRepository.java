package com.galsario.remote.messagecenter;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galsario.remote.AppContext;
import com.galsario.remote.MessageCenterActivity;
import com.galsario.remote.R;
import com.galsario.remote.service.ChannelConfig;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.NotificationUtils;
import com.galsario.remote.service.message.ServiceMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts what the service sends into the signed-in user's message center and notifies new unread
 * notices on the message channel.
 */
public class MessageCenterRepository {
    private static final Logger logger = LoggerFactory.getLogger("ST-Message");
    private static final int NOTIFICATION_ID = 3;

    private final Context context;
    private final ChannelConfig channel;

    public MessageCenterRepository(Context context, ChannelConfig channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
    }

    private CloudNotifyListener center() {
        return ((AppContext) context).getRemoteService();
    }

    public void save(List<ServiceMessage> messages) {
        try {
            center().onMessagesReceived(messages);
        } catch (RuntimeException e) {
            logger.warn("messages dropped, no account: {}", e.getMessage());
        }
    }

    public void update(List<ServiceMessage> messages) {
        for (ServiceMessage m : messages) center().update(m);
    }

    public void clear() {
        center().clear();
    }

    /** One notification for the newest unread notice; tapping it opens the message center. */
    public void notifyNew(List<ServiceMessage> messages) {
        ServiceMessage newest = null;
        for (ServiceMessage m : messages) {
            if (!m.isSystem() && !m.isPopUp() && !m.isRead() && (newest == null || m.getTime() > newest.getTime())) newest = m;
        }
        if (newest == null) return;
        final String channelId = NotificationUtils.createNotificationChannel2(context, channel);
        final Intent open = new Intent(context, MessageCenterActivity.class).setData(MessageCenterUris.toUri(newest))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(newest.getTitle())
                .setContentText(newest.getContent())
                .setPriority(channel.getPriority())
                .setContentIntent(NotificationUtils.getActivityPendingIntent(context, NOTIFICATION_ID, open))
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            logger.warn("notification not allowed: {}", e.getMessage());
        }
    }
}
