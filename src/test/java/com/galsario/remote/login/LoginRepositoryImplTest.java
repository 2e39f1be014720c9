/*
 * Signs in through LoginRepositoryImpl on its own, without a view model. It uses a context created
 * from a LoginManager's global object and a lookup context built inline. login reports through a
 * callback; signIn catches the result in an AtomicReference and pumps the main looper until it is
 * set. The tests then check the result code, the API address the context was given, the user in
 * the verify data and the repository's state.
 */
package com.galsario.remote.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.NullLookupRepository;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-in against the cloud stand-in: region lookup, then email and password from the data file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRepositoryImplTest {
    /**
     * This is the context the repository's supplier returns, so after sign-in the test can read
     * back the API URL the lookup set on it.
     */
    private FulongContext context;
    private LoginRepositoryImpl repository;

    @Before
    public void setUp() {
        LocalCloud.reset();
        LookupClient.getInstance().configure("acmeremote2/3.8.4", "3.8.4.0");
        final AddressProvider.LookupConfig config = new AddressProvider.LookupConfig.Builder()
                .setProductLine("stb").setEndpoint("v1").setVersion("3.8.4.0").build();
        context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        repository = new LoginRepositoryImpl(() -> context, new LookupContext2() {
            // A lookup repository of the Null kind, shared by every call to getPersist.
            private final LookupPersist persist = new NullLookupRepository();

            @Override
            public String getAccount() {
                return null;
            }

            @Override
            public String getVersion() {
                return "3.8.4.0";
            }

            @Override
            public int getServerIndex(String def) {
                return 0;
            }

            @Override
            public AddressProvider.LookupConfig getFqdnCustomizer() {
                return config;
            }

            @Override
            public LookupPersist getPersist() {
                return persist;
            }
        });
    }

    private LoginResult signIn(String email, String password) throws InterruptedException {
        // Holds the callback's value so that the poll loop sees it even if the callback runs on
        // another thread.
        final AtomicReference<LoginResult> result = new AtomicReference<>();
        repository.login(new LoginInfo.Builder()
                .setAccount(new AccountItem.Builder().accountId(email).credentials(password, null).build())
                .build(), result::set);
        // Runs at most 500 rounds of a looper idle plus a 10 ms sleep, roughly five seconds,
        // before giving up.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A value that is still null here means the callback never fired within the wait.
        if (result.get() == null) {
            fail("no login result");
        }
        return result.get();
    }

    @Test
    public void signsInWithTheDataFilesPassword() throws Exception {
        LoginResult result = signIn("alice@example.test", "alice-pass-1");

        // A result code of 0 is what this test expects from a correct password.
        assertEquals(0, result.resultCode);
        // The region lookup pointed the context at LocalCloud's host over https.
        assertEquals("https://" + LocalCloud.HOST, context.getApiUrl().toString());
        assertEquals("Alice", result.getVerifyJson().getUser().getName());
        assertEquals(LoginRepository.State.LOGGED_IN, repository.getState());
        assertEquals("alice@example.test", result.getFulongClient().getAccountId());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        LoginResult result = signIn("alice@example.test", "wrong");

        assertEquals(LoginResult.RESULT_ACCOUNT_ERROR, result.resultCode);
        assertNull(result.getVerifyJson());
        // A refused password leaves no verify data, and the repository goes back to IDLE rather
        // than staying logged in.
        assertEquals(LoginRepository.State.IDLE, repository.getState());
    }
}
