package perf;

/** A tracked option as one code: 0 not available, 1 available but off, 2 available and on. */
public final class PerfFlags {
    private PerfFlags() {
    }

    public static int of(boolean available, boolean enabled) {
        return !available ? 0 : (enabled ? 2 : 1);
    }
}
