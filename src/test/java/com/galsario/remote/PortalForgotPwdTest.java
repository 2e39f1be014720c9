/*
 * Drives Forgot password from the portal's sign-in page. After agreedPortal, forgotPassword taps
 * "more", waits for the action dialog and taps its Forgot item, which moves navigation to the
 * forgot-password page. submit taps that page's button and waits for a result dialog in the page's
 * child fragment manager: confirm_dialog for a known email, forgot_pwd_failed_dialog for an
 * unknown one. The static await polls the main looper with a short sleep so that cloud calls on
 * other threads can post their results.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.fulong.cloud.LocalCloud;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password from the sign-in screen's "more" actions: a known email gets the reset mail, an unknown one the refusal. */
@RunWith(RobolectricTestRunner.class)
public class PortalForgotPwdTest {

    @Test
    public void resetMailIsSentForAKnownEmailOnly() throws Exception {
        LocalCloud.reset();
        PortalActivity portal = PortalSignInTest.agreedPortal().get();
        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment login = host.getChildFragmentManager().getPrimaryNavigationFragment();
        ((EditText) login.getView().findViewById(R.id.email_edit)).setText("alice@example.test");
        // The email typed on the sign-in page should be carried over to the forgot-password page.
        forgotPassword(portal, login);

        Fragment forgot = host.getChildFragmentManager().getPrimaryNavigationFragment();
        EditText email = forgot.getView().findViewById(R.id.email);
        assertEquals("alice@example.test", email.getText().toString());
        // A known email leads to the confirmation dialog, which stands for the reset mail being
        // sent.
        assertNotNull(submit(forgot, "confirm_dialog"));

        email.setText("nobody@example.test");
        // An unknown email leads to the failure dialog instead, and its message must be the
        // resetPwdErrorCode100 string.
        DialogFragment refusal = submit(forgot, "forgot_pwd_failed_dialog");
        assertEquals(portal.getString(R.string.resetPwdErrorCode100),
                ((TextView) refusal.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backFromForgotPasswordReturnsToSignIn() throws Exception {
        LocalCloud.reset();
        PortalActivity portal = PortalSignInTest.agreedPortal().get();
        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment login = host.getChildFragmentManager().getPrimaryNavigationFragment();
        forgotPassword(portal, login);
        assertEquals(PortalFragmentForgotPwd.class, host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());

        // Back from the forgot-password page must pop to the sign-in page, not close the portal.
        portal.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PortalFragmentLogin.class, host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
        assertFalse(portal.isFinishing());
    }

    /** Taps the sign-in page's "more" and, in its actions, Forgot password. */
    private static void forgotPassword(PortalActivity portal, Fragment login) throws InterruptedException {
        login.getView().findViewById(R.id.more).performClick();
        // The "more" actions dialog is shown on the activity's fragment manager, not the login
        // fragment's, and appears only after the looper runs.
        DialogFragment more = await(() -> portal.getSupportFragmentManager().findFragmentByTag("LoginMoreActionDialog"));
        more.getView().findViewById(R.id.forgot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment submit(Fragment forgot, String tag) throws InterruptedException {
        forgot.getView().findViewById(R.id.forgot_btn).performClick();
        // Result dialogs are added to the forgot-password fragment's child manager, so the lookup
        // goes through that manager.
        return await(() -> forgot.getChildFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Up to 300 rounds of looper idle and a 10 ms sleep, stopping as soon as the supplier finds a
     * fragment. After about three seconds it returns whatever the last lookup gives, null
     * included, and the cast fails if the fragment is not a DialogFragment.
     */
    static DialogFragment await(Supplier<Fragment> shown) throws InterruptedException {
        for (int i = 0; i < 300 && shown.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (DialogFragment) shown.get();
    }
}
