package sessionpolicy;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.feature.FeatureItem;

/**
 * Further session windows beside a desktop session: 0 a window mirroring another display (the
 * team allows several displays and the session allows mirroring), 1 a voice window (the session
 * allows the microphone).
 */
public class MultiSessionPolicy {
    public static final int MIRROR = 0;
    public static final int VOICE = 1;

    private final boolean mirror;
    private final boolean voice;

    MultiSessionPolicy(@NonNull FeatureItem team, boolean gapMirror, boolean mic) {
        mirror = team.isEnabled() && team.hasFunction(SessionPolicy.FUNCTION_MULTI_DISPLAY) && gapMirror;
        voice = team.isEnabled() && mic;
    }

    public boolean isAllowed(int kind) {
        switch (kind) {
            case MIRROR:
                return mirror;
            case VOICE:
                return voice;
            default:
                return false;
        }
    }
}
