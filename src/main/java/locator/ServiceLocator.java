/*
 * Posts status notifications for computers' chat and session activity through the notification
 * manager the config supplies, and records each posted id so clear can cancel them. On Android O
 * and later, init creates the channel when it is missing, so it should run before show; init also
 * lifts a pause. show drops the notice while disabled, paused or visible. Every method that reads
 * or changes the flags or the id set is synchronized on the instance.
 */
package locator;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.ServiceNotifier;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's status notice for chat/session activity of a computer: one notification per computer
 * and session type, posted only while enabled and not paused, and not while the app is visible.
 */
public class ServiceLocator implements ServiceNotifier {
    private final Context context;
    private final ServiceLocatorConfig config;
    /**
     * Ids posted since the last clear; clear cancels only these.
     */
    private final Set<Integer> posted = new HashSet<>();
    private boolean enabled = true;
    private boolean visible;
    private boolean paused;

    public ServiceLocator(Context context, ServiceLocatorConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public synchronized void init() {
        paused = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = config.getModules().getChannelId();
            if (nm != null && nm.getNotificationChannel(channelId) == null) {
                nm.createNotificationChannel(new NotificationChannel(channelId, channelId, config.getModules().getImportance()));
            }
        }
    }

    /** The notice id of a computer under a session type. */
    public int notificationId(ServerBean server, int type) {
        String key = server == null ? "" : String.valueOf(server.getMacUid());
        // Masking with 0xfff keeps the offset within 0..4095 even when the sum is negative: a sum
        // of -1 gives 4095. The same computer and type always give the same id, so a new notice
        // replaces the earlier one.
        return config.getBaseNotificationId() + ((key.hashCode() * 31 + type) & 0xfff);
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void show(ServerBean server, int type, String text, boolean alert) {
        if (!enabled || paused || visible) {
            return;
        }
        // With alert false the notice is silent, and an update to an existing id does not sound
        // again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, config.getModules().getChannelId())
                .setSmallIcon(config.getModules().getSmallIcon())
                .setContentTitle(server != null ? server.getServerName() : null)
                .setContentText(text)
                .setOnlyAlertOnce(!alert)
                .setSilent(!alert)
                .setAutoCancel(true);
        int id = notificationId(server, type);
        try {
            config.getModules().getNotificationManager().notify(id, builder.build());
            // The id is recorded only after notify succeeds; when notifications are not permitted,
            // nothing is recorded.
            posted.add(id);
        } catch (SecurityException e) {
            // notifications not permitted
        }
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling also cancels every recorded notice; enabling again posts nothing by
            // itself.
            clear();
        }
    }

    /** While the app is visible, notices are not posted. */
    @Override
    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public synchronized void pause() {
        // Stays paused until init runs again.
        paused = true;
    }

    @Override
    public synchronized void clear() {
        for (int id : posted) {
            config.getModules().getNotificationManager().cancel(id);
        }
        posted.clear();
    }
}
