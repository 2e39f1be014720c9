package policy;

/** The resolution options a team feature grants. */
public class ResolutionRange extends OptionRange {
    public ResolutionRange(int[] options) {
        super(options);
    }
}
