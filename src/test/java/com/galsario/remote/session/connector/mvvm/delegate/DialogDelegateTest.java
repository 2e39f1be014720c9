/*
 * Routes connect results through ConnectResultDispatcher and SessionConnectView into a
 * DialogDelegate on a real Robolectric activity. It then reads what the user would see: a
 * FailedDialog found by its fragment tag, or a toast. Button presses on a dialog come back through
 * the delegate's result listener as a tag plus a bundle, recorded in answers and results. onQuit
 * is counted instead of closing anything. Each dispatch and click is followed by idling the main
 * looper, so posted fragment transactions and dialog work run before the checks.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectResultDispatcher;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Connect results reach the user through SessionConnectView and the dialog delegate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogDelegateTest {
    /**
     * Dialog tags received by the result listeners, in order; results holds the matching bundles
     * from setUp's delegate.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<Bundle> results = new ArrayList<>();
    /**
     * How often the delegate asked to close the screen.
     */
    private int quits;
    private AppCompatActivity activity;
    private ConnectResultDispatcher dispatcher;
    private final SessionConfig config = new SessionConfig.Builder().build();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, since AppCompat's AlertDialog needs
        // an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
        // The first argument supplies the current activity on demand; the listener records every
        // dialog answer.
        DialogDelegate delegate = new DialogDelegate(() -> activity, activity, (key, bundle) -> {
            answers.add(key);
            results.add(bundle);
        }) {
            @Override
            public void onQuit() {
                quits++;
            }
        };
        dispatcher = new ConnectResultDispatcher(new SessionConnectView(delegate));
    }

    @Test
    public void concurrentSessionLimitAsksToDisconnectTheBusyOnes() {
        dispatcher.dispatch(ConnectResource.failed(ConnectResult.failedWithExtra(3L, new ServerBean(), config, 105, "Too many sessions", "busy-uuid")));
        shadowOf(Looper.getMainLooper()).idle();

        // Code 105 with an extra shows the dialog under ALL_SESSION_TAG, and pressing its negative
        // button answers it.
        FailedDialog dialog = (FailedDialog) activity.getSupportFragmentManager().findFragmentByTag("ALL_SESSION_TAG");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ALL_SESSION_TAG"), answers);
        FailedDialog.ButtonResult answer = FailedDialog.ButtonResult.fromBundle(results.get(0));
        assertFalse(answer.positive);
        // The extra passed with the failure, busy-uuid, comes back as the answer's key, and
        // declining leaves the screen open.
        assertEquals("busy-uuid", answer.key);
        assertEquals(0, quits);
    }

    @Test
    public void failuresShowTheReasonAndCloseTheScreen() {
        dispatcher.dispatch(ConnectResource.failed(ConnectResult.failed(3L, new ServerBean(), config, 999, "Host unreachable")));
        shadowOf(Looper.getMainLooper()).idle();
        // Code 999 is shown as a toast of the failure message and closes the screen once.
        assertEquals("Host unreachable", ShadowToast.getTextOfLatestToast());
        assertEquals(1, quits);

        dispatcher.dispatch(ConnectResource.failed(ConnectResult.failed(3L, new ServerBean(), config, 104, "Service unavailable")));
        shadowOf(Looper.getMainLooper()).idle();
        // Code 104 instead shows a FailedDialog under FAILED_TAG, whose answer reaches the same
        // listener.
        FailedDialog dialog = (FailedDialog) activity.getSupportFragmentManager().findFragmentByTag(FailedDialog.FAILED_TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.contains(FailedDialog.FAILED_TAG));
    }

    @Test
    public void sessionClosedHintStillAnswersAfterTheScreenIsRecreated() {
        ActivityController<AppCompatActivity> before = Robolectric.buildActivity(AppCompatActivity.class);
        before.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity first = before.setup().get();
        // A separate first screen with its own delegate; code 206 with no message shows the
        // permission hint dialog.
        new ConnectResultDispatcher(new SessionConnectView(new DialogDelegate(() -> first, first, (key, bundle) -> answers.add(key))))
                .dispatch(ConnectResource.failed(ConnectResult.failed(3L, new ServerBean(), config, 206, null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag(DialogDelegate.TAG_NO_SS_PERMISSION_HINT) != null);

        // the screen is recreated (e.g. rotated) while the hint shows, and the delegate restores its state
        Bundle saved = new Bundle();
        before.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<AppCompatActivity> after = Robolectric.buildActivity(AppCompatActivity.class);
        after.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity recreated = after.setup(saved).get();
        // The new delegate on the recreated screen is given the saved state so the restored
        // dialog's answer reaches its listener.
        new DialogDelegate(() -> recreated, recreated, (key, bundle) -> answers.add(key)).onRestoreState(saved);
        shadowOf(Looper.getMainLooper()).idle();

        FailedDialog dialog = (FailedDialog) recreated.getSupportFragmentManager().findFragmentByTag(DialogDelegate.TAG_NO_SS_PERMISSION_HINT);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer was recorded, so the restored dialog reported once, under the hint's
        // tag.
        assertEquals(List.of(DialogDelegate.TAG_NO_SS_PERMISSION_HINT), answers);
    }
}
