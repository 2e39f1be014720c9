/*
 * Opens the signed-in main screen through SignedInMain, answers its dialogs and popups by clicking
 * their views, and checks each effect: the activity started, the fragment removed, the stored
 * preference, or the record LocalCloud now holds. dialogView and popup find what a click just
 * showed. names reads the visible server names in list order. Most checks wait through
 * SignedInMain.idle with a condition on the expected outcome, because the clicks start work that
 * finishes later.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.session.SessionSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dialogs and popups of the main screen (list, recent, detail, links, rating, update, popup pages), each answered as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /**
     * Waits until the fragment manager holds a fragment under the tag, then returns its dialog
     * window's decor view, so callers can find any button in the dialog. If the fragment is still
     * missing, the test fails with the tag as the message.
     */
    private static View dialogView(MainActivity a, String tag) throws InterruptedException {
        SignedInMain.idle(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d.getDialog().getWindow().getDecorView();
    }

    /**
     * Takes the latest popup window the application showed and asserts it is still showing before
     * returning its content view.
     */
    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /**
     * Takes the RecyclerView that holds the Laptop row and joins the server name of each child
     * with single spaces. Children without a server_name view are skipped. RecyclerView children
     * are only the rows laid out, so the result lists what is on screen.
     */
    private static String names(MainActivity a) {
        RecyclerView rv = (RecyclerView) ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").getParent();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.server_name);
            if (t != null) names.append(t.getText()).append(' ');
        }
        return names.toString().trim();
    }

    /** Office-PC is a Windows computer with the terminal feature: its command prompt asks for the shell. */
    @Test
    public void commandTypeDialogConnectsWithThePickedShell() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // On this row, the more action opens the shell-type dialog instead of connecting at once.
        ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC").findViewById(R.id.action_more).performClick();
        dialogView(a, "WindowsCmdTypeDialog").findViewById(R.id.bt_powershell).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CmptV2Activity.class.getName(), next.getComponent().getClassName());
        // After the queued work runs, the dialog's fragment has been removed, so picking a shell
        // also closes the dialog.
        SignedInMain.idle(() -> false);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("WindowsCmdTypeDialog"));
    }

    @Test
    public void sortPopupResortsTheList() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // Sorting by name and then descending puts the five computers in reverse alphabetical
        // order. Ascending then reverses them again, with Kiosk-PC first.
        a.findViewById(R.id.servers_sort_by).performClick();
        popup().findViewById(R.id.sortby_name).performClick();
        // popup() is called again after each click, and each time it must still find a popup
        // showing.
        popup().findViewById(R.id.sortby_descending).performClick();
        SignedInMain.idle(() -> false);
        assertEquals("Web-Server Spare-PC Office-PC Laptop Kiosk-PC", names(a));
        popup().findViewById(R.id.sortby_ascending).performClick();
        SignedInMain.idle(() -> false);
        assertEquals("Kiosk-PC Laptop Office-PC Spare-PC Web-Server", names(a));
    }

    @Test
    public void favoriteToggleShowsProgressUntilTheCloudAnswers() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // The token comes from the app's policy store, so the test can read the same account's
        // favourites from LocalCloud.
        String token = ((RemoteApp) a.getApplication()).getPolicyStore().get().getAuth().getToken();
        ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", "Laptop").findViewById(R.id.action_favorite).performClick();
        // The progress dialog is present straight after the click, before the cloud call finishes.
        // The wait then runs until it is gone.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("ServerListActionProgressDialog"));
        SignedInMain.idle(() -> a.getSupportFragmentManager().findFragmentByTag("ServerListActionProgressDialog") == null);

        assertNull(a.getSupportFragmentManager().findFragmentByTag("ServerListActionProgressDialog"));
        // The Laptop's uuid in the cloud's favourites shows that the toggle reached the server,
        // not just the screen.
        assertTrue(LocalCloud.get().favorites(token).uuids.contains("a1-0001-laptop"));
    }

    @Test
    public void filterPopupAppliesAndStoresTheSearchFields() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // The search item must be expanded before its action view holds the filter button.
        android.view.MenuItem search = shadowOf(a).getOptionsMenu().findItem(R.id.menuSearch);
        search.expandActionView();
        SignedInMain.idle(() -> false);
        search.getActionView().findViewById(R.id.filterButton).performClick();
        View form = popup();
        // Selecting the ip field and then Apply leaves isSearchFilterIp true in the UserPrefs for
        // the current login option. The filter button then shows the active drawable.
        form.findViewById(R.id.ip).performClick();
        form.findViewById(R.id.apply).performClick();

        RemoteApp app = (RemoteApp) a.getApplication();
        assertTrue(new com.galsario.remote.preference.UserPrefs(app, app.getLoginInfo().getLoginOption()).isSearchFilterIp());
        assertEquals(R.drawable.filter_active, shadowOf(((android.widget.ImageView) search.getActionView()
                .findViewById(R.id.filterButton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ratingDialogAfterFiveSessionsOpensTheStore() throws Exception {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // ShadowJNILib2 keeps static records, so it is cleared first and each run starts from an
        // empty record.
        ShadowJNILib2.reset();
        MainActivity first = SignedInMain.open().get();
        for (int i = 0; i < 5; i++) { // five sessions to Office-PC, each ended by Back
            ServerListFragmentTest.row(first, "MAIN_FRAGMENT_REMOTE", "Office-PC").performClick();
            // Each row click queues a session intent, which is built into a real
            // SessionSingleActivity. Back is pressed once the SessionFragment is attached, and the
            // wait runs until the screen finishes.
            SessionSingleActivity session = org.robolectric.Robolectric.buildActivity(SessionSingleActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            SignedInMain.idle(() -> session.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
            session.getOnBackPressedDispatcher().onBackPressed();
            SignedInMain.idle(session::isFinishing);
        }
        // A new main screen built after the five sessions shows the rating dialog without any
        // click.
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get(); // the app opened again
        androidx.appcompat.app.AlertDialog rating = (androidx.appcompat.app.AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("SOCIAL_DIALOG_FRAGMENT")).getDialog();
        // Accepting the rating turns off the ask-rating preference and opens the store page, as
        // the two assertions below show.
        rating.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInMain.idle(() -> false);

        // Other intents may be started first, so the loop skips them until the first ACTION_VIEW.
        Intent store = shadowOf(a).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.galsario.remote.business", store.getDataString());
        assertEquals(Boolean.FALSE, app.getAppPreferences().getAskRating());
    }

    @Test
    public void noteDialogSavesTheComputersNote() throws Exception {
        MainActivity a = SignedInMain.open().get();
        // On this list the action_remove button starts the computer's detail screen, and that
        // intent is built into SRSDetailActivity.
        ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC").findViewById(R.id.action_remove).performClick();
        SRSDetailActivity d = org.robolectric.Robolectric.buildActivity(SRSDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SignedInMain.idle(() -> false);
        d.findViewById(R.id.computerNote).performClick();
        SignedInMain.idle(() -> false);
        android.app.AlertDialog note = (android.app.AlertDialog) ((DialogFragment) d.getSupportFragmentManager()
                .findFragmentByTag("NoteDialogFragment")).getDialog();
        ((TextView) note.findViewById(R.id.add_note_edittext)).setText("Front desk");
        // Saving runs in the background, so the wait runs until LocalCloud's record for the office
        // computer has a note field.
        note.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String token = ((RemoteApp) d.getApplication()).getPolicyStore().get().getAuth().getToken();
        SignedInMain.idle(() -> LocalCloud.get().computer(token, "a1-0000-office").has("note"));

        // The note field must hold exactly the text typed into the dialog's edit box.
        assertEquals("Front desk", LocalCloud.get().computer(token, "a1-0000-office").get("note").getAsString());
    }

    @Test
    public void sessionLinkAsksForTheSessionTypeAndConnects() throws Exception {
        // Signs in without opening the main screen, so the screen built below starts from the link
        // intent.
        MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "st-business://com.galsario.business?rmm_token=tok-1&computername=Office-PC&server_device_type=5&access_permission=11"));
        // The VIEW intent's query carries the computer's name and type. The main screen answers it
        // with SessionChooseDialog, which shows that name.
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class, link).setup().get();
        View choose = dialogView(a, "SessionChooseDialog");
        assertEquals("Office-PC", ((TextView) choose.findViewById(R.id.statusName)).getText().toString());
        choose.findViewById(R.id.remoteButton).performClick();
        SignedInMain.idle(() -> false);

        // Choosing remote starts the session screen, not the terminal screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.galsario.remote.session.SessionSingleActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void publishedUpdateIsOfferedAndOpensItsPage() throws Exception {
        MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        // This update has a version, a download url and notes. The test below leaves out the url.
        com.galsario.fulong.json.FulongUpdateJson update = new com.galsario.fulong.json.FulongUpdateJson();
        update.version = "9.9.9";
        update.url = "https://download.example/client/remote_client_arm.apk";
        update.notes = "Faster relays";
        MainActivity a = tapUpdateNow(update);
        SignedInMain.idle(() -> false);

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (page != null && !Intent.ACTION_VIEW.equals(page.getAction())) page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page opened is the update's url itself, found after any non-VIEW intents are
        // skipped.
        assertEquals(update.url, page.getDataString());
    }

    /** The cloud publishes the update; the main screen's first poll offers it and the user taps Update now. */
    private static MainActivity tapUpdateNow(com.galsario.fulong.json.FulongUpdateJson update) throws Exception {
        LocalCloud.get().publishedUpdate = update;
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6)); // the first poll
        // dialogView only waits for the update dialog. Its positive button is then taken from the
        // AlertDialog under the same tag.
        dialogView(a, "UPDATE_DIALOG");
        ((androidx.appcompat.app.AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("UPDATE_DIALOG"))
                .getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return a;
    }

    @Test
    public void publishedUpdateWithoutAddressShowsUpdateErrorOnUpdateNow() throws Exception {
        MainActivityTest.signIn("alice@example.test", "alice-pass-1");
        com.galsario.fulong.json.FulongUpdateJson update = new com.galsario.fulong.json.FulongUpdateJson();
        update.version = "9.9.9"; // the server's answer names no package address
        MainActivity a = tapUpdateNow(update);
        // Update now without a url shows a snackbar. The wait runs until its text view exists, and
        // the text must then be the update_error string.
        SignedInMain.idle(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        assertEquals(a.getString(R.string.update_error),
                ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void popupPageShowsItsDialogAndOpensItsLink() throws Exception {
        MainActivity a = SignedInMain.open().get(); // alice's pop-up for the Remote tab, announced on the push channel
        // The popup's WebView sits in a private BannerManager field, read by reflection. The wait
        // polls that field until the popup has created its page.
        java.lang.reflect.Field f = BannerManager.class.getDeclaredField("webView"); // the page the popup loaded
        f.setAccessible(true);
        SignedInMain.idle(() -> {
            try {
                return f.get(a.getBannerManager()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        android.webkit.WebView page = (android.webkit.WebView) f.get(a.getBannerManager());
        assertEquals("https://cloud.stand-in.invalid/popup/12", shadowOf(page).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name webview. Calling its
        // postMessage with JSON strings sends the same messages the page would.
        Object script = shadowOf(page).getJavascriptInterface("webview");
        java.lang.reflect.Method post = script.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);

        // show places the WebView in PopupMessageDialog, so the dialog's view is the page's
        // parent.
        post.invoke(script, "{\"action\":\"show\"}");
        SignedInMain.idle(() -> false);
        DialogFragment shown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PopupMessageDialog");
        assertTrue(shown.getView() == page.getParent());
        // link starts a VIEW of the given url from the main screen.
        post.invoke(script, "{\"action\":\"link\",\"url\":\"https://example.test/plan\"}");
        assertEquals("https://example.test/plan", shadowOf(a).getNextStartedActivity().getDataString());
        post.invoke(script, "{\"action\":\"close\"}");
        SignedInMain.idle(() -> false);
        // close dismisses the dialog, and its fragment is removed once the queued work runs.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PopupMessageDialog"));
    }
}
