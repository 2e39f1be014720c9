/*
 * Keeps the service's single foreground notification in step with snapshots taken from a
 * NotifyRecorder. Each listener callback copies the voice call, the active session and the session
 * list, then picks one of three states. A voice call shows call controls, sessions without a call
 * show a session summary, and an empty list cancels the notification. The states read current data
 * through NotifyContext, and each keeps its own NotificationCompat.Builder. setState clears that
 * builder only when the state changes. All states use one notification id, so each update replaces
 * the previous one.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galsario.remote.R;
import com.galsario.remote.ChatActivity;
import com.galsario.remote.CmptActivity;
import com.galsario.remote.CmptV2Activity;
import com.galsario.remote.FileTransfer2Activity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.service.NotifyRecorder.SessionInfo;
import com.galsario.remote.service.NotifyRecorder.VoiceCall;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.SessionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class SessionNotifier implements NotifyChangeListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Notifier");

    private static class IdleState extends NotifyState {
        @Override
        public void apply(NotifyContext notifyContext) {
            super.apply(notifyContext);
            // Cancels the shared notification id, which removes whichever notification the
            // sessions or voice state last posted.
            NotificationUtils.cancelNotification(notifyContext.getContext(),
                    notifyContext.getService(),
                    notifyContext.getNotificationId());
        }
    }

    private static class SessionsState extends NotifyState {

        @Override
        public void reset() {
            super.reset();
            // Dropping the builder makes the next apply build one from scratch, so no settings
            // carry over from an earlier stay in this state.
            builder = null;
        }

        @Override
        public void apply(NotifyContext notifyContext) {
            super.apply(notifyContext);

            final Context context = notifyContext.getContext();
            final Service service = notifyContext.getService();
            final int notifyId = notifyContext.getNotificationId();
            final ChannelConfig channelConfig = notifyContext.getChannelConfig();
            final SessionInfo activeSess = notifyContext.getActiveSession();
            final SessionInfo[] sessions = notifyContext.getSessions();

            // Built lazily and reused while the notifier stays in this state.
            if (builder == null) {
                builder = NotificationUtils.createNotificationBuilder(context, channelConfig);
            }

            // Exactly one session shows its own name; zero or several show the generic title.
            // Example: three sessions give the generic title and the content text followed by
            // "(3)".
            final String title = sessions.length == 1 ? sessions[0].name :
                    context.getString(R.string.notification_sessions_title);
            final String content = sessions.length > 1 ?
                    context.getString(R.string.notification_sessions_content) + "(" + sessions.length + ")" :
                    context.getString(R.string.notification_sessions_content);

            // Tapping opens the activity for the active session's type, or MainActivity when there
            // is none.
            PendingIntent contentIntent = sessionIntent(context, activeSess);

            RemoteViews content_view = new RemoteViews(context.getPackageName(),
                    R.layout.notification_sessions);

            builder.setSmallIcon(R.drawable.ic_notification_small)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(content_view)
                    .setUsesChronometer(false)
                    .setOnlyAlertOnce(false);

            content_view.setTextViewText(R.id.notification_title, title);
            content_view.setTextViewText(R.id.notification_content, content);

            Notification notify = builder.setContentIntent(contentIntent).build();

            // Posted as a media-playback foreground service; the voice state uses the microphone
            // type instead.
            NotificationUtils.startForegroundNotification(context, service, notifyId,
                    notify, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, false);
        }

    }

    private static class VoiceState extends NotifyState {

        @Override
        public void apply(NotifyContext notifyContext) {
            super.apply(notifyContext);

            final Context context = notifyContext.getContext();
            final Service service = notifyContext.getService();
            final int notifyId = notifyContext.getNotificationId();
            final ChannelConfig channelConfig = notifyContext.getChannelConfig();
            final SessionInfo activeSess = notifyContext.getActiveSession();
            final SessionInfo[] sessions = notifyContext.getSessions();
            // Never null here, because onSessionListChanged and onVoiceStateChanged choose
            // voiceState only when a voice call exists.
            final VoiceCall voiceCall = notifyContext.getVoiceCall();
            if (builder == null) {
                builder = NotificationUtils.createNotificationBuilder(context, channelConfig);
            }

            String title = voiceCall.displayName;
            // Shows the calling text while calling is true, and the in-progress text once it is
            // false.
            String content = voiceCall.calling ?
                    context.getString(R.string.voice_call_calling) :
                    context.getString(R.string.voice_call_in_progress);
            RemoteViews content_view = new RemoteViews(context.getPackageName(),
                    R.layout.notification_voice);

            content_view.setTextViewText(R.id.notification_title, title);
            content_view.setTextViewText(R.id.notification_content, content);

            // The button icons mirror the current mute state, and the matching intents below
            // request the opposite state.
            content_view.setImageViewResource(R.id.voice_mic_button,
                    voiceCall.micMuted ?
                            R.drawable.ic_voice_mic_muted :
                            R.drawable.ic_voice_mic);

            content_view.setImageViewResource(R.id.voice_sound_button,
                    voiceCall.audioMuted ?
                            R.drawable.ic_voice_sound_muted :
                            R.drawable.ic_voice_sound);

            // In voiceActionIntent, code 2 toggles the mic, 3 toggles the sound, 1 hangs up and 0
            // opens the content screen.
            PendingIntent actionMic = voiceActionIntent(context, 2, voiceCall, activeSess);
            PendingIntent actionSound = voiceActionIntent(context, 3, voiceCall, activeSess);
            PendingIntent actionClose = voiceActionIntent(context, 1, voiceCall, activeSess);
            PendingIntent contentIntent = voiceActionIntent(context, 0, voiceCall, activeSess);

            content_view.setOnClickPendingIntent(R.id.voice_mic_button, actionMic);
            content_view.setOnClickPendingIntent(R.id.voice_sound_button, actionSound);
            content_view.setOnClickPendingIntent(R.id.voice_hangup_button, actionClose);

            builder = builder
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setOnlyAlertOnce(true)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(content_view)
                    .setUsesChronometer(!voiceCall.calling);

            // setOnlyAlertOnce(true) keeps repeated mute or state updates from alerting again.
            Notification notify = builder.setContentIntent(contentIntent).build();

            NotificationUtils.startForegroundNotification(context, service, notifyId,
                    notify, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, true);

        }

        @Override
        public void reset() {
            super.reset();
            builder = null;
        }

    }

    private abstract static class NotifyState {
        /**
         * Each state instance owns its builder; it is null until the first apply after a reset.
         */
        protected NotificationCompat.Builder builder;

        public void apply(@NonNull NotifyContext notifyContext) {
        }

        public void reset() {

        }
    }

    /**
     * Lets the static state classes read the notifier's latest snapshot and fixed dependencies
     * without holding a reference to it.
     */
    private interface NotifyContext {
        Service getService();

        int getNotificationId();

        ChannelConfig getChannelConfig();

        SessionInfo getActiveSession();

        SessionInfo[] getSessions();

        VoiceCall getVoiceCall();

        Context getContext();

    }

    /**
     * A single id for every state, so switching states replaces the notification in place instead
     * of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Latest snapshot copied from the recorder; these stay null until the first listener callback.
     */
    private SessionInfo activeSession;
    private SessionInfo[] sessions;
    private VoiceCall voiceCall;

    private final Service service;
    private final Context context;
    private final ChannelConfig channelConfig;
    private final String channelId;
    private NotifyState state;


    /**
     * Used only by finalize to cancel the app's notifications.
     */
    private final NotificationManager notificationManager;
    private final NotifyState idleState = new IdleState();
    private final NotifyState sessionsState = new SessionsState();
    private final NotifyState voiceState = new VoiceState();

    private final NotifyContext notifyContext = new NotifyContext() {

        @Override
        public Service getService() {
            return SessionNotifier.this.service;
        }

        @Override
        public int getNotificationId() {
            return NOTIFICATION_ID;
        }

        @Override
        public ChannelConfig getChannelConfig() {
            return SessionNotifier.this.channelConfig;
        }


        @Override
        public SessionInfo[] getSessions() {
            return SessionNotifier.this.sessions;
        }

        @Override
        public Context getContext() {
            return SessionNotifier.this.context;
        }

        @Override
        public VoiceCall getVoiceCall() {
            return SessionNotifier.this.voiceCall;
        }

        @Override
        public SessionInfo getActiveSession() {
            return SessionNotifier.this.activeSession;
        }
    };


    public SessionNotifier(Context context, Service service) {
        this.context = context;
        this.service = service;

        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        channelConfig = new Ch1ChannelConfig(context);

        // The channel is set up once in the constructor, before any state builds a notification on
        // it.
        channelId = NotificationUtils.createNotificationChannel(context, channelConfig);
    }


    // Opens the activity matching the session type, or the main activity otherwise
    private static PendingIntent sessionIntent(Context context, @Nullable SessionInfo sess) {
        Intent intent;
        if (sess != null) {
            // Every branch uses request code 0 with ACTION_VIEW and no extras, so the intents
            // differ only by target activity. FILE and SFTP both open FileTransfer2Activity, and a
            // type not listed falls through to MainActivity.
            switch (sess.type) {
                case SessionType.REMOTE:

                    intent = new Intent(context, SessionSingleActivity.class)
                            .setAction(Intent.ACTION_VIEW);

                    return NotificationUtils.getActivityPendingIntent(context, 0, intent);

                case SessionType.CMPT_ALT:
                    intent = new Intent(context, CmptV2Activity.class)
                            .setAction(Intent.ACTION_VIEW);

                    return NotificationUtils.getActivityPendingIntent(context, 0, intent);
                case SessionType.CMPT:
                    intent = new Intent(context, CmptActivity.class)
                            .setAction(Intent.ACTION_VIEW);
                    return NotificationUtils.getActivityPendingIntent(context, 0, intent);
                case SessionType.CHAT:
                    intent = new Intent(context, ChatActivity.class)
                            .setAction(Intent.ACTION_VIEW);

                    return NotificationUtils.getActivityPendingIntent(context, 0, intent);
                case SessionType.FILE:
                case SessionType.SFTP:
                    intent = new Intent(context, FileTransfer2Activity.class)
                            .setAction(Intent.ACTION_VIEW);
                    return NotificationUtils.getActivityPendingIntent(context, 0, intent);
            }
        }

        intent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW);

        return NotificationUtils.getActivityPendingIntent(context, 0, intent);
    }

    @Nullable
    private static PendingIntent voiceActionIntent(Context context, int action,
                                                   @Nullable VoiceCall voiceCall,
                                                   @Nullable SessionInfo sess) {
        // With no voice call, every action code opens MainActivity.
        if (voiceCall == null) {
            return NotificationUtils.getActivityPendingIntent(context, 0,
                    new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW));
        }
        Intent intent;
        switch (action) {
            case 0:
                // Code 0 opens the active session's screen, or SessionSingleActivity when there is
                // no active session.
                if (sess != null) {
                    return sessionIntent(context, sess);
                }
                intent = new Intent(context, SessionSingleActivity.class)
                        .setAction(Intent.ACTION_VIEW);
                return NotificationUtils.getActivityPendingIntent(context, 0, intent);
            case 1:
                // setPackage limits the broadcast to this app's own receivers. The session id lets
                // the receiver find the call.
                intent = new Intent("com.galsario.remote.action.HANGUP_VOICE_CALL");
                intent.putExtra("SessionId", voiceCall.sessionId);
                intent.setPackage(context.getPackageName());
                return NotificationUtils.getBroadcastPendingIntent(context, 0, intent);
            case 2:
                intent = new Intent("com.galsario.remote.action.MUTE_MIC")
                        .putExtra("SessionId", voiceCall.sessionId)
                        .putExtra("Mute", !voiceCall.micMuted);
                intent.setPackage(context.getPackageName());
                return NotificationUtils.getBroadcastPendingIntent(context, 0, intent);
            case 3:
                intent = new Intent("com.galsario.remote.action.MUTE_SOUND")
                        .putExtra("SessionId", voiceCall.sessionId)
                        .putExtra("Mute", !voiceCall.audioMuted);
                intent.setPackage(context.getPackageName());
                return NotificationUtils.getBroadcastPendingIntent(context, 0, intent);
        }
        // An action code outside 0 to 3 yields null.
        return null;
    }


    private void setState(NotifyState state) {
        // reset runs only on a real state change, but apply runs on every call, so the same state
        // still refreshes its content. Example: going from one to two sessions stays in
        // sessionsState, reuses the builder and switches to the generic title.
        if (this.state != state) {
            this.state = state;
            log.trace("change to state:{}", state);

            if (state != null) {
                state.reset();
            }
        }
        if (state != null) {
            state.apply(notifyContext);
        }
    }

    @Override
    public void onSessionListChanged(@NonNull NotifyRecorder recorder) {
        log.trace("");
        this.voiceCall = recorder.getVoiceCall();
        this.activeSession = recorder.getActiveSession();
        this.sessions = recorder.getSessions();

        // Priority order is a voice call first, then any sessions, and otherwise idle.
        if (voiceCall != null) {
            setState(voiceState);
        } else if (sessions != null && sessions.length > 0) {
            setState(sessionsState);
        } else {
            setState(idleState);
        }
    }


    @Override
    public void onVoiceStateChanged(@NonNull NotifyRecorder recorder) {
        log.trace("");
        this.voiceCall = recorder.getVoiceCall();
        this.activeSession = recorder.getActiveSession();
        this.sessions = recorder.getSessions();

        // Chooses the state with the same rules as onSessionListChanged, so either callback ends
        // with the same notification.
        if (voiceCall != null) {
            setState(voiceState);
        } else if (sessions != null && sessions.length > 0) {
            setState(sessionsState);
        } else {
            setState(idleState);
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (notificationManager != null) {
            // Runs only when the garbage collector finalizes this object, whose timing is not
            // guaranteed. It cancels every notification this app posted, not just the shared id.
            notificationManager.cancelAll();
        }
    }
}
