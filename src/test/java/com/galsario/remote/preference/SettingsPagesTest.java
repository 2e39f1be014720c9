/*
 * Drives the settings screens under Robolectric with alice signed in: each test opens a settings
 * activity, taps entries on the page the nav host shows, and answers the dialogs they open. It
 * then checks what reached AppPreferences, UserPrefs, the session, the login state or the started
 * intents. The helpers keep state in step: open tears down any earlier activity first, and shown
 * re-reads the current page after each navigation. idle drains the main looper so clicks, dialogs
 * and fragment transactions take effect before assertions.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each settings page opened from its entry on the general page (PreferenceViewActivity, code 0), alice signed in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private final RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
    /**
     * The activity under test, re-read from the controller by shown.
     */
    private androidx.fragment.app.FragmentActivity activity;
    /**
     * Owns the lifecycle of the current activity; open replaces it, and close destroys the last
     * one.
     */
    private org.robolectric.android.controller.ActivityController<? extends androidx.fragment.app.FragmentActivity> controller;

    @Before
    public void signIn() throws InterruptedException {
        // The sign-in runs before any page opens, because some pages show entries by the signed-in
        // account's teams.
        SettingsTest.signInAlice(app);
        open(PreferenceViewActivity.class);
    }

    private void open(Class<? extends androidx.fragment.app.FragmentActivity> host) {
        // The @Before method has already opened the general activity, so a portal test's call to
        // open destroys that one first and only one host stays live.
        if (controller != null) controller.pause().stop().destroy();
        // setup drives the new activity through create, start and resume.
        controller = Robolectric.buildActivity(host, new Intent(app, host)).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // The default night mode is process-wide and the dark-mode tests change it, so it is reset
        // to keep it from leaking into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 rounds with 10 ms sleeps, about 3 seconds, draining the looper each
        // round so background work that posts back can land. On timeout it returns quietly and
        // leaves the failure to the caller's assert.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        activity = controller.get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment of the nav host's child manager is the page currently on
        // top.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the entry with this key on the page shown and returns the page shown then. */
    private <T extends Fragment> T tap(int key) {
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) shown();
        // key is a string resource id, and the preference key is the string it resolves to on that
        // page.
        Preference pref = page.findPreference(page.getString(key));
        // Fails at once when the entry is hidden, for example when the account's teams do not show
        // it.
        assertTrue(pref.isVisible());
        // Scrolling and idling first lets the list lay out the entry's row before the click.
        page.scrollToPreference(pref);
        idle();
        pref.performClick();
        idle();
        // The cast is unchecked, so a different page than expected fails with ClassCastException
        // where the caller assigns it.
        return (T) shown();
    }

    private <T extends DialogFragment> T dialog(String tag) {
        Fragment page = shown();
        // The dialog is looked up in the page's parent manager first, then in its child manager,
        // and null comes back if neither holds the tag.
        DialogFragment d = (DialogFragment) page.getParentFragmentManager().findFragmentByTag(tag);
        return (T) (d != null ? d : page.getChildFragmentManager().findFragmentByTag(tag));
    }

    private static void press(DialogFragment d, int which) {
        // The framework and AppCompat AlertDialog are separate classes, so the button lookup
        // branches on the kind the fragment built.
        if (d.getDialog() instanceof AlertDialog) {
            ((AlertDialog) d.getDialog()).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(which).performClick();
        }
    }

    /** Taps a list entry and picks the row at this index in the list dialog it opens; returns the row checked before. */
    private int choose(int key, int index) {
        tap(key);
        DialogFragment d = dialog("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((androidx.appcompat.app.AlertDialog) d.getDialog()).getListView();
        // The checked row is read before the click, so the return is the earlier choice; for
        // example, choose on dark mode returns 0 while Light is selected.
        int checked = list.getCheckedItemPosition();
        // The index serves as both position and id; getChildAt only finds rows already laid out.
        list.performItemClick(list.getChildAt(index), index, index);
        idle();
        return checked;
    }

    /** The value text a list entry shows on the page. */
    private String shownValue(int key) {
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) shown();
        Preference pref = page.findPreference(page.getString(key));
        page.scrollToPreference(pref);
        idle();
        // Only laid-out rows are scanned; the row whose title matches the entry's title gives its
        // widget_text, and null comes back if none matches.
        for (int i = 0; i < page.getListView().getChildCount(); i++) {
            android.view.View row = page.getListView().getChildAt(i);
            if (pref.getTitle().equals(((android.widget.TextView) row.findViewById(android.R.id.title)).getText())) {
                return ((android.widget.TextView) row.findViewById(R.id.widget_text)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void generalProxySwitchPushesProxyToClients() {
        // Two taps turn the switch off and back on; after the second, the session config must
        // report the proxy on too.
        tap(R.string.pref_key_use_system_proxy);
        assertFalse(app.getAppPreferences().isEnableProxy());
        tap(R.string.pref_key_use_system_proxy);
        assertTrue(app.getAppPreferences().isEnableProxy());
        assertTrue(app.getSession().getConfig().isProxyEnabled());
    }

    @Test
    public void generalHttpsSwitchStoresAndSignsOut() {
        tap(R.string.pref_key_use_https_conn);
        assertFalse(app.getAppPreferences().isUseHttpsConn());
        // Turning HTTPS off also clears the login option and finishes the activity, so the user is
        // signed out.
        assertNull(app.getLoginInfo().getLoginOption());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void generalDarkModeAppliedAfterConfirm() {
        assertEquals("Light", shownValue(R.string.pref_key_dark_mode)); // the mode startup applies with nothing stored ("0")
        // Row 0 was checked; row 1 is picked, and the change is applied once the confirm dialog's
        // positive button is pressed.
        assertEquals(0, choose(R.string.pref_key_dark_mode, 1));
        press(dialog("DARK_MODE_DIALOG"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click; the theme's recreation is left queued
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Row 1 ends as MODE_NIGHT_YES and stores "1".
        assertEquals("1", app.getAppPreferences().getDisplayMode());
    }

    @Test
    public void generalTimeLimitDialogsStoreValues() {
        tap(R.string.pref_key_fulong_time_limit);
        DialogFragment d = dialog("DialogFragmentFulongTimeLimit");
        ((EditText) d.getDialog().findViewById(R.id.time_limit_edit)).setText("30000");
        press(d, DialogInterface.BUTTON_POSITIVE);
        idle();
        // The 30000 typed into the first dialog ends up as the timeout in milliseconds.
        assertEquals(30000, app.getAppPreferences().getTimeoutMillis());

        tap(R.string.pref_key_quic_time_limit);
        d = dialog("DialogFragmentQuicTimeLimit");
        ((EditText) d.getDialog().findViewById(R.id.time_limit_edit)).setText("7");
        press(d, DialogInterface.BUTTON_POSITIVE);
        idle();
        // The 7 typed into the second dialog ends up as the retry count.
        assertEquals(7, app.getAppPreferences().getRetryCount());
    }

    @Test
    public void generalUpdateIntervalIsTheOneStartupReads() {
        assertEquals("Every day", shownValue(R.string.pref_key_check_update_interval)); // startup's interval with nothing stored ("3")
        // Row 3 was checked; row 0 is picked, after which getLoginModeColor() must equal
        // getLoginModeColor(0).
        assertEquals(3, choose(R.string.pref_key_check_update_interval, 0));
        assertEquals(app.getAppPreferences().getLoginModeColor(0), app.getAppPreferences().getLoginModeColor());
    }

    @Test
    public void quicPageStoresQuicChoice() { // alice's sign-in brings features 51 and 52
        FragmentQuic quic = tap(R.string.pref_key_quic);
        Preference policy = quic.findPreference(quic.getString(R.string.pref_key_quic_policy));
        Preference enabled = quic.findPreference(quic.getString(R.string.pref_key_quic_enabled));
        assertTrue(policy.isVisible() && enabled.isVisible());
        // One click on each switch turns it on for the signed-in account.
        policy.performClick();
        enabled.performClick();
        // UserPrefs built for the current login option reads that account's own store.
        UserPrefs prefs = new UserPrefs(app, app.getLoginInfo().getLoginOption());
        assertTrue(prefs.getCustomFlag(false)); // business team (51)
        assertTrue(prefs.getQuicEnabled(false)); // support team (52)
    }

    @Test
    public void extraSettingsPageStoresCompatibleMode() {
        FragmentCompatible page = tap(R.string.pref_key_extra_settings);
        page.findPreference(page.getString(R.string.pref_key_compatible_mode)).performClick();
        // One click on the entry turns compatible mode on in AppPreferences.
        assertTrue(app.getAppPreferences().isCompatibleModeEnabled());
    }

    @Test
    public void moreSettingsPageStoresPrivacyOption() {
        assertTrue(tap(R.string.pref_key_more_settings) instanceof FragmentPrivacy);
        // Picking row 2 stores "2".
        choose(R.string.pref_key_privacy_option, 2);
        assertEquals("2", app.getAppPreferences().getPrivacyOption());
    }

    @Test
    public void aboutPageOpensTermsAcknowledgementAndChecksForUpdate() throws InterruptedException {
        tap(R.string.pref_key_about);
        FragmentPrefsWebView web = tap(R.string.pref_key_terms);
        android.webkit.WebView view = web.getView().findViewById(R.id.webview);
        // The terms page loads the URL held in url_terms.
        assertEquals(web.getString(R.string.url_terms), shadowOf(view).getLastLoadedUrl());
        // Going back returns to the about page before the next tap.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        FragmentAcknowledgement ack = tap(R.string.pref_key_acknowledgement); // the bundled page
        android.net.Uri page = android.net.Uri.parse(shadowOf((android.webkit.WebView) ack.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        // The bundled page is loaded by a URI whose last path segment is the raw resource id.
        assertEquals(String.valueOf(R.raw.acknowledgement), page.getLastPathSegment());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        FragmentAbout about = (FragmentAbout) shown();
        tap(R.string.pref_key_update);
        // The update check finishes off the main thread, so the test polls until its state becomes
        // a message state.
        waitFor(() -> app.getUpdateManager().getState().getValue() instanceof com.galsario.remote.update.UpdateManager.UpdateState.UpdateMessageState);
        assertTrue(app.getUpdateManager().getState().getValue() instanceof com.galsario.remote.update.UpdateManager.UpdateState.UpdateMessageState);
        assertTrue(about.findPreference(about.getString(R.string.pref_key_update)).isEnabled());
    }

    @Test
    public void helpDebugLogAndSendLogByMailOrViewer() throws Exception {
        tap(R.string.pref_key_other_settings);
        tap(R.string.debug_log_key);
        // Turning on the debug log sets the logback root logger to DEBUG.
        assertEquals(ch.qos.logback.classic.Level.DEBUG,
                ((ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel());
        FragmentSendLog sendLog = tap(R.string.logcat_key);
        // FileProvider keeps parsed path roots in a static map, and clearing it by reflection
        // makes this test resolve its own roots.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear(); // roots of an earlier test's temp folders

        sendLog.getView().findViewById(R.id.open_log_link).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opening the log starts a VIEW intent with a content URI rather than a file path.
        assertEquals("content", view.getData().getScheme());

        sendLog.getView().findViewById(R.id.btn_email_log).performClick();
        // The mail is prepared in the background; the started chooser carries the SEND intent in
        // EXTRA_INTENT.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction()); // with the zipped logs attached
    }

    @Test
    public void portalDevBackendSwitchStoresAndSignsOut() {
        // The portal activity replaces the general one that the @Before method opened.
        open(PreferencePortalActivity.class);
        tap(R.string.pref_key_dev_backend);
        assertTrue(app.getAppPreferences().isDevBackendEnabled());
        assertNull(app.getLoginInfo().getLoginOption());
        // Turning the dev backend on signs out and finishes the activity, as the HTTPS switch
        // does.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portalPriceChangeTimeAndUpdateInterval() {
        open(PreferencePortalActivity.class);
        tap(R.string.pref_key_price_change_time);
        DialogFragment d = dialog("DialogFragmentPriceChangeTime");
        ((EditText) d.getDialog().findViewById(R.id.time_price_change_edit)).setText("1234");
        press(d, DialogInterface.BUTTON_POSITIVE);
        idle();
        // The 1234 typed ends up as the expire time, a long.
        assertEquals(1234L, app.getAppPreferences().getExpireTime());

        assertEquals("Every day", shownValue(R.string.pref_key_update_interval));
        // Row 3 was checked; row 1 is picked, and getLoginModeColor() must then equal
        // getLoginModeColor(1).
        assertEquals(3, choose(R.string.pref_key_update_interval, 1));
        assertEquals(app.getAppPreferences().getLoginModeColor(1), app.getAppPreferences().getLoginModeColor());
    }

    @Test
    public void portalDarkModeAppliedAfterConfirm() {
        open(PreferencePortalActivity.class);
        assertEquals("Light", shownValue(R.string.pref_key_dark_mode));
        // Row 0 is re-picked while already checked; after the confirm, the mode is MODE_NIGHT_NO
        // and "0" is stored.
        assertEquals(0, choose(R.string.pref_key_dark_mode, 0));
        press(dialog("DARK_MODE_DIALOG"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click; the theme's recreation is left queued
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("0", app.getAppPreferences().getDisplayMode());
    }

    @Test
    public void portalNotificationsPageStoresAudioOption() throws Exception {
        open(PreferencePortalActivity.class);
        FragmentPermissions page = tap(R.string.pref_key_notifications);
        Preference audio = page.findPreference(page.getString(R.string.pref_key_audio_option));
        assertTrue(audio.isVisible()); // alice's business team
        audio.performClick();
        // The stored option is now false, even though true is passed as the fallback.
        assertFalse(new UserPrefs(app, app.getLoginInfo().getLoginOption()).isAudioOptionEnabled(true));

        // another business account signs in on this device: the page shows her own setting, still on
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.FileReader("stubs/cloud/accounts.json")).getAsJsonObject();
        // The first stub account is copied under a new email into a temp file, and LocalCloud is
        // pointed at that file through the system property and reset.
        com.google.gson.JsonObject carol = data.getAsJsonArray("accounts").get(0).getAsJsonObject();
        carol.addProperty("email", "carol@example.test");
        java.io.File file = java.io.File.createTempFile("accounts", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty(com.galsario.fulong.cloud.LocalCloud.DATA_PROPERTY, file.getPath());
        try {
            com.galsario.fulong.cloud.LocalCloud.reset();
            com.galsario.remote.login.LoginDataManager dm = (com.galsario.remote.login.LoginDataManager) app.getLoginInfo();
            // The same LoginDataManager fills all three factory arguments.
            com.galsario.remote.login.LoginViewModel vm = new com.galsario.remote.login.LoginViewModelFactory(dm, dm, dm)
                    .create(com.galsario.remote.login.LoginViewModel.class);
            vm.login(new com.galsario.remote.login.LoginInfo.Builder().setAccount(new com.galsario.remote.AccountItem.Builder()
                    .accountId("carol@example.test").credentials("alice-pass-1", null).build()).build());
            // Sign-in runs off the main thread, so the test waits until the result stops loading.
            waitFor(() -> !vm.resultLiveData.getValue().isLoading());
            assertEquals("carol@example.test", app.getLoginInfo().getLoginOption().accountId);
            // The page is reopened so that it is built for carol's account.
            open(PreferencePortalActivity.class);
            page = tap(R.string.pref_key_notifications);
            // Carol's switch is still on, so alice's change stayed in alice's per-account
            // settings.
            assertTrue(((androidx.preference.TwoStatePreference) page.findPreference(page.getString(R.string.pref_key_audio_option))).isChecked());
        } finally {
            // The property, the LocalCloud state and the temp file are all restored, even on
            // failure, so that later tests use the stub data.
            System.clearProperty(com.galsario.fulong.cloud.LocalCloud.DATA_PROPERTY);
            com.galsario.fulong.cloud.LocalCloud.reset();
            file.delete();
        }
    }
}
