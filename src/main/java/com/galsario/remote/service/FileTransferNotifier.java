/*
 * Shows the combined progress of file transfers in two notifications that share one ID and are
 * told apart by the tags "Download" and "Upload". Each onTransferUpdate() stores the latest stats
 * for a transfer id, sums all stored records, and then posts or cancels each notification
 * depending on whether its sum is empty. One builder is created lazily and reused; a new
 * RemoteViews is set before each post. onTransferDone() clears the records and cancels both
 * notifications.
 */
package com.galsario.remote.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;

import com.galsario.remote.FileTransfer2Activity;
import com.galsario.remote.R;


import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferNotifier implements TransferListener {

    private final Logger logger = LoggerFactory.getLogger("ST-File");

    /**
     * The system keys a notification by tag plus ID, so the two tagged notifications do not
     * replace each other or an untagged notification that also uses ID 1.
     */
    private static final int    NOTIFICATION_ID = 1;
    private final        Context context;
    /**
     * Null below API 26, where createNotificationChannel() returns null.
     */
    private final        String channelId;
    private final        NotificationManagerCompat notificationManager;

    private static final String UPLOAD_TAG   = "Upload";
    private static final String DOWNLOAD_TAG = "Download";

    private       NotificationCompat.Builder builder;
    /**
     * Key is the transfer id; the value pairs download stats with upload stats, and either side
     * may be null. put() replaces the earlier pair for an id, so the sums reflect each id's latest
     * snapshot rather than adding snapshots up.
     */
    private final HashMap<Long, Pair<TransferStats, TransferStats>> transferRecords = new HashMap<>();
    private final ChannelConfig config;

    public FileTransferNotifier(Context context, final ChannelConfig config) {
        this.context = context;
        this.config = config;
        channelId = NotificationUtils.createNotificationChannel(context, config);
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Skips null pairs and null sides and always returns two non-null sums, which are empty when
     * there are no records. Example: id 1 with downloads count 2 and transfers 1, plus id 2 with
     * count 1 and fails 1, sums to count 3, fails 1, transfers 1, so getRunning() is 1.
     */
    @NonNull
    private Pair<TransferStats, TransferStats> sumRecords() {
        final TransferStats downloadSum = new TransferStats();
        final TransferStats uploadSum = new TransferStats();
        for (Pair<TransferStats, TransferStats> value : transferRecords.values()) {
            if (value == null) {
                continue;
            }
            if (value.first != null) {
                downloadSum.add(value.first);
            }
            if (value.second != null) {
                uploadSum.add(value.second);
            }
        }
        return new Pair<>(downloadSum, uploadSum);
    }

    @Override
    public void onTransferUpdate(long id, @Nullable TransferStats downloads, @Nullable TransferStats uploads) {
        transferRecords.put(id, new Pair<>(downloads, uploads));
        Pair<TransferStats, TransferStats> sumRecords = sumRecords();
        final TransferStats downloadSum = sumRecords.first;
        final TransferStats uploadSum = sumRecords.second;
        if (uploadSum == null && downloadSum == null) {
            logger.error("null records");
            return;
        }

        final Resources resources = context.getResources();
        if (builder == null) {
            // The builder is created once and shared by the download and upload notifications;
            // each post below gives it a fresh collapsed view.
            PendingIntent pendingIntent = NotificationUtils.getActivityPendingIntent(context, 0, new Intent(context, FileTransfer2Activity.class).setAction(Intent.ACTION_VIEW));

            final RemoteViews collapsedView =
                    new RemoteViews(context.getPackageName(), R.layout.notification_file_transfer);
            // Tapping the notification opens FileTransfer2Activity and dismisses the notification.
            builder = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.drawable.notification_small_icon).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(collapsedView).setPriority(config.getPriority()).setContentIntent(pendingIntent).setAutoCancel(true);
            collapsedView.setProgressBar(R.id.notification_progress, 100, 0, false);
        }
        // Empty means the summed count is 0; in that case the download notification is cancelled
        // instead of posted.
        if (downloadSum != null && !downloadSum.isEmpty()) {
            final RemoteViews collapsedView =
                    new RemoteViews(context.getPackageName(), R.layout.notification_file_transfer);
            // The same builder is posted twice per update. The download notification is built
            // before the upload view is set, so each post carries its own view. A fresh view also
            // keeps settings such as GONE from an earlier post from carrying over.
            builder.setCustomContentView(collapsedView);
            final String text;
            // Finished means every item either failed or was transferred; any failure selects the
            // failure text over the done text.
            if (downloadSum.isFinished()) {
                if (downloadSum.fails > 0) {
                    text = String.format(resources.getString(R.string.download_failed_format), downloadSum.fails);
                } else {
                    text = String.format(resources.getString(R.string.download_done_format), downloadSum.transfers);
                }
                collapsedView.setViewVisibility(R.id.notification_progress, View.GONE);
            } else {
                text = String.format(resources.getString(R.string.download_running_format), downloadSum.getRunning());
                collapsedView.setViewVisibility(R.id.notification_progress, View.VISIBLE);
                // A fraction is scaled to 0-100 and truncated. For example, doneSize 3 of
                // totalSize 8 gives 0.375, which becomes 37. A totalSize of 0 gives 0.
                int progress = (int) (downloadSum.getProgress() * 100);
                collapsedView.setProgressBar(R.id.notification_progress, 100, progress, false);
            }
            collapsedView.setTextViewText(R.id.notification_text, text);
            collapsedView.setImageViewResource(R.id.notification_icon, R.drawable.ic_download);

            // Posting errors are logged and not rethrown, so the upload part below still runs.
            try {
                notificationManager.notify(DOWNLOAD_TAG, NOTIFICATION_ID, builder.build());
            } catch (Exception exception) {
                logger.warn("notify download exception:\n", exception);
            }
        } else {
            notificationManager.cancel(DOWNLOAD_TAG, NOTIFICATION_ID);
        }

        // Same steps as the download branch, using the upload sum, texts and icon.
        if (uploadSum != null && !uploadSum.isEmpty()) {
            final RemoteViews collapsedView =
                    new RemoteViews(context.getPackageName(), R.layout.notification_file_transfer);
            builder.setCustomContentView(collapsedView);
            final String text;
            if (uploadSum.isFinished()) {
                if (uploadSum.fails > 0) {
                    text = String.format(resources.getString(R.string.upload_failed_format), uploadSum.fails);
                } else {
                    text = String.format(resources.getString(R.string.upload_done_format), uploadSum.transfers);
                }
                collapsedView.setViewVisibility(R.id.notification_progress, View.GONE);
            } else {
                text = String.format(resources.getString(R.string.upload_running_format), uploadSum.getRunning());
                collapsedView.setViewVisibility(R.id.notification_progress, View.VISIBLE);
                int progress = (int) (uploadSum.getProgress() * 100);
                collapsedView.setProgressBar(R.id.notification_progress, 100, progress, false);
            }
            collapsedView.setTextViewText(R.id.notification_text, text);
            collapsedView.setImageViewResource(R.id.notification_icon, R.drawable.ic_upload);

            try {
                notificationManager.notify(UPLOAD_TAG, NOTIFICATION_ID, builder.build());
            } catch (Exception exception) {
                logger.warn("notify upload exception:\n", exception);
            }
        } else {
            notificationManager.cancel(UPLOAD_TAG, NOTIFICATION_ID);
        }
    }

    /**
     * Drops every stored record, so the next update starts its sums from that update alone.
     */
    @Override
    public void onTransferDone() {
        transferRecords.clear();
        notificationManager.cancel(DOWNLOAD_TAG, NOTIFICATION_ID);
        notificationManager.cancel(UPLOAD_TAG, NOTIFICATION_ID);
    }
}
