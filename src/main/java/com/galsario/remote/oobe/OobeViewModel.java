/*
 * Polls a server-list session task until it reports more devices than the count captured at
 * launch, and exposes progress as a LiveData state. startPolling records the start time and posts
 * the first poll to the main-thread handler. Each poll builds and runs a task whose callback
 * either posts SUCCESS or queues the next poll after a fixed delay. The polling flag is shared by
 * all of these: schedulePoll re-queues only while it is set, so stopPolling or a success ends the
 * loop after the current task. setInitialDeviceCount has to be called before polling starts for
 * the comparison to use the intended baseline.
 */
package com.galsario.remote.oobe;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.fulong.json.FulongServersJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SessionBuilderBase;
import com.galsario.remote.AppContext;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OobeViewModel extends AndroidViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-OOBE");
    public enum PollState { IDLE, POLLING, TIMEOUT_WARNING, SUCCESS }

    private final MutableLiveData<PollState> state = new MutableLiveData<>(PollState.IDLE);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same instance is posted and later removed, so removeCallbacks in stopPolling can find
     * it.
     */
    private Runnable pollRunnable;

    private long pollStartTime = 0;
    private boolean polling = false;
    /**
     * Limits the TIMEOUT_WARNING state to one emission per polling run; startPolling resets it.
     */
    private boolean timeoutWarned = false;

    // 3s
    private static final long POLL_INTERVAL_MS = 3000;
    // 30s
    private static final long TIMEOUT_MS = 30000;

    /**
     * Baseline from the launching intent; success requires the server count to be strictly greater
     * than it.
     */
    private int initialDeviceCount = 0;

    public OobeViewModel(@NonNull Application application) {
        super(application);
    }

    private Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * The flag is checked here rather than at each call site, so a task that completes after
     * stopPolling does not start another round.
     */
    private void schedulePoll() {
        if (polling) {
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopPolling();
    }

    public LiveData<PollState> getState() { return state; }

    public void setInitialDeviceCount(int count) {
        this.initialDeviceCount = count;
        logger.debug("OobeStepViewModel: Initial device count successfully set to {}", count);
    }

    public void startPolling() {
        // Repeat calls while a run is active do nothing, which keeps a single chain of polls and
        // the original start time.
        if (polling) return;
        polling = true;
        timeoutWarned = false;
        pollStartTime = System.currentTimeMillis();
        state.setValue(PollState.POLLING);
        logger.trace("Start polling. Base device count target: > {}", initialDeviceCount);

        pollRunnable = () -> poll();
        handler.post(pollRunnable);
    }

    public void stopPolling() {
        polling = false;
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
        state.setValue(PollState.IDLE);

        logger.trace("Stop polling.");
    }

    private void poll() {
        if (!timeoutWarned) {
            long elapsed = System.currentTimeMillis() - pollStartTime;
            // Elapsed time grows by at least 3000 ms per poll, so the eleventh poll, at 30000 ms,
            // is the earliest that can raise the warning; polling continues afterwards.
            if (elapsed >= TIMEOUT_MS) {
                timeoutWarned = true;
                state.setValue(PollState.TIMEOUT_WARNING);

                logger.trace("Polling timeout warning triggered.");
            }
        }

        PolicyController pm = PolicyManager.getInstance();
        boolean featureAllowed = pm.isFeatureAllowed(73);

        AppContext appContext = (AppContext) getAppContext().getApplicationContext();

        // A new task is built for every poll; its variant is TWO when policy feature 73 is
        // allowed, otherwise ONE.
        FulongTask task = new SessionBuilderBase.Builder(appContext.getPolicyStore().get())
                .setVersion(3)
                .setVariant(featureAllowed ? SessionBuilderBase.Variant.TWO : SessionBuilderBase.Variant.ONE)
                .setStyle(SessionBuilderBase.Style.COMPACT)
                .build();

        task.setCallback(new ConcurrentSessionCallback(((task1, resultCode, data) -> {
            switch (resultCode) {
                // finished
                case 2: {
                    SessionBuilderBase fulongTask = (SessionBuilderBase) task1;
                    FulongServersJson servers = fulongTask.getServersJson();

                    if (servers != null && servers.getServers() != null) {
                        int currentDeviceCount = servers.getServers().size();

                        // Example: with a baseline of 1, two listed servers succeed, while one
                        // server keeps polling.
                        if (currentDeviceCount > initialDeviceCount) {
                            logger.debug("OOBE Success! Device count increased from {} to {}.", initialDeviceCount, currentDeviceCount);
                            polling = false;
                            // postValue delivers on the main thread whichever thread runs the
                            // callback; polling is cleared first so no further poll is queued.
                            state.postValue(PollState.SUCCESS);
                        } else {
                            logger.trace("Polling... Device count unchanged. Current: {}, Target: > {}", currentDeviceCount, initialDeviceCount);
                            schedulePoll();
                        }
                    } else {
                        // No server list; try again
                        schedulePoll();
                    }
                    break;
                }
                default:
                    logger.trace("Task result code not finish, code: {}", resultCode);
                    // Any code other than 2 is retried after the normal interval instead of ending
                    // the run.
                    schedulePoll();
                    break;
            }
        })));
        task.execute();
    }
}
