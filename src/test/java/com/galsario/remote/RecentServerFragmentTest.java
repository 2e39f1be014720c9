/*
 * Robolectric tests that drive signed-in alice's main screen through the Recent and SOS tabs, and
 * open sessions from them. Tapping a row or Connect records an intent; `started` takes it, a
 * `SessionSingleActivity` is built from it, and the test waits for its "SessionFragment" before
 * backing out. `ShadowJNILib2.calls` is a static engine call log, reset at the start of each test.
 * The app's Room database is not cleared between tests, so the Recent test deletes alice's rows
 * first. The locked-account test points `LocalCloud` at edited data through a system property and
 * undoes that in `finally` so later tests see the stock accounts.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.utils.AccountUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

/** The Recent and SOS tabs of signed-in alice. */
@RunWith(RobolectricTestRunner.class)
public class RecentServerFragmentTest {

    /**
     * Each call removes the intent it returns from the application's queue of started activities,
     * so every tap must be followed by exactly one call before the next tap.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the session the intent starts and waits until its remote screen shows (the session connected). */
    private static SessionSingleActivity connected(Intent next) throws InterruptedException {
        // Fails early if the tap started some other screen, before building an activity from the
        // wrong intent.
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        SessionSingleActivity session = Robolectric.buildActivity(SessionSingleActivity.class, next).setup().get();
        // The session screen adds its "SessionFragment" only after connecting, so the looper is
        // driven until the tag appears and then checked again.
        SignedInMain.idle(() -> session.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        assertNotNull(session.getSupportFragmentManager().findFragmentByTag("SessionFragment"));
        return session;
    }

    @Test
    public void connectedComputerIsListedInRecentAndReconnects() throws Exception {
        // Clears the engine call log so only this test's calls are in it.
        ShadowJNILib2.reset();
        MainActivity a = SignedInMain.open().get();
        // The signed-in account; its special flag, id and normalized email form the key that
        // scopes the stored recent rows.
        AccountItem me = ((RemoteApp) a.getApplication()).getLoginInfo().getLoginOption();
        // Room refuses queries on the main thread unless it is configured to allow them, so the
        // delete runs on its own thread; the join makes sure it has finished before the connect
        // below records a fresh row.
        Thread forget = new Thread(() -> ServerRoomDatabase.getInstance(a).taskDao() // the app's database outlives earlier tests
                .deleteAllFor(AccountUtils.buildKey(me.isSpecialAccount, me.accountId, me.normalizedEmail)));
        forget.start();
        forget.join();
        // Connecting from the Remote tab is what puts Office-PC into the Recent list.
        ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC").performClick();
        SessionSingleActivity session = connected(started());
        session.getOnBackPressedDispatcher().onBackPressed(); // ends the session
        // Waits until the session screen is finishing before switching tabs.
        SignedInMain.idle(session::isFinishing);

        a.findViewById(R.id.tab_recent).performClick();
        // The Recent fragment and its rows load asynchronously, so the wait covers both the
        // fragment and the Office-PC row.
        SignedInMain.idle(() -> a.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_RECENT") != null
                && ServerListFragmentTest.row(a, "MAIN_FRAGMENT_RECENT", "Office-PC") != null);
        View row = ServerListFragmentTest.row(a, "MAIN_FRAGMENT_RECENT", "Office-PC");
        assertNotNull(row);
        row.performClick();
        Intent next = started();
        // The Recent row starts the session with the computer's bean under "KEY_8"; its mac uid
        // shows it is the same Office-PC the Remote tab connected to.
        assertEquals("a1-0000-office", ((ServerBean) next.getSerializableExtra("KEY_8")).getMacUid());
        SessionSingleActivity again = connected(next);
        again.getOnBackPressedDispatcher().onBackPressed();
        SignedInMain.idle(again::isFinishing);
        SignedInMain.idle(() -> false); // the list refresh that the return to the main screen starts lands before the selection

        // The toolbar's edit item starts the selection; a tap ticks the row and the selection bar's delete removes it.
        shadowOf(a).clickMenuItem(R.id.action_start_edit);
        // Drives the main looper with a condition that never holds, so the switch into selection
        // mode can settle before the row is looked up.
        SignedInMain.idle(() -> false);
        // Looks the row up again, because the list may have rebuilt its views since the earlier
        // lookup.
        row = ServerListFragmentTest.row(a, "MAIN_FRAGMENT_RECENT", "Office-PC");
        row.performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.item_select_checkbox)).isChecked());
        // The delete button is found from the window's decor view, because the selection bar is
        // not inside the fragment's view.
        View delete = actionItem(a.getWindow().getDecorView(), R.id.action_delete_item);
        assertTrue(delete.isEnabled());
        delete.performClick();
        // The removal lands asynchronously; the wait ends once the row is gone.
        SignedInMain.idle(() -> ServerListFragmentTest.row(a, "MAIN_FRAGMENT_RECENT", "Office-PC") == null);
        assertNull(ServerListFragmentTest.row(a, "MAIN_FRAGMENT_RECENT", "Office-PC"));
    }

    /** The selection bar's button for the menu item. */
    private static View actionItem(View v, int itemId) {
        // Depth-first search that returns the first matching menu button in child order, or null
        // when the subtree has none.
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == itemId) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) v).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Switches to the SOS tab (`tab_stb`) and returns its code field once it is laid out; callers
     * either fill it or check whether it is enabled.
     */
    private static View sosForm(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.tab_stb).performClick();
        SignedInMain.idle(() -> a.findViewById(R.id.meeting_code_input) != null);
        return a.findViewById(R.id.meeting_code_input);
    }

    /** Types a code into the SOS tab, clicks Connect and opens the session screen it starts. */
    private static SessionSingleActivity sosConnect(MainActivity a, String typed) throws InterruptedException {
        ((TextView) sosForm(a)).setText(typed);
        // Connect must be enabled for the typed code, otherwise the click would do nothing and
        // `started` would find no intent.
        View connect = a.findViewById(R.id.connect_button);
        assertTrue(connect.isEnabled());
        connect.performClick();
        Intent next = started();
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        // Returns as soon as the screen is set up, without waiting for a connection, so callers
        // can check refused codes as well as accepted ones.
        return Robolectric.buildActivity(SessionSingleActivity.class, next).setup().get();
    }

    private static boolean engineConnects() {
        // Reads the shared call log under its lock, as the other readers here do.
        synchronized (ShadowJNILib2.calls) {
            return ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("connect "));
        }
    }

    @Test
    public void sosCodeConnects() throws Exception {
        ShadowJNILib2.reset();
        MainActivity a = SignedInMain.open().get();
        // The code field is enabled only while the account allows SOS sessions.
        assertTrue(sosForm(a).isEnabled()); // alice's sign-in brings free SOS sessions
        SessionSingleActivity session = sosConnect(a, "305-812-947"); // the code Dana's SOS app shows (the cloud data's "sosDevices")
        SignedInMain.idle(() -> session.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        assertNotNull(session.getSupportFragmentManager().findFragmentByTag("SessionFragment"));

        // Clears the log again so the check below sees only calls made for the refused code.
        ShadowJNILib2.reset();
        SessionSingleActivity refused = sosConnect(a, "111-222-333"); // no device shows this code
        SignedInMain.idle(refused::isFinishing);
        assertTrue(refused.isFinishing());
        // A code no device shows closes the screen without the engine ever getting a connect.
        assertFalse(engineConnects());

        // Connect as admin with the second credential choice: it replaces the first and is kept for the next start.
        a.findViewById(R.id.connect_as_admin_switch).performClick();
        // Picking the second credential unticks the first.
        a.findViewById(R.id.sos_credential_second).performClick();
        assertFalse(((CompoundButton) a.findViewById(R.id.sos_credential_first)).isChecked());
        // A fresh main screen reads the stored choice back: the second option stays ticked and the
        // first stays unticked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        sosForm(next);
        assertTrue(((CompoundButton) next.findViewById(R.id.sos_credential_second)).isChecked());
        assertFalse(((CompoundButton) next.findViewById(R.id.sos_credential_first)).isChecked());
    }

    /** Whether the SOS form offers a code field that takes typing. */
    private static boolean offersCodeField(View v) {
        // A hidden view and everything under it count as offering nothing; an `EditText` counts
        // only while enabled; any other leaf counts as nothing.
        if (!v.isShown()) return false;
        if (v instanceof android.widget.EditText) return v.isEnabled();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (offersCodeField(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void accountWithoutFreeSessionsIsLocked() throws Exception {
        // Loads the stub accounts, removes `maxFreeSession` from the first account's features and
        // writes the result to a temp file that `LocalCloud` reads in place of the stock data.
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/cloud/accounts.json")).getAsJsonObject();
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("features").remove("maxFreeSession");
        File file = File.createTempFile("accounts", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty(LocalCloud.DATA_PROPERTY, file.getPath());
        // Clearing the property, resetting `LocalCloud` and deleting the file run even when an
        // assertion fails, so later tests load the unedited accounts.
        try {
            MainActivity a = SignedInMain.open().get();
            TextView code = (TextView) sosForm(a);
            assertFalse(code.isEnabled());
            // Checks the whole SOS fragment, not only the one field, so no other enabled text
            // field offers a way to type a code.
            assertFalse(offersCodeField(a.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_SOS").getView()));
            assertFalse(a.findViewById(R.id.connect_button).isEnabled());
            // The hint shows the session-limit text that explains why the form is locked.
            assertEquals(a.getString(R.string.sos_session_limit_reached), ((TextView) a.findViewById(R.id.session_hint)).getText().toString());
        } finally {
            System.clearProperty(LocalCloud.DATA_PROPERTY);
            LocalCloud.reset();
            file.delete();
        }
    }
}
