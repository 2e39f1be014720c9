/*
 * Shows the QUIC settings screen and points its PreferenceManager at the per-account preferences
 * file named by UserPrefs. onCreate needs a login option; without one it applies
 * LOGOUT_AND_AUTO_LOGIN, finishes the activity and returns. Two switches follow. The first is
 * visible only when the FeatureSet reports feature 52, the second only when the portal flavor
 * policy check allows it. Each visible switch is then checked from stored values. The policy
 * switch also gets a summary whose learn-more phrase opens a locale-specific document through an
 * ACTION_VIEW intent.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.galsario.remote.AccountItem;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.PortalFlavorPolicy;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.utils.LocaleUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentQuic extends PreferenceFragmentCompat {

    public static final String TAG = "FragmentQuic";
    final private static Logger LOG = LoggerFactory.getLogger("ST-Remote");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.trace("");

        final AccountItem accountItem = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        if (accountItem == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        UserPrefs userPrefs = new UserPrefs(getActivity().getApplicationContext(), accountItem);

        PreferenceManager preferencesScreen = getPreferenceManager();
        // The per-account file name comes from UserPrefs and is opened in MODE_PRIVATE.
        preferencesScreen.setSharedPreferencesName(userPrefs.getPrefsName());
        preferencesScreen.setSharedPreferencesMode(Context.MODE_PRIVATE);
        FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();

        SwitchPreference pref = getPreferenceScreen().findPreference(getString(R.string.pref_key_quic_enabled));
        if (pref != null) {
            // Starts false, so a throwing lookup, for example a null featureSet, leaves the switch
            // hidden.
            boolean isFeatureEnabled = false;
            try {
                isFeatureEnabled = featureSet.hasFeature(52);
            } catch (Exception ignore) {

            }
            pref.setVisible(isFeatureEnabled);
            if (isFeatureEnabled) {
                boolean on = userPrefs.getQuicEnabled(Boolean.FALSE);
                pref.setChecked(on);
            }
        }

        pref = getPreferenceScreen().findPreference(getString(R.string.pref_key_quic_policy));
        if (pref != null) {
            // Any exception from the policy lookup keeps this false and the switch hidden.
            boolean isFeatureEnabled = false;
            try {
                isFeatureEnabled = FlavorPolicyBuilder
                        .getPolicy(PortalFlavorPolicy.class)
                        .getPolicyCheck()
                        .isAllowed();
            } catch (Exception ignore) {
            }
            pref.setVisible(isFeatureEnabled);
            if (isFeatureEnabled) {
                PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
                // getCustomFlag receives the server policy's isQuicEnabled(false), or false when
                // there is no policy holder or policy.
                boolean on = userPrefs.getCustomFlag(policyHolder != null && policyHolder.getPolicy() != null ? policyHolder.getPolicy().isQuicEnabled(false) : false);
                pref.setChecked(on);
                final String learnMore = getString(R.string.quic_learn_more);
                // The summary embeds the learn-more text. indexOf finds its first occurrence. For
                // example, a 10-character phrase at index 25 gets a link over 25 to 35. If a
                // translation drops the phrase, indexOf gives -1 and the summary stays plain.
                final String allContents = getString(R.string.quic_summary, learnMore);
                SpannableString spannableString = new SpannableString(allContents);
                int start = allContents.indexOf(learnMore);
                if (start >= 0) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            String languageTag = LocaleUtils.getLanguageTag(Locale.getDefault());
                            // quic_doc is a format pattern filled with the language tag. Locale.US
                            // keeps the formatting itself independent of the device locale.
                            String url = String.format(Locale.US, getString(R.string.quic_doc), languageTag);
                            try {
                                //noinspection SpellCheckingInspection
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                // NEW_TASK is added to the intent. Any exception from
                                // startActivity, such as no app handling the URL, is ignored, so
                                // the click does nothing.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception ignored) {

                            }
                        }
                    };
                    spannableString.setSpan(clickableSpan, start, start + learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                pref.setSummary(spannableString);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_quic, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();

        LOG.trace("");

        // The host activity must be an AppCompatActivity, because of this cast.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.pref_screen_quic);
        }
    }
}
