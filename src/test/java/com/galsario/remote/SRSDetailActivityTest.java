package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galsario.fulong.cloud.LocalCloud;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A computer's detail screen opened from the Remote tab: its OS and address, its name renamed in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SRSDetailActivityTest {

    /** Alice signs in and opens the named computer's detail from its row in the Remote tab. */
    private static SRSDetailActivity openDetail(String name) throws Exception {
        MainActivity a = SignedInMain.open().get();
        ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", name).findViewById(R.id.action_remove).performClick();
        SRSDetailActivity d = Robolectric.buildActivity(SRSDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SignedInMain.idle(() -> false);
        return d;
    }

    /** Office-PC is a Windows computer: the expanded detail shows its OS and its LAN address;
     * with no session and no update for it, it offers neither disconnect nor update. */
    @Test
    public void showsTheComputersOsAndAddress() throws Exception {
        SRSDetailActivity d = openDetail("Office-PC");
        assertFalse(d.findViewById(R.id.disconnectBtn).isShown());
        assertFalse(d.findViewById(R.id.update).isShown());
        d.findViewById(R.id.expand_button).performClick();

        TextView os = d.findViewById(R.id.valueOsVersion);
        TextView lan = d.findViewById(R.id.valueLanIp);
        assertEquals(View.VISIBLE, os.getVisibility());
        assertEquals("Windows 11", os.getText().toString());
        assertEquals(View.VISIBLE, lan.getVisibility());
        assertEquals("127.0.0.1", lan.getText().toString());

        // Office-PC has no note: the note dialog opens empty.
        d.findViewById(R.id.computerNote).performClick();
        SignedInMain.idle(() -> d.getSupportFragmentManager().findFragmentByTag("NoteDialogFragment") != null);
        DialogFragment note = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("NoteDialogFragment");
        assertEquals("", ((TextView) note.getDialog().findViewById(R.id.add_note_edittext)).getText().toString());
    }

    /** Spare-PC is offline: its detail offers the wake, which asks before waking it. */
    @Test
    public void offlineComputerOffersWake() throws Exception {
        SRSDetailActivity d = openDetail("Spare-PC");
        View wake = d.findViewById(R.id.wakeupComputer);
        assertTrue(wake.isShown());
        wake.performClick();
        SignedInMain.idle(() -> d.getSupportFragmentManager().findFragmentByTag("RemoteWakeHintTag") != null);
        DialogFragment hint = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("RemoteWakeHintTag");
        assertNotNull(hint);
        assertTrue(((TextView) hint.getDialog().findViewById(android.R.id.message)).getText().toString().contains("Spare-PC"));
    }

    /** Web-Server is an SSH computer: its detail has no power-plan row. */
    @Test
    public void sshComputerHasNoPowerPlan() throws Exception {
        SRSDetailActivity d = openDetail("Web-Server");
        assertFalse(d.findViewById(R.id.titleLegacy).isShown());
        assertFalse(d.findViewById(R.id.legacySpinner).isShown());
    }

    @Test
    public void renamesComputerFromList() throws Exception {
        MainActivity a = SignedInMain.open().get();
        ServerListFragmentTest.row(a, "MAIN_FRAGMENT_REMOTE", "Office-PC").findViewById(R.id.action_remove).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SRSDetailActivity d = Robolectric.buildActivity(SRSDetailActivity.class, next).setup().get();
        SignedInMain.idle(() -> false);
        TextView name = d.findViewById(R.id.computerName);
        assertEquals("Office-PC", name.getText().toString());

        d.findViewById(R.id.renameComputer).performClick();
        SignedInMain.idle(() -> false);
        DialogFragment dlg = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("RenameDialogFragment");
        ((TextInputLayout) dlg.getDialog().findViewById(R.id.rename_edittext)).getEditText().setText("Office-2");
        ((AlertDialog) dlg.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInMain.idle(() -> "Office-2".contentEquals(name.getText()));

        assertEquals("Office-2", name.getText().toString());
        String token = ((RemoteApp) d.getApplication()).getPolicyStore().get().getAuth().getToken();
        assertEquals("Office-2", LocalCloud.get().computer(token, "a1-0000-office").get("name").getAsString());
    }
}
