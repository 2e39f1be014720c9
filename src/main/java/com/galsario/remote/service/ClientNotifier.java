/*
 * Keeps a single status-bar notification in step with the client's session state. initialize must
 * run first: it gets the NotificationManager, creates three channels on Android O and later, and
 * builds the resumed and minimized builders along with the PendingIntents that open each screen.
 * Every show, refresh and updateSessionState call goes through updateNotification, which picks one
 * notification or none. With a Service attached, the notification is posted through
 * startForeground and removed with stopForeground; without one it goes straight through the
 * NotificationManager.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galsario.remote.R;
import com.galsario.remote.ChatActivity;
import com.galsario.remote.CmptActivity;
import com.galsario.remote.CmptV2Activity;
import com.galsario.remote.FileTransfer2Activity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.SessionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ClientNotifier {
	private final Logger  mLog = LoggerFactory.getLogger("ST-Remote");
	
	/**
	 * Every notification this class posts or cancels uses this one id, so each update replaces the
	 * previous notification instead of adding another.
	 */
	private static final int FOREGROUND_ID = 1;

    private static final String CHANNEL_ID_SVC = "CH1";
    /**
     * createNotificationChannels creates the message and SMF channels, but neither builder here
     * posts to them.
     */
    public static final String CHANNEL_ID_MSG = "CH-MSG";
    public static final String CHANNEL_ID_SMF = "CH-SMF";

	/**
	 * When non-null, updates become the service's foreground notification instead of going through
	 * notificationManager.
	 */
	private Service service;
	private NotificationManager notificationManager;

	/**
	 * Both builders are made once in initialize and then reused. Each resumed update overwrites
	 * resumeBuilder's content intent, so a build carries the last session type that was chosen.
	 */
	private NotificationCompat.Builder resumeBuilder;
	private NotificationCompat.Builder minimizedBuilder;

	private PendingIntent fileTransferIntent;
	private PendingIntent desktopIntent;
	private PendingIntent chatIntent;
	private PendingIntent cmptIntent;
	private PendingIntent cmptV2Intent;

    /**
     * With a service attached, stopForeground(true) removes its foreground notification and id
     * goes unused. Exceptions from that call are logged, not rethrown. With neither a service nor
     * a manager, the call does nothing.
     */
    protected void cancelNotification(int id) {
		if(service != null) {
			try {
				service.stopForeground(true);
			} catch (Exception e) {
				mLog.warn("ClientNotifier cancel exception:\n", e);
			}
		} else if(notificationManager != null) {
			notificationManager.cancel(id);
		}
	}

	/**
	 * Splits the same way as cancelNotification, except that the manager branch clears every
	 * notification the app has posted.
	 */
	protected void cancelAllNotifications() {
		if(service != null) {
			try {
				service.stopForeground(true);
			} catch (Exception e) {
				mLog.warn("ClientNotifier cancel exception:\n", e);
			}
		} else if(notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Idle passes neither flag, so showIdle and refreshIdle build nothing and always take the
	 * cancel branch.
	 */
	void showIdle() {
		updateNotification(false, false, null);
	}

	void refreshIdle() {
		updateNotification(false, false, null);
	}

	/**
	 * Builds from minimizedBuilder, which opens MainActivity. Before initialize that builder is
	 * null, so this cancels instead.
	 */
	void showMinimized() {
		updateNotification(false, true, null);
	}

	void refreshMinimized() {
		updateNotification(false, true, null);
	}

	/**
	 * The minimized flag is false here. A null sessionType, or one the switch does not list,
	 * therefore leaves the notification null and cancels it.
	 */
	void showResumed(Integer sessionType) {
		updateNotification(true, false, sessionType);
	}

    /**
     * If neither a service nor a manager is set, the notification is dropped.
     */
    private void showNotification(final int id, Notification notification) {
		if (service != null) {
			service.startForeground(id, notification);
		} else if (notificationManager != null) {
		    notificationManager.notify(id, notification);
		}
	}

	/**
	 * The minimized notification is built first, and a matching resumed case then overwrites it.
	 * Example: started=true, minimized=false, sessionType=CHAT gives resumeBuilder with
	 * chatIntent. The same call with an unlisted type leaves notification null, and the
	 * notification is cancelled.
	 */
	private void updateNotification(final boolean isSessionStarted, final boolean isSessionMined, @Nullable Integer sessionType) {
		Notification notification = null;
		if(isSessionMined && minimizedBuilder != null) {
			notification = minimizedBuilder.build();
		}

		if(isSessionStarted && resumeBuilder != null && sessionType != null) {
			// Other session types keep the minimized notification (or none)
			switch (sessionType) {
				case SessionType.REMOTE:
					mLog.trace("setContentIntent --> Desktop");
					notification = resumeBuilder.setContentIntent(desktopIntent).build();
					break;
				case SessionType.FILE:
                case SessionType.SFTP:
					mLog.trace("setContentIntent --> FileTransfer");
					notification = resumeBuilder.setContentIntent(fileTransferIntent).build();
					break;
				case SessionType.CHAT:
					mLog.trace("setContentIntent --> Chat");
					notification = resumeBuilder.setContentIntent(chatIntent).build();
					break;
                case SessionType.CMPT:
                    mLog.trace("setContentIntent --> Cmpt");
                    notification = resumeBuilder.setContentIntent(cmptIntent).build();
                    break;
                case SessionType.CMPT_ALT:
                    mLog.trace("setContentIntent --> Cmpt2");
                    notification = resumeBuilder.setContentIntent(cmptV2Intent).build();
                    break;
			}

		}

		if (notification != null) {
			showNotification(FOREGROUND_ID, notification);
		} else {
            cancelNotification(FOREGROUND_ID);
		}
	}

	/**
	 * Resumed sessions outrank minimized ones, so minimized=2 and resume=1 take the first branch.
	 * In the other two branches resumeSessionType has no effect, because updateNotification reads
	 * it only when started is true. Zero or negative counts mean idle.
	 */
	void updateSessionState(int minimizedSessionCnt, int resumeSessionCnt, @Nullable Integer resumeSessionType) {
		if (resumeSessionCnt > 0) {
			updateNotification(true, false, resumeSessionType);

		} else if (minimizedSessionCnt > 0) {
            updateNotification(false, true, resumeSessionType);

		} else {
            updateNotification(false, false, resumeSessionType);
		}
	}

	/**
	 * Needs notificationManager to be set already, which initialize does first. The service and
	 * SMF channels get default importance and the message channel gets high importance.
	 */
	private void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // service
            ChannelSupport.ensureSupported();
            String name = context.getResources().getString(R.string.serviceChannelName);
            String description = context.getResources().getString(R.string.serviceChannelDescription);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = NotificationChannels.createChannel(CHANNEL_ID_SVC, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
            // msg
            ChannelSupport.ensureSupported();
            String msgName = context.getResources().getString(com.galsario.remote.R.string.messageChannelName);
            String msgDescription = context.getResources().getString(com.galsario.remote.R.string.messageChannelDescription);
            int msgImportance = NotificationManager.IMPORTANCE_HIGH;
            channel = NotificationChannels.createChannel(CHANNEL_ID_MSG, msgName, msgImportance);
            channel.setDescription(msgDescription);
            notificationManager.createNotificationChannel(channel);
            // smf
            ChannelSupport.ensureSupported();
            String smfName = context.getResources().getString(R.string.smfChannelName);
            String smfDescription = context.getResources().getString(R.string.smfChannelDescription);
            int smfImportance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = NotificationChannels.createChannel(CHANNEL_ID_SMF, smfName, smfImportance);
            channel.setDescription(smfDescription);
            notificationManager.createNotificationChannel(channel);
        }
	}

	/**
	 * The manager is fetched before the channels are created, and the builders are assigned last.
	 * Show calls made before this runs therefore find null builders and cancel. Calling it again
	 * rebuilds every intent and builder.
	 */
	public void initialize(Context context, Service service) {
		this.service = service;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    createNotificationChannels(context);
		}

		PendingIntent mainIntent = NotificationUtils.getActivityPendingIntent(context, 0,
                new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW)
        );

		desktopIntent = NotificationUtils.getActivityPendingIntent(context, 0,
                new Intent(context, SessionSingleActivity.class).setAction(Intent.ACTION_VIEW));

		Intent disconnectIntent = new Intent(context, ClientService.class);
		disconnectIntent.setAction(Intent.ACTION_DELETE);
        NotificationUtils.getServicePendingIntent(context, 0,
                disconnectIntent);

		fileTransferIntent = NotificationUtils.getActivityPendingIntent(context, 0,
                new Intent(context, FileTransfer2Activity.class).setAction(Intent.ACTION_VIEW));

		chatIntent = NotificationUtils.getActivityPendingIntent(context, 0,
                new Intent(context, ChatActivity.class).setAction(Intent.ACTION_VIEW));

        cmptIntent = NotificationUtils.getActivityPendingIntent(context, 0,
                new Intent(context, CmptActivity.class).setAction(Intent.ACTION_VIEW));

        cmptV2Intent = NotificationUtils.getActivityPendingIntent(context, 0,
                new Intent(context, CmptV2Activity.class).setAction(Intent.ACTION_VIEW));

 		// No content intent is set here; updateNotification sets one for each session type before
 		// building.
 		resumeBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_SVC);
		resumeBuilder.setOngoing(true);
		resumeBuilder.setContentTitle(context.getString(R.string.notificationTitle));
		resumeBuilder.setContentText(context.getString(com.galsario.remote.R.string.notificationText));
		resumeBuilder.setSmallIcon(com.galsario.remote.R.drawable.notification_icon);
		resumeBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

		minimizedBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_SVC);
		minimizedBuilder.setContentIntent(mainIntent);
		minimizedBuilder.setOngoing(true);
		minimizedBuilder.setContentTitle(context.getString(R.string.notificationTitle));
		minimizedBuilder.setContentText(context.getString(com.galsario.remote.R.string.notificationText));
		minimizedBuilder.setSmallIcon(com.galsario.remote.R.drawable.notification_icon);
		minimizedBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

	}

    /**
     * Clears all of the app's notifications and drops the manager. A service set earlier stays, so
     * later updates still go through startForeground; without a service, later updates post
     * nothing.
     */
    public void destroy() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
    }

    /**
     * Setting or clearing the service switches later updates between the foreground path and the
     * plain manager path.
     */
    public void setService(Service service) {
        this.service = service;
    }
}
