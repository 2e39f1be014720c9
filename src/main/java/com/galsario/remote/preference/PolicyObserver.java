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

/**
 * Reapplies policy recording rules to an open FragmentPrefSessionRecording, using the same
 * business/team handling as its onCreate.
 */
class PolicyObserver implements Observer {
    final FragmentPrefSessionRecording fragment;

    PolicyObserver(final FragmentPrefSessionRecording fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Accepts only PolicyUpdate data from a PolicyManager. It returns when fragment.k0() is
        // null, since the work is posted through it.
        if (!(observable instanceof PolicyManager)) {
            // Just ignore
            return;
        } else if (!(data instanceof PolicyUpdate)) {
            // Just ignore
            return;
        } else if (fragment.k0() == null) {
            // Just ignore
            return;
        }

        // Observable notifies on the calling thread, so preference changes are moved onto the UI
        // thread.
        fragment.k0().runOnUiThread(() -> {
                    final PolicyUpdate update = (PolicyUpdate) data;
                    FeatureSet feature = FeatureManager.getInstance().getFeatureSet();
                    boolean teamRecording = feature.hasFeature(33);
                    boolean businessTeam = feature.isEnabled("business_team", 32, false);

                    // Rules come from the update itself, not from PolicyHolder. A null rule sends
                    // that group to the no-rule branch.
                    PolicyUpdate.RecordingRule businessRule = update.businessRule;
                    PolicyUpdate.RecordingRule teamRule = update.teamRule;

                    // Feature flags are read again on each update, so category visibility can
                    // change while the screen is open.
                    FragmentPrefSessionRecording.setVisibleRecursively(fragment.C3().findPreference(fragment.W0(R.string.businessCategory)), businessTeam);
                    FragmentPrefSessionRecording.setVisibleRecursively(fragment.C3().findPreference(fragment.W0(R.string.teamCategory)), teamRecording);

                    if (businessTeam) {
                        final SwitchPreference businessRecordingSwitch = (SwitchPreference) fragment.C3().findPreference(fragment.W0(R.string.businessAutoRecordingSwitch));
                        final Preference businessPathPref = fragment.C3().findPreference(fragment.W0(R.string.businessFilePathPref));
                        final WidgetPreference businessSizePref = (WidgetPreference) fragment.C3().findPreference(fragment.W0(R.string.businessFileSizePref));
                        final Preference businessLimitCategoryCont = fragment.C3().findPreference(fragment.W0(R.string.businessSizeLimitPref));

                        // Same forcing as in onCreate: the switch gets w1(true) and K0(false), and
                        // the rule's size and folder are written to settings.
                        if (businessRule != null) {
                            /*
                             * (un-)check the recording switch
                             */
                            businessRecordingSwitch.w1(true);
                            businessRecordingSwitch.K0(false);

                            /*
                             * set the file size limit
                             */
                            int businessMaxSize = businessRule.sizeLimit == null ? 0 : businessRule.sizeLimit;
                            // A null sizeLimit is stored as 0.
                            fragment.settings.setSize(false, businessMaxSize);
                            businessSizePref.K0(false);
                            businessLimitCategoryCont.j1(true);

                            /*
                             * set the file path
                             */
                            if (businessRule.folder == null) {
                                // A null folder keeps the stored folder and sets K0(true) on the
                                // path preference.
                                businessPathPref.K0(true);
                            } else {
                                // An empty folder is stored as "RemoteRecordings".
                                if (businessRule.folder.length() == 0) {
                                    fragment.settings.setFolder(false, "RemoteRecordings");
                                    businessPathPref.K0(false);
                                } else {
                                    fragment.settings.setRecordingFolder(false, businessRule.folder);
                                    businessPathPref.K0(false);
                                }
                            }
                        } else {
                            // Once a rule is gone, the controls get K0(true) again.
                            businessRecordingSwitch.K0(true);
                            businessSizePref.K0(true);
                            businessPathPref.K0(true);
                            businessLimitCategoryCont.j1(false);
                            // Puts back the user's stored value, replacing the true forced while a
                            // rule applied.
                            businessRecordingSwitch.w1(fragment.settings.isAutoRecordingEnabled(false));
                        }
                        // The path summary and size status follow the values just written to
                        // settings.
                        businessPathPref.e1(android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + fragment.settings.getFolder(false));
                        businessSizePref.setStatus(String.valueOf(fragment.settings.getSizeValue(false)));
                    }

                    // Team handling mirrors business, passing true to select the team keys and
                    // values.
                    if (teamRecording) {
                        final SwitchPreference teamRecordingSwitch = (SwitchPreference) fragment.C3().findPreference(fragment.W0(R.string.teamAutoRecordingSwitch));
                        final Preference teamPathPref = fragment.C3().findPreference(fragment.W0(R.string.teamFilePathPref));
                        final WidgetPreference teamSizePref = (WidgetPreference) fragment.C3().findPreference(fragment.W0(R.string.teamFileSizePref));
                        final Preference teamLimitCategoryCont = fragment.C3().findPreference(fragment.W0(R.string.teamSizeLimitPref));

                        if (teamRule != null) {
                            /*
                             * (un-)check the recording switch
                             */
                            teamRecordingSwitch.w1(true);
                            teamRecordingSwitch.K0(false);

                            /*
                             * set the file size limit
                             */
                            int teamMaxSize = teamRule.sizeLimit == null ? 0 : teamRule.sizeLimit;
                            fragment.settings.setSize(true, teamMaxSize);
                            teamSizePref.K0(false);
                            teamLimitCategoryCont.j1(true);

                            /*
                             * set the file path
                             */
                            if (teamRule.folder == null) {
                                teamPathPref.K0(true);
                            } else {
                                if (teamRule.folder.length() == 0) {
                                    fragment.settings.setFolder(true, "RemoteRecordings");
                                    teamPathPref.K0(false);
                                } else {
                                    fragment.settings.setRecordingFolder(true, teamRule.folder);
                                    teamPathPref.K0(false);
                                }
                            }
                        } else {
                            teamRecordingSwitch.K0(true);
                            teamSizePref.K0(true);
                            teamPathPref.K0(true);
                            teamLimitCategoryCont.j1(false);
                            teamRecordingSwitch.w1(fragment.settings.isAutoRecordingEnabled(true));
                        }
                    }
                }
        );
    }
}
