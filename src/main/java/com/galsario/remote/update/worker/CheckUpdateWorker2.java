/*
 * Runs one background update check under WorkManager and reports its progress and outcome through
 * a process-wide NamedCache keyed by this work request's id; the worker's own output data is
 * always empty. The constructor hands each new instance to instanceListener, and a FulongContext
 * (optionally with a LookupContext2) must be set through the setters before doWork runs, or the
 * check fails. doWork reads the arguments and resolves an API address: the context's own, else a
 * cached FQDN, else a fresh lookup. It then runs an UpdateTask and fetches release notes when the
 * result links to them. currentTask is shared with onStopped so a stopped job can cancel the
 * running task.
 */
package com.galsario.remote.update.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;


import cache.NamedCache;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongUpdateJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.TaskExecutor;
import com.galsario.fulong.task.UpdateTask;
import com.galsario.remote.Resource;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.LookupContext;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupWorker;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.work.InstanceListener;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckUpdateWorker2 extends Worker {
    /**
     * Name given to the shared NamedCache; entries inside it are keyed by work id, not by this
     * value.
     */
    public static final String CACHE_KEY = "update";
    private final static Logger logger = LoggerFactory.getLogger("ST-Update");

    /**
     * Static, so a single listener sees every instance of this worker as it is constructed.
     */
    public static InstanceListener<CheckUpdateWorker2> instanceListener;

    private FulongContext fulongContext;
    private LookupContext2 lookupConfig;
    /**
     * Set in doWork before the task runs and read by onStopped, which cancels it and clears the
     * field.
     */
    private UpdateTask currentTask;

    /**
     * Outcome stored in the cache on success. notes stays null when the update info has no notes
     * URL, and is an empty or partial string when downloading the notes fails.
     */
    public static class UpdateResult {
        public final FulongUpdateJson json;
        public final String notes;

        public UpdateResult(FulongUpdateJson json, String notes) {
            this.json = json;
            this.notes = notes;
        }
    }

    /**
     * Input data contract: isValid requires only product code and uuid, so version may be null.
     * The uuid is only checked for presence; createTask takes the device id from the context
     * instead.
     */
    public static class WorkerArgs {
        private static final String KEY_PRODUCT_CODE = "ARG_PRODUCT_CODE";
        private static final String KEY_UUID = "ARG_UUID";
        private static final String KEY_VERSION = "ARG_VERSION";

        private final String productCode;
        private final String uuid;
        private final String version;

        @NonNull
        public static WorkerArgs fromData(@NonNull Data data) {
            String productCode = data.getString(KEY_PRODUCT_CODE);
            String uuid = data.getString(KEY_UUID);
            String version = data.getString(KEY_VERSION);
            WorkerArgsBuilder b = new WorkerArgsBuilder()
                    .setProductCode(productCode)
                    .setUuid(uuid)
                    .setVersion(version);
            return b.build();
        }

        public static Data toData(@NonNull WorkerArgs args) {
            Data.Builder b = new Data.Builder()
                    .putString(KEY_PRODUCT_CODE, args.productCode)
                    .putString(KEY_UUID, args.uuid)
                    .putString(KEY_VERSION, args.version);
            return b.build();
        }

        public boolean isValid() {
            return productCode != null && uuid != null;
        }

        private WorkerArgs(WorkerArgsBuilder b) {
            this.productCode = b.productCode;
            this.uuid = b.uuid;
            this.version = b.version;
        }

        public static class WorkerArgsBuilder {
            private String productCode;
            private String uuid;
            private String version;

            public WorkerArgs build() {
                return new WorkerArgs(this);
            }

            public WorkerArgsBuilder setProductCode(String productCode) {
                this.productCode = productCode;
                return this;
            }

            public WorkerArgsBuilder setUuid(String uuid) {
                this.uuid = uuid;
                return this;
            }

            public WorkerArgsBuilder setVersion(String version) {
                this.version = version;
                return this;
            }
        }
    }

    private static NamedCache<String, Resource<UpdateResult>> cache;

    /**
     * Created lazily on first call and shared by all instances; synchronized so two threads racing
     * on the first call get the same cache.
     */
    public static final synchronized NamedCache<String, Resource<UpdateResult>> getCache() {
        if (cache == null) {
            cache = new NamedCache<>(CACHE_KEY);
        }
        return cache;
    }

    public CheckUpdateWorker2(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        if(instanceListener != null) {
            instanceListener.onCreated(this);
        }
    }

    /**
     * An API URL already in the context wins and no lookup runs, even with lookupConfig set; with
     * no context URL and no lookupConfig the result is null. Otherwise a cached FQDN is used if it
     * is valid for the current lookup endpoint, else a live lookup is made. Every failure yields
     * null, which createTask turns into a failed job.
     */
    private URL resolveApiUrl() {
        FulongContext flContext = fulongContext;
        if (flContext == null ) {
            logger.warn("flContext is null");
            return null;
        }

        URL flApiUrl = flContext.getApiUrl();
        URL apiUrl = flApiUrl;
        logger.trace("fulong default adiAddress:{}", apiUrl);

        LookupContext2 lookupContext = lookupConfig;
        if (lookupContext != null) {
            // This local shadows the lookupConfig field; below here the name refers to the address
            // customizer, not the LookupContext2.
            final AddressProvider.LookupConfig lookupConfig = lookupContext.getFqdnCustomizer();

            String lookupEndpoint = LookupClient.getInstance().getEndpoint();
            String lookupNetId = flContext.getNetId();

            if (flApiUrl == null) {
                final FqdnBean lastFqdn = LookupManager.getCachedFqdn();
                boolean isValidFqdn = lastFqdn != null && FqdnBean.isValid(lastFqdn, lookupEndpoint);
                logger.trace("lastFqdn isValid:{}, {}", isValidFqdn, lastFqdn);

                if (isValidFqdn) {
                    apiUrl = toUrl(lastFqdn.getApi());
                } else {
                    // The server index for the context's net id becomes the infrastructure
                    // generation. It is set on the customizer before the customizer is passed to
                    // ServerAddressFactory and LookupManager, and it is also placed in the lookup
                    // context.
                    int gen = lookupContext.getServerIndex(lookupNetId);
                    lookupConfig.setInfraGen(gen);

                    final LookupPersist persist = lookupContext.getPersist();
                    final LookupManager lookup = new LookupManager(
                            persist,
                            new ServerAddressFactory(lookupConfig).resolveAddresses(),
                            lookupContext.getVersion()
                    ).setFqdnCustomizer(lookupConfig);

                    final String purpose = "signup";
                    LookupWorker.Resource lookupResult = lookup.resolveFqdn(new LookupContext.LookupContextBuilder()
                            .setInfraGen(gen)
                            .setPurpose(purpose)
                            .setGluVersion(lookupConfig.version)
                            .build());
                    // No result, or any result other than RESULT_SUCCESS, counts as a failed lookup.
                    if (lookupResult == null || lookupResult.result != LookupWorker.RESULT_SUCCESS) {
                        logger.warn("lookup data:{}", lookupResult);
                        apiUrl = null;
                    } else {
                        // On success the result data is cast to FqdnBean; its API string goes
                        // through toUrl, so a malformed address also ends as null.
                        apiUrl = toUrl(((FqdnBean) lookupResult.data).getApi());
                    }
                }
            }
        }

        return apiUrl;
    }

    /** Null for a malformed address. */
    private static URL toUrl(String address) {
        try {
            return StringUtils.toUrl(address);
        } catch (java.net.MalformedURLException e) {
            // Logged so a bad address from the cache or a lookup can be traced; callers treat the
            // null as having no address.
            logger.warn("bad api address:{}", address);
            return null;
        }
    }

    /**
     * Returns null when there is no context or no address. The task gets a copy built from the
     * context with the account cleared and the resolved URL set, and the device id comes from that
     * copy.
     */
    private UpdateTask createTask(@NonNull WorkerArgs args) {
        if (fulongContext == null) {
            logger.warn("flContext is null");
            return null;
        }

        URL apiUrl = resolveApiUrl();
        if (apiUrl == null) {
            return null;
        }

        FulongContext context = FulongContext.newBuilder(fulongContext)
                .setAccount(null, null)
                .setApiUrl(apiUrl)
                .build();

        return new UpdateTask(context, args.productCode, context.getDeviceId(), args.version);
    }

    /**
     * Must be called before doWork; a null context makes doWork fail at once.
     */
    public void setFulongContext(FulongContext flContext) {
        fulongContext = flContext;
    }

    public void setLookupConfig(LookupContext2 config) {
        lookupConfig = config;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        FulongTask task = currentTask;
        if (task != null) {
            task.cancel();
        }
        currentTask = null;
    }

    @Override
    public @NonNull ListenableWorker.Result doWork() {
        logger.info("doWork check update");

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return ListenableWorker.Result.retry();
        }

        String cacheKey = getId().toString();
        NamedCache<String, Resource<UpdateResult>> cache = getCache();
        cache.put(cacheKey, Resource.loading(null));

        Data output = new Data.Builder().build();
        WorkerArgs args = WorkerArgs.fromData(getInputData());
        if (fulongContext == null || !args.isValid()) {
            logger.error("Invalid arguments for CheckUpdateWorker");
            cache.put(cacheKey, Resource.error(null, null));
            return ListenableWorker.Result.failure(output);
        }

        UpdateTask task = createTask(args);
        // Stored before running so that onStopped() can cancel it.
        currentTask = task;
        // currentTask may therefore be null here, which onStopped tolerates.
        if (task == null) {
            logger.error("API Address null for CheckUpdateWorker");
            cache.put(cacheKey, Resource.error(null, null));
            return ListenableWorker.Result.failure(output);
        }
        TaskExecutor exe = new TaskExecutor(task);
        try {
            int result = exe.execute();
            // Only an execute result of 2 counts as success; any other value stores the response's
            // message as the error.
            if (result != 2) {
                cache.put(cacheKey, Resource.error(task.getResponse().getMessage(), null));
                return ListenableWorker.Result.failure(output);
            }

            FulongUpdateJson updateInfo = task.getUpdateJson();
            String updateNotes = null;

            // Download update notes linked by update info
            if (updateInfo != null && !StringUtils.isEmpty(updateInfo.getNotesUrl())) {
                updateNotes = downloadNotes(updateInfo.getNotesUrl());
            }

            UpdateResult updateResult = new UpdateResult(updateInfo, updateNotes);
            cache.put(cacheKey, Resource.success(updateResult));
            return ListenableWorker.Result.success(output);

        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            // Restores the interrupt flag that catching the exception cleared, and records the job
            // as cancelled rather than errored.
            Thread.currentThread().interrupt();
            cache.put(cacheKey, Resource.cancel(null));
            return ListenableWorker.Result.failure(output);
        }
    }

    /**
     * Fetches the notes with a plain GET, 10-second connect and read timeouts and UTF-8 decoding.
     * Lines are appended without separators, so line breaks are dropped: "a\nb" becomes "ab". Any
     * IOException, including the one getInputStream throws for an HTTP error status, is logged and
     * whatever was read so far is returned, possibly "".
     */
    private static String downloadNotes(String urlStr) {
        logger.trace("load notes url:{}", urlStr);
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        StringBuilder html = new StringBuilder();

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.connect();
            InputStream inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                html.append(line);
            }
        } catch (IOException e) {
            logger.error("downloadHtml exception:\n", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error("downloadHtml exception:\n", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return html.toString();
    }
}
