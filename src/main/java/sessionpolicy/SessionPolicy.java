package sessionpolicy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;

/**
 * The team's rules for what a desktop session may use besides its screen, narrowed by the
 * session's own options: further session windows (multi-session) and file transfer. Without a
 * team feature there is no policy.
 */
public class SessionPolicy {
    static final String TEAM = "business_team";
    /** Team functions: file transfer, several displays. */
    static final int FUNCTION_FILE_TRANSFER = 22;
    static final int FUNCTION_MULTI_DISPLAY = 26;

    private final FeatureSet features;
    private boolean gapMirror;
    private boolean mic;

    public SessionPolicy(@NonNull FeatureSet features) {
        this.features = features;
    }

    public SessionPolicy setGapMirror(boolean allowed) {
        gapMirror = allowed;
        return this;
    }

    public SessionPolicy setMic(boolean allowed) {
        mic = allowed;
        return this;
    }

    @Nullable
    public MultiSessionPolicy getMultiSessionPolicy() {
        final FeatureItem team = features.getFeature(TEAM);
        return team == null ? null : new MultiSessionPolicy(team, gapMirror, mic);
    }

    @Nullable
    public FileTransferPolicy getFileTransferPolicy() {
        final FeatureItem team = features.getFeature(TEAM);
        return team == null ? null : new FileTransferPolicy(team);
    }
}
