package retry;

/** Runs attempts one after another on a policy's delays until the policy gives up. */
public interface RetryController {
    interface Listener {
        void onRetry(long time);

        void onFinish();
    }

    void setListener(Listener listener);

    /** Starts a new series from the first attempt. */
    void start();

    /** Schedules the next attempt; returns a {@link RetryResult} value. */
    int next();
}
