/*
 * Robolectric tests that sign in through the login view model, open the main screen and start each
 * side session of a listed computer from its row: file transfer, chat, command prompt, and the SSH
 * and command terminals. signIn registers one ClientService built by Robolectric as the target of
 * binds and logs in before every test. screenFromList clicks a row or one of its buttons, answers
 * any dialog shown on the way, and builds the activity from the intent it started. Tests read the
 * recorded calls and file tree of the shadows ShadowJNILib2, ShadowFileManagerJniImpl and
 * ShadowSshClientJni, and edit that tree; this static state is cleared before and after each test.
 * waitFor polls conditions that depend on work off the main thread.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.galsario.chat.MainFragmentChat;
import com.galsario.file.FileHistoryFragment;
import com.galsario.cmpt.MainFragmentCMD;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.filemanager.ShadowFileManagerJniImpl;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.RemoteConfig;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.ssh.ShadowSshClientJni;
import com.galsario.terminal.view.TerminalView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Alice opens the side sessions of a computer from the main screen: file transfer, chat, command prompt, SSH. */
@RunWith(RobolectricTestRunner.class)
public class SideSessionsTest {
    /**
     * Set in signIn: the application cast to RemoteApp, and the service whose binder each bind to
     * ClientService receives.
     */
    private RemoteApp app;
    private ClientService service;

    /**
     * Polls the condition up to 300 times. Each round advances the main looper by 10 ms and sleeps
     * 10 ms of real time so other threads can run, giving a condition about 3 seconds of looper
     * time. It then checks once more and fails with "timed out" if the condition is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The shadows' static records outlive a test (their resetters are not run for shadows from robolectric.properties). */
    @After
    public void clearStandIns() {
        ShadowJNILib2.reset();
        ShadowFileManagerJniImpl.reset();
        ShadowSshClientJni.reset();
    }

    @Before
    public void signIn() throws Exception {
        // Clears the shadows before the test as well, since other test classes may leave records
        // behind, and resets the local cloud.
        clearStandIns();
        LocalCloud.reset();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        // The service is created once. Its binder is registered for binds to ClientService and
        // also, separately, for the intent carrying the chat-history action, so screens binding
        // either way reach the same instance.
        service = Robolectric.buildService(ClientService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.onBind(new Intent(app, ClientService.class)));
        Intent chat = new Intent(app, ClientService.class).setAction(ClientService.ACTION_BIND_CHAT_HISTORY); // the chat screen's binder
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(chat, new ComponentName(app, ClientService.class), service.onBind(chat));
        // Logs in through a view model built from the app's stores, waits until the result stops
        // loading, and requires success, so every test starts signed in.
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        waitFor(() -> !login.resultLiveData.getValue().isLoading());
        assertTrue(login.resultLiveData.getValue().isSuccess());
    }

    /** The Remote tab of the main screen: the named computer's row (or its button) opens the screen its router picks. */
    private <T extends Activity> T fromList(String name, int button, Class<T> screen) throws InterruptedException {
        // Returns the started activity itself; tests that need to drive the lifecycle use
        // screenFromList for its controller.
        return screenFromList(name, button, screen).get();
    }

    private <T extends Activity> org.robolectric.android.controller.ActivityController<T> screenFromList(String name, int button, Class<T> screen)
            throws InterruptedException {
        // A fresh main screen is set up, and the tab is polled until the named row is laid out,
        // since the list may fill only after setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name) != null);
        View row = ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name);
        // A button of 0 means the row itself; otherwise the button with that id inside the row is
        // clicked, and it must be shown, as it would be to a user.
        View target = button == 0 ? row : row.findViewById(button);
        assertTrue(target.isShown());
        target.performClick();
        // Two paths pass through a dialog before an activity starts. action_more on Office-PC asks
        // for a shell, answered with bt_cmd. Any click whose expected screen is the SSH one offers
        // a session list, answered with tv_create. Every other click starts the screen directly.
        if (button == R.id.action_more && name.equals("Office-PC")) { // a Windows terminal asks for its shell
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("WindowsCmdTypeDialog") != null);
            ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("WindowsCmdTypeDialog"))
                    .getDialog().findViewById(R.id.bt_cmd).performClick();
        } else if (screen == SSHActivity.class) { // an SSH computer offers its sessions: a new one
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SSHSessionListDialog") != null);
            ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SSHSessionListDialog"))
                    .getDialog().findViewById(R.id.tv_create).performClick();
        }
        // The next started intent must target the expected screen. That same intent builds the
        // activity, so it receives whatever extras the row set.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /**
     * Depth-first search that returns the first view of the type in child order, the root
     * included, or null when none matches. The first EditText or Button in a screen's layout is
     * therefore the one tests get.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads file names by the file_name id.
     */
    private static List<String> names(RecyclerView list) {
        return names(list, R.id.file_name);
    }

    /**
     * Lays the list out at 1080 by 4000 so its rows exist, then collects text in display order. A
     * child that is itself a TextView gives its own text whatever id is passed, which is how chat
     * lines are read; otherwise the text of its view with the id is used, and children without one
     * are skipped.
     */
    private static List<String> names(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child instanceof TextView ? (TextView) child : child.findViewById(textId);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Clicks the first child whose file_name text equals the name and fails if none does. It
     * relies on a layout from an earlier names call, which waitFor performs while polling.
     */
    private static void click(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.file_name);
            if (view != null && name.contentEquals(view.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Office-PC is a Windows computer in the cloud's list: a new folder in C:\Users lands there. */
    @Test
    public void fileTransferBrowsesRemoteFoldersAndMakesOne() throws Exception {
        // action_share opens file transfer. The first listing is the computer's top level, showing
        // its C: drive and a Desktop entry.
        FileTransfer2Activity activity = fromList("Office-PC", R.id.action_share, FileTransfer2Activity.class);
        RecyclerView list = activity.findViewById(R.id.file_list);
        waitFor(() -> names(list).contains("Local Disk (C:)"));
        assertTrue(names(list).contains("Desktop"));

        // Each click opens a folder, and the next listing is awaited before clicking inside it.
        click(list, "Local Disk (C:)");
        waitFor(() -> names(list).contains("Users"));
        click(list, "Users");
        waitFor(() -> names(list).contains("alice"));
        // Inside a folder the new-folder item is visible, and performing it shows a dialog
        // fragment tagged NewFolderFragmentTag.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuNewFolder).isVisible());
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menuNewFolder, 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NewFolderFragmentTag") != null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("NewFolderFragmentTag")).getDialog();
        ((EditText) dialog.findViewById(R.id.fileNameInput)).setText("Reports");
        // With a name typed, the positive button is enabled. Confirming must add the folder under
        // C:\Users in the shadow's tree and show it in the list.
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(list).contains("Reports"));
        assertTrue(ShadowFileManagerJniImpl.tree.get("C:\\Users").containsKey("Reports"));

        click(list, "alice");
        waitFor(() -> names(list).contains("notes.txt"));
        // Opening the user folder must be recorded as a list call with the full backslash-joined
        // path.
        assertTrue(ShadowFileManagerJniImpl.calls.contains("list C:\\Users\\alice"));

        TabLayout tabs = activity.findViewById(R.id.tab);
        // Switching to the history tab and back must keep the folder being browsed rather than
        // return to the top level.
        tabs.selectTab(tabs.getTabAt(1));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MainFragmentFileHistory") instanceof FileHistoryFragment);
        tabs.selectTab(tabs.getTabAt(0));
        waitFor(() -> names(list).contains("notes.txt"));

        // the browse menu offers the screen's items, no select-all outside selection; Settings and Back return to the page
        assertEquals(null, shadowOf(activity).getOptionsMenu().findItem(R.id.menuSelectAll));
        // Settings hides the tabs. Back then hides the SETTING fragment without removing it, and
        // the tabs and file list must be shown again.
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_settings, 0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SETTING") != null);
        assertEquals(View.GONE, tabs.getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SETTING").isHidden());
        assertTrue(tabs.isShown());
        assertTrue(list.isShown());
    }

    /** Stands in for the document picker's provider: a picked file named by the Uri's last segment. */
    public static class PickedFiles extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            List<Object> row = new ArrayList<>();
            for (String column : columns) {
                row.add(column.equals("_display_name") ? uri.getLastPathSegment() : column.equals("mime_type") ? "text/plain" : (Object) 10L);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "text/plain";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Clicks upload, then answers the picker the activity started with a document Uri under the
     * picked.files authority, which PickedFiles describes by name. The test must have registered
     * that provider first.
     */
    private static void upload(FileTransfer2Activity activity, String name) {
        activity.findViewById(R.id.upload_button).performClick();
        pick(activity, "content://picked.files/document/" + name, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** The picker the activity started hands back the document or folder the user picked. */
    private static void pick(FileTransfer2Activity activity, String uri, int grant) {
        // The caller's grant is combined with a persistable grant on the result intent.
        // receiveResult needs the intent the activity started for a result, so pick fails if
        // nothing was started.
        Intent picked = new Intent().setData(android.net.Uri.parse(uri)).addFlags(grant | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    /** Office-PC's file transfer, browsed down to C:\Users\alice. */
    private FileTransfer2Activity openAliceFolder() throws Exception {
        FileTransfer2Activity activity = fromList("Office-PC", R.id.action_share, FileTransfer2Activity.class);
        RecyclerView list = activity.findViewById(R.id.file_list);
        waitFor(() -> names(list).contains("Local Disk (C:)"));
        click(list, "Local Disk (C:)");
        waitFor(() -> names(list).contains("Users"));
        click(list, "Users");
        waitFor(() -> names(list).contains("alice"));
        click(list, "alice");
        waitFor(() -> names(list).contains("notes.txt"));
        return activity;
    }

    private static View transferRow(RecyclerView history, String name) {
        // Calls names only for its layout, then returns the child whose transfer_name text equals
        // the name. Every child is cast on the assumption that it holds a transfer_name view.
        names(history, R.id.transfer_name);
        for (int i = 0; i < history.getChildCount(); i++) {
            if (name.contentEquals(((TextView) history.getChildAt(i).findViewById(R.id.transfer_name)).getText())) {
                return history.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** An upload lands in the folder shown; the history lists it, and a long-press ticks the pressed transfer after the list has changed. */
    @Test
    public void fileTransferUploadsAndTheHistorySelectsThePressedTransfer() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        FileTransfer2Activity activity = openAliceFolder();
        upload(activity, "a.txt");
        // The upload is checked in the shadow's tree under the folder being shown.
        waitFor(() -> ShadowFileManagerJniImpl.tree.get("C:\\Users\\alice").containsKey("a.txt"));

        TabLayout tabs = activity.findViewById(R.id.tab);
        tabs.selectTab(tabs.getTabAt(1));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MainFragmentFileHistory") instanceof FileHistoryFragment);
        RecyclerView history = activity.getSupportFragmentManager().findFragmentByTag("MainFragmentFileHistory").requireView()
                .findViewById(R.id.recycler_view);
        waitFor(() -> names(history, R.id.transfer_name).equals(List.of("a.txt")));
        ViewGroup row = (ViewGroup) transferRow(history, "a.txt");
        for (int i = 0; i < row.getChildCount(); i++) { // no tick box outside selection
            assertTrue(!(row.getChildAt(i) instanceof android.widget.CheckBox) || !row.getChildAt(i).isShown());
        }

        // someone removes the folder on the computer: the next upload there fails, and its row goes first
        tabs.selectTab(tabs.getTabAt(0));
        // Removing the folder from the shadow's tree makes the next upload there fail. The history
        // tab's badge must then count 1, and the failed upload is listed first, before a.txt.
        ShadowFileManagerJniImpl.tree.remove("C:\\Users\\alice");
        upload(activity, "bb.txt");
        waitFor(() -> tabs.getTabAt(1).getBadge() != null && tabs.getTabAt(1).getBadge().getNumber() == 1);
        tabs.selectTab(tabs.getTabAt(1));
        waitFor(() -> names(history, R.id.transfer_name).equals(List.of("bb.txt", "a.txt")));
        // The long press comes after the list changed order. a.txt, now second, must be the ticked
        // row and bb.txt not, so the press must reach the transfer shown and not the one that held
        // that position before.
        transferRow(history, "a.txt").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.CheckBox) transferRow(history, "a.txt").findViewById(R.id.transfer_checkbox)).isChecked());
        assertTrue(!((android.widget.CheckBox) transferRow(history, "bb.txt").findViewById(R.id.transfer_checkbox)).isChecked());
    }

    /** Stands in for the folder picker's documents provider: an empty folder that makes any document asked for. */
    public static class PickedFolder extends PickedFiles {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            // A path ending in /children is a folder listing and gets no rows, so the folder looks
            // empty. Any other Uri gets one row naming the document by its last segment, which
            // also serves as document_id, with a binary mime type and 0 in other columns.
            if (!uri.getPath().endsWith("/children")) {
                List<Object> row = new ArrayList<>();
                for (String column : columns) {
                    row.add(column.equals("mime_type") ? "application/octet-stream" : column.equals("_display_name")
                            ? uri.getLastPathSegment() : column.equals("document_id") ? (Object) uri.getLastPathSegment() : (Object) 0L);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Answers a provider call, such as DocumentsContract's document creation, with a
            // document Uri under the tree given in the extras' uri. Its id is primary:Download/
            // followed by the extras' display name, or arg when that is absent; for notes.txt this
            // gives primary:Download/notes.txt.
            android.net.Uri parent = extras.getParcelable("uri");
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable("uri", android.provider.DocumentsContract.buildDocumentUriUsingTree(parent,
                    "primary:Download/" + extras.getString("_display_name", arg)));
            return out;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    /** A file's menu downloads it into the folder Alice picks. */
    @Test
    public void fileTransferDownloadsAFileIntoThePickedFolder() throws Exception {
        Robolectric.setupContentProvider(PickedFolder.class, "picked.folder");
        // Registers block counts for external storage and the app's files directory, so StatFs
        // queries on those paths return these figures during the download.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100, 100, 100);
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 100, 100, 100);
        FileTransfer2Activity activity = openAliceFolder();
        RecyclerView list = activity.findViewById(R.id.file_list);
        // The file's row menu opens a popup whose download item asks for a folder; the picked tree
        // Uri is returned with write access.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && "notes.txt".contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.file_menu).performClick();
            }
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_download).performClick();
        pick(activity, "content://picked.folder/tree/primary%3ADownload", Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The download counts as done once the shadow records a download call from the file's full
        // path to any target.
        waitFor(() -> ShadowFileManagerJniImpl.calls.stream().anyMatch(c -> c.startsWith("download C:\\Users\\alice\\notes.txt -> ")));
    }

    /** The cloud grants no file transfer on the laptop (no capability 23 / permission bit 1): refused before any connect. */
    @Test
    public void fileTransferToAComputerWithoutThePermissionIsRefused() throws Exception {
        // no view asks for it (the laptop's row offers no file transfer, app links name SSH only): the main screen's connect is called
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No view offers this path, so connectServer is called directly with a bare ServerItem for
        // the laptop and the option buildConnectOption builds from 3 and false. It must still
        // start the file transfer screen.
        main.connectServer(new ServerItem(new ServerInfo().setUuid("a1-0001-laptop").setName("Laptop").setOnline(true)),
                main.buildConnectOption(3, false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FileTransfer2Activity.class.getName(), next.getComponent().getClassName());
        FileTransfer2Activity activity = Robolectric.buildActivity(FileTransfer2Activity.class, next).setup().get();
        // ViewModelProvider returns the instance already stored for the activity, if any, so this
        // reads the screen's connector. It must end in ERROR with code 203, and no connect call
        // may appear among the recorded native calls.
        ConnectorViewModel connector = new ViewModelProvider(activity, new RemoteConfig.SessionConnectViewModelFactory(app))
                .get(ConnectorViewModel.class);
        waitFor(() -> connector.get().getValue() != null && connector.get().getValue().status == ConnectResource.Status.ERROR);
        assertEquals(203, connector.get().getValue().data.code);
        assertTrue(ShadowJNILib2.calls.stream().noneMatch(c -> c.startsWith("connect ")));
    }

    @Test
    public void chatSendsToTheComputerAndKeepsHistory() throws Exception {
        // action_edit opens chat. The chat fragment is the nav host's primary navigation fragment
        // once it is shown.
        ChatActivity activity = fromList("Office-PC", R.id.action_edit, ChatActivity.class);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainFragmentChat);
        View chat = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // find takes the first EditText and Button in the layout. Send becomes enabled only after
        // text is entered, so it is awaited before clicking.
        EditText input = find(chat, EditText.class);
        Button send = find(chat, Button.class);
        input.setText("hello office");
        waitFor(send::isEnabled);
        send.performClick();

        // The sent line is recorded as a chat call ending in the text. Its second space-separated
        // field is parsed as a long; for "chat 42 hello office" that is 42.
        waitFor(() -> ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("chat ") && c.endsWith(" hello office")));
        RecyclerView list = find(chat, RecyclerView.class);
        waitFor(() -> names(list, android.R.id.content).contains("hello office"));

        // the computer answers: its line is shown as written, on the other side, below the sent one
        String sent = ShadowJNILib2.calls.stream().filter(c -> c.endsWith(" hello office")).findFirst().get();
        // Calls handleSessionDataChat reflectively on the service's nativeLib field, passing that
        // number and the reply's UTF-8 bytes, so the reply enters the same way incoming data
        // would.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.util.ReflectionHelpers.getField(service, "nativeLib"),
                "handleSessionDataChat", org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, Long.parseLong(sent.split(" ")[1])),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, "hi alice".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        waitFor(() -> names(list, android.R.id.content).size() == 2);
        assertEquals(List.of("hello office", "hi alice"), names(list, android.R.id.content));
        // The horizontal gravity bits of the second line must be START. The mask drops the
        // vertical bits.
        assertEquals(android.view.Gravity.START, ((TextView) list.getChildAt(1)).getGravity() & android.view.Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // the menu's Settings, pressed again on the settings page, keeps that one page above the chat
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuPreference));
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing Settings again while on the settings page must leave a single chatPreference
        // destination with chat just below it, not a second settings page.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuPreference));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.chatPreference, host.getNavController().getCurrentDestination().getId());
        assertEquals(R.id.mainFragmentChat, host.getNavController().getPreviousBackStackEntry().getDestination().getId());
    }

    /** Alice leaves the running chat and comes back: its menu then offers Stop and shows it connected. */
    @Test
    public void chatMenuOffersStopWhenAliceComesBack() throws Exception {
        // The controller is kept so the test can pause, stop, restart and resume the screen once
        // the session start is recorded.
        org.robolectric.android.controller.ActivityController<ChatActivity> chat = screenFromList("Office-PC", R.id.action_edit, ChatActivity.class);
        ChatActivity activity = chat.get();
        waitFor(() -> ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("sessionStart ")));
        chat.pause().stop().restart().resume();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // After resuming, the toolbar menu must show both Stop and the connected item.
        waitFor(() -> menu.findItem(R.id.menuStop).isVisible());
        assertTrue(menu.findItem(R.id.menuConnected).isVisible());
    }

    @Test
    public void commandPromptRunsALineOnTheComputer() throws Exception {
        // Kiosk-PC's action_more opens the command prompt. RemoteSessionLifecycleTest.login
        // answers the screen's login prompt with "remote".
        CmptActivity activity = fromList("Kiosk-PC", R.id.action_more, CmptActivity.class); // no terminal capability: the command prompt
        RemoteSessionLifecycleTest.login(activity, "remote"); // it asks for the OS login
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainFragmentCMD);
        View cmd = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // Run becomes enabled once the screen is ready. The console is the first TextView, whose
        // text must start with the echoed command and later contain the prompt line followed by
        // dir.
        Button run = find(cmd, Button.class);
        waitFor(run::isEnabled);
        find(cmd, EditText.class).setText("dir");
        run.performClick();

        TextView console = find(cmd, TextView.class);
        waitFor(() -> console.getText().toString().contains("C:\\Users\\alice>dir"));
        assertTrue(console.getText().toString().startsWith("> dir"));
    }

    /**
     * Waits for the shell prompt in the session text, then commits ls with a carriage return
     * through the view's input connection, as a keyboard would. It then requires the echoed line,
     * the recorded input call, and that the first recorded call was a resize, so the terminal sent
     * its size before any input.
     */
    private static void typeIntoShell(TerminalView terminal) throws InterruptedException {
        waitFor(() -> terminal.getCurrentSession() != null
                && terminal.getCurrentSession().getText().contains(ShadowSshClientJni.PROMPT.trim()));
        terminal.onCreateInputConnection(new EditorInfo()).commitText("ls\r", 1);
        waitFor(() -> terminal.getCurrentSession().getText().contains(ShadowSshClientJni.PROMPT + "ls"));
        assertTrue(ShadowSshClientJni.calls.contains("input ls\r"));
        assertTrue(ShadowSshClientJni.calls.get(0).startsWith("resize "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sshTerminalTalksToTheShell() throws Exception {
        // A button of 0 taps the row itself; screenFromList answers the session dialog with a new
        // session.
        SSHActivity ssh = fromList("Web-Server", 0, SSHActivity.class);
        typeIntoShell(ssh.getTerminalView());
        // the menu the terminal screens share: settings, quit, detach, each acted on
        assertEquals(3, shadowOf(ssh).getOptionsMenu().size());
        assertTrue(shadowOf(ssh).clickMenuItem(R.id.menu_quit));
        assertTrue(ssh.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void windowsCommandTerminalTalksToTheShell() throws Exception {
        // On Office-PC, action_more asks for a shell, and screenFromList picks bt_cmd, which must
        // lead to this terminal screen.
        CmptV2Activity activity = fromList("Office-PC", R.id.action_more, CmptV2Activity.class);
        typeIntoShell(activity.getTerminalView());
    }
}
