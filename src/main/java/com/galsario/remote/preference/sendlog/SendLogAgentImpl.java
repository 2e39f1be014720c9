/*
 * Runs one log upload at a time and reports its outcome through a ResultCallback. start submits
 * one of two tasks to ReceiverThreads: a server lookup followed by authentication, or a direct
 * upload using the session supplier's context. Both tasks create a LogFileInfo through the
 * LogFileManager and observe it, and update turns its STOPPED state into a SendLogResult.
 * startWithTask only observes a task it is given and submits nothing. The fields state, cancelled
 * and callback are guarded by this object's monitor, and finish is the single exit, so the
 * callback runs at most once per start.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogApi;
import com.galsario.fulong.task.FulongAuthTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.lookup.AddressProvider;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupContext;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupWorker;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.preference.FragmentSendLog;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.log.LogFileInfo;
import com.galsario.remote.utils.log.LogFileManager;
import com.galsario.remote.utils.thread.ReceiverThreads;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class SendLogAgentImpl implements SendLogAgent, Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FLSendLogAgentImpl");

    private final SessionSupplier sessionHolder;
    private final LogFileManager fileManager;
    private final LookupContext2 lookupManager;
    /**
     * ST_UNINIT until the first start, ST_STARTED while an upload runs and ST_COMPLETED after
     * finish; a new start is refused only while ST_STARTED.
     */
    private UploadState state;
    /**
     * Set by cancel and reset by each start; while true, finish drops every result except -1.
     */
    private boolean cancelled;
    private ResultCallback callback;
    /**
     * Future of the runnable submitted by start, which cancel interrupts; startWithTask does not
     * assign it.
     */
    private Future uploadFuture;
    private FragmentSendLog.LogIdStore logIdStore;
    /**
     * Written on the worker thread in run and read in update and the auth listener; volatile makes
     * the new reference visible across those threads.
     */
    private volatile LogFileInfo uploadTask;

    public SendLogAgentImpl(LogFileManager ufm, SessionSupplier holder, LookupContext2 lmHolder) {
        this.fileManager = ufm;
        this.sessionHolder = holder;
        this.lookupManager = lmHolder;

        state = UploadState.ST_UNINIT;
    }

    /**
     * Base runnable for the two upload paths, holding the validated argument each one reads.
     */
    private abstract class SendLogTask implements Runnable {
        protected final SendLogArgument args;

        public SendLogTask(SendLogArgument args) {
            this.args = args;
        }
    }

    private class LookupUploadTask extends SendLogTask {

        public LookupUploadTask(SendLogArgument args) {
            super(args);
        }

        @Override
        public void run() {
            // The same server index feeds both the lookup config and the lookup context below.
            int infraGen = lookupManager.getServerIndex(args.username);

            AddressProvider.LookupConfig flConfig = lookupManager.getFqdnCustomizer();
            flConfig.setInfraGen(infraGen);
            LookupPersist flPersist = lookupManager.getPersist();
            // A fresh LookupManager is built on each run from the persisted data, the resolved
            // server addresses and the current version.
            LookupManager lm = new LookupManager(flPersist,
                    new ServerAddressFactory(flConfig).resolveAddresses(),
                    lookupManager.getVersion());

            LookupWorker.Resource<FqdnBean> result = lm.setFqdnCustomizer(flConfig)
                                                       .resolveFqdn(new LookupContext
                                                                            .LookupContextBuilder()
                                                                            .setAccount(args.username)
                                                                            .setInfraGen(infraGen)
                                                                            .setPurpose("signin")
                                                                            .setGluVersion(args.lookupVersion)
                                                                            .build());
            // Only RESULT_SUCCESS counts as success; anything else, including a null result, ends
            // the upload as a lookup failure.
            if (result == null || result.result != LookupWorker.RESULT_SUCCESS) {
                LOG.warn("lookup data:{}", result);
                finish(new SendLogResult(SendLogResult.CODE_LOOKUP_FAILED));
                return;
            }
            FqdnBean fqdnBean = result.data;
            // The API host:port from the lookup result is parsed into the URL of a new context
            // carrying the user's credentials.
            String hostPort = fqdnBean.getApi();
            FulongContext flContext = LoginManager
                    .getInstance(null)
                    .newFulongContextBuilder()
                    .setAccount(args.username, args.password)
                    .setApiUrl(StringUtils.parseAddress(hostPort))
                    .build();

            // The task is created before authentication runs, so the listener can observe and
            // start it once result 2 arrives.
            uploadTask = fileManager.createTask(args.username,
                                              new LogFileInfo.Builder()
                                                      .setLogFolder(args.logFolder)
                                                      .setFulongContext(flContext)
                                                      .setReason(UploadLogApi.UploadReason.UPLOAD_RESON_USER)
                                                      .setForced(true)
                                                      .build());
            FulongTask fulongTask = new FulongAuthTask(flContext);
            fulongTask.setTaskListener(new FulongTask.TaskListener() {
                @Override
                public void onTaskResult(FulongTask task, int result, boolean completed) {
                    // Intermediate reports with completed false are ignored; only the final result
                    // selects a branch.
                    if (completed) {
                        // Result 1 needs no action, result 2 starts the upload, anything else fails
                        switch (result) {
                            case 1:
                                break;
                            case 2:
                                uploadTask.addObserver(SendLogAgentImpl.this);
                                uploadTask.start();
                                break;
                            default:
                                finish(new SendLogResult(SendLogResult.CODE_UPLOAD_FAILED));
                                break;
                        }
                    }
                }
            });
            fulongTask.execute();
        }
    }

    private class FileManagerUploadTask extends SendLogTask {
        public FileManagerUploadTask(SendLogArgument args) {
            super(args);
        }

        @Override
        public void run() {
            // The session supplier's existing context is used, so no lookup or authentication
            // happens on this path.
            uploadTask = fileManager.createTask(args.username,
                                              new LogFileInfo.Builder()
                                                      .setLogFolder(args.logFolder)
                                                      .setFulongContext(sessionHolder.get())
                                                      .setReason(UploadLogApi.UploadReason.UPLOAD_RESON_USER)
                                                      .setForced(true)
                                                      .build());
            // The observer is registered before start, so that any notification start sends
            // reaches update.
            uploadTask.addObserver(SendLogAgentImpl.this);
            uploadTask.start();
        }
    }

    /**
     * Single completion point. A result is dropped unless state is ST_STARTED, and after cancel
     * only -1 gets through. For example, cancel calls finish(-1), which sets ST_COMPLETED and
     * calls back; when the task later stops and update calls finish with result 0, the state check
     * rejects it.
     */
    private void finish(SendLogResult result) {
        LOG.trace("result:{}", result);
        ResultCallback cb;
        synchronized (this) {
            if (state != UploadState.ST_STARTED || (result.result != -1 && cancelled)) {
                return;
            }
            state = UploadState.ST_COMPLETED;
            cb = callback;
        }
        // The callback is invoked after the lock is released, so a slow callback does not block
        // start or cancel on other threads.
        if (cb != null) {
            cb.onResult(result);
        }
    }

    @Override
    public void cancel() {
        Future future;
        synchronized (this) {
            if (state != UploadState.ST_STARTED || cancelled) {
                LOG.warn("Reset task is not start or already complete!");
                return;
            }
            cancelled = true;
            future = uploadFuture;
        }
        if (future != null) {
            future.cancel(true);
        }
        finish(new SendLogResult(-1));

    }

    @Override
    public synchronized void start(SendLogArgument args, ResultCallback callback) {
        LOG.trace("args:{}", args);
        if (state == UploadState.ST_STARTED) {
            LOG.warn("Reset task has already started");
            return;
        }
        state = UploadState.ST_STARTED;
        cancelled = false;
        uploadTask = null;
        this.callback = callback;
        // The StringUtils.isNotEmpty check on the address chooses between looking up the server first and
        // using the session supplier's context directly.
        if (StringUtils.isNotEmpty(args.address)) {
            uploadFuture = ReceiverThreads.submit(new LookupUploadTask(args), "UploadLog");
        }
        else {
            uploadFuture = ReceiverThreads.submit(new FileManagerUploadTask(args), "UploadLog");
        }
    }

    @Override
    public synchronized void startWithTask(LogFileInfo task, ResultCallback callback) {
        if (state == UploadState.ST_STARTED) {
            LOG.warn("current state is started, unexpected!");
            return;
        }
        state = UploadState.ST_STARTED;
        cancelled = false;
        uploadTask = task;
        this.callback = callback;

        uploadTask.addObserver(this);
    }

    /**
     * When set, the store receives the log id of each successful upload before the callback runs;
     * null skips saving.
     */
    public void setPersistListener(FragmentSendLog.LogIdStore logIdStore) {
        this.logIdStore = logIdStore;

    }

    @Override
    public void update(Observable o, Object arg) {
        if (o != null && o != uploadTask) {
            o.deleteObserver(this);
            return;
        }
        if (uploadTask == null) {
            LOG.error("unexpected, upload task is null!");
            return;
        }
        LogFileInfo.State state = uploadTask.getState();
        LOG.trace("state:{}", state);
        switch (state) {
            case STOPPED:
                uploadTask.deleteObserver(this);
                // Success yields result 0 carrying the log id; failure yields result 1 carrying
                // the task's error code.
                if (uploadTask.isSucceeded()) {
                    String logId = uploadTask.getLogId();
                    if (logIdStore != null) {
                        logIdStore.save(logId);
                    }
                    finish(SendLogResult.ofLogId(logId, uploadTask));
                }
                else {
                    finish(SendLogResult.ofUploadTask(uploadTask.getErrorCode(), uploadTask));
                }
                break;
            default:
                break;
        }

    }
}
