/*
 * Runs the service-desk screens end to end under Robolectric. signIn clears WorkManager's statics,
 * resets LocalCloud, binds ClientService and logs alice in through LoginViewModel. MainActivity's
 * service tab is then opened, a channel row is clicked, and SupportSessionListActivity is built
 * from the intent that click started. The await, settle and holds helpers advance the main looper
 * between steps so asynchronous loads finish before assertions. The list activity lives in fields
 * shared with rows, row and dialogView, and close destroys it after each test.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.service.ClientService;
import com.google.android.material.tabs.TabLayout;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Alice signs in, sees the service-desk tab's channels, opens the Helpdesk channel and works its support sessions. */
@RunWith(RobolectricTestRunner.class)
public class SupportSessionListActivityTest {
    /**
     * Set only by the tests that open a session list; close destroys it after each test and skips
     * it when no list was opened.
     */
    private ActivityController<SupportSessionListActivity> controller;
    private SupportSessionListActivity activity;

    /**
     * Polls done up to 500 times, each round advancing the main looper clock 10 ms and sleeping 10
     * ms so background threads also progress. Reaching the cap returns quietly and leaves the
     * failure to the assertion that follows. The last advance runs callbacks posted after the
     * condition first held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !holds(done); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    /**
     * Runs a fixed 20 rounds for steps with no condition to wait on, such as a dialog fragment
     * committed after a click.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * A condition that throws counts as not yet true, so polling goes on while views, adapters or
     * dialogs are still missing, for example when dialogView's assertNotNull fails.
     */
    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (AssertionError | RuntimeException e) {
            return false;
        }
    }

    private static RemoteApp signIn() throws Exception {
        // WorkManager keeps its instance in statics that outlive an earlier test's application.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            // Both fields are cleared by reflection so WorkManager initializes again against this
            // test's application.
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        LocalCloud.reset();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // bindService calls for ClientService in this application then connect to the binder of a
        // service instance that Robolectric set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo()).create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        // Login completes asynchronously, so this waits until the result stops reporting loading;
        // a null result throws and holds keeps polling.
        await(() -> !login.resultLiveData.getValue().isLoading());
        return app;
    }

    @Test
    public void serviceDeskTabListsTheChannels() throws Exception {
        ActivityController<MainActivity> mainController = serviceDeskTab();
        MainActivity main = mainController.get();
        assertEquals("Home", ((TextView) main.findViewById(R.id.home_layout).findViewById(R.id.title)).getText().toString());
        // The Home row must show the count of 2 that serviceDeskTab already waited for.
        assertEquals("2", ((TextView) main.findViewById(R.id.home_layout).findViewById(R.id.count)).getText().toString());
        mainController.pause().stop().destroy();
    }

    @Test
    public void homeChannelListsItsSessions() throws Exception {
        ActivityController<MainActivity> mainController = serviceDeskTab();
        MainActivity main = mainController.get();
        main.findViewById(R.id.home_layout).performClick();
        Intent started;
        // Started intents are popped in order, and those for other activities are discarded; if
        // the queue runs dry, getComponent is called on null and throws.
        while (!new ComponentName(main, SupportSessionListActivity.class).equals((started = shadowOf(main).getNextStartedActivity()).getComponent())) { }
        controller = Robolectric.buildActivity(SupportSessionListActivity.class, started).setup();
        activity = controller.get();
        // Both the adapter's 3 items and a shown list container are required, since data can
        // arrive before the page switches to the list.
        await(() -> rows() == 3 && activity.findViewById(R.id.ll_list).isShown());
        assertEquals(3, rows());
        mainController.pause().stop().destroy();
    }

    /** Alice's main screen on the service-desk tab, its Home channel counted. */
    private ActivityController<MainActivity> serviceDeskTab() throws Exception {
        // Counts load after the tab click, so the wait below ends only once the Home count reads
        // "2".
        signIn();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_service).performClick();
        await(() -> "2".contentEquals(((TextView) main.findViewById(R.id.home_layout).findViewById(R.id.count)).getText()));
        return mainController;
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The Helpdesk channel opened from the service-desk tab's channel list. */
    private void openHelpdesk() throws Exception {
        // The Helpdesk channel is expected to hold 3 sessions.
        openChannel("Helpdesk", 3);
    }

    private void openChannel(String name, int sessions) throws Exception {
        signIn();
        // Sets an 800dp screen height before MainActivity is built; the search loop below can only
        // click channel rows that exist as laid-out RecyclerView children.
        RuntimeEnvironment.setQualifiers("h800dp");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_service).performClick();
        // More than one child means the channel rows have been bound.
        await(() -> ((RecyclerView) main.findViewById(R.id.channel_list)).getChildCount() > 1);
        RecyclerView channels = main.findViewById(R.id.channel_list);
        for (int i = 0; i < channels.getChildCount(); i++) {
            // Every row whose name matches is clicked; with no match no intent starts and the loop
            // below throws.
            if (name.contentEquals(((TextView) channels.getChildAt(i).findViewById(R.id.item_name)).getText())) channels.getChildAt(i).performClick();
        }
        Intent started;
        while (!new ComponentName(main, SupportSessionListActivity.class).equals((started = shadowOf(main).getNextStartedActivity()).getComponent())) { }
        controller = Robolectric.buildActivity(SupportSessionListActivity.class, started).setup();
        activity = controller.get();
        // With no sessions, the empty page must be shown in place of the list; otherwise the list
        // container must be shown.
        await(() -> rows() == sessions && activity.findViewById(sessions == 0 ? R.id.empty : R.id.ll_list).isShown());
        // MainActivity is torn down here, while the list activity stays in the fields for the
        // test.
        mainController.pause().stop().destroy();
    }

    /** Whether every button shown under v acts when tapped. */
    private static boolean buttonsAct(View v) {
        // A hidden view passes along with everything under it, so only visible Button instances
        // must have click listeners; groups are searched recursively and the first visible button
        // without one gives false.
        if (!v.isShown()) return true;
        if (v instanceof android.widget.Button) return v.hasOnClickListeners();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (!buttonsAct(((android.view.ViewGroup) v).getChildAt(i))) return false;
            }
        }
        return true;
    }

    @Test
    public void emptyChannelOffersCreate() throws Exception {
        // Reads the stub accounts file and copies the second channel of the first account's
        // service desk as "Printers" with id 12 and card false. The result is written to a temp
        // file that LocalCloud is pointed at through its data property.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.FileReader("stubs/cloud/accounts.json")).getAsJsonObject();
        com.google.gson.JsonArray channels = data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("service_desk").getAsJsonArray("channels");
        com.google.gson.JsonObject empty = channels.get(1).getAsJsonObject().deepCopy(); // a second channel like Helpdesk, with no sessions yet
        empty.addProperty("id", 12);
        empty.addProperty("name", "Printers");
        empty.addProperty("card", false);
        channels.add(empty);
        java.io.File file = java.io.File.createTempFile("accounts", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property is set before openChannel, whose sign-in resets LocalCloud.
        System.setProperty(LocalCloud.DATA_PROPERTY, file.getPath());
        try {
            openChannel("Printers", 0);
            View page = activity.findViewById(R.id.empty);
            assertTrue(buttonsAct(page));
            page.findViewById(R.id.create_button).performClick();
            settle();
            assertNotNull(dialogView("CreateSupportSessionDialog"));
        } finally {
            // Runs even when an assertion fails: it clears the property, resets LocalCloud and
            // deletes the temp file.
            System.clearProperty(LocalCloud.DATA_PROPERTY);
            LocalCloud.reset();
            file.delete();
        }
    }

    private int rows() {
        // Counts adapter items rather than laid-out children, so rows scrolled off screen still
        // count.
        return ((RecyclerView) activity.findViewById(R.id.ss_list)).getAdapter().getItemCount();
    }

    /**
     * Finds the session by its adapter item name, scrolls to it and advances the looper so its
     * view holder is bound. A missing name throws an AssertionError, and a holder that is still
     * unbound throws on null; inside await, holds treats both as not yet.
     */
    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.ss_list);
        java.util.List<com.galsario.remote.servicedesk.SupportSession> items = ((com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getName())) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search in which any view that is not VISIBLE hides its whole subtree; a TextView
     * matches when its text contains the given text.
     */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Fails the test when no dialog fragment is registered under the tag; otherwise it returns the
     * dialog window's decor view for searching.
     */
    private View dialogView(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void channelSessionsAreListedAndSearchNarrowsThem() throws Exception {
        openHelpdesk();
        assertEquals("Helpdesk (2/3)", activity.getSupportActionBar().getTitle().toString());

        // Delivers a search intent as a new intent to the running activity; "dana" narrows the 3
        // Helpdesk sessions to 1.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dana"));
        await(() -> rows() == 1);
        assertEquals(1, rows());
    }

    @Test
    public void detailsShowTheSessionAndItsChat() throws Exception {
        openHelpdesk();
        row("Dana - printer offline").performClick();
        settle();
        // A row click opens the action dialog, and its details button opens the detail dialog.
        dialogView("SupportSessionActionDialog").findViewById(R.id.details_button).performClick();
        settle();

        View detail = dialogView("SupportSessionDetailDialog");
        // The detail fields fill in asynchronously, so the customer name is awaited before the
        // assertions.
        await(() -> "Dana".contentEquals(((TextView) detail.findViewById(R.id.value_ss_customer_name)).getText()));
        assertEquals("Dana", ((TextView) detail.findViewById(R.id.value_ss_customer_name)).getText().toString());
        assertEquals("Helpdesk", ((TextView) detail.findViewById(R.id.value_ss_channel)).getText().toString());
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());

        // The tab at index 2 holds the chat; its first message is awaited and then checked.
        tabs.getTabAt(2).select();
        await(() -> shows(detail, "Hello, my printer is offline"));
        assertTrue(shows(detail, "Hello, my printer is offline"));
    }

    @Test
    public void createdSessionIsListedWithItsPinAndLink() throws Exception {
        openHelpdesk();
        shadowOf(activity).clickMenuItem(R.id.menu_create);
        settle();
        View create = dialogView("CreateSupportSessionDialog");
        ((TextView) create.findViewById(R.id.et_name)).setText("Gina - scanner");
        // Once created, the dialog shows a digits-only PIN; the wait tolerates pin_code not
        // existing yet, and then expects the name, an https link and a fourth row in the list.
        create.findViewById(R.id.bt_create).performClick();
        await(() -> ((TextView) create.findViewById(R.id.pin_code)) != null
                && ((TextView) create.findViewById(R.id.pin_code)).getText().toString().matches("\\d+"));

        assertEquals("Gina - scanner", ((TextView) create.findViewById(R.id.session_name)).getText().toString());
        assertTrue(((TextView) create.findViewById(R.id.support_link)).getText().toString().startsWith("https://"));
        assertEquals(4, rows());
    }

    @Test
    public void assignHandsTheSessionToTheChosenTechnician() throws Exception {
        openHelpdesk();
        row("Eve - VPN").performClick();
        settle();
        dialogView("SupportSessionActionDialog").findViewById(R.id.assign_button).performClick();
        settle();
        View assign = dialogView("SupportSessionAssignDialog");
        // The assign dialog must preselect the signed-in account.
        assertEquals("alice@example.test", ((TextView) assign.findViewById(R.id.value)).getText().toString());
        assign.findViewById(R.id.assign_button).performClick();
        // The row is looked up again on each poll, since rebinding can replace its view.
        await(() -> row("Eve - VPN").findViewById(R.id.iv_self_tech).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row("Eve - VPN").findViewById(R.id.iv_self_tech).getVisibility());
    }

    @Test
    public void remoteControlAsksTheCustomerFirstThenConnects() throws Exception {
        openHelpdesk();
        row("Dana - printer offline").performClick();
        settle();
        dialogView("SupportSessionActionDialog").findViewById(R.id.remote_button).performClick();
        // The first remote attempt raises a permission dialog; confirming it must give the
        // selected session a nonzero requesting-permission id.
        settle();
        ((android.app.AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SSPermissionDialogFragment")).getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.mSelectedSession.getRequestingPermissionId() != 0);

        // A second remote attempt on the same session must start SessionSingleActivity instead of
        // asking again.
        row("Dana - printer offline").performClick();
        settle();
        dialogView("SupportSessionActionDialog").findViewById(R.id.remote_button).performClick();
        // Peeking leaves the intent queued for the getNextStartedActivity call below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.galsario.remote.session.SessionSingleActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callingCardsOfTheChannelAreListed() throws Exception {
        openHelpdesk();
        // The calling-card list dialog must show the channel's "Printer help" card.
        shadowOf(activity).clickMenuItem(R.id.menu_calling_card);
        await(() -> shows(dialogView("CallingCardListDialog"), "Printer help"));
        assertTrue(shows(dialogView("CallingCardListDialog"), "Printer help"));
    }

    /** A new calling card's download name takes an address typed a letter at a time. */
    @Test
    public void newCallingCardTakesTheTypedDownloadName() throws Exception {
        openHelpdesk();
        shadowOf(activity).clickMenuItem(R.id.menu_calling_card);
        await(() -> shows(dialogView("CallingCardListDialog"), "Printer help"));
        shadowOf(activity).clickMenuItem(R.id.menu_add_card);
        await(() -> dialogView("CallCardDialog").findViewById(R.id.et_download_name) != null);
        TextView download = dialogView("CallCardDialog").findViewById(R.id.et_download_name);
        // Appending one character at a time mimics typing; the whole address must remain
        // unchanged.
        for (char c : "bob@example.test".toCharArray()) download.append(String.valueOf(c));
        assertEquals("bob@example.test", download.getText().toString());
    }

    @Test
    public void losingTheNetworkShowsTheOfflinePageAndReturningRestoresTheList() throws Exception {
        openHelpdesk();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION must switch to the
        // offline page. Restoring the saved network info and broadcasting again must bring the
        // list back.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_network).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_list).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_network).getVisibility());
    }
}
