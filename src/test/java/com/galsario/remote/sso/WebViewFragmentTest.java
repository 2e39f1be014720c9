/*
 * Runs with the app's own application class, unlike the Application-only tests, and takes the
 * portal from PortalSignInTest.agreedPortal. The sign-in fragment is the navigation host's primary
 * fragment. An error result carrying an SSO link moves navigation to WebViewFragment, which loads
 * the link, and the page's JavaScript result then returns to sign-in.
 */
package com.galsario.remote.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.PortalFragmentLogin;
import com.galsario.remote.PortalSignInTest;
import com.galsario.remote.R;
import com.galsario.remote.Resource;
import com.galsario.remote.login.LoginInfo;
import com.galsario.remote.login.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An SSO answer opens the IdP page; the page's "signed in" result goes back to sign-in, which signs in again. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void ssoPageResultResumesSignIn() {
        PortalActivity portal = PortalSignInTest.agreedPortal().get();
        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        PortalFragmentLogin login = (PortalFragmentLogin) host.getChildFragmentManager().getPrimaryNavigationFragment();
        LoginInfo info = new LoginInfo.Builder().setAccount(new AccountItem.Builder().accountId("alice@example.test").build()).build();

        // The error resource's LoginResult holds the IdP link and the account's LoginInfo, and
        // that is what sends sign-in to the SSO page.
        login.onChanged(Resource.error(null, LoginResult.createWithEmail("https://sso.example/alice", info)));
        shadowOf(Looper.getMainLooper()).idle();
        // The SSO page registers a JavaScript interface named local_obj; calling its showResult
        // directly acts as the page's script would.
        WebViewFragment sso = (WebViewFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("https://sso.example/alice", shadowOf(sso.getView().<android.webkit.WebView>findViewById(R.id.sso_web_view)).getLastLoadedUrl());

        ((WebViewFragment.ResultJsInterface) shadowOf(sso.getView().<android.webkit.WebView>findViewById(R.id.sso_web_view))
                .getJavascriptInterface("local_obj")).showResult("alice@example.test", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.portalFragmentLogin, host.getNavController().getCurrentDestination().getId());
        // Back on sign-in, a ProgressDialogFragment shows that a new sign-in has started.
        assertNotNull(portal.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }
}
