package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.feature.FeatureManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-account clipboard push and pull switches. Without a logged-in account it forces logout with
 * auto-login and closes the host activity, because UserPrefs needs an account.
 */
@Deprecated
public class ClipboardSyncPreferenceFragment extends PreferenceFragmentCompat {
    private final static Logger log = LoggerFactory.getLogger("ST-Remote");

    /**
     * Same tag as SyncOptionsPreferenceFragment, so a tag lookup cannot tell the two apart in one
     * FragmentManager.
     */
    public static final String FRAGMENT_TAG = "FragmentEnableClipboardSync";

    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        log.trace("");
        final AccountItem account = ((RemoteApp) k0().getApplication()).getLoginInfo().getAccount();
        if (account == null) {
            ((RemoteApp) k0().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            k0().finish();
            return;
        }

        final UserPrefs prefs = new UserPrefs(k0().getApplicationContext(), account);
        // Unlike SyncOptionsPreferenceFragment, there is no null check: the XML must contain both
        // keys or this throws.
        final Preference pushPref = findPreference(W0(R.string.pref_key_clipboard_push));
        pushPref.j1(FeatureManager.getInstance().getFeatureSet().hasFeature("business_team"));
        // The true default means a never-set preference reads as enabled.
        pushPref.I0(prefs.getOptionS7(true));
        pushPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // Writes straight to UserPrefs. Returning true lets the switch show the new value.
                prefs.setOptionS7((Boolean) newValue);
                return true;
            }
        });

        final Preference pullPref = findPreference(W0(R.string.pref_key_clipboard_pull));
        pullPref.j1(FeatureManager.getInstance().getFeatureSet().isClipboardPullAllowed());
        pullPref.I0(prefs.getOptionR7(true));
        pullPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                prefs.setOptionR7((Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.clipboard_sync_setting, rootKey);
    }

    @Override
    public void L1() {
        super.L1();
    }

    @Override
    public void b2() {
        super.b2();
        log.trace("");
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) k0()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.z0(R.string.title_clipboard_sync);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
