package com.galsario.remote.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongUpdateJson;
import com.galsario.remote.Resource;
import com.galsario.remote.TrustStore;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.update.worker.CheckUpdateWorker2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for a newer app version through CheckUpdateWorker2 on a schedule or on request,
 * downloads the APK when asked and publishes each outcome as an UpdateState.
 */
public class UpdateManager {
    private static final Logger logger = LoggerFactory.getLogger("ST-Update");

    /**
     * One outcome. A screen that handled it calls consume(), so other screens don't repeat it;
     * visible states come from checks the user asked for.
     */
    public abstract static class UpdateState {
        private boolean consumed;
        private final boolean visible;

        UpdateState(boolean visible) {
            this.visible = visible;
        }

        public synchronized void consume() {
            consumed = true;
        }

        public synchronized boolean isConsumed() {
            return consumed;
        }

        public boolean isVisible() {
            return visible;
        }

        public interface ApkInfo {
            String getApkPath();
        }

        public static class UpdateAvailableState extends UpdateState {
            public final String url;
            public final String version;
            public final String notes;
            public final String notesHtml;
            public final String notesUrl;

            public UpdateAvailableState(boolean visible, String url, String version, String notes, String notesHtml, String notesUrl) {
                super(visible);
                this.url = url;
                this.version = version;
                this.notes = notes;
                this.notesHtml = notesHtml;
                this.notesUrl = notesUrl;
            }
        }

        public static class UpdateDownloadedState extends UpdateState implements ApkInfo {
            private final String apkPath;

            public UpdateDownloadedState(String apkPath) {
                super(true);
                this.apkPath = apkPath;
            }

            @Override
            public String getApkPath() {
                return apkPath;
            }
        }

        public static class UpdateErrorState extends UpdateState {
            public UpdateErrorState(boolean visible) {
                super(visible);
            }
        }

        /** A check is queued and waits for its turn. */
        public static class Waiting extends UpdateState {
            public Waiting(boolean visible) {
                super(visible);
            }
        }

        /** A check is running. */
        public static class InProgress extends UpdateState {
            public InProgress(boolean visible) {
                super(visible);
            }
        }

        /** The check ran and found no newer version. */
        public static class UpdateMessageState extends UpdateState {
            public UpdateMessageState(boolean visible) {
                super(visible);
            }
        }
    }

    private final Context context;
    private final String version;
    private final String productCode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<UpdateState> state = new MutableLiveData<>();
    private UpdateListener notifier;
    private TrustStore trustStore;
    private FulongContext policyStore;
    private LookupContext2 lookupClient;
    private volatile UpdateState.UpdateAvailableState available;
    private boolean polling;
    private Runnable scheduled;

    public UpdateManager(Context context, String version, String productCode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.version = version;
        this.productCode = productCode;
    }

    public void setNotifier(UpdateListener notifier) {
        this.notifier = notifier;
    }

    public void setTrustStore(TrustStore trustStore) {
        this.trustStore = trustStore;
    }

    public void setPolicyStore(FulongContext policyStore) {
        this.policyStore = policyStore;
    }

    public void setLookupClient(LookupContext2 lookupClient) {
        this.lookupClient = lookupClient;
    }

    public LiveData<UpdateState> getState() {
        return state;
    }

    public boolean isUpdateAvailable() {
        return available != null;
    }

    /**
     * Starts the schedule once per process: first check after delayMs, then every
     * intervalMinutes (none when zero or less). Later calls keep the running schedule.
     */
    public synchronized void startPolling(long delayMs, long intervalMinutes) {
        if (polling) return;
        schedule(delayMs, intervalMinutes, false);
    }

    public synchronized void schedule(long delayMs, long intervalMinutes, boolean visible) {
        stop();
        polling = true;
        scheduled = new Runnable() {
            @Override
            public void run() {
                checkForUpdate(0L, 0, visible);
                if (intervalMinutes > 0) {
                    handler.postDelayed(this, TimeUnit.MINUTES.toMillis(intervalMinutes));
                }
            }
        };
        handler.postDelayed(scheduled, Math.max(0L, delayMs));
    }

    public synchronized void stop() {
        if (scheduled != null) handler.removeCallbacks(scheduled);
        scheduled = null;
        polling = false;
    }

    /** A check the user asked for. */
    public void refresh() {
        checkForUpdate(0L, 0, true);
    }

    /** Drops the schedule and the known update, e.g. when the backend changes. */
    public void reset() {
        stop();
        available = null;
        state.postValue(null);
    }

    /**
     * Queues one CheckUpdateWorker2 run with this context and lookup, and publishes its result.
     */
    public void checkForUpdate(long delayMs, int mode, boolean visible) {
        final FulongContext flContext = policyStore;
        if (flContext == null) {
            logger.warn("no context for update check");
            state.postValue(new UpdateState.UpdateErrorState(visible));
            return;
        }
        final LookupContext2 lookup = lookupClient;
        CheckUpdateWorker2.instanceListener = w -> {
            w.setFulongContext(flContext);
            w.setLookupConfig(lookup);
        };
        CheckUpdateWorker2.WorkerArgs args = new CheckUpdateWorker2.WorkerArgs.WorkerArgsBuilder()
                .setProductCode(productCode)
                .setUuid(flContext.getDeviceUuid())
                .setVersion(version)
                .build();
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CheckUpdateWorker2.class)
                .setInputData(CheckUpdateWorker2.WorkerArgs.toData(args))
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .build();
        try {
            final WorkManager wm = WorkManager.getInstance(context);
            wm.enqueue(request);
            handler.post(() -> {
                final LiveData<WorkInfo> info = wm.getWorkInfoByIdLiveData(request.getId());
                info.observeForever(new androidx.lifecycle.Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        if (workInfo == null) return;
                        if (!workInfo.getState().isFinished()) {
                            state.setValue(workInfo.getState() == WorkInfo.State.RUNNING
                                    ? new UpdateState.InProgress(visible) : new UpdateState.Waiting(visible));
                            return;
                        }
                        info.removeObserver(this);
                        onChecked(request.getId(), visible);
                    }
                });
            });
        } catch (IllegalStateException e) {
            logger.error("update check not queued: {}", e.getMessage());
            state.postValue(new UpdateState.UpdateErrorState(visible));
        }
    }

    private void onChecked(UUID id, boolean visible) {
        final Resource<CheckUpdateWorker2.UpdateResult> r = CheckUpdateWorker2.getCache().get(id.toString());
        if (r == null || !r.isSuccess()) {
            state.postValue(new UpdateState.UpdateErrorState(visible));
            return;
        }
        final FulongUpdateJson json = r.data != null ? r.data.json : null;
        if (json == null || json.getVersion() == null || compareVersions(json.getVersion(), version) <= 0) {
            available = null;
            state.postValue(new UpdateState.UpdateMessageState(visible));
            return;
        }
        final UpdateState.UpdateAvailableState s = new UpdateState.UpdateAvailableState(visible,
                json.getUrl(), json.getVersion(), json.getNotes(), r.data.notes, json.getNotesUrl());
        available = s;
        state.postValue(s);
    }

    /** Dotted numeric versions compared part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        final String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            final int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Downloads the available APK into the cache folder, reporting progress to the notifier.
     */
    public void startUpdate() {
        final UpdateState.UpdateAvailableState s = available;
        if (s == null || s.url == null) {
            state.postValue(new UpdateState.UpdateErrorState(true));
            return;
        }
        executor.execute(() -> {
            final File dir = new File(context.getCacheDir(), "update");
            final File apk = new File(dir, "RemoteClient.apk");
            HttpURLConnection conn = null;
            try {
                dir.mkdirs();
                conn = (HttpURLConnection) new URL(s.url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                final int total = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    final byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (notifier != null && total > 0) {
                            notifier.onDownloadProgress(s.url, apk.getPath(), total, (int) (done * 100 / total));
                        }
                    }
                }
                if (notifier != null) notifier.onDownloadDone();
                state.postValue(new UpdateState.UpdateDownloadedState(apk.getPath()));
            } catch (Exception e) {
                logger.error("update download failed: {}", e.getMessage());
                if (notifier != null) notifier.onDownloadDone();
                state.postValue(new UpdateState.UpdateErrorState(true));
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }
}
