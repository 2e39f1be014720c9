/*
 * Robolectric test of the quit dialog built through its builder. It is shown with a session id and
 * a request key, and its positive button must come back exactly once as a button result under that
 * key. The listener is registered on the activity's fragment manager before showing. The main
 * looper is drained after show and again after the click, and the bundle is read back with
 * CommonDialog.ButtonResult.fromBundle.
 */
package com.galsario.remote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** MainActivity's quit confirmation: shown with the session id, the pressed button comes back as a fragment result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuitDialogTest {

    @Test
    public void positiveButtonReturnsResultUnderRequestKey() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<CommonDialog.ButtonResult> results = new ArrayList<>();
        // This listener only receives results posted under SESSION_QUIT, the same key passed to
        // setRequestKey below.
        fm.setFragmentResultListener("SESSION_QUIT", activity, (key, bundle) -> results.add(CommonDialog.ButtonResult.fromBundle(bundle)));

        QuitDialog dialog = new QuitDialog.QuitDialogBuilder()
                .setSessionId(42L)
                .setTitle("Quit")
                .setMessage("Quit the session?")
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .setRequestKey("SESSION_QUIT")
                .build(QuitDialog.class);
        dialog.show(fm, "SESSION_QUIT");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertTrue(shown.isShowing());
        // getQuitId hands back the id from setSessionId boxed as a Long, 42 here.
        assertEquals(Long.valueOf(42L), dialog.getQuitId());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // The code is the platform's button constant, so callers tell the buttons apart with
        // DialogInterface values.
        assertEquals(DialogInterface.BUTTON_POSITIVE, results.get(0).code);
    }
}
