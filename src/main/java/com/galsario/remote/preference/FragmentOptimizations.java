/*
 * Builds the per-account optimization settings page and picks which video and audio options appear
 * from a FeaturePolicy read twice, first in primary mode and then with primary mode off. onCreate
 * first checks for a logged-in account; with none it logs out with auto-login and finishes the
 * activity. Otherwise it points the preference manager at that account's shared-preferences file,
 * seeds each switch and list from UserPrefs, and installs listeners. Turning on either
 * compatible-mode switch opens a non-cancelable confirmation dialog that can turn the switch back
 * off. The HEVC switch starts disabled until HevcCheckTask probes hardware support off the main
 * thread and reports back through a weak reference.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.video.CodecSupport;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.AudioSampleRate;
import policy.FeaturePolicy;
import policy.FrameRateRange;
import policy.ResolutionRange;

/**
 * This is a {@link androidx.fragment.app.Fragment} page of optimization settings.
 *
 * It is an instance of {@link PreferenceFragmentCompat}.
 * It is a preference-based Fragment It means it consists of a list of setting items
 */
public class FragmentOptimizations extends PreferenceFragmentCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Remote");
    public static final String TAG             = "FragmentOptimizations";
    /**
     * Tag under which the compatible-mode dialog is added to the parent fragment manager, also
     * used to detect one that is already showing.
     */
    private static final String TAG_COMPATIBLE_WARNING = "COMPATIBLE_WARNING_TAG";

    /**
     * Set visibility of the current {@link Preference} and its descendants.
     * A {@link Preference} is {@link androidx.preference.PreferenceScreen}, {@link androidx.preference.PreferenceCategory}, {@link SwitchPreference},...
     *
     * @param preference    The {@link Preference} to be applied.
     * @param visible       The visibility {@code true} or {@code false}
     */
    private static void setPreferenceVisible(Preference preference, boolean visible) {
        preference.setVisible(visible);
        // Groups are walked recursively so every nested item gets the same flag; for example, a
        // category holding two switches ends with all three items hidden.
        if (preference instanceof PreferenceGroup) {
            final PreferenceGroup preferenceGroup = (PreferenceGroup)preference;
            final int preferencesCount = preferenceGroup.getPreferenceCount();
            for (int i = 0; i < preferencesCount; i++) {
                setPreferenceVisible(preferenceGroup.getPreference(i), visible);
            }
        }
    }

    /**
     * An checked/unchecked warning dialog
     *
     * @param requestedSOSMode      {@code true} that changes are from SOS; {@code false} vice versa
     */
    private void showCompatibleWarningDialog(boolean requestedSOSMode) {
        LOGGER.trace("");

        final FragmentManager fm = getParentFragmentManager();

        // Finding an existing dialog by tag keeps a second toggle, or a recreated fragment with a
        // restored dialog, from stacking another copy.
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(TAG_COMPATIBLE_WARNING);
        if (dialog != null) {
            LOGGER.trace("already shown showCompatibleWarningDialog dialog");
            return;
        }

        // The SOS variant uses the same title string with " (SOS)" appended, matching the title
        // given to the SOS switch in onCreate.
        final String modeName = (requestedSOSMode) ? getString(R.string.compatible_mode) + " (SOS)" : getString(R.string.compatible_mode);

        // Not cancelable, so the dialog closes only through one of the two buttons and one of them
        // always settles the switch state.
        new CommonDialog.Builder().setCancelable(false)
                .setTitle(modeName)
                .setMessage(requestedSOSMode ? getString(R.string.compatible_warning_sos) : getString(R.string.compatible_warning))
                .setNegativeButton(getString(R.string.cancel), (_dialog, _which) -> {
                    // Cancel looks the switch up again by key and unchecks it; programmatic
                    // setChecked does not go through the change listener, so unchecking does not
                    // reopen the dialog.
                    final Preference prefMode = (requestedSOSMode) ? getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode_sos)) :
                            getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode));
                    if (prefMode != null) {
                        ((SwitchPreference) prefMode).setChecked(false);
                    }
                })
                .setPositiveButton(getString(R.string.ok), (_dialog, _which) -> {
                    // OK leaves the switch checked; the listener already accepted the new value
                    // before the dialog appeared.
                    final Preference prefMode = (requestedSOSMode) ? getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode_sos)) :
                            getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode));
                    if (prefMode != null) {
                        ((SwitchPreference) prefMode).setChecked(true);
                    }
                })
                .create()
                .show(fm, TAG_COMPATIBLE_WARNING);

    }

    /**
     * This method is called when the {@link androidx.fragment.app.Fragment} is being created.
     *
     * @param savedInstanceState The saved state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate of PreferenceFragmentCompat calls onCreatePreferences, so the XML is
        // inflated before any findPreference call below.
        super.onCreate(savedInstanceState);
        LOGGER.trace("");

        // Without a logged-in account there is no per-account file to show, so the page logs out
        // with auto-login and closes instead of building the screen.
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        final UserPrefs userPrefs = new UserPrefs(getActivity().getApplicationContext(), account);
        final PreferenceManager preferenceManager = getPreferenceManager();
        // Preference storage is redirected to the account-specific file name from UserPrefs; mode
        // 0 is Context.MODE_PRIVATE.
        preferenceManager.setSharedPreferencesName(userPrefs.getPrefsName());
        preferenceManager.setSharedPreferencesMode(0);

        final FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
        // Primary mode on and strict mode off apply to the frame-rate, resolution and first
        // audio-rate reads below.
        FeaturePolicy featurePolicy   = new FeaturePolicy(featureSet).setPrimaryMode(true).setStrictMode(false);
        FrameRateRange fpsRangeSupported     = featurePolicy.getFrameRate();
        // A null range counts as not enabled, so a policy with no frame-rate information hides the
        // related option.
        final boolean isMaxFpsEnabled = fpsRangeSupported != null && fpsRangeSupported.supports(0);
        ResolutionRange minResolutionHeight   = featurePolicy.getResolution();
        final boolean isMinResolutionEnabled = minResolutionHeight != null && minResolutionHeight.supports(2);
        AudioSampleRate    minAudioSampleRate = featurePolicy.getAudioSampleRate();
        // Primary mode is switched off here, so every later getter in this method reads the
        // non-primary values; moving a read above this line changes which mode it reflects.
        featurePolicy.setPrimaryMode(false);
        AudioSampleRate    maxAudioSampleRate = featurePolicy.getAudioSampleRate();
        // False only when both the primary and non-primary audio rates compare below
        // AudioSampleRate(3); if either is at or above it, the flag is true.
        boolean isAudioRateEnable = !(minAudioSampleRate.compareTo(new AudioSampleRate(3)) < 0 && maxAudioSampleRate.compareTo(new AudioSampleRate(3)) < 0);

        final FrameRateRange fpsRangeSOSSupported = featurePolicy.getFrameRate();
        final boolean isMaxFpsSOSEnabled = fpsRangeSOSSupported != null && fpsRangeSOSSupported.supports(0);
        final ResolutionRange resolution = featurePolicy.getResolution();
        final boolean isMinResolutionSOSEnabled = resolution != null && resolution.supports(2);
        // The resolution and fps flags are true when either the primary or the non-primary read
        // enables them.
        final boolean isResolutionSettingEnabled = isMinResolutionEnabled || isMinResolutionSOSEnabled ? true : false;
        final boolean isFpsSettingEnabled  = isMaxFpsEnabled || isMaxFpsSOSEnabled ? true : false;
        // Reads the "business_team" feature flag at index 26, with false as the fallback.
        final boolean isCustomizedAudioSampleRate  = featureSet.isEnabled("business_team", 26, false) ? true : false;

        final Preference prefScreenOptimization = getPreferenceScreen().findPreference(getString(R.string.pref_key_screen_optimization));
        if (prefScreenOptimization != null) {
            final String note = getString(R.string.optimization_title);
            prefScreenOptimization.setTitle(Html.fromHtml(note));
        }
        final Preference prefCompatibleWarning = getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_warning));
        if (prefCompatibleWarning != null) {
            final String languageTag = LocaleUtils.getLanguageTag(Locale.getDefault());
            // The default locale's language tag is substituted into the URL template; Locale.US
            // only fixes the formatting rules, not the tag itself.
            final String url = String.format(Locale.US, getString(R.string.compatible_warning_url), languageTag);
            prefCompatibleWarning.setSummary(Html.fromHtml(getString(R.string.compatible_warning_link, url)));
            prefCompatibleWarning.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // If no activity can open the link, the exception is swallowed; returning
                    // false leaves the click to default handling.
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        // ignore
                    }
                    return false;
                }
            });
        }
        final SwitchPreference prefHevcSupport = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_hevc_support));
        // The HEVC switch is shown only when a resolution setting is enabled, and it stays
        // disabled until HevcCheckTask finishes.
        prefHevcSupport.setVisible(isResolutionSettingEnabled);
        prefHevcSupport.setChecked(userPrefs.isHevcEnabled());
        prefHevcSupport.setEnabled(false); /* enabled after the hardware HEVC check */

        // The hardware probe runs asynchronously; its result is applied only if this fragment is
        // still added when the task completes.
        new HevcCheckTask(this).execute();

        final SwitchPreference prefCompatible = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode));
        if (prefCompatible != null) {
            prefCompatible.setChecked(userPrefs.isCompatibleModeEnabled());
            // Only turning the switch on opens the warning. Returning true stores the new value at
            // once, and the dialog's Cancel button reverts it.
            prefCompatible.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((Boolean) newValue) {
                    showCompatibleWarningDialog(false);
                }
                return true;
            });
        }
        final SwitchPreference prefCompatibleSos = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_compatible_mode_sos));
        if (prefCompatibleSos != null) {
                // When SOS is unsupported, the switch is only hidden; its checked state, title and
                // listener are not set.
                final boolean flagSOSSupported = featureSet.isSosSupported();
            prefCompatibleSos.setVisible(flagSOSSupported);
            if (flagSOSSupported) {
                prefCompatibleSos.setChecked(userPrefs.isCompatibleModeSosEnabled());
                prefCompatibleSos.setTitle(getString(R.string.compatible_mode) + " (SOS)");
                prefCompatibleSos.setOnPreferenceChangeListener((pref, newValue) -> {
                    if ((Boolean) newValue) {
                        showCompatibleWarningDialog(true);
                    }
                    return true;
                });
            }
        }

        final WidgetListPreference compressionLevelList = (WidgetListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_compression_level));
        if (compressionLevelList != null) {
            compressionLevelList.setValue(userPrefs.getCompressionLevel());
            // Compression level is tied to the fps flag, which combines the primary and
            // non-primary frame-rate checks.
            compressionLevelList.setVisible(isFpsSettingEnabled);
        }
        final WidgetListPreference colorRangeList = (WidgetListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_color_range));
        if (colorRangeList != null) {
            colorRangeList.setValue(userPrefs.getColorRange());
            // The audio-rate flag chooses between the full and the limited entry and value arrays
            // for the color range list.
            if (isAudioRateEnable) {
                colorRangeList.setEntries(R.array.color_range_entries);
                colorRangeList.setEntryValues(R.array.color_range_values);
            } else {
                colorRangeList.setEntries(R.array.color_range_entries_limited);
                colorRangeList.setEntryValues(R.array.color_range_values_limited);
            }
        }
        /* Set visibility of the audio option group */
        setPreferenceVisible(getPreferenceScreen().findPreference(getString(R.string.pref_key_audio_group)), isCustomizedAudioSampleRate);

        final SwitchPreference switchAdvanceOptimization = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_advanced_optimization));
        switchAdvanceOptimization.setChecked(userPrefs.isAdvancedOptimizationEnabled());
        // Advanced optimization follows the same feature flag as the audio group.
        switchAdvanceOptimization.setVisible(isCustomizedAudioSampleRate);
    }

    /**
     * This method will be called for crating preference(s) from XML resource.
     *
     * @param savedInstanceState the saved state of the fragment
     * @param rootKey            if non-null, this preference fragment should be rooted at the {@link androidx.preference.PreferenceScreen}
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Called from super.onCreate, so the screen exists before the rest of onCreate looks
        // preferences up.
        setPreferencesFromResource(R.xml.pref_optimizations, rootKey);
    }

    /**
     * This method is called when the view previously created by {@code onCreateView()} has been detached from the fragment.
     * The next time the fragment needs to be displayed, a new view will be created.
     */
    @Override
    public void onDestroyView() {
        // Detach the adapter before the list view is destroyed
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.trace("");

        // The title is set on every resume; the cast assumes the host activity is an
        // AppCompatActivity.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.optimization_title);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Probes HEVC hardware support on a background thread and then updates the HEVC switch on the
     * main thread.
     */
    private static class HevcCheckTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * A weak reference keeps a pending probe from holding a fragment that has already been
         * destroyed.
         */
        private final WeakReference<PreferenceFragmentCompat> fragmentRef;

        HevcCheckTask(PreferenceFragmentCompat preferenceFragmentCompat) {
            this.fragmentRef = new WeakReference<>(preferenceFragmentCompat);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread, so a slow codec query does not block the settings UI.
            return CodecSupport.isHevcHwSupported();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            PreferenceFragmentCompat f = fragmentRef.get();
            // Skips the update when the fragment was collected or detached while the probe ran.
            if (f != null && f.isAdded()) {
                Preference preference = f.findPreference(f.getString(R.string.pref_key_hevc_support));
                if (preference != null) {
                    preference.setEnabled(aBoolean);
                    String summary = f.getString(R.string.hevc_support_title);
                    if (!aBoolean) {
                        // When HEVC is unsupported, the switch stays disabled and its title gets
                        // the not-supported text appended.
                        preference.setTitle(summary + " " + f.getString(R.string.hevc_not_supported));
                    } else {
                        preference.setTitle(summary);
                    }
                }
            }
        }
    }

}
