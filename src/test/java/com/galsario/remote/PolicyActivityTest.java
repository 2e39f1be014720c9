/*
 * Checks that the privacy link in the first-run policy dialog opens PolicyActivity on the right
 * page. On a fresh PortalActivity the path is the nav host, then its primary child (the OOBE
 * page), then that page's child dialog with the policy tag. findText locates the dialog's linked
 * text, and the second clickable span is clicked. The intent that gets started builds
 * PolicyActivity, whose web view fragment must have loaded the alternatePolicyUrl string.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy link of the first-run policy dialog opens PolicyActivity on the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void privacyLinkOpensPolicyPage() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) portal.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment oobe = host.getChildFragmentManager().getPrimaryNavigationFragment();
        DialogFragment policy = (DialogFragment) oobe.getChildFragmentManager().findFragmentByTag("PolicyDialogFragmentForApp");
        TextView message = findText(policy.getDialog().getWindow().getDecorView());
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // Spans come back in text order, so index 1 is the second link in the message; the test
        // relies on that being the privacy link.
        links[1].onClick(message);

        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page content is a fragment tagged FragmentPrefsWebView; Robolectric's shadow records
        // the URL last loaded into its WebView.
        WebView web = page.getSupportFragmentManager().findFragmentByTag("FragmentPrefsWebView").getView().findViewById(R.id.webview);
        assertEquals(page.getString(R.string.alternatePolicyUrl), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree that returns the first TextView whose text is Spanned,
     * skipping plain TextViews such as a title. It returns null when no view matches, and the
     * caller would then fail on getText.
     */
    private static TextView findText(android.view.View v) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
