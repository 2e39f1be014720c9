package policy;

/** The frame-rate options a team feature grants. */
public class FrameRateRange extends OptionRange {
    public FrameRateRange(int[] options) {
        super(options);
    }
}
