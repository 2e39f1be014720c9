/*
 * Robolectric tests that show the password dialog for request 7 inside a bare AppCompat activity
 * and read back what it posts as a fragment result. The shared helper builds and shows the dialog.
 * It also registers a listener under the dialog's key that turns each result bundle into an
 * InputPasswordResult and appends it to a list. Each test then presses a button or back, drains
 * the main looper so the result is delivered, and checks that list.
 */
package com.galsario.remote.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Session connect asks for the computer password: OK returns the request id with the password's hash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputPasswordDialogTest {

    @Test
    public void okReturnsHashedPasswordForTheRequest() throws Exception {
        List<InputPasswordDialog.InputPasswordResult> results = new ArrayList<>();
        DialogFragment dialog = show(results);

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ((EditText) shown.findViewById(R.id.password_input)).setText("secret");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fragment results are handed over through the main looper, so it is drained before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        InputPasswordDialog.InputPasswordResult result = results.get(0);
        assertTrue(result.submitted);
        // 7 is the id given to the builder in show, so the result carries back the request id the
        // caller passed in.
        assertEquals(7, result.requestId);
        // The expected value is computed the same way, as SHA-256 over the text's bytes. The
        // assertion therefore holds only if the dialog returns the hash of the typed text, not the
        // text itself.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("secret".getBytes()), result.passwordHash);
    }

    @Test
    public void backCancelsTheRequest() throws Exception {
        List<InputPasswordDialog.InputPasswordResult> results = new ArrayList<>();
        DialogFragment dialog = show(results);

        // Back on the dialog still produces exactly one result, with submitted false, so the
        // caller hears about a declined request instead of nothing.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0).submitted);
    }

    /** The dialog for request 7, shown in an activity whose listener collects its results. */
    private static DialogFragment show(List<InputPasswordDialog.InputPasswordResult> results) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, because AppCompat widgets require an
        // AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The listener is registered with the activity as lifecycle owner before the dialog
        // exists, so a result set when the dialog closes finds it.
        fm.setFragmentResultListener(InputPasswordDialog.KEY_DIALOG, activity,
                (key, bundle) -> results.add(InputPasswordDialog.InputPasswordResult.fromBundle(bundle)));

        DialogFragment dialog = (DialogFragment) InputPasswordDialog.newInstance(
                new InputPasswordDialog.InputPasswordArgs.InputPasswordArgsBuilder().setRequestId(7).setMode(InputPasswordDialog.MODE_HIDE_LABEL).build());
        // show commits its fragment transaction asynchronously. The idle below runs that commit so
        // getDialog returns the live dialog.
        dialog.show(fm, InputPasswordDialog.KEY_DIALOG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
