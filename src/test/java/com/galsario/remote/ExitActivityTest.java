/*
 * Signs in and has LocalCloud push a forced-logoff command to the account over the push channel.
 * It then picks the ExitActivity intent out of every started activity and builds that screen.
 * Tapping the positive button of its Exit dialog finishes the screen and opens PortalActivity with
 * AUTO_SIGNIN set false.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.fulong.cloud.LocalCloud;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A forced logout from the cloud: ExitActivity shows the message, and its button logs out to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void confirmLogsOutToSignIn() throws Exception {
        MainActivity main = SignedInMain.open().get();
        Application app = main.getApplication();
        // the cloud logs alice off over the push channel (the socket counts once it is open)
        SignedInMain.idle(() -> LocalCloud.get().push().push("alice@example.test", "{\"commands\":{\"force_logoff\":true}}") > 0);
        // The wait's condition runs on the main thread, and this reference carries the found
        // intent out of the lambda.
        java.util.concurrent.atomic.AtomicReference<Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
        SignedInMain.idle(() -> {
            // Other activities may start in the meantime, so the loop drains the queue and keeps
            // the ExitActivity intent. Intents without a component are skipped.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && ExitActivity.class.getName().equals(next.getComponent().getClassName())) started.set(next);
            }
            return started.get() != null;
        });
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class, started.get()).setup().get();
        // Idling the main looper lets the new activity add its dialog fragment under the tag Exit.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
        android.app.Dialog shown = dialog.getDialog();
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is queued, so the looper runs again before the screen and the
        // started intents are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
        // The lookup defaults to true, so the test fails if the extra is missing as well as if it
        // is true.
        assertFalse(next.getBooleanExtra("AUTO_SIGNIN", true));
    }
}
