/*
 * Runs account-page and biometric-lock scenarios on the real app with one account signed in and
 * kept signed in. Setup empties the app's user table on the database write executor, resets
 * LocalCloud, signs in, answers ClientService binds and installs a fake Android key store;
 * teardown reverses the store and JNI shadow and destroys the last started activity. Helpers open
 * the settings activity with a page code, find the fragment on screen and wait on LiveData while
 * flushing the write executor. They also answer the androidx biometric prompt by calling its
 * client callback through reflection.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.MainActivity;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.PortalSignInTest;
import com.galsario.remote.R;
import com.galsario.remote.ServerListFragmentTest;
import com.galsario.remote.ShadowJNILib2;
import com.galsario.remote.SignedInMain;
import com.galsario.remote.dialog.InputOscDialog;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.database.viewmodel.CredentialViewModel;
import com.galsario.remote.database.viewmodel.CredentialViewModelFactory;
import com.galsario.remote.dialog.SwitchAccountDialog;
import com.galsario.remote.dialog.UnlockDialogFragment;
import com.galsario.remote.dialog.fingerprint.OobeFingerprintDialog;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginOption;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.preference.widget.InterceptSwitchPreference;
import com.galsario.remote.security.FakeAndroidKeyStore;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.utils.AccountUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** Account page, biometric lock and idle unlock, alice signed in (SettingsTest's sign-in). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private final RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
    /**
     * This is the last activity started through start, and close destroys it so no test leaves one
     * running.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void signIn() throws Exception {
        // Running the deletes on writeExecutor and waiting on get() makes them complete before
        // sign-in writes a new user record.
        ServerRoomDatabase.writeExecutor.submit(() -> { // the app's database outlives earlier tests
            for (UserEntity user : ServerRoomDatabase.getInstance(app).userDao().findAll()) ServerRoomDatabase.getInstance(app).userDao().delete(user.uniqueId);
        }).get();
        LocalCloud.reset();
        signIn("alice@example.test", "alice-pass-1");
        // Any bind to ClientService is answered with the binder of a locally built instance, so
        // the app can bind without a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.buildService(ClientService.class).create().get().onBind(new Intent(app, ClientService.class)));
        FakeAndroidKeyStore.install();
    }

    /** Signs in through the portal's own view model, staying signed in. */
    private void signIn(String email, String password) throws InterruptedException {
        // The app's login info is cast to LoginDataManager and passed to the factory for all three
        // of its arguments.
        LoginDataManager dm = (LoginDataManager) app.getLoginInfo();
        LoginViewModel vm = new LoginViewModelFactory(dm, dm, dm).create(LoginViewModel.class);
        vm.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder().accountId(email)
                .credentials(password, null).build()).setLoginOption(new LoginOption.Builder() // "stay signed in"
                .setAutoSignIn(true).setNewAccountAllowed(true).build()).build());
        // Runs at most 500 rounds of a looper idle plus a 10 ms sleep, about five seconds.
        for (int i = 0; i < 500 && vm.resultLiveData.getValue().isLoading(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Setup stops here if sign-in failed, instead of failing later in a test step.
        assertTrue(vm.resultLiveData.getValue().isSuccess());
    }

    @After
    public void close() {
        FakeAndroidKeyStore.uninstall();
        ShadowJNILib2.reset();
        // The activity is taken through pause, stop and destroy in lifecycle order.
        if (shown != null) shown.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Observes forever and polls at most 100 times. Each round submits an empty task to the write
     * executor and waits for it, so writes queued before it have run. It then sleeps 20 ms and
     * idles the looper so the LiveData can deliver. When done never holds, the last value is
     * returned and the caller's assertion fails on it.
     */
    static <T> T await(LiveData<T> data, java.util.function.Predicate<T> done) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        for (int i = 0; i < 100 && (value.get() == null || !done.test(value.get())); i++) {
            ServerRoomDatabase.writeExecutor.submit(() -> { }).get();
            Thread.sleep(20);
            idle();
        }
        return value.get();
    }

    private String aliceKey() {
        AccountItem alice = app.getAppConfig();
        // This is the key that the account's user record and its kept OS credentials are both
        // looked up by.
        return AccountUtils.buildKey(alice.isSpecialAccount, alice.accountId, alice.normalizedEmail);
    }

    private UserEntity aliceRecord() throws Exception {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(app);
        // The DAO read runs on the write executor, and get() blocks until the result is back.
        return ServerRoomDatabase.writeExecutor.submit(() -> db.userDao().findOne(aliceKey())).get();
    }

    /** The settings activity as MainActivity's openPreferencePage(code) starts it. */
    private PreferenceViewActivity open(int code) {
        // ARG_KEY_PREFS_CODE picks the page: the tests use 0 for general settings, 1 for the
        // account page and 4 for the lock request.
        Intent intent = new Intent(app, PreferenceViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_KEY_PREFS_CODE", code);
        intent.putExtras(bundle);
        return start(PreferenceViewActivity.class, intent);
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and it is recorded so that
        // close can destroy it.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        shown = c;
        idle();
        return c.get();
    }

    /** The last activity of that type the program started (a forced logoff may start ExitActivity too). */
    private Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // Drains the whole started queue and keeps the last match, so intents of other types and
        // earlier matches are both discarded.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull(found);
        return found;
    }

    private static Fragment shown(PreferenceViewActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The page on screen is the primary navigation fragment of the settings activity's nav
        // host.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The system prompt's answer, given to the androidx prompt's callback with the prompt's own CryptoObject. */
    public static void answerPrompt(FragmentActivity activity, Integer error) throws Exception {
        // Waits at most 100 rounds for the androidx BiometricFragment to be added, which means the
        // prompt has been shown.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The prompt's view model is fetched from the same activity's store, so it is the instance
        // the shown prompt uses; its class and getters are reached through reflection.
        Class<? extends ViewModel> type = Class.forName("androidx.biometric.BiometricViewModel").asSubclass(ViewModel.class);
        Object prompt = new ViewModelProvider(activity).get(type);
        Method crypto = type.getDeclaredMethod("getCryptoObject"), callback = type.getDeclaredMethod("getClientCallback");
        crypto.setAccessible(true);
        callback.setAccessible(true);
        BiometricPrompt.AuthenticationCallback client = (BiometricPrompt.AuthenticationCallback) callback.invoke(prompt);
        // An error code is delivered as onAuthenticationError, as when the user cancels or picks
        // the negative button.
        if (error != null) {
            client.onAuthenticationError(error, "");
        } else {
            // Success is built with AuthenticationResult's constructor through reflection and
            // given the prompt's own CryptoObject, so the app sees the crypto object it set up.
            Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                    .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
            result.setAccessible(true);
            client.onAuthenticationSucceeded(result.newInstance(crypto.invoke(prompt), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        }
        idle();
    }

    @Test
    public void accountPageClearsCredentialsAndOpensTeamPromotion() throws Exception {
        // Kiosk-PC asks for the OS login (the cloud's data): alice gives it, keeps it and connects
        ShadowJNILib2.reset();
        // The main screen is started fresh, with the JNI shadow already reset.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", "Kiosk-PC").performClick();
        // The session activity is built from the intent that the row click started.
        SessionSingleActivity session = start(SessionSingleActivity.class, shadowOf(app).getNextStartedActivity());
        SignedInMain.idle(() -> session.getSupportFragmentManager().findFragmentByTag(InputOscDialog.TAG) != null);
        android.app.Dialog login = ((DialogFragment) session.getSupportFragmentManager().findFragmentByTag(InputOscDialog.TAG)).getDialog();
        ((EditText) login.findViewById(R.id.host_text)).setText("alice");
        ((EditText) login.findViewById(R.id.user_text)).setText("remote");
        View remember = login.findViewById(R.id.remember_check), connect = login.findViewById(R.id.connect_button);
        View domain = login.findViewById(R.id.domain_check);
        // The remember and domain checks must be visible and connect enabled before the test fills
        // the dialog.
        assertTrue(remember.isShown() && domain.isShown() && connect.isEnabled());
        remember.performClick();
        domain.performClick(); // the domain field opens for the OS login's domain
        ((EditText) login.findViewById(R.id.domain_text)).setText("KIOSK");
        ShadowJNILib2.latencyMs = 300; // the kept login is looked up while the host answers, as over a network
        connect.performClick();
        SignedInMain.idle(() -> session.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        // A new ViewModelStore keeps this view model apart from every activity's store.
        CredentialViewModel credentials = new ViewModelProvider(new androidx.lifecycle.ViewModelStore(),
                new CredentialViewModelFactory(app)).get(CredentialViewModel.class);
        CredentialKey kiosk = new CredentialKey(aliceKey(), "127.0.0.1"); // kept under the address the session reached
        assertEquals("KIOSK", await(credentials.getCredentials(kiosk), l -> !l.isEmpty()).get(0).getDomain()); // once the session is ready
        // Going back closes the session before the test opens settings.
        session.getOnBackPressedDispatcher().onBackPressed();
        idle();

        PreferenceViewActivity activity = open(1);
        FragmentMainAccount page = (FragmentMainAccount) shown(activity);
        page.getView().findViewById(R.id.clearall_osc_link).performClick();
        idle();
        // Confirms the clear-credentials dialog through SettingsTest.positive.
        SettingsTest.positive((DialogFragment) page.getParentFragmentManager().findFragmentByTag("ClearCredentialsDialogTag"));
        // Waits until the kept OS login is gone from the credential store.
        assertTrue(await(credentials.getCredentials(kiosk), List::isEmpty).isEmpty());

        assertTrue(page.getView().findViewById(R.id.team_layout).isShown()); // alice's business team
        page.getView().findViewById(R.id.team_layout).performClick(); // alice's policy lacks the team feature (88)
        idle();
        FragmentPrefsWebView web = (FragmentPrefsWebView) shown(activity);
        // The team row opened the web page, and it loaded the subscription URL from resources.
        assertEquals(app.getString(R.string.subscriptionUrl), shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void accountPageSwitchesToAnotherStoredAccount() throws Exception {
        signIn("bob@example.test", "bob-pass-2"); // bob signed in here before
        // Signing in with alice last makes her the current account, while bob stays stored.
        signIn("alice@example.test", "alice-pass-1");
        PreferenceViewActivity activity = open(1);
        FragmentMainAccount page = (FragmentMainAccount) shown(activity);
        page.getView().findViewById(R.id.switch_account).performClick();
        idle();
        SwitchAccountDialog dialog = (SwitchAccountDialog) page.getParentFragmentManager().findFragmentByTag("SwitchAccountDialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.account_list);
        // Waits at most 100 rounds until the adapter exists and has rows.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, list.getAdapter().getItemCount()); // alice, signed in, is not offered
        // Measuring and laying out by hand gives the list a child view for row 0, which is then
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        idle();

        Intent next = started(PortalActivity.class);
        // The portal is asked to sign in automatically with the chosen account.
        assertTrue(next.getBooleanExtra("AUTO_SIGNIN", false));
        assertEquals("bob@example.test", app.getAccountStore().getLastAccount().accountId);
        PortalSignInTest.agreedPortal(next); // his stored password signs him in by itself
        PortalSignInTest.awaitMain(app);
        assertEquals("bob@example.test", app.getLoginInfo().getLoginOption().accountId);
    }

    @Test
    public void oobeFingerprintOfferTurnsOnTheBiometricLock() throws Exception {
        // The device is given a fingerprint feature before the portal starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ActivityController<PortalActivity> portal = PortalSignInTest.agreedPortal(); // alice stays signed in: signed in again by itself
        SignedInMain.idle(() -> portal.get().getSupportFragmentManager().findFragmentByTag(OobeFingerprintDialog.TAG) != null);
        OobeFingerprintDialog oobe = (OobeFingerprintDialog) portal.get().getSupportFragmentManager().findFragmentByTag(OobeFingerprintDialog.TAG);
        oobe.getView().findViewById(R.id.settings_button).performClick();
        // The offer's settings button starts settings for a result, and the portal's queue is read
        // for that intent.
        Intent settings = shadowOf(portal.get()).getNextStartedActivityForResult().intent;

        PreferenceViewActivity activity = start(PreferenceViewActivity.class, settings); // code 4: the lock's switch is clicked
        // Answers the prompt with success, which turns the lock on.
        answerPrompt(activity, null);
        FragmentGeneral general = (FragmentGeneral) shown(activity);
        assertTrue(((InterceptSwitchPreference) general.findPreference(general.getString(R.string.pref_key_biometric_lock))).isChecked());
        assertTrue(new UserPrefs(app, app.getAppConfig()).isBiometricLockEnabled());
        UserEntity alice = aliceRecord();
        // Re-reads the record each round, at most 100 times, until its encrypted field has been
        // written.
        for (int i = 0; i < 100 && alice.encryptedField == null; i++, alice = aliceRecord()) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(alice.encryptedField);

        // Handing back the settings result as cancelled lets the portal move on, and it then
        // starts MainActivity.
        shadowOf(portal.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        started(MainActivity.class);
        // The portal was not started through start, so it is torn down here.
        portal.pause().stop().destroy();
    }

    @Test
    public void lockWithoutEnrolledBiometricsSendsToEnrollmentFirst() throws Exception {
        ShadowBiometricManager biometrics = Shadow.extract(
                app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        // The biometric manager reports no enrolled biometrics, so turning the lock on starts with
        // an enrollment dialog.
        biometrics.setAuthenticatorType(androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        PreferenceViewActivity activity = open(4);
        SettingsTest.positive((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_BIOMETRIC_ENROLL"));
        // Confirming the dialog starts the system enrollment screen for a result.
        Intent enroll = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_BIOMETRIC_ENROLL, enroll.getAction());

        biometrics.setAuthenticatorType(0); // a fingerprint was enrolled in the OS settings
        // An OK result from enrollment leads to the prompt, and success with it turns the lock on.
        shadowOf(activity).receiveResult(enroll, Activity.RESULT_OK, null);
        answerPrompt(activity, null);
        assertTrue(new UserPrefs(app, app.getAppConfig()).isBiometricLockEnabled());
    }

    /** Taps the biometric lock's row on the general settings page. */
    public static InterceptSwitchPreference tapLock(PreferenceViewActivity activity) {
        // Finds the lock's adapter position and scrolls to it. It then lays the list out at 1000
        // by 2000 so a view holder exists for that row, and clicks the row's item view as a tap
        // would.
        FragmentGeneral general = (FragmentGeneral) shown(activity);
        InterceptSwitchPreference lock = general.findPreference(general.getString(R.string.pref_key_biometric_lock));
        RecyclerView list = general.getListView();
        int row = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(lock);
        list.scrollToPosition(row);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        return lock;
    }

    /** Alice turns the biometric lock on in the general settings page, her fingerprint taken. */
    private PreferenceViewActivity lockOn() throws Exception {
        // Page code 0 opens the general settings page.
        PreferenceViewActivity activity = open(0);
        InterceptSwitchPreference lock = tapLock(activity);
        answerPrompt(activity, null);
        assertTrue(lock.isChecked());
        return activity;
    }

    @Test
    public void biometricLockTurnsOffWithThePassword() throws Exception {
        PreferenceViewActivity activity = lockOn();
        InterceptSwitchPreference lock = tapLock(activity);
        answerPrompt(activity, BiometricPrompt.ERROR_NEGATIVE_BUTTON); // "use password"

        // The negative button leads to the password unlock dialog.
        UnlockDialogFragment unlock = (UnlockDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UnlockDialogFragment.TAG);
        TextInputLayout password = unlock.getDialog().findViewById(R.id.unlock_pwd_edit);
        password.getEditText().setText("wrong-pass");
        ((AlertDialog) unlock.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong password shows an error on the field, and the lock stays on.
        for (int i = 0; i < 100 && password.getError() == null; i++) { Thread.sleep(10); idle(); }
        assertNotNull(password.getError());
        assertTrue(lock.isChecked());

        password.getEditText().setText("alice-pass-1");
        ((AlertDialog) unlock.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right password turns the lock off, both on the switch and in the user's stored
        // preferences.
        for (int i = 0; i < 100 && lock.isChecked(); i++) { Thread.sleep(10); idle(); }
        assertFalse(lock.isChecked());
        assertFalse(new UserPrefs(app, app.getAppConfig()).isBiometricLockEnabled());
    }

    @Test
    public void idleLockIsLiftedByFingerprint() throws Exception {
        lockOn(); // her account logs out after 60 s idle
        // The settings activity is destroyed before MainActivity starts.
        shown.pause().stop().destroy();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Advancing the looper 61 seconds moves it past the 60-second idle limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Confirming the idle timeout dialog brings up the fingerprint dialog.
        SettingsTest.positive((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DialogFingerprint"));

        // A successful fingerprint closes both dialogs and keeps the same account signed in.
        answerPrompt(main, null);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DialogFingerprint"));
        assertEquals("alice@example.test", app.getLoginInfo().getLoginOption().accountId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown runs again
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("IDLE TIMEOUT DIALOG"));
    }
}
