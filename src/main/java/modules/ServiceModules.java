package modules;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** The system pieces the app-level services post through. */
public class ServiceModules {
    private final Context context;

    public ServiceModules(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(context);
    }

    /** Status notices use the message channel ("CH-MSG") that ClientNotifier registers. */
    public String getChannelId() {
        return "CH-MSG";
    }

    public int getImportance() {
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    /** The app's own icon. */
    public int getSmallIcon() {
        return context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
    }
}
