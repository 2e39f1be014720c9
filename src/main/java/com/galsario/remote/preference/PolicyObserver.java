/*
 * Re-applies recording rules to the session-recording screen whenever PolicyManager notifies with
 * a PolicyUpdate. update filters out other sources and payloads, then posts the work to the UI
 * thread. There it re-reads features, resets each section's visibility and, for each visible
 * section, forces or releases the switch, size and path controls as the fragment's onCreate does.
 * It writes through the fragment's shared settings field.
 */
package com.galsario.remote.preference;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.galsario.remote.R;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyUpdate;

import java.util.Observable;
import java.util.Observer;

class PolicyObserver implements Observer {
    /**
     * Kept so updates can reach the fragment's preference screen and settings; the fragment holds
     * this observer too, so each refers to the other.
     */
    final FragmentPrefSessionRecording fragment;

    PolicyObserver(final FragmentPrefSessionRecording fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Accepts only PolicyUpdate data from a PolicyManager. It returns when the activity is
        // null, since the work is posted through it.
        if (!(observable instanceof PolicyManager)) {
            // Just ignore
            return;
        } else if (!(data instanceof PolicyUpdate)) {
            // Just ignore
            return;
        } else if (fragment.getActivity() == null) {
            // Just ignore
            return;
        }

        // Observable calls update on the thread that notifies, so preference changes are posted to
        // the UI thread. The update object is captured and cast inside the task.
        fragment.getActivity().runOnUiThread(() -> {
                    final PolicyUpdate update = (PolicyUpdate) data;
                    // Features are read again on each update, so a section can appear or vanish
                    // without recreating the screen.
                    FeatureSet feature = FeatureManager.getInstance().getFeatureSet();
                    boolean teamRecording = feature.hasFeature(33);
                    boolean businessTeam = feature.isEnabled("business_team", 32, false);

                    // Rules come from the update itself rather than from the PolicyHolder read in
                    // onCreate; a null rule releases that section's controls.
                    PolicyUpdate.RecordingRule businessRule = update.businessRule;
                    PolicyUpdate.RecordingRule teamRule = update.teamRule;

                    // Visibility is reset before the section blocks, so a section whose feature
                    // went off is hidden and its controls are left untouched.
                    FragmentPrefSessionRecording.setVisibleRecursively(fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.businessCategory)), businessTeam);
                    FragmentPrefSessionRecording.setVisibleRecursively(fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.teamCategory)), teamRecording);

                    if (businessTeam) {
                        final SwitchPreference businessRecordingSwitch = (SwitchPreference) fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.businessAutoRecordingSwitch));
                        final Preference businessPathPref = fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.businessFilePathPref));
                        final WidgetPreference businessSizePref = (WidgetPreference) fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.businessFileSizePref));
                        final Preference businessLimitCategoryCont = fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.businessSizeLimitPref));

                        // Same forcing as in onCreate: the switch is checked and disabled, and
                        // the rule's size and folder are written to settings.
                        if (businessRule != null) {
                            /*
                             * (un-)check the recording switch
                             */
                            businessRecordingSwitch.setChecked(true);
                            businessRecordingSwitch.setEnabled(false);

                            /*
                             * set the file size limit
                             */
                            int businessMaxSize = businessRule.sizeLimit == null ? 0 : businessRule.sizeLimit;
                            // Uses fragment.settings, assigned in onCreate; a rule with no size
                            // limit stores 0.
                            fragment.settings.setSize(false, businessMaxSize);
                            businessSizePref.setEnabled(false);
                            businessLimitCategoryCont.setVisible(true);

                            /*
                             * set the file path
                             */
                            if (businessRule.folder == null) {
                                // A null folder keeps the stored folder and enables the
                                // path preference.
                                businessPathPref.setEnabled(true);
                            } else {
                                // An empty folder falls back to RemoteRecordings, and any other
                                // folder is stored as given.
                                if (businessRule.folder.length() == 0) {
                                    fragment.settings.setFolder(false, "RemoteRecordings");
                                    businessPathPref.setEnabled(false);
                                } else {
                                    fragment.settings.setFolder(false, businessRule.folder);
                                    businessPathPref.setEnabled(false);
                                }
                            }
                        } else {
                            // Once a rule is gone, the controls are enabled again.
                            businessRecordingSwitch.setEnabled(true);
                            businessSizePref.setEnabled(true);
                            businessPathPref.setEnabled(true);
                            businessLimitCategoryCont.setVisible(false);
                            // Unlike onCreate, the checked state is restored from settings here,
                            // because an earlier rule may have left the switch forced on.
                            // setChecked does not call the change listener, so the stored value
                            // stays the user's own.
                            businessRecordingSwitch.setChecked(fragment.settings.isAutoRecordingEnabled(false));
                        }
                        // Refreshed after the branch so the text shows what a rule just wrote, or
                        // the value that is still stored.
                        businessPathPref.setSummary(android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + fragment.settings.getFolder(false));
                        businessSizePref.setStatus(String.valueOf(fragment.settings.getSizeValue(false)));
                    }

                    if (teamRecording) {
                        final SwitchPreference teamRecordingSwitch = (SwitchPreference) fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.teamAutoRecordingSwitch));
                        final Preference teamPathPref = fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.teamFilePathPref));
                        final WidgetPreference teamSizePref = (WidgetPreference) fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.teamFileSizePref));
                        final Preference teamLimitCategoryCont = fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.teamSizeLimitPref));

                        // Team rule handling mirrors the business one with the section flag true,
                        // including the RemoteRecordings fallback for an empty folder.
                        if (teamRule != null) {
                            /*
                             * (un-)check the recording switch
                             */
                            teamRecordingSwitch.setChecked(true);
                            teamRecordingSwitch.setEnabled(false);

                            /*
                             * set the file size limit
                             */
                            int teamMaxSize = teamRule.sizeLimit == null ? 0 : teamRule.sizeLimit;
                            fragment.settings.setSize(true, teamMaxSize);
                            teamSizePref.setEnabled(false);
                            teamLimitCategoryCont.setVisible(true);

                            /*
                             * set the file path
                             */
                            if (teamRule.folder == null) {
                                teamPathPref.setEnabled(true);
                            } else {
                                if (teamRule.folder.length() == 0) {
                                    fragment.settings.setFolder(true, "RemoteRecordings");
                                    teamPathPref.setEnabled(false);
                                } else {
                                    fragment.settings.setFolder(true, teamRule.folder);
                                    teamPathPref.setEnabled(false);
                                }
                            }
                        } else {
                            teamRecordingSwitch.setEnabled(true);
                            teamSizePref.setEnabled(true);
                            teamPathPref.setEnabled(true);
                            teamLimitCategoryCont.setVisible(false);
                            // Restores the user's stored team switch value once no team rule
                            // applies.
                            teamRecordingSwitch.setChecked(fragment.settings.isAutoRecordingEnabled(true));
                        }
                        // Like the business summary, this runs after the branch, so a folder just
                        // written by a rule appears at once.
                        teamPathPref.setSummary(android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + fragment.settings.getFolder(true));
                        teamSizePref.setStatus(String.valueOf(fragment.settings.getSizeValue(true)));
                    }
                }
        );
    }
}
