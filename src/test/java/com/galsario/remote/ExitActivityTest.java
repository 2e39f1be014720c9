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


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A forced logout: ExitActivity shows the message, and its button logs out to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void confirmLogsOutToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        ExitActivity.start(app, "signed in elsewhere", LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
        Intent started = shadowOf(app).getNextStartedActivity();
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
        android.app.Dialog shown = dialog.getDialog();
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("AUTO_SIGNIN", true));
    }
}
