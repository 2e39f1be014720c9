/*
 * Robolectric tests for a session opened from the Remote tab: connecting, decoding video onto the
 * remote screen, passing key, touch and soft-keyboard input to the engine, the debug stats
 * overlay, disconnecting, an unreachable computer, and the options sent at connect. `open` resets
 * the engine log, makes `ClientService` bindable, signs alice in through `LoginViewModel`, taps
 * the named row and builds the session screen from the started intent. Every check reads the
 * static `ShadowJNILib2.calls` log, whose entries start with a verb such as "video", "key",
 * "mouse", "connect", "option" or "sessionStop". The local `idle` returns quietly on timeout, so
 * each caller asserts afterwards.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsario.remote.session.SessionCreator;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** A signed-in user opens a computer from the server list: connect, the remote screen and its video, input to the engine, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest {

    private static boolean called(String prefix) {
        // The log is read under its lock while the engine may be adding calls.
        synchronized (ShadowJNILib2.calls) {
            return ShadowJNILib2.calls.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    private static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of draining the main looper and sleeping 10 ms; unlike the other
        // tests' helpers it does not fail on timeout.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs alice in and taps one of her computers in the main screen's Remote tab. */
    private static SessionSingleActivity open(String name) throws Exception {
        ShadowJNILib2.reset(); // the engine's call log is static: drop other tests' calls
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Bindings to `ClientService` get the binder of a real service set up here, because
        // Robolectric hands out binders only for components registered this way.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                Robolectric.setupService(ClientService.class).onBind(new Intent()));
        // Signs in through the view model built from the app's own stores, so the main screen
        // opens as an already signed-in user.
        LoginViewModel login = new LoginViewModelFactory(app.getPolicyStore(), app.getLookupClient(), app.getLoginInfo())
                .create(LoginViewModel.class);
        login.login(new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").credentials("alice-pass-1", null).build()).build());
        // Waits until the login result stops loading, then requires success before opening the
        // main screen.
        idle(() -> !login.resultLiveData.getValue().isLoading());
        assertTrue(login.resultLiveData.getValue().isSuccess());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Remote tab loads its rows asynchronously, so the wait is for the named row.
        idle(() -> ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name) != null);
        ServerListFragmentTest.row(main, "MAIN_FRAGMENT_REMOTE", name).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SessionSingleActivity.class, next).setup().get();
    }

    @Test
    public void opensComputerSendsInputAndDisconnects() throws Exception {
        AtomicInteger decoded = new AtomicInteger();
        // Registers a fake "video/avc" decoder with 64 KiB buffers that counts each input and
        // copies it to the output, so decoding can be observed without a real codec.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> { decoded.incrementAndGet(); out.put(in); }));
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Turning on debug info makes the screen add the stats text checked below; it must be set
        // before the session opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_show_debug_info), true).commit();
        SessionSingleActivity activity = open("Office-PC");
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("SessionFragment");
        assertTrue(screen instanceof SessionCreator);
        // the video view's surface comes up
        SurfaceView video = (SurfaceView) ((ViewGroup) screen.getView()).getChildAt(0);
        Surface surface = new Surface(new SurfaceTexture(0));
        // A holder that returns a surface backed by a `SurfaceTexture`, so the screen's callbacks
        // receive a usable surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Calls `surfaceCreated` on every callback the screen registered, as the platform would
        // when the view's surface comes up; frames are decoded only after this.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Three decoded frames show the video path runs end to end.
        idle(() -> decoded.get() >= 3);
        assertTrue(decoded.get() >= 3);
        String id;
        synchronized (ShadowJNILib2.calls) {
            // The session id is the part after "video " in the first video call; `substring(6)`
            // skips those six characters.
            id = ShadowJNILib2.calls.stream().filter(c -> c.startsWith("video ")).findFirst().get().substring(6);
        }

        View desktop = screen.getView();
        desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        long t = SystemClock.uptimeMillis();
        // A press and a release at the centre of the view, 50 ms apart.
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desktop.getWidth() / 2f, desktop.getHeight() / 2f, 0));
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, desktop.getWidth() / 2f, desktop.getHeight() / 2f, 0));
        // The release is logged last, so the wait is for its entry (ending ",0"); the press logs
        // the same position ending ",1".
        idle(() -> ShadowJNILib2.calls.contains("mouse " + id + " 640,360,0"));
        assertTrue(called("key " + id));
        assertTrue(ShadowJNILib2.calls.contains("mouse " + id + " 640,360,1"));
        assertTrue(ShadowJNILib2.calls.contains("mouse " + id + " 640,360,0"));

        // the debug-info setting shows the link statistics over the video
        TextView stats = (TextView) ((ViewGroup) desktop).getChildAt(1);
        idle(() -> stats.getText().toString().contains("Fps:"));
        assertTrue(stats.getText().toString().contains("Fps:"));
        // what is typed in the soft keyboard on the remote screen reaches the engine
        java.util.function.LongSupplier keys = () -> {
            synchronized (ShadowJNILib2.calls) {
                return ShadowJNILib2.calls.stream().filter(c -> c.startsWith("key " + id)).count();
            }
        };
        long before = keys.getAsLong();
        // Commits "hi" through the view's input connection, as the soft keyboard would; at least
        // four more key calls for this session must follow.
        desktop.onCreateInputConnection(new EditorInfo()).commitText("hi", 1);
        idle(() -> keys.getAsLong() >= before + 4);
        assertTrue(keys.getAsLong() >= before + 4);

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Both the screen finishing and the engine's stop for this session id are required.
        idle(() -> activity.isFinishing() && called("sessionStop " + id));
        assertTrue(activity.isFinishing());
        assertTrue(called("sessionStop " + id));
    }

    @Test
    public void unreachableComputerReportsAndCloses() throws Exception {
        SessionSingleActivity activity = open("Laptop"); // the cloud lists no address for it
        idle(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // With no address there is no connect call; the screen reports through a toast and closes.
        assertFalse(called("connect "));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opening a computer gives the engine the file-transfer and chat background timeouts of their own settings (by default 0 and 1). */
    @Test
    public void connectSendsTheFileAndChatBackgroundTimeoutsOfTheirOwnSettings() throws Exception {
        open("Office-PC");
        // Waits until option 5 has been sent, and treats that as the sign that the timeout options
        // before it are in the log.
        idle(() -> called("option 5="));
        List<String> timeouts;
        synchronized (ShadowJNILib2.calls) {
            // Keeps only the option 1 and option 4 entries.
            timeouts = ShadowJNILib2.calls.stream().filter(c -> c.startsWith("option 1=") || c.startsWith("option 4=")).collect(Collectors.toList());
        }
        // Only the last two entries count, so option 1 must end at 0 and option 4 at 1, in that
        // order.
        assertEquals(List.of("option 1=0", "option 4=1"), timeouts.subList(timeouts.size() - 2, timeouts.size()));
    }
}
