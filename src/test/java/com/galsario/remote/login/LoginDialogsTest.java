/*
 * Opens the sign-in page of a portal from PortalSignInTest.agreedPortal and types an email and
 * password into it. It then feeds the login fragment failed results directly through onChanged
 * instead of waiting for the cloud to produce them. answer finds the dialog fragment shown for a
 * result by its tag, and click presses a button on either kind of AlertDialog. awaitStarted scans
 * the app's started-activity queue for a retried sign-in reaching MainActivity. Each test answers
 * one dialog as a user would, then checks the stored preference, the opened page, the trusted
 * certificate or the restarted sign-in.
 */
package com.galsario.remote.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.remote.AccountItem;
import com.galsario.remote.MainActivity;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.PortalFragmentLogin;
import com.galsario.remote.PortalSignInTest;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.preference.PreferencePortalActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen's dialogs answered as a user would: proxy credentials, reset page, server certificate, STB offer. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {
    private RemoteApp app;
    private PortalActivity portal;
    private PortalFragmentLogin login;
    /**
     * This is the LoginInfo every built result carries; it has an account id and email but no
     * credentials.
     */
    private final LoginInfo alice = new LoginInfo.Builder().setAccount(new AccountItem.Builder()
            .accountId("alice@example.test").email("alice@example.test").build()).build();

    @Before
    public void openSignIn() {
        // LocalCloud is static and may hold changes from an earlier test, so it is reset first.
        LocalCloud.reset();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        portal = PortalSignInTest.agreedPortal().get();
        // The login fragment is the primary navigation fragment of the portal's nav host, so this
        // cast holds only while sign-in is the current destination.
        login = (PortalFragmentLogin) ((NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        ((EditText) login.getView().findViewById(R.id.email_edit)).setText("alice@example.test");
        ((EditText) login.getView().findViewById(R.id.pwd_edit)).setText("alice-pass-1");
    }

    /**
     * Hands the result to the fragment wrapped as an error Resource, which is the path a failed
     * sign-in takes. The looper is then idled so the transaction that shows the dialog commits
     * before the tag lookup. The tag doubles as the assertion message, so a missing dialog names
     * itself in the failure.
     */
    private android.app.Dialog answer(LoginResult result, String tag) {
        login.onChanged(Resource.error(null, result));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog();
    }

    /**
     * The androidx and platform AlertDialog classes are unrelated types, so the cast that reaches
     * getButton depends on which kind the fragment built. Idling afterwards runs whatever the
     * click posted.
     */
    private static void click(android.app.Dialog dialog, int button) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent awaitStarted(String className) throws InterruptedException {
        // Each round drains at most one started intent and sleeps 10 ms only when the queue was
        // empty. Unrelated intents are therefore skipped without delay, and an empty queue waits
        // about three seconds in all.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are passed over instead of failing on getClassName.
            if (next != null && next.getComponent() != null && className.equals(next.getComponent().getClassName())) return next;
            if (next == null) Thread.sleep(10);
        }
        // Returns null when nothing matched, and the callers turn that into a failure with
        // assertNotNull.
        return null;
    }

    @Test
    public void proxyCredentialsAreUsedAndSignInRetried() throws Exception {
        // The test pairs a lookup result with code 3 with the proxy dialog. The username is typed
        // with spaces around it and the password with a space inside it.
        android.app.Dialog proxy = answer(LoginResult.createFromLookup(3, null, alice), "ProxyAuthorizationDialogFragment");
        ((TextInputLayout) proxy.findViewById(R.id.username_input)).getEditText().setText(" proxy-user ");
        ((TextInputLayout) proxy.findViewById(R.id.password_input)).getEditText().setText("proxy pass");
        click(proxy, DialogInterface.BUTTON_POSITIVE);

        // The stored username comes back trimmed, while the password is kept exactly as typed.
        assertEquals("proxy-user", app.getPreferences().getProxyAuthUsername());
        assertEquals("proxy pass", app.getPreferences().getProxyAuthPassword());
        // Confirming the dialog retries sign-in, and that retry is seen when MainActivity is
        // started.
        assertNotNull(awaitStarted(MainActivity.class.getName()));
    }

    @Test
    public void expiredPasswordOpensTheResetPage() {
        FulongRestPassword reset = new FulongRestPassword();
        reset.message = "expired";
        reset.resetUrl = "https://reset.example/alice";
        // The test pairs code 36, carrying a reset message and URL, with the reset-password
        // dialog.
        android.app.Dialog dialog = answer(LoginResult.createFromResponseCodeWithPassword(36, null, null, alice, reset), "RESET_PASSWORD_DIALOG");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The reset page is started from the portal activity, so it is that activity's queue that
        // is read, not the app's.
        Intent page = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://reset.example/alice", page.getDataString());
    }

    @Test
    public void acceptedServerCertificateIsTrustedAndSignInRetried() throws Exception {
        // Loads the JVM's default trust store from java.home, only to obtain a real X509
        // certificate to present.
        KeyStore system = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            system.load(in, null);
        }
        // The certificate under the first alias plays the server's certificate.
        X509Certificate cert = (X509Certificate) system.getCertificate(system.aliases().nextElement());
        shadowOf(portal).clickMenuItem(R.id.menuSettings); // the portal's settings: host name checked
        PreferencePortalActivity settings = org.robolectric.Robolectric.buildActivity(PreferencePortalActivity.class,
                shadowOf(portal).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) ((NavHostFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
        // The host-name check preference must be visible on the settings page; it is clicked and
        // the settings activity is finished before the test returns to sign-in.
        Preference verify = page.findPreference(page.getString(R.string.pref_key_host_name_verify));
        assertTrue(verify.isVisible());
        verify.performClick();
        settings.finish();
        // The test pairs code 12, carrying a one-certificate chain, with the certificate dialog.
        android.app.Dialog dialog = answer(LoginResult.createFromResponseCode(12, null, new X509Certificate[] {cert}, alice), "DIALOG_SSL_CERT_TAG");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // A non-null alias shows that accepting the dialog added this certificate to the app's key
        // store.
        assertNotNull(app.getAppComponent().getKeyStore().getCertificateAlias(cert));
        assertNotNull(awaitStarted(MainActivity.class.getName()));
    }

    @Test
    public void resendingTheTwoStepCodeRestartsTheSignIn() throws Exception {
        // A result built from credentials opens the two-step code fragment.
        android.app.Dialog code = answer(LoginResult.createFromCredentials("dev-1", "otp", "code sent", alice), "Login2SVFragment");
        // Resend restarts the sign-in, which shows when MainActivity is started.
        code.findViewById(R.id.resend_code).performClick();

        assertNotNull(awaitStarted(MainActivity.class.getName()));
    }

    @Test
    public void twoStepConfirmWaitsForTheCode() throws Exception {
        AlertDialog code = (AlertDialog) answer(LoginResult.createFromCredentials("dev-1", "otp", "code sent", alice), "Login2SVFragment");
        // Confirm stays disabled while the code field is empty and becomes enabled once text is
        // entered.
        assertFalse(code.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        ((TextInputLayout) code.findViewById(R.id.code_layout)).getEditText().setText("123456");
        assertTrue(code.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
