/*
 * Follows the app's activity lifecycle to know which activity is in front and which activity
 * classes are alive, and routes forced-logout, regeneration and auth-failure events from
 * LoginDataManager to that front activity. Listeners are added in onActivityResumed and removed in
 * onActivityPaused, so events are handled only while an activity is resumed, and each handler
 * posts its work onto that activity's UI thread. The weak reference to the front activity is
 * cleared on pause and set on resume; activityClasses holds one entry per activity between
 * creation and destruction.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.login.LoginDataManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Null between a pause and the next resume, which getCurrentActivity reports as no front
     * activity.
     */
    private WeakReference<Activity> currentActivity;
    private final LoginDataManager loginDataManager;
    private final LoginDataManager.InfraGenListener logoutListener;

    public ActivityTracker(@NonNull LoginDataManager loginDataManager) {
        if (loginDataManager == null) {
            throw new IllegalArgumentException("login data manager is null!");
        }
        this.loginDataManager = loginDataManager;
        logoutListener = new LogoutListener(loginDataManager);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * True only when no live instance of either PortalActivity or MainActivity exists.
     */
    public boolean isMainOrPortalNotInStack() {
        boolean isPortalActivityInStack = isActivityInStack(PortalActivity.class);
        boolean mainActivityInStack = isActivityInStack(MainActivity.class);
        logger.trace("isPortalActivityInStack:{}, isMainActivityInStack:{}", isPortalActivityInStack, mainActivityInStack);
        return !isPortalActivityInStack && !mainActivityInStack;
    }

    /**
     * Matches the exact runtime class, since Class equality is identity, so a subclass instance
     * does not count; the lookup scans every value in the map.
     */
    public boolean isActivityInStack(Class activityClass) {
        return activityClasses.containsValue(activityClass);
    }

    /**
     * Keyed by each activity's hashCode, so an entry lasts from onActivityCreated until
     * onActivityDestroyed of that instance.
     */
    private final HashMap<Integer, Class> activityClasses = new HashMap<Integer, Class>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Class activityClass = activity.getClass();
        activityClasses.put(activity.hashCode(), activityClass);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityClasses.remove(activity.hashCode());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Removes the same three listener instances that onActivityResumed adds, so no events are
     * handled while no activity is resumed.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
        loginDataManager.removeMessageListener(forcedLogoutListener);
        loginDataManager.removeInfraGenListener(logoutListener);
        loginDataManager.removeAuthFailedListener(loginFailureListener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        loginDataManager.addMessageListener(forcedLogoutListener);
        loginDataManager.addInfraGenListener(logoutListener);
        loginDataManager.addAuthFailedListener(loginFailureListener);
    }

    private class LogoutListener implements LoginDataManager.InfraGenListener {
        private final LoginDataManager loginManager;

        public LogoutListener(LoginDataManager loginDataManager) {
            this.loginManager = loginDataManager;
        }

        /**
         * The cache update, the switch to LOGOUT_AND_AUTO_LOGIN and the toast are posted to the
         * front activity's UI thread; with no resumed activity the event is dropped after a
         * warning.
         */
        @Override
        public void onInfraGen(int reason) {
            final Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginManager.setInfraGenCache(reason);
                        ((RemoteApp) activity.getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                        Toast.makeText(activity, R.string.autoLogoutNotice, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                logger.warn("current activity is null");
            }
        }
    }

    /**
     * clearPassword picks the mode passed to ExitActivity: true gives LOGOUT_AND_CLEAR_PWD, false
     * gives LOGOUT_AND_NO_AUTO_LOGIN.
     */
    private final LoginDataManager.LoginListenerRegistry forcedLogoutListener = new LoginDataManager.LoginListenerRegistry() {
        @Override
        public void onForcedLogout(final String accountId, final boolean clearPassword) {
            final Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExitActivity.start(activity, accountId, clearPassword ? LogoutMode.LOGOUT_AND_CLEAR_PWD : LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                    }
                });
            } else {
                logger.warn("current activity is null");
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so this listener and
     * forcedLogoutListener exist once construction ends; the tracker passes itself so the listener
     * can ask for the front activity.
     */
    private final LoginDataManager.AuthFailedListener loginFailureListener = new ForcedLogoutListener(this);

}
