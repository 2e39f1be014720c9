package policy;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;

/**
 * The video and audio options a team feature grants. Primary mode reads the business team,
 * otherwise the support (SOS) team. Frame-rate options are the feature's functions from
 * {@link #FPS_FUNCTION_BASE}, resolution options those from {@link #RESOLUTION_FUNCTION_BASE};
 * the audio sample rate is the feature's level. Strict mode reads only that team's feature;
 * otherwise any switched-on feature may grant an option.
 */
public class FeaturePolicy {
    public static final String PRIMARY_FEATURE = "business_team";
    public static final String SECONDARY_FEATURE = "support_team";
    public static final int FPS_FUNCTION_BASE = 40;
    public static final int RESOLUTION_FUNCTION_BASE = 48;
    public static final int OPTION_COUNT = 8;

    private final FeatureSet featureSet;
    private boolean primaryMode = true;
    private boolean strictMode = true;

    public FeaturePolicy(FeatureSet featureSet) {
        this.featureSet = featureSet != null ? featureSet : FeatureSet.EMPTY;
    }

    public FeaturePolicy setPrimaryMode(boolean primaryMode) {
        this.primaryMode = primaryMode;
        return this;
    }

    public FeaturePolicy setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    /** Null when the mode's team feature is missing or off. */
    @Nullable
    public FrameRateRange getFrameRate() {
        final int[] options = options(FPS_FUNCTION_BASE);
        return options == null ? null : new FrameRateRange(options);
    }

    @Nullable
    public ResolutionRange getResolution() {
        final int[] options = options(RESOLUTION_FUNCTION_BASE);
        return options == null ? null : new ResolutionRange(options);
    }

    /** Never null: a missing feature gives rate 0. */
    public AudioSampleRate getAudioSampleRate() {
        return new AudioSampleRate(featureSet.getFeatureLevel(featureName()));
    }

    private String featureName() {
        return primaryMode ? PRIMARY_FEATURE : SECONDARY_FEATURE;
    }

    @Nullable
    private int[] options(int base) {
        final FeatureItem item = featureSet.getFeature(featureName());
        if (item == null || !item.isEnabled()) {
            return null;
        }
        int n = 0;
        final int[] all = new int[OPTION_COUNT];
        for (int i = 0; i < OPTION_COUNT; i++) {
            if (item.hasFunction(base + i) || (!strictMode && featureSet.hasFunction(base + i))) {
                all[n++] = i;
            }
        }
        final int[] granted = new int[n];
        System.arraycopy(all, 0, granted, 0, n);
        return granted;
    }
}
