package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.ssh.ShadowSshClientJni;
import com.galsario.terminal.view.TerminalView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Signed-in alice follows an app link that names a computer by uuid: the engine reaches it when the cloud has it online, else refuses. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkConnectTest {

    /** The engine stand-ins' records are static: each test starts and ends with them clear. */
    @After
    public void clearStandIns() {
        ShadowJNILib2.reset();
        ShadowSshClientJni.reset();
    }

    /** The link opens the main screen, which starts the session screen for the computer. */
    private static <T extends Activity> T follow(String link, Class<T> screen) throws InterruptedException {
        new AppLinkConnectTest().clearStandIns();
        MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        SignedInMain.idle(() -> false);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sshLinkToAnOnlineComputerOpensItsShell() throws Exception {
        SSHActivity activity = follow("st-business://com.galsario.business?uuid=a1-0002-ssh&sessiontype=ssh", SSHActivity.class);
        TerminalView terminal = activity.getTerminalView();
        SignedInMain.idle(() -> terminal.getCurrentSession() != null
                && terminal.getCurrentSession().getText().contains(ShadowSshClientJni.PROMPT.trim()));
        assertTrue(terminal.getCurrentSession().getText().contains(ShadowSshClientJni.PROMPT.trim()));
    }

    @Test
    public void linkToAnOfflineComputerIsRefused() throws Exception {
        SessionSingleActivity activity = follow("st-business://com.galsario.business?uuid=a1-0003-spare", SessionSingleActivity.class);
        SignedInMain.idle(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("connect "))); // the engine was asked
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
