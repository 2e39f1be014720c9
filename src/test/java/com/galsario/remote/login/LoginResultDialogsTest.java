/*
 * Checks that the sign-in fragment shows its own dialog for each kind of failed result, by feeding
 * the results straight into onChanged. All six results share one LoginInfo, whose account carries
 * team ids parsed from "7,,8". shows dismisses each dialog and commits that dismissal before the
 * next result is fed in. A lookup by tag therefore finds only the dialog for the current result,
 * never one left over from an earlier result.
 */
package com.galsario.remote.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.remote.AccountItem;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.PortalFragmentLogin;
import com.galsario.remote.PortalSignInTest;
import com.galsario.remote.R;
import com.galsario.remote.Resource;
import com.galsario.remote.TeamIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in screen's answer to each result the cloud can give: proxy, policy, reset password, mode change, team error, two-step code. */
@RunWith(RobolectricTestRunner.class)
public class LoginResultDialogsTest {

    @Test
    public void eachResultOpensItsDialog() {
        PortalActivity portal = PortalSignInTest.agreedPortal().get();
        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        PortalFragmentLogin login = (PortalFragmentLogin) host.getChildFragmentManager().getPrimaryNavigationFragment();
        TeamIds team = TeamIds.parse("7,,8");
        LoginInfo info = new LoginInfo.Builder().setAccount(new AccountItem.Builder()
                .accountId("alice@example.test").primaryInfo(team).build()).build();
        FulongRestPassword reset = new FulongRestPassword();
        reset.message = "expired";
        reset.resetUrl = "https://reset.example/alice";
        // This result is built with code 0 and then given 40409 through setCode; the test pairs
        // that code with the TEAM_ERROR dialog.
        LoginResult teamGone = LoginResult.createFromResponseCode(0, null, null, info);
        teamGone.setCode(40409);

        shows(portal, login, LoginResult.createFromLookup(3, null, info), "ProxyAuthorizationDialogFragment");
        shows(portal, login, LoginResult.createFromResponseCode(35, null, null, info), "portal_failed_dialog");
        shows(portal, login, LoginResult.createFromResponseCodeWithPassword(36, null, null, info, reset), "RESET_PASSWORD_DIALOG");
        shows(portal, login, LoginResult.createFromResponseCode(37, null, null, info), "CHANGE_LOGIN_MODE_DIALOG");
        shows(portal, login, teamGone, "TEAM_ERROR");
        shows(portal, login, LoginResult.createFromCredentials("dev-1", "otp", "code sent", info), "Login2SVFragment");
    }

    private static void shows(PortalActivity portal, PortalFragmentLogin login, LoginResult result, String tag) {
        // The result goes in as an error Resource, and idling the looper commits the transaction
        // that shows the dialog before the lookup by tag.
        login.onChanged(Resource.error(null, result));
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = portal.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // Dismissing the dialog and executing pending transactions at once removes it before the
        // next result is shown, so tags cannot match a stale dialog.
        dialog.dismiss();
        fm.executePendingTransactions();
    }
}
