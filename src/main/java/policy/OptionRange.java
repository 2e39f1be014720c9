package policy;

import java.util.Arrays;

/** A set of granted option indexes. */
abstract class OptionRange {
    private final int[] options;

    OptionRange(int[] options) {
        this.options = options.clone();
        Arrays.sort(this.options);
    }

    public boolean supports(int option) {
        return Arrays.binarySearch(options, option) >= 0;
    }
}
