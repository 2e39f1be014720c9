package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.ShadowFileManagerJniImpl;
import com.galsario.remote.ssh.ShadowSshClientJni;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.SessionBuilder;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.service.ClientService;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.galsario.chat.MainFragmentChat;
import com.galsario.cmpt.MainFragmentCMD;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Alice opens the side sessions of a computer from the main screen: file transfer, chat, command prompt, SSH. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFileManagerJniImpl.class, ShadowSshClientJni.class})
public class SideSessionsTest {
    private RemoteApp app;

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out " + ShadowFileManagerJniImpl.calls + ShadowJNILib2.calls + ShadowSshClientJni.calls, done.getAsBoolean());
    }

    @Before
    public void signIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ch.qos.logback.classic.LoggerContext lc = (ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
        lc.reset();
        ch.qos.logback.core.ConsoleAppender<ch.qos.logback.classic.spi.ILoggingEvent> ca = new ch.qos.logback.core.ConsoleAppender<>();
        ca.setContext(lc);
        ch.qos.logback.classic.encoder.PatternLayoutEncoder enc = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
        enc.setContext(lc); enc.setPattern("LOG %level %logger %method:%line %msg%n"); enc.start();
        ca.setEncoder(enc); ca.start();
        lc.getLogger("ROOT").addAppender(ca);
        lc.getLogger("ROOT").setLevel(ch.qos.logback.classic.Level.DEBUG);
        LocalCloud.reset();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.buildService(ClientService.class).create().get().onBind(new Intent(app, ClientService.class)));
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        waitFor(() -> !login.resultLiveData.getValue().isLoading());
        assertTrue(login.resultLiveData.getValue().isSuccess());
    }

    private <T extends Activity> T open(int sessionType, Class<T> screen) {
        ServerBean office = new ServerBean().setMacUid("a1-0000-office").setServerName("Office-PC").setMacOnline(true);
        SessionConfig config = new SessionBuilder.Builder(sessionType)
                .setFeature(com.galsario.remote.feature.FeatureManager.getInstance().getFeatureSet()).setDisplayName("alice@example.test")
                .setAppPrefs(app.getPreferences2()).setUserPrefs(new com.galsario.remote.preference.UserPrefs(app, app.getLoginInfo().getLoginOption())).build().createSessionInfo(app);
        MainActivity.class.getName();
        switch (sessionType) {
            case 3: FileTransfer2Activity.start(app, office, config); break;
            case 2: ChatActivity.start(app, office, config); break;
            case 4: CmptActivity.start(app, office, config); break;
            case 8: SSHActivity.start(app, office, config); break;
            default: CmptV2Activity.start(app, office, config); break;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
        return c.get();
    }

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

    private static List<String> names(RecyclerView list) {
        return names(list, R.id.file_name);
    }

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

    @Test
    public void fileTransferBrowsesRemoteFolders() throws Exception {
        FileTransfer2Activity activity = open(3, FileTransfer2Activity.class);
        RecyclerView list = activity.findViewById(R.id.file_list);
        waitFor(() -> names(list).contains("Local Disk (C:)"));
        assertTrue(names(list).contains("Desktop"));

        click(list, "Local Disk (C:)");
        waitFor(() -> names(list).contains("Users"));
        click(list, "Users");
        waitFor(() -> names(list).contains("alice"));
        click(list, "alice");
        waitFor(() -> names(list).contains("notes.txt"));
        assertTrue(ShadowFileManagerJniImpl.calls.contains("list C:\\Users\\alice"));
    }

    @Test
    public void chatSendsToTheComputerAndKeepsHistory() throws Exception {
        ChatActivity activity = open(2, ChatActivity.class);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainFragmentChat);
        View chat = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        EditText input = find(chat, EditText.class);
        Button send = find(chat, Button.class);
        input.setText("hello office");
        waitFor(send::isEnabled);
        send.performClick();

        waitFor(() -> ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith("chat ") && c.endsWith(" hello office")));
        RecyclerView list = find(chat, RecyclerView.class);
        waitFor(() -> names(list, android.R.id.content).contains("hello office"));
    }

    @Test
    public void commandPromptRunsALineOnTheComputer() throws Exception {
        CmptActivity activity = open(4, CmptActivity.class);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainFragmentCMD);
        View cmd = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        Button run = find(cmd, Button.class);
        waitFor(run::isEnabled);
        find(cmd, EditText.class).setText("dir");
        run.performClick();

        TextView console = find(cmd, TextView.class);
        waitFor(() -> console.getText().toString().contains("C:\\Users\\alice>dir"));
        assertTrue(console.getText().toString().startsWith("> dir"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sshTerminalTalksToTheShell() throws Exception {
        SSHActivity activity = open(8, SSHActivity.class);
        com.galsario.terminal.view.TerminalView terminal = activity.getTerminalView();
        waitFor(() -> terminal.getCurrentSession() != null
                && terminal.getCurrentSession().getText().contains(ShadowSshClientJni.PROMPT.trim()));

        terminal.onCreateInputConnection(new EditorInfo()).commitText("ls\r", 1);
        waitFor(() -> terminal.getCurrentSession().getText().contains(ShadowSshClientJni.PROMPT + "ls"));
        assertTrue(ShadowSshClientJni.calls.contains("input ls\r"));
        assertTrue(ShadowSshClientJni.calls.get(0).startsWith("resize "));
    }

    @Test
    public void cmdV2() throws Exception {
        CmptV2Activity activity = open(10, CmptV2Activity.class);
        waitFor(() -> false);
    }
}
