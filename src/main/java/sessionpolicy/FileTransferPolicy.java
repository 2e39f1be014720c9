package sessionpolicy;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.feature.FeatureItem;

/**
 * File transfer beside a desktop session: 0 upload, 1 download, 2 both ways; the team's file
 * transfer function allows all of them.
 */
public class FileTransferPolicy {
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    public static final int BOTH = 2;

    private final boolean allowed;

    FileTransferPolicy(@NonNull FeatureItem team) {
        allowed = team.isEnabled() && team.hasFunction(SessionPolicy.FUNCTION_FILE_TRANSFER);
    }

    public boolean isAllowed(int direction) {
        return allowed && direction >= UPLOAD && direction <= BOTH;
    }
}
