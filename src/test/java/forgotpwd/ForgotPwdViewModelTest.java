/*
 * Runs ForgotPwdViewModel against a freshly reset LocalCloud with a device-1 context from
 * LoginManager. It requests password resets for a registered and an unregistered email. Results
 * arrive through the resetResult LiveData, which reset() waits on.
 */
package forgotpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.Resource;
import com.galsario.remote.UserInfo;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.resetpw.ResetPwAppInfo;
import com.galsario.remote.resetpw.ResetPwRequest;
import com.galsario.remote.resetpw.ResetPwResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Forgot password against the cloud stand-in: a known email gets a reset link, an unknown one error 100. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgotPwdViewModelTest {
    private ForgotPwdViewModel viewModel;

    @Before
    public void setUp() {
        // Resetting the cloud before each test keeps accounts and sessions from earlier tests out.
        LocalCloud.reset();
        final FulongContext context = LoginManager.create(new LoginManager.Builder().setUuid("device-1")).getGlobal().createContext();
        // The supplier returns the same context on every call.
        viewModel = new ForgotPwdViewModel(() -> context);
    }

    /**
     * Sends a request with non-persistent user info and app info marked supported. It then polls
     * up to 500 rounds of a main-looper idle plus a 10 ms sleep, about five seconds, while the
     * status is LOADING. The last value is returned even if still LOADING. resetResult must
     * already hold a value, or getValue().status throws.
     */
    private Resource<ResetPwResult> reset(String email) throws InterruptedException {
        viewModel.resetPassword(new ResetPwRequest.Builder()
                .setUserInfo(new UserInfo.Builder().setEmail(email).setPersistent(false).build())
                .setAppInfo(new ResetPwAppInfo.Builder().setSupported(true).setVersion("3.8.4.0").build())
                .build());
        for (int i = 0; i < 500 && viewModel.resetResult.getValue().status == Resource.Status.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return viewModel.resetResult.getValue();
    }

    @Test
    public void knownEmailGetsResetLink_unknownFailsWith100() throws InterruptedException {
        final Resource<ResetPwResult> sent = reset("alice@example.test");
        assertEquals(Resource.Status.SUCCESS, sent.status);
        // The link carries the email URL-encoded, so @ appears as %40.
        assertTrue(sent.data.getReset().getResetUrl().contains("alice%40example.test"));

        // The same view model is reused, and the assertions pass only if resetResult now holds
        // this second request's result.
        final Resource<ResetPwResult> unknown = reset("nobody@example.test");
        assertEquals(Resource.Status.ERROR, unknown.status);
        assertEquals(100, unknown.data.resultCode);
    }
}
