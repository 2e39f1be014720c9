/*
 * Robolectric tests that drive the settings screens as a user would and then check the app state
 * those actions change. The @Before hook runs signInAlice before every test, so each test starts
 * signed in. Screens are reached in one of two ways: open builds PreferenceViewActivity from an
 * intent, and fromDrawer clicks a drawer entry in MainActivity and replays the intent it started.
 * shown then returns the fragment on top of that activity's nav host. The main looper is paused
 * under Robolectric, so idle must run after clicks, dialog buttons and navigation before their
 * effects can be read.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.MainActivity;
import com.galsario.remote.MainActivityTest;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.security.FakeAndroidKeyStore;
import com.galsario.remote.service.ClientService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings opened the way MainActivity's drawer opens them (PreferenceViewActivity with ARG_KEY_PREFS_CODE), alice signed in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The cast ties the tests to RemoteApp, because they read login info, preferences and session
     * state through its accessors. It throws ClassCastException if the test application is some
     * other class.
     */
    private final RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. teamListKeepsExpiredTeamUnselectable signs in a second time after
     * pointing the cloud at its own data.
     */
    @Before
    public void signIn() throws InterruptedException {
        signInAlice(app);
    }

    /** Alice signs in through the portal's own view model against the cloud stand-in. */
    public static void signInAlice(RemoteApp app) throws InterruptedException {
        // Clears the cloud's state before logging in. This is why
        // teamListKeepsExpiredTeamUnselectable can set LocalCloud.DATA_PROPERTY and then call this
        // method again.
        LocalCloud.reset();
        // The same LoginDataManager fills all three factory roles, so the login writes into the
        // app's own login store, which the later getLoginInfo() checks read.
        LoginDataManager dm = (LoginDataManager) app.getLoginInfo();
        LoginViewModel vm = new LoginViewModelFactory(dm, dm, dm).create(LoginViewModel.class);
        vm.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        // Login finishes asynchronously. The loop drains the main looper, where results are
        // posted, then sleeps, for at most 500 rounds of 10 ms (about 5 seconds). If the value is
        // still loading after that, isSuccess is false and the assertion below fails.
        for (int i = 0; i < 500 && vm.resultLiveData.getValue().isLoading(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(vm.resultLiveData.getValue().isSuccess());
    }

    /**
     * Presses the positive button of a DialogFragment's dialog, whether it is a platform
     * android.app.AlertDialog or an AppCompat one. The two classes are unrelated, so each needs
     * its own cast, and any other dialog type throws ClassCastException. The looper is drained
     * afterwards so the click's handlers run.
     */
    static void positive(DialogFragment dialog) {
        if (dialog.getDialog() instanceof AlertDialog) {
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /**
     * Runs every task queued on the paused main looper, such as posted LiveData values, fragment
     * transactions and navigation.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity.openPreferencePage(code); code 0 is the toolbar's title_preference (no extras). */
    private PreferenceViewActivity open(int code) {
        Intent intent = new Intent(app, PreferenceViewActivity.class);
        // Code 0 means no extras at all, not an extra holding 0. In the tests below, open(0)
        // yields FragmentGeneral and open(2) yields FragmentAbout.
        if (code != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_KEY_PREFS_CODE", code);
            intent.putExtras(bundle);
        }
        // setup() moves the activity through create, start and resume, so once the looper is idled
        // the nav host has put up its start fragment.
        PreferenceViewActivity activity = Robolectric.buildActivity(PreferenceViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The settings screen MainActivity's drawer entry opens. */
    private PreferenceViewActivity fromDrawer(int entry) {
        // MainActivity binds ClientService. Registering a real service instance's binder for that
        // component makes the bind under Robolectric hand back that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.buildService(ClientService.class).create().get().onBind(new Intent(app, ClientService.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MainActivityTest.openDrawer(main);
        main.findViewById(entry).performClick();
        // Robolectric records startActivity calls but does not launch them. The recorded intent is
        // used to build the settings activity, so the extras chosen by the drawer entry are the
        // ones under test.
        PreferenceViewActivity activity = Robolectric.buildActivity(PreferenceViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * The visible page is the nav host's primary navigation fragment, and it changes after each
     * navigation once the looper is idled. Callers cast the result to the page they expect, so
     * reaching the wrong page fails with ClassCastException.
     */
    private static Fragment shown(PreferenceViewActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void accountPageSignsOut() {
        PreferenceViewActivity activity = fromDrawer(R.id.nav_preference);
        FragmentMainAccount page = (FragmentMainAccount) shown(activity);
        assertEquals("Alice", ((TextView) page.getView().findViewById(R.id.name)).getText().toString());

        page.getView().findViewById(R.id.sign_out_btn).performClick();
        idle();
        // Sign-out goes through a confirmation dialog, added to the page's parent fragment manager
        // under this tag. Confirming it is what performs the sign-out checked below.
        DialogFragment dialog = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("LogoutDialogFragment");
        positive(dialog);
        idle();

        // Signing out clears the stored login option and starts PortalActivity. That is read from
        // the application's record of started activities.
        assertNull(app.getLoginInfo().getLoginOption());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void teamListKeepsExpiredTeamUnselectable() throws Exception {
        // the cloud's data with alice's policy also offering the team list (88)
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.FileReader("stubs/cloud/accounts.json")).getAsJsonObject();
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("policy").getAsJsonObject("source").getAsJsonArray("features").add(88);
        // The changed data goes to a temporary file, and the system property points LocalCloud at
        // it. The finally block clears the property, resets the cloud and deletes the file, so
        // later tests get the default data back.
        java.io.File file = java.io.File.createTempFile("accounts", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty(LocalCloud.DATA_PROPERTY, file.getPath());
        try {
            signInAlice(app);
            PreferenceViewActivity activity = open(1);
            shown(activity).getView().findViewById(R.id.team_layout).performClick();
            idle();
            FragmentTeamList page = (FragmentTeamList) shown(activity);
            RecyclerView list = page.getView().findViewById(R.id.list);
            // Robolectric does no layout pass, and RecyclerView creates no child rows until it is
            // measured and laid out. Laying it out in a 1000x2000 area creates both rows, so
            // getChildAt can return them.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertEquals(2, list.getAdapter().getItemCount());
            android.view.View acme = list.getChildAt(0);
            // The order of the two rows is not relied on. If the first row is not the expired
            // team's name, the second row is taken.
            if (!"Acme Support".equals(((TextView) acme.findViewById(R.id.name)).getText().toString())) acme = list.getChildAt(1);
            assertEquals(android.view.View.VISIBLE, acme.findViewById(R.id.expired).getVisibility());

            // Clicking the expired team opens no child fragment, and the signed-in account stays
            // the same, so the selection is refused.
            acme.performClick();
            idle();
            assertTrue(page.getChildFragmentManager().getFragments().isEmpty());
            assertEquals("alice@example.test", app.getLoginInfo().getLoginOption().accountId);
        } finally {
            System.clearProperty(LocalCloud.DATA_PROPERTY);
            LocalCloud.reset();
            file.delete();
        }
    }

    @Test
    public void helpPageUploadsLog() throws Exception {
        PreferenceViewActivity activity = fromDrawer(R.id.nav_share);
        FragmentHelp help = (FragmentHelp) shown(activity);
        // The debug-log preference switches debug logging on with no looper idle needed. The
        // logcat preference then navigates to the send-log page.
        help.findPreference(help.getString(R.string.debug_log_key)).performClick();
        assertTrue(app.getAppPreferences().isDebugLogEnabled());
        help.findPreference(help.getString(R.string.logcat_key)).performClick();
        idle();

        FragmentSendLog sendLog = (FragmentSendLog) shown(activity);
        sendLog.getView().findViewById(R.id.btn_upload).performClick();
        TextView logId = sendLog.getView().findViewById(R.id.log_id_text);
        java.util.List<java.util.Map<String, String>> logs = LocalCloud.get().logs;
        // The upload runs asynchronously. The loop waits, for up to 300 rounds of 10 ms, until the
        // cloud's first recorded log has the id shown in log_id_text. contentEquals compares
        // directly with the TextView's CharSequence.
        for (int i = 0; i < 300 && (logs.isEmpty() || !logs.get(0).get("id").contentEquals(logId.getText())); i++) {
            idle();
            Thread.sleep(10);
        }
        // the id the cloud kept alice's upload under is the one shown
        assertEquals("alice@example.test", logs.get(0).get("account"));
        assertEquals(logs.get(0).get("id"), logId.getText().toString());
    }

    @Test
    public void generalPageSetsHostNameVerify() {
        // On this build the main_activity_drawer_report entry leads to the general page, as the
        // cast below requires.
        PreferenceViewActivity activity = fromDrawer(R.id.main_activity_drawer_report);
        FragmentGeneral general = (FragmentGeneral) shown(activity);
        // Host-name verification starts off. It is checked right after the click with no idle, so
        // the preference write happens synchronously within the click.
        assertFalse(app.getAppPreferences().isEnableHostNameVerify());
        general.findPreference(general.getString(R.string.pref_key_host_name_verify)).performClick();
        assertTrue(app.getAppPreferences().isEnableHostNameVerify());
    }

    @Test
    public void aboutPageUnlocksExtraOptions() {
        PreferenceViewActivity activity = open(2);
        FragmentAbout about = (FragmentAbout) shown(activity);
        // Exactly six clicks on the version entry are made, with no idling between them. After
        // them, experimental options are enabled.
        for (int i = 0; i < 6; i++) {
            about.findPreference(about.getString(R.string.pref_key_version)).performClick();
        }
        assertTrue(app.getAppPreferences().isEnableExperimental());
        // The acknowledgement entry navigates to FragmentAcknowledgement, which is the primary
        // fragment once the looper is idled.
        about.findPreference(about.getString(R.string.pref_key_acknowledgement)).performClick();
        idle();
        assertTrue(shown(activity) instanceof FragmentAcknowledgement);
    }

    @Test
    public void portalMenuOpensPortalSettings() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        idle();
        // The settings menu item starts PreferencePortalActivity, not PreferenceViewActivity, so
        // its nav host is read inline because shown() only accepts the latter.
        shadowOf(portal).clickMenuItem(R.id.menuSettings);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        PreferencePortalActivity activity = Robolectric.buildActivity(PreferencePortalActivity.class, intent).setup().get();
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        FragmentPortalGeneral page = (FragmentPortalGeneral) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Turning the proxy on from the portal page updates both the stored default and the live
        // session config, and both are asserted.
        assertFalse(app.getSession().getConfig().isProxyEnabled());
        page.findPreference(page.getString(R.string.pref_key_proxy_enable)).performClick();
        assertTrue(app.getAppPreferences().isEnableProxyDefault());
        assertTrue(app.getSession().getConfig().isProxyEnabled());
    }

    @Test
    public void generalPageRenamesDevice() throws Exception {
        PreferenceViewActivity activity = open(0);
        FragmentGeneral general = (FragmentGeneral) shown(activity);
        general.findPreference(general.getString(R.string.pref_key_device_name)).performClick();
        idle();
        // The rename dialog is in the general fragment's child fragment manager, not the parent
        // one.
        DialogFragment dialog = (DialogFragment) general.getChildFragmentManager().findFragmentByTag("RenameDialogFragment");
        ((com.google.android.material.textfield.TextInputLayout) dialog.getDialog().findViewById(R.id.rename_edittext)).getEditText().setText("Alice Tablet");
        // The fake Android keystore is installed only for the confirm click. The finally block
        // uninstalls it even if the click throws.
        FakeAndroidKeyStore.install();
        try {
            positive(dialog);
        } finally {
            FakeAndroidKeyStore.uninstall();
        }
        // The new name is stored asynchronously. The loop waits up to 300 rounds for the stored
        // device name, and then the preference summary must show the same text.
        for (int i = 0; i < 300 && !"Alice Tablet".equals(app.getAppPreferences().getDeviceName()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Alice Tablet", general.findPreference(general.getString(R.string.pref_key_device_name)).getSummary());
    }
}
