/*
 * Runs biometric sign-in end to end under Robolectric, with FakeAndroidKeyStore installed and the
 * biometric manager shadow set to allow authentication. The test signs in and turns the lock on in
 * settings. It then signs out and in again so the fingerprint gets bound to the stored account.
 * Finally it signs out once more and picks that account, so the fingerprint prompt completes the
 * sign-in. Every biometric prompt is answered through AccountSettingsTest.answerPrompt, the stored
 * record is read back from the Room database, and signOut serves both sign-outs by returning the
 * portal screen that follows.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.dialog.fingerprint.FingerprintDialog;
import com.galsario.remote.preference.AccountSettingsTest;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.security.FakeAndroidKeyStore;
import com.galsario.remote.utils.AccountUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** With the biometric lock on, alice's next sign-in binds her fingerprint (PURPOSE_UNLOCK); later the fingerprint signs her in (PURPOSE_LOGIN). */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {

    @After
    public void close() {
        // This runs after each test, a failing one too, so the key store put in place by install
        // does not carry over into later tests.
        FakeAndroidKeyStore.uninstall();
    }

    /** Signs out through the drawer's account switch: the portal's sign-in page for another account. */
    private static PortalActivity signOut(MainActivity main) throws Exception {
        // The drawer is opened first because the account actions control sits in it.
        MainActivityTest.openDrawer(main);
        main.findViewById(R.id.account_actions).performClick();
        // settle lets posted work and background threads finish before the next step reads the
        // fragment manager.
        MainActivityTest.settle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog")).getDialog()
                .findViewById(R.id.other_account_button).performClick();
        MainActivityTest.settle();
        // Robolectric records started activities without creating them, so the portal is built
        // here from the intent that PortalSignInTest.started finds for PortalActivity.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, PortalSignInTest.started(main.getApplication(), PortalActivity.class)).setup().get();
        MainActivityTest.settle();
        return portal;
    }

    @Test
    public void bindsFingerprintThenSignsInWithIt() throws Exception {
        FakeAndroidKeyStore.install();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        MainActivity main = PortalSignInTest.signInStayingSignedIn();

        // the biometric lock turned on in the settings, her fingerprint taken
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The settings item must be visible before it is invoked. The intent it starts is then
        // built into a real PreferenceViewActivity.
        assertTrue(menu.findItem(R.id.title_preference).isVisible());
        menu.performIdentifierAction(R.id.title_preference, 0);
        PreferenceViewActivity settings = Robolectric.buildActivity(PreferenceViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AccountSettingsTest.tapLock(settings);
        AccountSettingsTest.answerPrompt(settings, null);

        // her next sign-in binds the fingerprint to her stored account
        PortalActivity portal = signOut(main);
        PortalSignInTest.typeSignIn(portal, "alice@example.test", "alice-pass-1");
        AccountSettingsTest.answerPrompt(portal, null);
        Intent next = PortalSignInTest.awaitMain(app);
        // The key is built from the same values the sign-in used, with the account id and the
        // email both equal to the address typed in.
        String key = AccountUtils.buildKey(false, "alice@example.test", "alice@example.test");
        // Room refuses queries on the main thread, so the lookup runs on the database's write
        // executor and get() blocks until its result is ready.
        UserEntity alice = ServerRoomDatabase.writeExecutor.submit(() -> ServerRoomDatabase.getInstance(app).userDao().findOne(key)).get();
        assertNotNull(alice.encryptedField); // the password, sealed by the fingerprint's key

        // then, picked from the stored accounts, her fingerprint gives the password back and signs her in
        portal = signOut(PortalSignInTest.mainScreen(next));
        View login = PortalSignInTest.loginView(portal);
        // The end icon of the email field opens the popup of stored accounts.
        login.findViewById(R.id.email_layout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        MainActivityTest.settle();
        RecyclerView accounts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.account_switch_recycler_view);
        // A RecyclerView creates its item views only when laid out, so the popup's list is
        // measured and laid out here before its first row is clicked.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 400, 400);
        accounts.getChildAt(0).performClick();
        // The dialog reference is taken before the prompt is answered, because answering leads on
        // to the main screen; its arguments are read afterwards.
        FingerprintDialog fingerprint = (FingerprintDialog) portal.getSupportFragmentManager().findFragmentByTag(FingerprintDialog.TAG);
        AccountSettingsTest.answerPrompt(portal, null);
        PortalSignInTest.awaitMain(app);
        assertEquals("alice@example.test", app.getLoginInfo().getLoginOption().accountId);
        // FingerprintDialog keeps its arguments in a private field, so reflection reads args and
        // then the account inside it.
        Field args = FingerprintDialog.class.getDeclaredField("args"), item = FingerprintDialog.FingerprintArgs.class.getDeclaredField("account");
        args.setAccessible(true);
        item.setAccessible(true);
        assertEquals("alice-pass-1", ((AccountItem) item.get(args.get(fingerprint))).displayName); // the password as the key gave it back
    }
}
