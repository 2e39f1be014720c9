/*
 * Walks the add-computer wizard starting from a signed-in MainActivity. The Remote tab's add
 * button starts OobeActivity, and the user marks the software installed. A new computer is then
 * added to the account's list in LocalCloud, and the user reports that it has signed in. The
 * wizard must finish with RESULT_OK once it sees the extra computer. The test polls for this
 * because finishing follows work that is not done by the time the click returns.
 */
package com.galsario.remote.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.MainActivity;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SignedInMain;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Add-computer wizard: install, sign in on the computer, then wait until the account lists one more computer. */
@RunWith(RobolectricTestRunner.class)
public class OobeActivityTest {

    @After
    public void forgetCloudEdits() {
        // The added computer stays in LocalCloud's static data unless it is reset after the test.
        LocalCloud.reset();
    }

    @Test
    public void wizardFinishesOnceTheNewComputerIsListed() throws Exception {
        // the process-wide AndroidViewModelFactory keeps the first test's application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // The static field is cleared before any view model is requested, so the next factory is
        // created for this test's application.
        factory.set(null, null);
        MainActivity main = SignedInMain.open().get();
        RemoteApp app = (RemoteApp) main.getApplication();
        // the Remote tab as sign-in shows it: grouped, with a group header row
        View add = main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_REMOTE").getView().findViewById(R.id.fab_add_computer);
        assertTrue(add.isShown());
        add.performClick();
        // The wizard is built from the intent MainActivity started, so it receives the same
        // extras.
        ActivityController<OobeActivity> c = Robolectric.buildActivity(OobeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.installedButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the new computer signs in to alice's account (the remote side)
        LocalCloud.get().computers(LocalCloud.get().signIn("alice@example.test", "alice-pass-1"))
                .add(JsonParser.parseString("{\"devUUID\": \"a1-0009-new\", \"name\": \"New-PC\", \"os\": \"Windows 11\", \"srsType\": 5}"));
        // Reporting the sign-in only after the computer has been added gives the wizard a list
        // that already includes it.
        c.get().findViewById(R.id.btn_signed_in).performClick();
        // Runs at most 300 rounds of a looper idle plus a 10 ms sleep while waiting for the wizard
        // to finish.
        for (int i = 0; i < 300 && !c.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
    }
}
