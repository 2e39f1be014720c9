/*
 * Drives a whole sign-in through LoginViewModel over a LoginDataManager set up as the login screen
 * sets it up, then reads the session back from the manager. setUp resets LocalCloud and the lookup
 * client, then gives the manager its login context, lookup config, default infra generation and
 * lookup repository. Only after that does it build the view model, passing the same manager to the
 * factory for all three of its arguments. signIn posts the login and pumps the main looper until
 * the result stops loading, so each test sees only the final Resource.
 */
package com.galsario.remote.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.NullLookupRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-in as the login screen runs it: LoginViewModel over the data manager the app configures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginDataManagerTest {
    /**
     * Passed to the view model factory for all three of its arguments, and also read by the
     * assertions afterwards.
     */
    private LoginDataManager manager;
    private LoginViewModel viewModel;

    @Before
    public void setUp() {
        // LocalCloud state is static, so resetting it keeps an earlier test's changes from
        // carrying over.
        LocalCloud.reset();
        LookupClient.getInstance().configure("acmeremote2/3.8.4", "3.8.4.0");
        manager = new LoginDataManager(RuntimeEnvironment.getApplication());
        manager.setLoginContext(LoginManager.create(new LoginManager.Builder().setUuid("device-1")));
        manager.setFqdnCustomizer(new AddressProvider.LookupConfig.Builder()
                .setInfraGen(50462720).setProductLine("stb").setEndpoint("acmeremote2").setVersion("3.8.4.0").build());
        // The same infra generation as the one given to the lookup config above.
        manager.setDefaultInfraGen(50462720);
        manager.setLookupManager(new NullLookupRepository());
        viewModel = new LoginViewModelFactory(manager, manager, manager).create(LoginViewModel.class);
    }

    private Resource<LoginResult> signIn(String email, String password) throws InterruptedException {
        viewModel.login(new LoginInfo.Builder()
                .setAccount(new AccountItem.Builder().accountId(email).credentials(password, null).build())
                .build());
        // Runs at most 500 rounds of a looper idle plus a 10 ms sleep, about five seconds in all,
        // and the sleep gives work off the main thread time between idles. getValue() must already
        // be non-null once login returns, because isLoading is called on it directly.
        for (int i = 0; i < 500 && viewModel.resultLiveData.getValue().isLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A result still loading here means the wait ran out before any answer arrived.
        if (viewModel.resultLiveData.getValue().isLoading()) {
            fail("no login result");
        }
        return viewModel.resultLiveData.getValue();
    }

    @Test
    public void signInFillsTheSession() throws Exception {
        Resource<LoginResult> result = signIn("bob@example.test", "bob-pass-2");

        assertTrue(result.isSuccess());
        assertTrue(manager.isLoggedIn());
        assertEquals("bob@example.test", manager.getEmail());
        assertEquals("Bob", manager.getUser().getName());
        // The client inside the result equals the one the manager now returns from get().
        assertEquals(manager.get(), result.data.getFulongClient());
    }

    @Test
    public void wrongPasswordLeavesNoSession() throws Exception {
        // A known account paired with a password that belongs to a different account.
        Resource<LoginResult> result = signIn("bob@example.test", "alice-pass-1");

        assertTrue(result.isError());
        assertEquals(LoginResult.RESULT_ACCOUNT_ERROR, result.data.resultCode);
        assertFalse(manager.isLoggedIn());
        assertNull(manager.getLoginOption());
    }
}
