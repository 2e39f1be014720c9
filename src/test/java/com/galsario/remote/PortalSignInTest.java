/*
 * End-to-end sign-in tests at the portal, plus static helpers that other test classes reuse. The
 * usual order is agreedPortal to accept the first-run policy, typeSignIn to fill the form and tap
 * Sign in, awaitMain to poll the app's started activities for the MainActivity intent, and
 * mainScreen to register ClientService's binder and build MainActivity from that intent. Some
 * state outlives a single test: the Room accounts database, AppCompat's set of live activity
 * delegates and the default night mode. signInStayingSignedIn and forgetOpenScreens clear the
 * first two, and the theme test restores the third. LocalCloud.reset starts each flow from the
 * stub cloud.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserDao;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new user at the launcher agrees to the policy, signs in as alice and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {

    @Test
    public void newUserSignsInAndReachesMain() throws Exception {
        LocalCloud.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is only created; FirstActivity's start request is then taken from
        // the app shadow and used as the portal's intent.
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
        // Agreeing to the policy moves the nav graph from the OOBE page to the sign-in page.
        assertEquals(PortalFragmentLogin.class, login.getClass());
        EditText email = login.getView().findViewById(R.id.email_edit);
        EditText password = login.getView().findViewById(R.id.pwd_edit);
        email.setText("alice@example.test");
        password.setText("wrong");
        // A wrong password comes first, so the refusal dialog must appear before the correct
        // sign-in.
        login.getView().findViewById(R.id.login_button).performClick();
        DialogFragment refusal = null;
        // Polls up to 300 rounds for the failure dialog, which the portal's own fragment manager
        // shows once the cloud answers.
        for (int i = 0; i < 300 && refusal == null; i++) {
            idle();
            refusal = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog");
        }
        assertNotNull(refusal);
        refusal.dismiss();

        password.setText("alice-pass-1");
        login.getView().findViewById(R.id.login_button).performClick();
        // With the right password, awaitMain waits for the MainActivity intent, and the app must
        // now report a logged-in session.
        Intent next = awaitMain(app);
        assertTrue(((RemoteApp) app).getLoginInfo().isLoggedIn());
        assertFalse(mainScreen(next).isFinishing());
    }

    @Test
    public void rememberedAccountSignsInByItself() throws Exception {
        forgetOpenScreens(); // a theme change recreates them: earlier tests' screens stay out
        MainActivity main = signInStayingSignedIn();
        RemoteApp app = (RemoteApp) main.getApplication();
        // The night mode before the switch is kept so it can be set back after the test.
        int theme = AppCompatDelegate.getDefaultNightMode();

        // the drawer's theme switch: dark, confirmed, signs out and asks for a sign-in of its own
        MainActivityTest.openDrawer(main);
        // The drawer's quality item opens the display-mode dialog, whose dark option then asks for
        // confirmation in DARK_MODE_DIALOG.
        main.findViewById(R.id.nav_quality).performClick();
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SwitchDisplayModeDialog")).getDialog()
                .findViewById(R.id.dark).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("DARK_MODE_DIALOG")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A null login option after the confirmation shows that the theme switch signed the user
        // out.
        idle();
        assertNull(app.getLoginInfo().getLoginOption());
        // Building the portal from the last PortalActivity intent is enough: the remembered
        // account signs in with no typing, and awaitMain confirms that main opens.
        Robolectric.buildActivity(PortalActivity.class, started(app, PortalActivity.class)).setup();
        awaitMain(app);
        assertEquals("alice@example.test", app.getLoginInfo().getLoginOption().accountId);
        // The theme change left delegates behind, so they are cleared again before the night mode
        // is reset.
        forgetOpenScreens();
        AppCompatDelegate.setDefaultNightMode(theme); // the theme the app started with, back for the next tests
    }

    /** AppCompat keeps every screen not destroyed, across tests, and recreates them all on a theme change. */
    private static void forgetOpenScreens() throws Exception {
        // The static delegate collection is private in AppCompat, so it is emptied by reflection;
        // the screens it held are then not recreated by later theme changes.
        java.lang.reflect.Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((java.util.Collection<?>) open.get(null)).clear();
    }

    @Test
    public void storedAccountIsPickedFromTheDropdown() throws Exception {
        MainActivity main = signInStayingSignedIn();
        RemoteApp app = (RemoteApp) main.getApplication();
        MainActivityTest.openDrawer(main);
        // Account actions opens SwitchAccountDialog, and its other-account button starts the
        // portal, whose intent is picked up by started.
        main.findViewById(R.id.account_actions).performClick();
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog")).getDialog()
                .findViewById(R.id.other_account_button).performClick();
        idle();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, started(app, PortalActivity.class)).setup().get();
        idle();
        View login = loginView(portal);
        // The email field's end icon opens a popup list of stored accounts, found through the app
        // shadow's latest popup window.
        login.findViewById(R.id.email_layout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        idle();
        RecyclerView accounts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.account_switch_recycler_view);
        // measure(0, 0) passes unspecified specs, and the 400 by 400 layout then creates the row
        // views so getChildAt(0) is not null.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 400, 400);
        // signInStayingSignedIn emptied the accounts table before alice signed in, so the first
        // row is expected to be alice; picking it fills the email field.
        accounts.getChildAt(0).performClick();
        assertEquals("alice@example.test", ((EditText) login.findViewById(R.id.email_edit)).getText().toString());
        // Picking the stored account also signs in, so main is started without tapping Sign in.
        awaitMain(app);
    }

    @Test
    public void drawerNamesTheSignedInAccount() throws Exception {
        MainActivity main = signInStayingSignedIn();
        MainActivityTest.openDrawer(main);
        assertEquals("alice@example.test", ((TextView) main.findViewById(R.id.account_name)).getText().toString());
    }

    /** Alice signs in at the portal, staying signed in: the main screen it opens. */
    static MainActivity signInStayingSignedIn() throws Exception {
        LocalCloud.reset();
        // the accounts database is process-wide: drop the accounts other tests stored
        UserDao users = ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao();
        // findAll and each delete run on the database's write executor, and get() blocks on each
        // one, so the table is empty before the sign-in stores alice again.
        for (UserEntity e : ServerRoomDatabase.writeExecutor.submit(users::findAll).get()) {
            ServerRoomDatabase.writeExecutor.submit(() -> users.delete(e.uniqueId)).get();
        }
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        PortalActivity portal = agreedPortal().get();
        assertTrue(((CheckBox) loginView(portal).findViewById(R.id.stay_login_chkbox)).isChecked()); // stay signed in, as offered
        typeSignIn(portal, "alice@example.test", "alice-pass-1");
        return mainScreen(awaitMain(app));
    }

    /** The main screen the intent opens, with the session service to bind. */
    static MainActivity mainScreen(Intent next) throws InterruptedException {
        // Registers the binder of a ClientService built by Robolectric for that component name, so
        // MainActivity's bindService to it connects instead of failing to bind.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** The last activity of that type the program started. */
    static Intent started(Application app, Class<?> type) {
        Intent found = null;
        // Drains the whole started-activity queue and keeps the last intent whose component class
        // matches; intents without a component are skipped. Earlier entries are thrown away, and
        // the assertion fails when none matches.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull(found);
        return found;
    }

    /** The portal on a fresh install, its first-run policy agreed in the policy dialog: the sign-in page shows. */
    public static ActivityController<PortalActivity> agreedPortal() {
        return agreedPortal(null);
    }

    /** The portal the intent opens, its first-run policy agreed. */
    public static ActivityController<PortalActivity> agreedPortal(Intent intent) {
        // A null intent gives the portal's default start.
        ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment oobe = ((NavHostFragment) portal.get().getSupportFragmentManager().findFragmentById(R.id.navHostFragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        DialogFragment policy = (DialogFragment) oobe.getChildFragmentManager().findFragmentByTag("PolicyDialogFragmentForApp");
        ((AlertDialog) policy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle after the positive button lets navigation move from OOBE to the sign-in page
        // before the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return portal;
    }

    /** Types the account into the portal's sign-in page and taps Sign in. */
    public static void typeSignIn(PortalActivity portal, String email, String password) {
        View login = loginView(portal);
        ((EditText) login.findViewById(R.id.email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.pwd_edit)).setText(password);
        // The Sign-in button must be enabled once both fields hold text; the test asserts this
        // before clicking.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        login.findViewById(R.id.login_button).performClick();
    }

    static View loginView(PortalActivity portal) {
        // The current page of the nav graph is the nav host's primary navigation child.
        return ((NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment))
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    public static Intent awaitMain(Application app) throws InterruptedException {
        Intent next = null;
        // Up to 300 rounds of idle and a 10 ms sleep, stopping at the first started activity of
        // any type. If nothing starts, next stays null and the class-name check fails with an
        // exception.
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle() throws InterruptedException {
        // Idling runs posted work on the main thread, and the sleep gives background threads time
        // to post their results before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
