/*
 * Signs in through SignedInMain, opens the invite dialog from the tab_stb tab and saves a Helpdesk
 * template through the dialog's edit form. The first test reads LocalCloud's notes under the
 * account's token and expects exactly one saved template with the typed subject. The second test
 * duplicates the saved template, closes the copy without changes and checks that the
 * current-template label still names the saved one. Saving is asynchronous, so each check first
 * waits on a condition with SignedInMain.idle.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galsario.fulong.cloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SOS invite dialog as the SOS tab shows it: a new invite template is saved to the account in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class InviteSosFragmentTest {

    @Test
    public void savesInviteTemplate() throws Exception {
        MainActivity a = SignedInMain.open().get();
        saveHelpdeskTemplate(a);
        // LocalCloud's notes are looked up by the auth token that the app's policy store holds
        // after sign-in.
        String token = ((RemoteApp) a.getApplication()).getPolicyStore().get().getAuth().getToken();
        // The save reaches the cloud asynchronously, so idle polls until a note appears before the
        // count is checked.
        SignedInMain.idle(() -> !LocalCloud.get().notes(token).isEmpty());

        assertEquals(1, LocalCloud.get().notes(token).size());
        assertEquals("Remote help", LocalCloud.get().notes(token).get(0).subject);
    }

    @Test
    public void closingAnUnchangedDuplicateShowsTheSavedTemplateAgain() throws Exception {
        MainActivity a = SignedInMain.open().get();
        Dialog d = saveHelpdeskTemplate(a);
        TextView current = d.findViewById(R.id.current_temp);
        // Waits until the save has come back and the label shows the new template, so the
        // duplicate starts from the saved state.
        SignedInMain.idle(() -> "Helpdesk".contentEquals(current.getText()));

        d.findViewById(R.id.more).performClick();
        PopupWindow more = shadowOf(a.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.DUPLICATE_MENU).performClick(); // a copy, not saved
        d.findViewById(R.id.close).performClick(); // left unchanged
        // The condition is never met, so idle runs to its end, and any late work from closing runs
        // before the label is read.
        SignedInMain.idle(() -> false);

        assertEquals("Helpdesk", current.getText().toString());
    }

    /** Opens the invite from alice's SOS tab and saves the Helpdesk template in it. */
    private static Dialog saveHelpdeskTemplate(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.tab_stb).performClick();
        // The tab's content appears asynchronously, so the test waits for the invite button before
        // looking it up.
        SignedInMain.idle(() -> a.findViewById(R.id.invite_button) != null);
        View invite = a.findViewById(R.id.invite_button);
        assertTrue(invite.isShown() && invite.isEnabled()); // alice's policy offers the invite (93)
        invite.performClick();
        SignedInMain.idle(() -> a.getSupportFragmentManager().findFragmentByTag("InviteSOSFragment") != null);
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("InviteSOSFragment")).getDialog();

        // Edit is pressed before the fields are set, and save follows them. The dialog is returned
        // so that callers can read its views afterwards.
        d.findViewById(R.id.edit_btn).performClick();
        ((TextView) d.findViewById(R.id.et_name)).setText("Helpdesk");
        ((TextView) d.findViewById(R.id.et_subject)).setText("Remote help");
        ((TextView) d.findViewById(R.id.et_body_text)).setText("Open the SOS app and read me the code");
        d.findViewById(R.id.save).performClick();
        return d;
    }
}
