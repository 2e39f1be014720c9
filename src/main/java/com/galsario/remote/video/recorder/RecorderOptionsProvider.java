/*
 * Builds and caches one RecorderOptions for audio or video recording by combining the policy rule
 * from PolicyManager with values held in PreferenceStore. A present rule enables recording and
 * supplies the size limit, and also the folder when that is non-empty. Without a rule, the stored
 * enabled flag, size and folder are used. The folder becomes both an absolute path under the
 * public DCIM directory and a DCIM-relative path.
 */
package com.galsario.remote.video.recorder;

import android.os.Environment;
import android.text.TextUtils;

import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyUpdate;

public class RecorderOptionsProvider implements RecorderOptions.Provider {
    private final boolean audio;
    private final PreferenceStore userPrefs;
    private RecorderOptions recorder;

    public RecorderOptionsProvider(boolean audio, PreferenceStore userPrefs) throws IllegalArgumentException {
        this.audio = audio;
        this.userPrefs = userPrefs;
        if (this.userPrefs == null) {
            throw new IllegalArgumentException("IllegalArgument, userPrefs should not null");
        }
    }

    @Override
    public RecorderOptions createRecorder() {
        // The first result is cached, so later policy or preference changes are not seen by this
        // provider.
        if(recorder!=null) {return recorder;}

        final PolicyController ctrl = PolicyManager.getInstance();
        final PolicyHolder policyBean = ctrl.getPolicyBean();
        final PolicyUpdate.RecordingRule rule;
        if (audio) {
            rule = policyBean.getTeamRule();
        } else {
            rule = policyBean.getBusinessRule();
        }

        // This runs before the stored path is read below, so the reset value is the one used when
        // the rule gives no folder.
        if (rule!=null && rule.folder!=null && rule.folder.length()==0) {
            // An empty path in the rule resets the stored path (key 2 audio / 1 video) to the default folder.
            userPrefs.set(audio?2:1, "Acme");
        }

        String path = (String) (audio ? userPrefs.getValue(2, "") : userPrefs.getValue(1, ""));
        int limitSize = 0;
        boolean fromRule = false;
        boolean enable;
        if (rule != null) {
            fromRule = true;
            // enabled when the policy rule is configured.
            enable = true;
            if (rule.folder != null && !TextUtils.isEmpty(rule.folder)) {
                // Priority: policy > stored preference.
                path = rule.folder;
            }
            // A rule without sizeLimit keeps limitSize at 0.
            if (rule.sizeLimit != null) {
                limitSize = rule.sizeLimit;
            }
        } else {
            // enabled when user enable, and policy rule is cleared.
            // Keys: 6/5 enabled, 4/3 max size in MB (audio/video).
            enable = (Boolean) (audio ? userPrefs.getValue(6, false) : userPrefs.getValue(5, false));
            limitSize = (Integer) (audio ? userPrefs.getValue(4, 0): userPrefs.getValue(3, 0));
        }

        // With path "rec", the absolute path is the DCIM directory path followed by "/rec", and
        // the relative path is DIRECTORY_DCIM followed by "/rec".
        final String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + path;
        final String relativePath = Environment.DIRECTORY_DCIM + "/" + path;
        // Size is held in MB and converted to bytes, with the last factor as long, e.g. 100 MB
        // becomes 104857600 bytes and 0 stays 0.
        return recorder = new RecorderOptions.Builder()
                .setEnabled(enable)
                .setMaxSizeBytes(limitSize * 1024 * 1024L)
                .setAbsolutePath(absolutePath)
                .setRelativePath(relativePath)
                .setFromRule(fromRule)
                .build();
    }
}
