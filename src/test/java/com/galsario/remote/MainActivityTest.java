/*
 * Exercises MainActivity against the app's real components and LocalCloud. Without a sign-in the
 * screen sends the user back to the portal. Once signed in, it shows tabs, a drawer, a toolbar
 * menu and account switching, and an account with no team gets an error and is signed out. Each
 * test signs in through signIn, opens the screen with open() and calls settle so background work
 * can post back before checks run. Stored accounts are deleted before each test and the opened
 * screen is torn down after it, because the database and the app-wide state outlive a single test;
 * signIn, openDrawer and settle are also used by other tests in the package.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserDao;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.dialog.SwitchDisplayModeDialog;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen: sign-in guard, the signed-in user's tabs and drawer, and an account without a team. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> shown;

    private MainActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        return shown.get();
    }

    @After
    public void close() { // a resumed MainActivity keeps observing the app-wide features after its test
        if (shown != null) shown.pause().stop().destroy();
    }

    @Before
    public void noStoredAccounts() throws InterruptedException { // the app's database outlives earlier tests
        // Room refuses queries on the main thread, which is the test's own thread, so the deletion
        // runs on a separate thread and join waits for it before the test starts.
        Thread clear = new Thread(() -> {
            UserDao users = ServerRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao();
            for (UserEntity user : users.findAll()) users.delete(user.uniqueId);
        });
        clear.start();
        clear.join();
    }

    /** Signs in through the login screen's view model against the stand-in cloud and binds ClientService. */
    static RemoteApp signIn(String email, String password) throws InterruptedException {
        // Resetting the cloud first makes each sign-in start from the same server state.
        LocalCloud.reset();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // A fresh ViewModelStore gives a view model owned by no activity. Because it is built from
        // the app's own policy store, lookup client and login info, the sign-in updates app-wide
        // state.
        LoginViewModel vm = new ViewModelProvider(new ViewModelStore(), new LoginViewModelFactory(
                app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())).get(LoginViewModel.class);
        vm.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder().accountId(email).email(email)
                .credentials(password, null).build()).build());
        // Polls at most 500 times, about 5 s of sleeping, while the result is still loading. Each
        // pass idles the main looper so that results posted from background work get delivered; if
        // loading has not finished by the end, it returns anyway.
        for (int i = 0; i < 500 && vm.resultLiveData.getValue().isLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Registers the binder of a created ClientService with the application shadow, so that
        // binding to ClientService connects to this instance.
        ClientService service = Robolectric.buildService(ClientService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.onBind(new Intent()));
        return app;
    }

    /** Opens the drawer by the toolbar's navigation button, as a user does. */
    public static void openDrawer(MainActivity main) {
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        java.util.ArrayList<View> button = new java.util.ArrayList<>();
        // The navigation button has no id, so it is found through the toolbar's navigation content
        // description.
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        slideDrawer(main, true);
    }

    /** Draws frames until the drawer has slid open (or shut). */
    static void slideDrawer(MainActivity main, boolean open) {
        // The drawer is the first child of the content view, which is the root of the activity's
        // layout.
        androidx.drawerlayout.widget.DrawerLayout drawer = (androidx.drawerlayout.widget.DrawerLayout)
                ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Allows up to 100 frames of 16 ms, 1.6 s in all. Opening waits until the drawer is fully
        // open, and closing waits until no part of it is visible.
        for (int i = 0; i < 100 && (open ? !drawer.isDrawerOpen(GravityCompat.START) : drawer.isDrawerVisible(GravityCompat.START)); i++) {
            // The slide moves forward as the drawer is drawn, so each frame draws the window into
            // a 1×1 bitmap before time advances.
            main.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        // Fails when the drawer has not reached the wanted state within the frames allowed.
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }

    static void settle() throws InterruptedException {
        // Thirty rounds of idling with 10 ms sleeps, about 300 ms, give other threads time to post
        // back to the main looper and let that work run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void withoutAccountReturnsToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() is run, because with no signed-in account the screen finishes right there.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();

        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so the extra must be present and true.
        assertTrue(next.getBooleanExtra("AUTO_SIGNIN", false));
    }

    @Test
    public void signedInTeamMemberGetsRemoteTabDrawerAndTabSwitching() throws Exception {
        RemoteApp app = signIn("alice@example.test", "alice-pass-1");
        MainActivity main = open();
        settle();

        Fragment remote = main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE");
        assertTrue(remote instanceof ServerListFragment && remote.isResumed());
        assertEquals(main.getString(R.string.title_tab_remote), main.getSupportActionBar().getTitle());
        // The drawer header shows the profile's display name and a one-letter avatar.
        assertEquals("Alice", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("A", ((TextView) main.findViewById(R.id.avatar)).getText().toString());

        main.findViewById(R.id.tab_recent).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_RECENT").isResumed());
        assertFalse(remote.isResumed());
        // The last tab is stored in preferences keyed by the signed-in login option, so it is read
        // back through the same option.
        assertEquals("LAST_STAY_TAB_RECENT", new UserPrefs(app, app.getLoginInfo().getLoginOption()).getLastStayTab());

        TextView badge = main.findViewById(R.id.notification_badge); // alice's unread notice, announced on the push channel
        // The badge fills asynchronously after the push notice, so the test waits until it is
        // shown.
        SignedInMain.idle(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertFalse(main.findViewById(R.id.banner_indicator).isShown()); // no system notice: no banner for one
        assertFalse(main.findViewById(R.id.banner).isShown());

        openDrawer(main);
        android.view.ViewGroup drawer = main.findViewById(R.id.drawer_content);
        java.util.List<Integer> filled = java.util.Arrays.asList(R.id.account_name, R.id.avatar, R.id.notification_badge, R.id.quality_value, R.id.user_name);
        for (int i = 0; i < drawer.getChildCount(); i++) { // each item shown does something or says something of alice's
            View item = drawer.getChildAt(i);
            // The resource entry name is the assertion message, so a failure names the offending
            // item.
            assertTrue(main.getResources().getResourceEntryName(item.getId()), !(item instanceof TextView) || item.getVisibility() != View.VISIBLE
                    || item.hasOnClickListeners() || filled.contains(item.getId()));
        }
        assertTrue(main.findViewById(R.id.user_name).getHeight() > 0); // her name is not pushed out of the drawer
        main.findViewById(R.id.nav_quality).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SwitchDisplayModeDialog") instanceof SwitchDisplayModeDialog);

        main.getOnBackPressedDispatcher().onBackPressed(); // the open drawer slides shut first
        slideDrawer(main, false);
        main.getOnBackPressedDispatcher().onBackPressed(); // no session running: back quits at once
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolbarMenuOpensSettingsAndMailsTheReport() throws Exception {
        signIn("alice@example.test", "alice-pass-1");
        MainActivity main = open();
        settle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        assertTrue(menu.findItem(R.id.title_preference).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.title_preference, 0));
        assertEquals(PreferenceViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tab_stb).performClick();
        settle();
        assertTrue(menu.findItem(R.id.title_reportbug).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.title_reportbug, 0));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
    }

    @Test
    public void accountWithoutTeamIsToldAndSignedOut() throws Exception {
        RemoteApp app = signIn("bob@example.test", "bob-pass-2");
        MainActivity main = open();
        settle();

        // This account lands on the SOS tab with the failure dialog showing. The dialog's positive
        // button signs out and closes the screen.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_SOS").isResumed());
        DialogFragment failed = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FailedDialogWithLogoutTag");
        ((AlertDialog) failed.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(app.getLoginInfo().getLoginOption());
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingToAnotherAccountSignsOutToAnEmptySignIn() throws Exception {
        RemoteApp app = signIn("alice@example.test", "alice-pass-1");
        MainActivity main = open();
        settle();
        openDrawer(main);
        main.findViewById(R.id.account_actions).performClick();
        settle();
        DialogFragment switcher = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog");
        switcher.getDialog().findViewById(R.id.other_account_button).performClick();
        settle();

        assertNull(app.getLoginInfo().getLoginOption());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        // Other activities may start before the portal, so started intents are taken off the queue
        // until the portal's appears. If none is found, signIn is left null and the test fails.
        while (signIn != null && !PortalActivity.class.getName().equals(signIn.getComponent().getClassName())) {
            signIn = shadowOf(app).getNextStartedActivity();
        }
        // The default here is true, so AUTO_SIGNIN must be set to false explicitly.
        // EMPTY_EMAIL_TEXT must be present and true.
        assertFalse(signIn.getBooleanExtra("AUTO_SIGNIN", true));
        assertTrue(signIn.getBooleanExtra("EMPTY_EMAIL_TEXT", false));
    }

    @Test
    public void pickingASavedAccountSignsItInAutomatically() throws Exception {
        // Signing in first with the other account stores it, so the switcher has a saved account
        // to offer besides the current one.
        signIn("bob@example.test", "bob-pass-2"); // both accounts are now stored
        RemoteApp app = signIn("alice@example.test", "alice-pass-1");
        MainActivity main = open();
        settle();
        openDrawer(main);
        main.findViewById(R.id.account_actions).performClick();
        settle();
        DialogFragment switcher = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog");
        androidx.recyclerview.widget.RecyclerView list = switcher.getDialog().findViewById(R.id.account_list);
        // An exact 1000-pixel spec in both directions gives the list room, so layout creates its
        // item views and getChildAt(0) returns the first row.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount()); // alice, signed in, is not offered
        list.getChildAt(0).performClick();
        settle();

        // Picking the saved account first signs the current one out. The portal then gets
        // AUTO_SIGNIN set to true so that it signs the picked account in.
        assertNull(app.getLoginInfo().getLoginOption());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        while (signIn != null && !PortalActivity.class.getName().equals(signIn.getComponent().getClassName())) {
            signIn = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(signIn.getBooleanExtra("AUTO_SIGNIN", false));
    }
}
