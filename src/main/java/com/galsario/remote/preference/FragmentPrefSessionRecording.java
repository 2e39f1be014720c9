/*
 * Builds the session-recording settings screen for the logged-in account, with a business section
 * and a team section that each hold an auto-recording switch, a file-path entry and a file-size
 * entry backed by UserPrefs. onCreate inflates the screen and shows each section only when its
 * feature is on. A recording rule from PolicyManager can then force the switch on, write the size
 * and folder into settings and lock the matching controls. The path and size entries open dialog
 * fragments whose confirm listeners refresh the summary and status from settings, and those
 * listeners are re-attached after recreation. While resumed, the fragment registers a
 * PolicyObserver that re-applies rules when policy changes.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.preference.dialog.FilePathDialogFragment;
import com.galsario.remote.preference.dialog.SizeLimitDialogFragment;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyUpdate;

import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPrefSessionRecording extends PreferenceFragmentCompat {

    public static final String TAG = "FragmentPrefSessionRecording";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * Refreshes the path summary after the path dialog confirms; sos picks the team preference
     * when true and the business one when false. The summary is the public DCIM directory plus "/"
     * plus the stored folder, so a stored folder RemoteRecordings shows as <DCIM
     * path>/RemoteRecordings.
     */
    private final FilePathDialogFragment.OnConfirmListener filePathListener = (dialog, which, sos) -> {
        Preference pref = getPreferenceScreen().findPreference(getString(sos ? R.string.teamFilePathPref : R.string.businessFilePathPref));
        pref.setSummary(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + this.settings.getFolder(sos));
    };
    /**
     * Shows the stored size value for the section chosen by sos as the entry's status text; for
     * example, a stored 0 shows as "0".
     */
    private final SizeLimitDialogFragment.OnConfirmListener fileSizeListener = (dialog, which, sos) -> {
        WidgetPreference fileSizePref = (WidgetPreference) getPreferenceScreen().findPreference(getString(sos ? R.string.teamFileSizePref : R.string.businessFileSizePref));
        fileSizePref.setStatus(String.valueOf(this.settings.getSizeValue(sos)));

    };

    /**
     * The confirm listeners are fields of this fragment, so a dialog that the FragmentManager
     * restores after recreation would have none. This looks each dialog up by the same tag used
     * when showing it and attaches the current listener. With a null bundle nothing was restored,
     * so it does nothing.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fm = getParentFragmentManager();
            DialogFragment dlgFragment =
                    (DialogFragment) fm.findFragmentByTag("DialogFragmentFilePath");
            if (dlgFragment != null) {
                ((FilePathDialogFragment) dlgFragment).setOnConfirmListener(filePathListener);
            }
            dlgFragment = (DialogFragment) fm.findFragmentByTag("DialogFragmentFileSizeLimit");
            if (dlgFragment != null) {
                ((SizeLimitDialogFragment) dlgFragment).setOnConfirmListener(fileSizeListener);
            }
        }
    }

    /**
     * Per-account preferences shared with PolicyObserver and both dialog listeners. Assigned in
     * onCreate, and left null when onCreate returns early for a missing account.
     */
    UserPrefs settings;

    /**
     * Added to PolicyManager in onResume and removed in onPause, so policy updates reach this
     * screen only while it is resumed.
     */
    private final Observer policyObserver = new PolicyObserver(this);

    /**
     * Applies setVisible to p and then to every descendant, depth first. p must not be null,
     * because p.setVisible runs before the type check.
     */
    static void setVisibleRecursively(Preference p, boolean visible) {
        p.setVisible(visible);
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pg = (PreferenceGroup) p;
            int n = pg.getPreferenceCount();
            for (int i = 0; i < n; i++) {
                Preference childP = pg.getPreference(i);
                setVisibleRecursively(childP, visible);
            }
        }
    }

    /**
     * Shows the path dialog for the team section when isSOS is true and for the business section
     * otherwise, passing the DCIM path as the base directory. The tag lookup keeps a second tap
     * from stacking a second dialog.
     */
    private void showFilePathDialog(boolean isSOS) {
        String dir = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM).getAbsolutePath();

        FragmentManager fm = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DialogFragmentFilePath");
        if (dialog == null) {
            try {
                dialog = (DialogFragment) FilePathDialogFragment.newInstance(new FilePathDialogFragment.Arguments(isSOS, dir));
                // show only schedules a fragment transaction, so the listener set right after it
                // is in place before the user can confirm. An IllegalStateException, such as one
                // thrown after state is saved, is dropped and no dialog appears.
                dialog.show(fm, "DialogFragmentFilePath");
                ((FilePathDialogFragment) dialog).setOnConfirmListener(filePathListener);    // set listener immediately
            } catch (IllegalStateException e) {
            }
        } else {
            LOG.trace("already shown {} dialog", "DialogFragmentFilePath");
        }
    }

    /**
     * Same flow as showFilePathDialog, for the size-limit dialog under its own tag.
     */
    private void showFileSizeLimitDialog(boolean isSOS) {
        FragmentManager fm = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DialogFragmentFileSizeLimit");
        if (dialog == null) {
            try {
                dialog = (DialogFragment) SizeLimitDialogFragment.newInstance(new SizeLimitDialogFragment.SizeLimitArguments(isSOS));
                dialog.show(fm, "DialogFragmentFileSizeLimit");
                ((SizeLimitDialogFragment) dialog).setOnConfirmListener(fileSizeListener); // set listener immediately
            } catch (IllegalStateException e) {
            }
        } else {
            LOG.trace("already shown {} dialog", "DialogFragmentFileSizeLimit");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.trace("");

        // Without a login option there is no account to key preferences on. It logs out with
        // auto-login and finishes the activity, returning before settings is assigned.
        AccountItem accountItem = ((RemoteApp) getActivity().getApplication()).getLoginInfo().getLoginOption();
        if (accountItem == null) {
            ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        settings = new UserPrefs(getActivity().getApplicationContext(), accountItem);


        PreferenceManager pm = getPreferenceManager();
        // Points the preference manager at the preference file named by settings, in private mode
        // (0), so values the framework persists land in the account's file.
        pm.setSharedPreferencesName(settings.getPrefsName());
        pm.setSharedPreferencesMode(0);

        // Each section is shown only when its feature is on, and the rules below are applied only
        // to visible sections.
        FeatureSet feature = FeatureManager.getInstance().getFeatureSet();
        boolean teamRecording = feature.hasFeature(33);
        boolean businessTeam = feature.isEnabled("business_team", 32, false);

        PolicyUpdate.RecordingRule businessRule = null;
        PolicyUpdate.RecordingRule teamRule = null;
        // A null holder leaves both rules null, which takes the no-rule branch in each section.
        PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        if (policyHolder != null) {
            businessRule = policyHolder.getBusinessRule();
        }
        if (policyHolder != null) {
            teamRule = policyHolder.getTeamRule();
        }

        // getPreferenceScreen is already filled here because super.onCreate ran
        // onCreatePreferences.
        setVisibleRecursively(getPreferenceScreen().findPreference(getString(R.string.businessCategory)), businessTeam);
        setVisibleRecursively(getPreferenceScreen().findPreference(getString(R.string.teamCategory)), teamRecording);

        if (businessTeam) {
            final SwitchPreference businessRecordingSwitch = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.businessAutoRecordingSwitch));
            final Preference businessPathPref = getPreferenceScreen().findPreference(getString(R.string.businessFilePathPref));
            final WidgetPreference businessSizePref = (WidgetPreference) getPreferenceScreen().findPreference(getString(R.string.businessFileSizePref));
            final Preference businessLimitCategoryCont = getPreferenceScreen().findPreference(getString(R.string.businessSizeLimitPref));

            businessPathPref.setOnPreferenceClickListener(preference -> {
                showFilePathDialog(false);
                return false;
            });

            businessSizePref.setOnPreferenceClickListener(preference -> {
                showFileSizeLimitDialog(false);
                return true;
            });

            // Starts from the stored value; a rule below may override it with checked.
            businessRecordingSwitch.setChecked(settings.isAutoRecordingEnabled(false));

            // Saves the user's toggles into settings under the business section flag (false).
            businessRecordingSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                settings.setAutoRecording(false, (Boolean) newValue);
                return true;
            });

            // A rule checks and disables the switch whatever the user stored.
            if (businessRule != null) {
                /*
                 * (un-)check the recording switch
                 */
                businessRecordingSwitch.setChecked(true);
                businessRecordingSwitch.setEnabled(false);

                /*
                set the file size limit
                 */
                int businessMaxSize = businessRule.sizeLimit == null ? 0 : businessRule.sizeLimit;
                // The rule's limit, or 0 when it has none, overwrites the stored size; for
                // example, a null sizeLimit stores 0 and the status below then shows "0".
                settings.setSize(false, businessMaxSize);
                businessSizePref.setEnabled(false);
                // The size-limit container is shown only while a rule is in force.
                businessLimitCategoryCont.setVisible(true);


                /*
                set the file path
                 */
                if (businessRule.folder == null) {
                    // A rule with a null folder keeps the stored folder and enables the
                    // path preference.
                    businessPathPref.setEnabled(true);
                } else {
                    // An empty folder falls back to RemoteRecordings, and any other value is
                    // stored as given; both cases lock the path entry.
                    if (businessRule.folder.length() == 0) {
                        settings.setFolder(false, "RemoteRecordings");
                        businessPathPref.setEnabled(false);
                    } else {
                        settings.setFolder(false, businessRule.folder);
                        businessPathPref.setEnabled(false);
                    }
                }
            } else {
                // With no rule every control is enabled and the size-limit container is
                // hidden. Stored values are left as they are.
                businessRecordingSwitch.setEnabled(true);
                businessSizePref.setEnabled(true);
                businessPathPref.setEnabled(true);
                businessLimitCategoryCont.setVisible(false);
            }
            // Set after the rule branch so the summary and status show the values a rule just
            // wrote.
            businessPathPref.setSummary(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + settings.getFolder(false));
            businessSizePref.setStatus(String.valueOf(settings.getSizeValue(false)));
        }

        // The team section mirrors the business one with the section flag true.
        if (teamRecording) {
            final SwitchPreference teamRecordingSwitch = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.teamAutoRecordingSwitch));
            final Preference teamPathPref = getPreferenceScreen().findPreference(getString(R.string.teamFilePathPref));
            final WidgetPreference teamSizePref = (WidgetPreference) getPreferenceScreen().findPreference(getString(R.string.teamFileSizePref));
            final Preference teamLimitCategoryCont = getPreferenceScreen().findPreference(getString(R.string.teamSizeLimitPref));

            teamPathPref.setOnPreferenceClickListener(preference -> {
                showFilePathDialog(true);
                return false;
            });

            teamSizePref.setOnPreferenceClickListener(preference -> {
                showFileSizeLimitDialog(true);
                return true;
            });

            teamRecordingSwitch.setChecked(settings.isAutoRecordingEnabled(true));

            teamRecordingSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                settings.setAutoRecording(true, (Boolean) newValue);
                return true;
            });

            // Same forcing as the business rule; an empty team folder also becomes
            // RemoteRecordings.
            if (teamRule != null) {
                /*
                 * (un-)check the recording switch
                 */
                teamRecordingSwitch.setChecked(true);
                teamRecordingSwitch.setEnabled(false);

                /*
                set the file size limit
                 */
                int teamMaxSize = teamRule.sizeLimit == null ? 0 : teamRule.sizeLimit;
                settings.setSize(true, teamMaxSize);
                teamSizePref.setEnabled(false);
                teamLimitCategoryCont.setVisible(true);


                /*
                set the file path
                 */
                if (teamRule.folder == null) {
                    teamPathPref.setEnabled(true);
                } else {
                    if (teamRule.folder.length() == 0) {
                        settings.setFolder(true, "RemoteRecordings");
                        teamPathPref.setEnabled(false);
                    } else {
                        settings.setFolder(true, teamRule.folder);
                        teamPathPref.setEnabled(false);
                    }
                }
            } else {
                teamRecordingSwitch.setEnabled(true);
                teamSizePref.setEnabled(true);
                teamPathPref.setEnabled(true);
                teamLimitCategoryCont.setVisible(false);
            }
            teamPathPref.setSummary(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + settings.getFolder(true));
            teamSizePref.setStatus(String.valueOf(settings.getSizeValue(true)));
        }

        // Runs last, once both sections are set up, to re-attach listeners to dialogs restored
        // from a previous instance; it is skipped when onCreate returned early.
        restoreDialogListeners(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Called from super.onCreate, so the screen exists before onCreate's lookups.
        setPreferencesFromResource(R.xml.session_recording_prefs, s);
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list view before the superclass tears the view down.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("");
        // Expects the host to be an AppCompatActivity; the title is set only when that activity
        // has an action bar.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.sessionRecordingTitle);
        }

        PolicyManager pm = (PolicyManager) PolicyManager.getInstance();
        pm.addObserver(policyObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        PolicyManager pm = (PolicyManager) PolicyManager.getInstance();
        pm.deleteObserver(policyObserver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
