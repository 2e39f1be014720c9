package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.fulong.cloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new user at the launcher agrees to the policy, signs in as alice and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {

    @Test
    public void newUserSignsInAndReachesMain() throws Exception {
        LocalCloud.reset();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FirstActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).create();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment oobe = host.getChildFragmentManager().getPrimaryNavigationFragment();
        DialogFragment policy = (DialogFragment) oobe.getChildFragmentManager().findFragmentByTag("PolicyDialogFragmentForApp");
        ((AlertDialog) policy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment login = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals(PortalFragmentLogin.class, login.getClass());
        EditText email = login.getView().findViewById(R.id.email_edit);
        EditText password = login.getView().findViewById(R.id.pwd_edit);
        email.setText("alice@example.test");
        password.setText("wrong");
        login.getView().findViewById(R.id.login_button).performClick();
        DialogFragment refusal = null;
        for (int i = 0; i < 300 && refusal == null; i++) {
            idle();
            refusal = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog");
        }
        assertNotNull(refusal);
        refusal.dismiss();

        password.setText("alice-pass-1");
        login.getView().findViewById(R.id.login_button).performClick();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((RemoteApp) app).getLoginInfo().isLoggedIn());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
