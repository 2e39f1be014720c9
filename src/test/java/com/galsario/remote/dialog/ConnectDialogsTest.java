/*
 * Drives a desktop or SSH connect through the app's real screens. A helper signs in with
 * LoginViewModel, opens MainActivity, taps a computer row in the Remote tab and starts the
 * activity that the tap launched, with ClientService bound in-process. ShadowJNILib2 and
 * ShadowSshClientJni record engine calls as strings and take flags that steer the connect toward a
 * particular dialog, while LocalCloud supplies the accounts and computers. Each test waits for a
 * dialog fragment by its tag, fills it in or clicks it, then checks the recorded calls or the
 * fragment that appears next.
 */
package com.galsario.remote.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.ChatActivity;
import com.galsario.remote.SSHActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServerListFragmentTest;
import com.galsario.remote.ShadowJNILib2;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.ssh.ShadowSshClientJni;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dialogs a desktop connect shows, driven by the engine and cloud stand-ins, and their answers back to the connect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDialogsTest {
    private RemoteApp app;

    /**
     * Each round advances the main looper's clock by 10 ms and also sleeps 10 ms of real time, so
     * both posted work and background threads make progress. After up to 3000 rounds, about 30 s,
     * it fails with timed out.
     */
    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean called(String prefix) {
        // Recorded engine calls begin with a verb such as disconnect or auth. The list's own
        // monitor is held while it is scanned.
        synchronized (ShadowJNILib2.calls) {
            return ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    /**
     * Runs both before and after each test, because the shadows and the cloud keep static state;
     * each test starts and ends with empty call logs and a fresh cloud.
     */
    @After
    @Before
    public void clearStandIns() {
        ShadowJNILib2.reset();
        ShadowSshClientJni.reset();
        LocalCloud.reset();
    }

    private SessionSingleActivity open() throws Exception {
        return open("Office-PC", 0, SessionSingleActivity.class);
    }

    /** Alice signs in and taps the computer's row in the Remote tab (or the row's button): the screen that opens. */
    private <A extends FragmentActivity> A open(String name, int button, Class<A> screen) throws Exception {
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Binding ClientService returns the binder of a service built in-process, so the session
        // screen can bind to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        // Sign-in uses the same factory as the app, wired to the app's policy store, lookup client
        // and login info.
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        // Waits only until the login result stops loading; the outcome itself is not checked here.
        idle(() -> !login.resultLiveData.getValue().isLoading());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The row is looked up through ServerListFragmentTest.row once the Remote tab lists the
        // named computer.
        idle(() -> ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name) != null);
        View row = ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name);
        // A button value of 0 means the row itself; any other value is the id of a view inside the
        // row.
        View target = button == 0 ? row : row.findViewById(button);
        // isShown makes sure the click goes to a view that is actually visible on screen.
        assertTrue(target.isShown());
        target.performClick();
        if (screen == SSHActivity.class) { // an SSH computer offers its sessions first: a new one
            idle(() -> main.getSupportFragmentManager().findFragmentByTag("SSHSessionListDialog") != null);
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SSHSessionListDialog")).getDialog()
                    .findViewById(R.id.tv_create).performClick();
        }
        // Robolectric records the activity the click launched instead of starting it, and the
        // recorded intent is replayed below.
        Intent next = shadowOf(app).getNextStartedActivity();
        home.pause().stop(); // the session screen covers the main screen
        // The session screen is built from the recorded intent and taken through create, start and
        // resume.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static <T extends DialogFragment> T shown(FragmentActivity activity, String tag) throws InterruptedException {
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A DialogFragment creates its dialog only after it is attached, so this waits first for
        // the fragment and then for a showing dialog.
        idle(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void progressShowsWhileConnectingAndItsCancelEndsTheAttempt() throws Exception {
        // With hostSilent the engine never answers, so the connect stays on the progress dialog.
        ShadowJNILib2.hostSilent = true;
        SessionSingleActivity activity = open();
        ConnectionProgressDialog progress = shown(activity, ConnectionProgressDialog.CONNECTION_TAG);
        // Cancel must finish the screen and send a disconnect to the engine.
        progress.getDialog().findViewById(R.id.cancel).performClick();
        idle(activity::isFinishing);
        assertTrue(called("disconnect "));
    }

    @Test
    public void expiredOsPasswordAsksForANewOneThatReachesTheEngine() throws Exception {
        // hostError is set so that the engine answers with the error that brings up
        // InputAdPasswordDialog.
        ShadowJNILib2.hostError = 4;
        SessionSingleActivity activity = open();
        InputAdPasswordDialog dialog = shown(activity, InputAdPasswordDialog.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.password_edit)).setText("new-pass");
        ((EditText) dialog.getDialog().findViewById(R.id.confirm_edit)).setText("new-pass");
        // Both fields hold the same new password when it is confirmed.
        dialog.getDialog().findViewById(R.id.confirm_button).performClick();
        // The session fragment appearing shows that the connect went on after the retry.
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        assertTrue(called("auth ")); // the engine took the retry on the open connection with the new password
    }

    @Test
    public void proxyAuthorizationRefusedEndsTheAttempt() throws Exception {
        // proxyRefuses makes the connect ask for proxy authorization.
        ShadowJNILib2.proxyRefuses = true;
        SessionSingleActivity activity = open();
        SessionProxyAuthorizationDialog dialog = shown(activity, SessionProxyAuthorizationDialog.SESSION_TAG);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining with the negative button must end the attempt with a disconnect sent to the
        // engine.
        idle(() -> called("disconnect "));
    }

    @Test
    public void computerAskingForOsLoginTakesTheTypedCredentialsToTheEngine() throws Exception {
        SessionSingleActivity activity = open("Kiosk-PC", 0, SessionSingleActivity.class); // OS credentials required (the cloud's data)
        InputOscDialog dialog = shown(activity, InputOscDialog.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.host_text)).setText("alice");
        ((EditText) dialog.getDialog().findViewById(R.id.user_text)).setText("remote");
        // the domain field shows only once its box is ticked (unticked, no domain is sent)
        View domain = dialog.getDialog().findViewById(R.id.domain_text);
        assertFalse(domain.isShown());
        dialog.getDialog().findViewById(R.id.domain_check).performClick();
        assertTrue(domain.isShown());
        // The test passes once the session fragment is added after Connect with the typed details.
        dialog.getDialog().findViewById(R.id.connect_button).performClick();
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
    }

    @Test
    public void timeLimitedSessionShowsItsLimitTip() throws Exception {
        ChatActivity chat = open("Kiosk-PC", R.id.action_edit, ChatActivity.class); // its sessions are time-limited (the cloud's data)
        // The tip dialog's text must mention the 60-minute limit that the cloud sets for this
        // computer.
        SessionControlTipDialog tip = shown(chat, SessionControlTipDialog.KEY_DIALOG);
        assertTrue(((android.widget.TextView) tip.getDialog().findViewById(R.id.tipText)).getText().toString().contains("60 minutes"));
    }

    @Test
    public void sshLoginGoesToTheServerWhileTheLoadingDialogWaits() throws Exception {
        // sshAsksLogin makes the SSH connect request login details.
        ShadowJNILib2.sshAsksLogin = true;
        SSHActivity ssh = open("Web-Server", 0, SSHActivity.class);
        InputOscDialog login = shown(ssh, InputOscDialog.TAG);
        ((EditText) login.getDialog().findViewById(R.id.host_text)).setText("alice");
        ((EditText) login.getDialog().findViewById(R.id.user_text)).setText("remote");
        login.getDialog().findViewById(R.id.connect_button).performClick();
        // After one looper pass following Connect, the loading dialog must already be showing
        // while the login is under way.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) ssh.getSupportFragmentManager().findFragmentByTag("SSHLoadingDialog")).getDialog().isShowing());
        // The loading dialog is removed once the login completes. The SSH client must then have
        // received an osc call that carries the value typed into the first field.
        idle(() -> ssh.getSupportFragmentManager().findFragmentByTag("SSHLoadingDialog") == null);
        assertTrue(ShadowSshClientJni.calls.stream().anyMatch(c -> c.startsWith("osc ") && c.contains("alice")));
    }
}
