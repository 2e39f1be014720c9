package locator;

import android.content.Context;

import modules.ServiceModules;

/** Settings of the app-level status notices: where they post and their id range. */
public class ServiceLocatorConfig {
    public static final int BASE_NOTIFICATION_ID = 0x5100;

    private final Context context;
    private final ServiceModules modules;

    public ServiceLocatorConfig(Context context, ServiceModules modules) {
        this.context = context;
        this.modules = modules;
    }

    public Context getContext() {
        return context;
    }

    public ServiceModules getModules() {
        return modules;
    }

    public int getBaseNotificationId() {
        return BASE_NOTIFICATION_ID;
    }
}
