package retry;

/** When to try again: a delay in ms before the next attempt, or -1 to give up. */
public interface RetryPolicy {
    long getNextDelay();

    /** Counts an attempt; throws IllegalStateException once no attempt is left. */
    long incrementAttempt() throws IllegalStateException;

    void reset();
}
