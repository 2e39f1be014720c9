package retry;

/** Outcome of {@link RetryController#next()}. */
public final class RetryResult {
    public static final int SCHEDULED = 0;
    public static final int FINISHED = 1;

    private RetryResult() {
    }

    public static boolean isFinished(int result) {
        return result == FINISHED;
    }
}
