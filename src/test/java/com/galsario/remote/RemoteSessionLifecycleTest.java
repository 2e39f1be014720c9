/*
 * Robolectric tests that follow a remote session from a tap in the Remote tab to its end: a
 * refused OS login tried again, the session service's notification posted and then removed, and
 * remote sound written to an `AudioTrack`. `signedIn` makes binding to `ClientService` return a
 * real service binder, then opens the main screen. `tap` builds the session screen from the intent
 * it starts, `login` answers the OS login dialog, and `back` finishes the screen and takes its
 * controller through pause, stop and destroy. The local `idle` fails the test on timeout. A byte
 * counter fed by an `AudioTrack` listener is shared by one test and `tearDown`.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.SessionSingleActivity;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

/** Signed-in alice taps a computer in the Remote tab: a refused login tried again, the session notification, the remote sound. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionLifecycleTest {
    /**
     * Bytes written to any `AudioTrack` while `player` is registered; JUnit creates a new test
     * instance per test, so each test starts from 0.
     */
    private final AtomicLong played = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> played.addAndGet(data.length);

    @After
    public void tearDown() {
        // The listener is registered with `ShadowAudioTrack` as a whole, not with this test
        // instance, so it is removed here or later tests would keep counting into this instance.
        // The engine log is reset as well.
        ShadowAudioTrack.removeAudioDataListener(player);
        ShadowJNILib2.reset();
    }

    private static void idle(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each draining the main looper and then sleeping 10 ms so worker
        // threads can make progress; that bounds the sleeping at about 15 s.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so running out of rounds fails with "timed out" and
        // does not fall through to the caller.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The main screen of alice, signed in through the portal's view model, with the session service to bind. */
    private static MainActivity signedIn() throws InterruptedException {
        ShadowJNILib2.reset();
        // earlier tests' session notifiers cancel all notifications when finalized: let them go first
        System.gc();
        System.runFinalization();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Robolectric gives a bound connection a binder only for components registered this way,
        // so a real `ClientService` is set up and its `onBind` result is handed out for every bind
        // to that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        return SignedInMain.open().get();
    }

    /** Taps the computer's row in the Remote tab: the session screen it starts. */
    private static ActivityController<SessionSingleActivity> tap(MainActivity main, String name) {
        // Consumes the started intent, so each tap must be paired with exactly one `tap` call.
        ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SessionSingleActivity.class, next).setup();
    }

    private static void connected(SessionSingleActivity screen) throws InterruptedException {
        // The session counts as connected once the screen has added its "SessionFragment".
        idle(() -> screen.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
    }

    /** Backs out of the session screen; the system then destroys the finished screen. */
    private static void back(ActivityController<SessionSingleActivity> screen) throws InterruptedException {
        screen.get().getOnBackPressedDispatcher().onBackPressed();
        idle(screen.get()::isFinishing);
        // Robolectric does not move a finished activity through the rest of its lifecycle by
        // itself; destroying it runs the screen's teardown, which the notification test waits on.
        screen.pause().stop().destroy();
    }

    /** Answers the OS login dialog the screen shows. */
    static void login(androidx.fragment.app.FragmentActivity screen, String password) throws InterruptedException {
        // The dialog fragment is added first and its dialog shown later, so there are two waits:
        // one for the tag, then one for the dialog to be showing.
        idle(() -> screen.getSupportFragmentManager().findFragmentByTag(InputOscDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(InputOscDialog.TAG);
        idle(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        ((EditText) dialog.getDialog().findViewById(R.id.host_text)).setText("alice");
        ((EditText) dialog.getDialog().findViewById(R.id.user_text)).setText(password);
        View connect = dialog.getDialog().findViewById(R.id.connect_button);
        // Connect must be enabled once both fields are filled, otherwise the click would be
        // ignored.
        assertTrue(connect.isEnabled());
        connect.performClick();
    }

    @Test
    public void refusedOsLoginCanBeTriedAgain() throws Exception {
        MainActivity main = signedIn(); // Kiosk-PC asks for the OS login (the cloud's data)
        ActivityController<SessionSingleActivity> first = tap(main, "Kiosk-PC");
        // A wrong password makes the login fail.
        login(first.get(), "wrong");
        idle(first.get()::isFinishing); // refused: the screen closes
        // The first screen is fully destroyed before the second tap, so only one session screen is
        // alive at a time.
        first.pause().stop().destroy();

        ActivityController<SessionSingleActivity> second = tap(main, "Kiosk-PC");
        login(second.get(), "remote"); // the login is asked again
        connected(second.get());
        back(second);
    }

    /** The session service's foreground notification (the account's messages post their own, tagged). */
    private static Notification sessionNotification(NotificationManager notifications) {
        // Looks up the notification posted with id 1; returns null once it has been cancelled.
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void endedSessionTakesItsNotificationAlong() throws Exception {
        MainActivity main = signedIn();
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        ActivityController<SessionSingleActivity> first = tap(main, "Office-PC");
        connected(first.get());
        idle(() -> sessionNotification(notifications) != null);
        back(first);
        // Backing out and destroying the screen must remove the notification, not only stop
        // updating it.
        idle(() -> sessionNotification(notifications) == null);

        // A second session must post the notification again after the first one was cancelled.
        ActivityController<SessionSingleActivity> second = tap(main, "Office-PC");
        connected(second.get());
        idle(() -> sessionNotification(notifications) != null);
        Notification shown = sessionNotification(notifications);
        // Inflates the notification's remote views so the title and content text can be read.
        View content = shown.contentView.apply(main, null);
        assertEquals("Office-PC", ((TextView) content.findViewById(R.id.notification_title)).getText().toString());
        assertEquals(main.getString(R.string.notification_sessions_content),
                ((TextView) content.findViewById(R.id.notification_content)).getText().toString());
        back(second);
    }

    @Test
    public void remoteSoundReachesThePlayer() throws Exception {
        ShadowAudioTrack.addAudioDataListener(player);
        MainActivity main = signedIn();
        ActivityController<SessionSingleActivity> screen = tap(main, "Office-PC");
        connected(screen.get());
        // 3 × 1920 = 5760 bytes must reach the player.
        idle(() -> played.get() >= 3 * 1920); // three 10 ms packets of the desktop's sound
        back(screen);
    }
}
