/*
 * Publishes service-desk data to the UI as LiveData holding LiveResource values, and runs the
 * requests that fill them in two ways. The channel list, session list, session info, server info
 * and session logs are fetched through WorkManager. A start method enqueues a one-time request
 * under a unique name and observes its WorkInfo. On each success the matching observer publishes
 * the parsed result, and while the stored args are periodic and the periodic conditions hold, it
 * enqueues the next request with the interval as its delay. The other operations run a Fulong task
 * once, mark their live data LOADING before starting, return early while it is LOADING, and report
 * failures through postError, except createSession, which uses postSessionTaskError.
 */
package com.galsario.remote.servicedesk;

import android.content.res.Resources;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongActionSSJson;
import com.galsario.fulong.json.FulongAssistantJson;
import com.galsario.fulong.json.FulongCallingCardJson;
import com.galsario.fulong.json.FulongCallingCardListJson;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongChannelListJson;
import com.galsario.fulong.json.FulongPermissionResultJson;
import com.galsario.fulong.json.FulongPinInfoJson;
import com.galsario.fulong.json.FulongRequestPermissionJson;
import com.galsario.fulong.json.FulongSSListJson;
import com.galsario.fulong.json.FulongSSServerInfoJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.fulong.task.src.CallingCardCreateTask;
import com.galsario.fulong.task.src.CallingCardDeleteTask;
import com.galsario.fulong.task.src.CallingCardListTask;
import com.galsario.fulong.task.src.CallingCardUpdateTask;
import com.galsario.fulong.task.src.ChannelListTask;
import com.galsario.fulong.task.src.ChannelTask;
import com.galsario.fulong.task.src.CreateSessionTask;
import com.galsario.fulong.task.src.PermissionResultTask;
import com.galsario.fulong.task.src.PinInfoTask;
import com.galsario.fulong.task.src.RenameTask;
import com.galsario.fulong.task.src.RequestPermissionTask;
import com.galsario.fulong.task.src.SessionActionTask;
import com.galsario.fulong.task.src.SessionServerInfoTask;
import com.galsario.fulong.task.src.SsListTask;
import com.galsario.fulong.task.src.SupportSessionTask;
import com.galsario.remote.R;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyInfo;
import com.galsario.remote.service.policy.PollingPolicy;
import com.galsario.remote.servicedesk.work.ChannelListArgs;
import com.galsario.remote.servicedesk.work.ChannelListWorker;
import com.galsario.remote.servicedesk.work.LogInfoArgs;
import com.galsario.remote.servicedesk.work.LogInfoWorker;
import com.galsario.remote.servicedesk.work.PeriodicConditions;
import com.galsario.remote.servicedesk.work.ServerInfoArgs;
import com.galsario.remote.servicedesk.work.ServerInfoWorker;
import com.galsario.remote.servicedesk.work.SessionInfoArgs;
import com.galsario.remote.servicedesk.work.SessionInfoWorker;
import com.galsario.remote.servicedesk.work.SsListArgs;
import com.galsario.remote.servicedesk.work.SsListWorker;
import com.galsario.remote.servicedesk.work.WorkErrorInfo;
import com.galsario.remote.servicedesk.work.WorkResultParser;
import com.galsario.remote.utils.work.WorkInfoLiveData;

import util.RandomUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view-model for accessing service-desk data
 */

public class ServiceDeskViewModel extends ViewModel {

    /**
     * Codes passed as the third argument of LiveResource.error. CODE_NONE (0) means no specific
     * case was recognised. Each other value equals one of the server error codes that postError or
     * postSessionTaskError maps onto it, so a caller can compare against these constants without
     * knowing the full server list.
     */
    public static final int CODE_NONE              = 0;
    public static final int CODE_SESSION_NOT_FOUND = 41416;
    public static final int CODE_SERVER_NOT_FOUND  = 43404;
    public static final int CODE_ILLEGAL_PARAM     = 40409;
    public static final int CODE_DEVICE_OFFLINE    = 41406;

    /**
     * Unique-work names. Together with enqueueUniqueWork and ExistingWorkPolicy.REPLACE they keep
     * at most one request of each kind queued or running. cancelUniqueWork with the same name ends
     * that kind's polling chain.
     */
    private static final String CHANNEL_LIST_WORK_NAME = "channel_list";
    private static final String SS_LIST_WORK_NAME      = "ss_list";
    private static final String SS_INFO_WORK_NAME      = "ss_info";
    private static final String SERVER_INFO_WORK_NAME  = "server_info";
    private static final String LOG_INFO_WORK_NAME     = "log_info";

    /**
     * Minute bounds for the random polling interval that getPollIntervalMinutes falls back to when
     * the policy gives no interval of its own.
     */
    private static final long POLL_MAX_MINUTES = 10L;
    private static final long POLL_MIN_MINUTES = 3L;
    private static final long SESSION_POLL_MAX = 10L;
    private static final long SESSION_POLL_MIN = 3L;
    public static final long LONG_POLL_MAX = 30L;
    public static final long LONG_POLL_MIN = 3L;

    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Polling interval from the policy, or a default when the policy sets none.
     */
    private static long getPollIntervalMinutes() {
        // The holder may be null, and so may its info. Both cases keep the random default picked
        // below.
        final PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        final PolicyInfo policyInfo = policyHolder == null ? null : policyHolder.getPolicyInfo();
        // The default is picked before the policy is read. A missing holder, a missing polling
        // section or an intervalSeconds of 0 therefore all return a value from RandomUtil.between
        // with the 3 and 10 minute bounds.
        long intervalMinutes = RandomUtil.between(POLL_MIN_MINUTES, POLL_MAX_MINUTES);
        if (null != policyInfo && policyInfo.polling != null) {
            PollingPolicy settings = policyInfo.polling;
            if (settings.intervalSeconds != 0) {
                // TimeUnit.toMinutes truncates. For example, 150 seconds gives 2 minutes, 600
                // seconds gives 10, and any value from 1 to 59 seconds gives 0.
                intervalMinutes = TimeUnit.SECONDS.toMinutes(settings.intervalSeconds);
            }
        }
        return intervalMinutes;
    }

    /**
     * The resources supply the localized error strings used by both error mappers. The WorkManager
     * enqueues, cancels and reports on every polling request of this model.
     */
    public ServiceDeskViewModel(Resources resources, @androidx.annotation.NonNull WorkManager workManager) {
        this.resources = resources;
        this.workManager = workManager;
    }

    /**
     * Each live data carries a LiveResource whose status goes through loading, success or error.
     * Its LOADING status doubles as the in-flight flag that every start and fetch method checks
     * before sending another request into the same live data.
     */
    public final androidx.lifecycle.MutableLiveData<LiveResource<List<ChannelBean>>> channelListLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<CallingCardModel>> ssListLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongActionSSJson>> createSessionLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<SupportSession>> sessionInfoLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongSSServerInfoJson>> serverInfoLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongActionSSJson>> sessionActionLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<ChannelBean>> channelLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongRequestPermissionJson>> requestPermissionLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongPermissionResultJson>> permissionResultLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongCallingCardListJson>> callingCardListLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<Integer>> callingCardDeleteLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<CallingCard>> callingCardUpdateLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<CallingCard>> callingCardCreateLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<FulongPinInfoJson>> pinInfoLiveData = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<LiveResource<ChatListResult>> logInfoLiveData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * The last arguments accepted by startLogInfoWork. The log observer reads them to decide
     * whether to chain another run, and getLogInfoArgs exposes them. The stop methods never reset
     * them.
     */
    private LogInfoArgs logInfoArgs;

    private final Resources resources;
    private final WorkManager workManager;

    /**
     * Built with no requirements, so WorkManager's default of no required network applies and
     * requests are not held back for connectivity or charging.
     */
    private final Constraints workConstraints = new Constraints.Builder().build();

    /**
     * Gate for all polling chains. While it is null, isPeriodicConditionsMet is false, so the
     * schedule methods pass an interval of 0 and the observers never enqueue a follow-up request.
     */
    private PeriodicConditions periodicConditions;

    /**
     * Each args field holds the last arguments its start method accepted. The start method
     * compares against them to drop a duplicate start while loading, and the observer rebuilds the
     * next request from them. Each WorkInfoLiveData beside them is created on the first start and
     * reused afterwards.
     */
    private ChannelListArgs channelListArgs;
    private WorkInfoLiveData channelListWork;
    private SsListArgs ssListArgs;
    private WorkInfoLiveData ssListWork;
    private SessionInfoArgs sessionInfoArgs;
    private WorkInfoLiveData sessionInfoWork;
    private ServerInfoArgs serverInfoArgs;
    private WorkInfoLiveData serverInfoWork;
    private WorkInfoLiveData logInfoWork;

    /**
     * Handles state changes of the channel-list work. A finished run publishes either an error or
     * the converted list and may chain the next run. A running one publishes LOADING once. A null
     * WorkInfo is ignored.
     */
    private final Observer<WorkInfo> channelListObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo != null) {
                final LiveResource<List<ChannelBean>> res = channelListLiveData.getValue();
                // Fetched up front, but only the periodic branch below uses it, to hand it the id
                // of the next request.
                final WorkInfoLiveData work = ChannelListWorker.getWorkLiveData(workManager);
                final WorkInfo.State state = workInfo.getState();

                logger.trace("ChannelListWorker-{} state:{}", workInfo.getId(), state);
                // In WorkManager the finished states other than SUCCEEDED are FAILED and
                // CANCELLED, and both become an error here. The return skips the chaining code, so
                // a failed run ends the polling until a schedule method is called again.
                if (state.isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        final WorkErrorInfo errorInfo = WorkErrorInfo.from(workInfo.getOutputData());
                        postError(errorInfo.resultCode, errorInfo.errorCode, channelListLiveData, errorInfo.message);
                        return;
                    }

                    // The worker output holds either the result itself or a cache key. A cached
                    // result is read back through ChannelListWorker.readCachedResult with that
                    // key, and the cast assumes the object stored there is a
                    // FulongChannelListJson.
                    final WorkResultParser parser = WorkResultParser.parse(workInfo.getOutputData(), FulongChannelListJson.class);
                    final FulongChannelListJson bean = (FulongChannelListJson) (!parser.isCached()
                            ? parser.result : ChannelListWorker.readCachedResult(parser.cacheKey));

                    // The list is published before the next run is decided, so observers see each
                    // poll's result even when the chain stops here.
                    channelListLiveData.setValue(LiveResource.success(ModelConverter.toChannelList(bean)));

                    // A follow-up run needs both the stored args to ask for polling and the shared
                    // conditions to still hold. Conditions that have turned false since scheduling
                    // stop the chain after this run.
                    if (channelListArgs != null && channelListArgs.isPeriodic()) {
                        if (isPeriodicConditionsMet()) {
                            // The follow-up request carries only the team id from channelListArgs.
                            // The static initializer set by startChannelListWork is left as it is.
                            final Data inputData = ChannelListWorker.Params.toData(new ChannelListWorker.Params.Builder()
                                    .teamId(channelListArgs.teamId)
                                    .build());
                            // The stored interval becomes the initial delay, which turns this
                            // one-time request into the next poll tick. If getIntervalMillis
                            // returns 300000, for example, the next run starts five minutes after
                            // this one finished.
                            final OneTimeWorkRequest subsequentWorkRequest = new OneTimeWorkRequest
                                    .Builder(ChannelListWorker.class)
                                    .setInputData(inputData)
                                    .setConstraints(workConstraints)
                                    .setInitialDelay(channelListArgs.getIntervalMillis(), TimeUnit.MILLISECONDS)
                                    .build();
                            // The id of the new request is handed to the WorkInfoLiveData before
                            // the request is enqueued.
                            work.setWorkId(subsequentWorkRequest.getId());
                            logger.info("enqueue a repeat channel-list workRequest-{} with delay:{}ms", subsequentWorkRequest.getId(), channelListArgs.getIntervalMillis());
                            // REPLACE drops any channel-list request still queued or running under
                            // this name, so only one request of this kind exists at a time.
                            workManager.enqueueUniqueWork(CHANNEL_LIST_WORK_NAME, ExistingWorkPolicy.REPLACE, subsequentWorkRequest);
                        } else {
                            // No new request is enqueued on this branch, so the chain ends with
                            // the run that just finished.
                            logger.info("PeriodicConditions changed, cancel the channel-list polling work");
                        }
                    }
                } else if (state == WorkInfo.State.RUNNING) {
                    // LOADING is published only when the value is not already LOADING, so repeated
                    // RUNNING reports do not notify observers again. postValue applies the value
                    // on a later pass of the main thread.
                    if (res == null || res.status != LiveResource.Status.LOADING) {
                        channelListLiveData.postValue(LiveResource.loading(null));
                    }
                }
            }
        }
    };

    /**
     * Same flow as the channel-list observer, applied to the session list. Errors end the chain,
     * while a success publishes the converted model and may chain with the stored team and channel
     * ids.
     */
    private final Observer<WorkInfo> ssListObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo != null) {
                final LiveResource<CallingCardModel> data = ssListLiveData.getValue();
                final WorkInfoLiveData work = SsListWorker.getWorkLiveData(workManager);
                final WorkInfo.State state = workInfo.getState();

                logger.trace("SsListWorker-{} state:{}", workInfo.getId(), state);
                if (state.isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        final WorkErrorInfo errorInfo = WorkErrorInfo.from(workInfo.getOutputData());
                        postError(errorInfo.resultCode, errorInfo.errorCode, ssListLiveData, errorInfo.message);
                        return;
                    }

                    // The output is parsed against FulongSSListJson. A cached result comes back
                    // through SsListWorker.readCachedResult instead.
                    final WorkResultParser parser = WorkResultParser.parse(workInfo.getOutputData(), FulongSSListJson.class);
                    final FulongSSListJson bean = (FulongSSListJson) (!parser.isCached()
                            ? parser.result : SsListWorker.readCachedResult(parser.cacheKey));

                    // ModelConverter.toSsListModel turns the JSON into the CallingCardModel type
                    // this live data carries.
                    ssListLiveData.setValue(LiveResource.success(ModelConverter.toSsListModel(bean)));

                    if (ssListArgs != null && ssListArgs.isPeriodic()) {
                        if (isPeriodicConditionsMet()) {
                            // The channel id stored in ssListArgs has already been normalized by
                            // scheduleSsListPolling, so a caller's "0" arrives here as "private".
                            final Data inputData = SsListWorker.Params.toData(new SsListWorker.Params.Builder()
                                    .teamId(ssListArgs.teamId).channelId(ssListArgs.channelId)
                                    .build());
                            final OneTimeWorkRequest subsequentWorkRequest = new OneTimeWorkRequest
                                    .Builder(SsListWorker.class)
                                    .setInputData(inputData)
                                    .setConstraints(workConstraints)
                                    .setInitialDelay(ssListArgs.getIntervalMillis(), TimeUnit.MILLISECONDS)
                                    .build();
                            // As in the channel-list chain, the id is handed over before the
                            // follow-up request is enqueued under SS_LIST_WORK_NAME.
                            work.setWorkId(subsequentWorkRequest.getId());
                            logger.info("enqueue a repeat ss-list workRequest-{} with delay:{}ms", subsequentWorkRequest.getId(), ssListArgs.getIntervalMillis());
                            workManager.enqueueUniqueWork(SS_LIST_WORK_NAME, ExistingWorkPolicy.REPLACE, subsequentWorkRequest);
                        } else {
                            logger.info("PeriodicConditions changed, cancel the ss-list polling work");
                        }
                    }
                } else if (state == WorkInfo.State.RUNNING) {
                    if (data == null || data.status != LiveResource.Status.LOADING) {
                        ssListLiveData.postValue(LiveResource.loading(null));
                    }
                }
            }
        }
    };

    /**
     * Drives session-info polling. The local live variable is only a shorter name for
     * sessionInfoLiveData, and every publish goes to that same object.
     */
    private final Observer<WorkInfo> sessionInfoObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo != null) {
                final androidx.lifecycle.MutableLiveData<LiveResource<SupportSession>> live = sessionInfoLiveData;
                final LiveResource<SupportSession> data = live.getValue();
                final WorkInfoLiveData work = SessionInfoWorker.getWorkLiveData(workManager);
                final WorkInfo.State state = workInfo.getState();

                logger.trace("SessionInfoWorker-{} state:{}", workInfo.getId(), state);
                if (state.isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        final WorkErrorInfo errorInfo = WorkErrorInfo.from(workInfo.getOutputData());
                        postError(errorInfo.resultCode, errorInfo.errorCode, live, errorInfo.message);
                        return;
                    }

                    // The output is parsed as FulongSupportSessionJson, with the cached case read
                    // back through SessionInfoWorker.readCachedResult.
                    final WorkResultParser parser = WorkResultParser.parse(workInfo.getOutputData(), FulongSupportSessionJson.class);
                    final FulongSupportSessionJson bean = (FulongSupportSessionJson) (!parser.isCached()
                            ? parser.result : SessionInfoWorker.readCachedResult(parser.cacheKey));

                    // The session JSON is converted to the SupportSession model before it is
                    // published.
                    live.setValue(LiveResource.success(ModelConverter.toSupportSession(bean)));

                    if (sessionInfoArgs != null && sessionInfoArgs.isPeriodic()) {
                        if (isPeriodicConditionsMet()) {
                            // The next request is rebuilt from the team id and session id of the
                            // stored args, so every tick of the chain asks about the same session.
                            final Data inputData = SessionInfoWorker.Params.toData(new SessionInfoWorker.Params.Builder()
                                    .teamId(sessionInfoArgs.teamId).sessionId(sessionInfoArgs.sessionId)
                                    .build());
                            final OneTimeWorkRequest subsequentWorkRequest = new OneTimeWorkRequest
                                    .Builder(SessionInfoWorker.class)
                                    .setInputData(inputData)
                                    .setConstraints(workConstraints)
                                    .setInitialDelay(sessionInfoArgs.getIntervalMillis(), TimeUnit.MILLISECONDS)
                                    .build();
                            work.setWorkId(subsequentWorkRequest.getId());
                            logger.info("enqueue a repeat ss-info workRequest-{} with delay:{}ms", subsequentWorkRequest.getId(), sessionInfoArgs.getIntervalMillis());
                            workManager.enqueueUniqueWork(SS_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, subsequentWorkRequest);
                        } else {
                            logger.info("PeriodicConditions changed, cancel the ss-info polling work");
                        }
                    }
                } else if (state == WorkInfo.State.RUNNING) {
                    if (data == null || data.status != LiveResource.Status.LOADING) {
                        live.postValue(LiveResource.loading(null));
                    }
                }
            }
        }
    };

    /**
     * Drives server-info polling. Unlike the list and session chains, the JSON result is published
     * without conversion.
     */
    private final Observer<WorkInfo> serverInfoObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo != null) {
                final LiveResource<FulongSSServerInfoJson> data = serverInfoLiveData.getValue();
                final WorkInfoLiveData work = ServerInfoWorker.getWorkLiveData(workManager);
                final WorkInfo.State state = workInfo.getState();

                logger.trace("SessionServerInfoWorker-{} state:{}", workInfo.getId(), state);
                if (state.isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        final WorkErrorInfo errorInfo = WorkErrorInfo.from(workInfo.getOutputData());
                        postError(errorInfo.resultCode, errorInfo.errorCode, serverInfoLiveData, errorInfo.message);
                        return;
                    }

                    final WorkResultParser parser = WorkResultParser.parse(workInfo.getOutputData(), FulongSSServerInfoJson.class);
                    final FulongSSServerInfoJson bean = (FulongSSServerInfoJson) (!parser.isCached()
                            ? parser.result : ServerInfoWorker.readCachedResult(parser.cacheKey));

                    // The FulongSSServerInfoJson is stored in the live data as received.
                    serverInfoLiveData.setValue(LiveResource.success(bean));

                    if (serverInfoArgs != null && serverInfoArgs.isPeriodic()) {
                        if (isPeriodicConditionsMet()) {
                            final Data inputData = ServerInfoWorker.Params.toData(new ServerInfoWorker.Params.Builder()
                                    .teamId(serverInfoArgs.teamId).sessionId(serverInfoArgs.sessionId)
                                    .build());
                            final OneTimeWorkRequest subsequentWorkRequest = new OneTimeWorkRequest
                                    .Builder(ServerInfoWorker.class)
                                    .setInputData(inputData)
                                    .setConstraints(workConstraints)
                                    .setInitialDelay(serverInfoArgs.getIntervalMillis(), TimeUnit.MILLISECONDS)
                                    .build();
                            // Unlike the channel, session-list and session-info chains, repeats of
                            // this chain are enqueued without an info log line.
                            work.setWorkId(subsequentWorkRequest.getId());
                            workManager.enqueueUniqueWork(SERVER_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, subsequentWorkRequest);
                        } else {
                            logger.info("PeriodicConditions changed, cancel the server-info polling work");
                        }
                    }
                } else if (state == WorkInfo.State.RUNNING) {
                    if (data == null || data.status != LiveResource.Status.LOADING) {
                        serverInfoLiveData.postValue(LiveResource.loading(null));
                    }
                }
            }
        }
    };

    /**
     * Drives log polling. Each successful page becomes the published value and also seeds the next
     * request.
     */
    private final Observer<WorkInfo> logInfoObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo != null) {
                final LiveResource<ChatListResult> data = logInfoLiveData.getValue();
                final WorkInfoLiveData work = LogInfoWorker.getWorkLiveData(workManager);
                final WorkInfo.State state = workInfo.getState();

                logger.trace("LogInfoWorker-{} state:{}", workInfo.getId(), state);
                if (state.isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        final WorkErrorInfo errorInfo = WorkErrorInfo.from(workInfo.getOutputData());
                        postError(errorInfo.resultCode, errorInfo.errorCode, logInfoLiveData, errorInfo.message);
                        return;
                    }

                    // Parsed directly as ChatListResult rather than as a Fulong JSON type, and the
                    // same type is expected from LogInfoWorker.readCachedResult.
                    final WorkResultParser parser = WorkResultParser.parse(workInfo.getOutputData(), ChatListResult.class);
                    final ChatListResult bean = (ChatListResult) (!parser.isCached()
                            ? parser.result : LogInfoWorker.readCachedResult(parser.cacheKey));

                    logInfoLiveData.setValue(LiveResource.success(bean));

                    if (logInfoArgs != null && logInfoArgs.isPeriodic()) {
                        if (isPeriodicConditionsMet()) {
                            // The next request continues from this page. startId, draw and
                            // sessionUid come from the result just received, not from logInfoArgs;
                            // the time range is blanked and the type is forced to 1. If the page
                            // returned startId 120 and draw 3, for example, the next run asks with
                            // startId 120 and draw 3.
                            final Data inputData = LogInfoWorker.Params.toData(new LogInfoWorker.Params.Builder()
                                    .teamId(logInfoArgs.teamId)
                                    .sessionId(logInfoArgs.sessionId)
                                    .startId(bean.startId)
                                    .draw(bean.draw)
                                    .sessionUid(bean.sessionUid)
                                    .endLogTime("")
                                    .startLogTime("")
                                    .type(1)
                                    .build());
                            final OneTimeWorkRequest subsequentWorkRequest = new OneTimeWorkRequest
                                    .Builder(LogInfoWorker.class)
                                    .setInputData(inputData)
                                    .setConstraints(workConstraints)
                                    .setInitialDelay(logInfoArgs.getIntervalMillis(), TimeUnit.MILLISECONDS)
                                    .build();
                            // The id is handed over before enqueueing under LOG_INFO_WORK_NAME
                            // with REPLACE, in the same order as the other chains.
                            work.setWorkId(subsequentWorkRequest.getId());
                            workManager.enqueueUniqueWork(LOG_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, subsequentWorkRequest);
                        } else {
                            logger.info("PeriodicConditions changed, cancel the log-info polling work");
                        }
                    }
                } else if (state == WorkInfo.State.RUNNING) {
                    if (data == null || data.status != LiveResource.Status.LOADING) {
                        logInfoLiveData.postValue(LiveResource.loading(null));
                    }
                }
            }
        }
    };

    /**
     * Turns a task result code and a server error code into a localized message plus one of the
     * CODE_ constants, and sets them as an error on the given live data. The result code is
     * checked first, and only results without a case of their own fall through to the server code.
     * Example: result 16 gives CODE_DEVICE_OFFLINE whatever the server code, result 7 gives
     * CODE_NONE, and any other result with server code 40416 gives error_not_found with
     * CODE_SESSION_NOT_FOUND.
     */
    private void postError(int resultCode, int flErrCode, androidx.lifecycle.MutableLiveData liveData, String flMsg) {
        String errMsg;
        int errCode = CODE_NONE;

        switch (resultCode) {
            // Results 0 and 7 share one message and keep CODE_NONE, and the server code is not
            // consulted for them.
            case 0:
            case 7:
                errMsg = resources.getString(R.string.error_request_failed);
                break;
            case 16:
                errMsg = resources.getString(R.string.error_device_offline);
                errCode = CODE_DEVICE_OFFLINE;
                break;
            // The generic text stays unless the server code is recognised below. Unrecognised
            // server codes leave it with CODE_NONE.
            default:
                errMsg = resources.getString(R.string.error_generic);
                switch (flErrCode) {
                    // Three server codes collapse into CODE_SESSION_NOT_FOUND, and two further
                    // ones into CODE_SERVER_NOT_FOUND. Both share the not-found text, so callers
                    // tell them apart only by the code.
                    case 40402:
                    case 40416:
                    case 41416:
                        errMsg = resources.getString(R.string.error_not_found);
                        errCode = CODE_SESSION_NOT_FOUND;
                        break;
                    case 40404:
                    case 43404:
                        errMsg = resources.getString(R.string.error_not_found);
                        errCode = CODE_SERVER_NOT_FOUND;
                        break;
                    // This server code gives the same message and code as result 16 above.
                    case 41406:
                        errMsg = resources.getString(R.string.error_device_offline);
                        errCode = CODE_DEVICE_OFFLINE;
                        break;
                    default:
                        break;
                }
                break;
        }
        // LiveData.setValue must run on the main thread, so every caller of this method must be on
        // it. The data slot of the error resource is null.
        liveData.setValue(LiveResource.error(errMsg, null, errCode));
    }

    /**
     * False while no conditions are set; otherwise it defers to PeriodicConditions.isSatisfied. It
     * is checked both when a poll is scheduled and before each follow-up run is enqueued.
     */
    private boolean isPeriodicConditionsMet() {
        return periodicConditions != null && periodicConditions.isSatisfied();
    }

    /**
     * Returns this for call chaining. New conditions take effect at the next schedule call and at
     * the next chaining decision of any running chain; a request already enqueued still runs.
     */
    public ServiceDeskViewModel setPeriodicConditions(PeriodicConditions periodicConditions) {
        this.periodicConditions = periodicConditions;
        return this;
    }

    /**
     * Starts or restarts the channel-list work. It records the args, installs the worker hook,
     * enqueues the request, then attaches the observer to that request. Delay and polling interval
     * both come from the args built by schedulePollChannelList.
     */
    @androidx.annotation.MainThread
    private void startChannelListWork(@androidx.annotation.NonNull ChannelListArgs argument) {
        final LiveResource<List<ChannelBean>> res = channelListLiveData.getValue();
        // A start is dropped only when a run is LOADING and the args equal the stored ones by
        // Objects.equals. Different args go ahead and displace the pending work through REPLACE.
        if (res != null && res.status == LiveResource.Status.LOADING && Objects.equals(argument, channelListArgs)) {
            logger.warn("Avoid re-entering the refresh channel-list with the same parameters");
            return;
        }
        logger.trace("start channel-list work, {}", argument);
        // Stored before enqueueing so that the observer, which chains from channelListArgs, sees
        // the new args when this run finishes.
        channelListArgs = argument;

        final long initialDelayMs = argument.getInitialDelayMillis();
        // initializer is a static field, so it is shared by every instance of this model. The most
        // recent start call decides which FulongContext the lambda applies.
        ChannelListWorker.initializer = worker -> worker.setFulongContext(argument.fulongContext);
        final Data inputData = ChannelListWorker.Params.toData(new ChannelListWorker.Params.Builder()
                .teamId(argument.teamId)
                .build());
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(ChannelListWorker.class)
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(workConstraints)
                .build();
        // REPLACE cancels a queued or running channel-list request, including a delayed tick of an
        // older chain, so the new args take over.
        workManager.enqueueUniqueWork(CHANNEL_LIST_WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest);

        if (channelListWork == null) {
            // Created on the first start and reused afterwards; the stop methods reset it rather
            // than discarding it.
            channelListWork = ChannelListWorker.getWorkLiveData(workManager);
        }
        // The observer is removed first so that re-adding it does not leave it registered twice.
        // It is then pointed at the new request before observing resumes, and observeForever keeps
        // it attached until a stop method removes it.
        channelListWork.removeObserver(channelListObserver);
        channelListWork.setWorkId(workRequest.getId());
        channelListWork.observeForever(channelListObserver);
    }

    /**
     * Decides polling once, at schedule time. With the conditions met, the args get an interval in
     * minutes from getPollIntervalMinutes, and otherwise 0. The initial delay is converted to
     * milliseconds, so 2 seconds becomes 2000.
     */
    @androidx.annotation.MainThread
    public void schedulePollChannelList(FulongContext context, int teamId, long initialDelay, @androidx.annotation.NonNull TimeUnit timeUnit) {
        final boolean periodic = isPeriodicConditionsMet();
        startChannelListWork(
                new ChannelListArgs.Builder()
                        .fulongContext(context)
                        .teamId(teamId)
                        .initialDelay(timeUnit.toMillis(initialDelay))
                        .interval(periodic ? getPollIntervalMinutes() : 0, TimeUnit.MINUTES)
                        .build()
        );
    }

    /**
     * Cancels the unique work, detaches the observer and resets the WorkInfoLiveData. With clear
     * set, it also posts success with null data so that observers drop the list they show.
     */
    @androidx.annotation.MainThread
    public void stopChannelListWork(boolean clear) {
        logger.debug("stopChannelListWork");
        workManager.cancelUniqueWork(CHANNEL_LIST_WORK_NAME);
        if (channelListWork != null) {
            // Removing the observer right after cancelling means a later CANCELLED report does not
            // reach it and is not turned into an error.
            channelListWork.removeObserver(channelListObserver);
            channelListWork.reset();
        }
        if (clear) {
            channelListLiveData.postValue(LiveResource.success(null));
        }
    }

    /**
     * Same start sequence as the channel list, except that the request carries the full log query:
     * time range, type, paging values and sessionUid.
     */
    @androidx.annotation.MainThread
    private void startLogInfoWork(@androidx.annotation.NonNull LogInfoArgs argument) {
        final LiveResource<ChatListResult> res = logInfoLiveData.getValue();
        // A duplicate start with equal args is ignored only while the previous run is still
        // LOADING.
        if (res != null && res.status == LiveResource.Status.LOADING && Objects.equals(argument, logInfoArgs)) {
            logger.warn("Avoid re-entering the refresh logs with the same parameters");
            return;
        }
        logInfoArgs = argument;

        final long initialDelayMs = argument.getInitialDelayMillis();
        // logInitializer is a separate static hook on LogInfoWorker, overwritten by each start
        // call of any instance.
        LogInfoWorker.logInitializer = worker -> worker.setFulongContext(argument.fulongContext);

        final Data inputData = LogInfoWorker.Params.toData(new LogInfoWorker.Params.Builder()
                .teamId(argument.teamId)
                .sessionId(argument.sessionId)
                .type(argument.type)
                .startLogTime(argument.startLogTime)
                .endLogTime(argument.endLogTime)
                .sessionUid(argument.sessionUid)
                .draw(argument.draw)
                .startId(argument.startId)
                .build());
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(LogInfoWorker.class)
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(workConstraints)
                .build();
        workManager.enqueueUniqueWork(LOG_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest);

        if (logInfoWork == null) {
            logInfoWork = LogInfoWorker.getWorkLiveData(workManager);
        }
        logInfoWork.removeObserver(logInfoObserver);
        logInfoWork.setWorkId(workRequest.getId());
        logInfoWork.observeForever(logInfoObserver);
    }

    /**
     * Only type 1 can poll. Any other type runs once even when the periodic conditions are met.
     */
    @androidx.annotation.MainThread
    public void scheduleLogInfoPolling(int type, FulongContext context, int teamId, int sessionId, long initialDelay, @androidx.annotation.NonNull TimeUnit timeUnit, String startLogTime, String endLogTime) {
        boolean pollingMode = type == 1;
        final boolean periodic = pollingMode && isPeriodicConditionsMet();
        // Continue from the last loaded log page, if any
        final LiveResource<ChatListResult> res = logInfoLiveData.getValue();
        // Without a loaded page, the query starts from draw 0, startId 0 and an empty sessionUid.
        String sessionUid = "";
        long draw = 0;
        long startId = 0;
        // Paging values come from the last published value, so clearing the live data through
        // stopLogInfoWork makes the next query start from the defaults.
        if (res != null && res.data != null) {
            draw = res.data.draw;
            startId = res.data.startId;
            sessionUid = res.data.sessionUid;
        }

        startLogInfoWork(
                new LogInfoArgs.Builder()
                        .fulongContext(context)
                        .teamId(teamId)
                        .sessionId(sessionId)
                        .endLogTime(endLogTime)
                        .startLogTime(startLogTime)
                        .draw(draw)
                        .startId(startId)
                        .sessionUid(sessionUid)
                        .type(type)
                        .initialDelay(timeUnit.toMillis(initialDelay))
                        .interval(periodic ? getPollIntervalMinutes() : 0, TimeUnit.MINUTES)
                        .build());
    }

    /**
     * Cancels the log chain and detaches its observer. logInfoArgs is kept, so getLogInfoArgs
     * still returns the last query after stopping.
     */
    @androidx.annotation.MainThread
    public void stopLogInfoWork(boolean clear) {
        workManager.cancelUniqueWork(LOG_INFO_WORK_NAME);
        if (logInfoWork != null) {
            logInfoWork.removeObserver(logInfoObserver);
            logInfoWork.reset();
        }
        if (clear) {
            logInfoLiveData.postValue(LiveResource.success(null));
        }
    }

    /**
     * Starts or restarts server-info work for one session. It follows the same store, hook,
     * enqueue and observe order as the channel list.
     */
    @androidx.annotation.MainThread
    private void startServerInfoWork(@androidx.annotation.NonNull ServerInfoArgs argument) {
        final LiveResource<FulongSSServerInfoJson> data = serverInfoLiveData.getValue();
        // Equal args while LOADING mean the same session is already being fetched, so the call is
        // dropped.
        if (data != null && data.status == LiveResource.Status.LOADING
                && Objects.equals(argument, serverInfoArgs)
        ) {
            logger.warn("Avoid re-entering the refresh session server info with the same parameters");
            return;
        }
        serverInfoArgs = argument;

        long initialDelayMs = argument.getInitialDelayMillis();
        // The static hook on ServerInfoWorker is replaced by each start, whichever instance calls
        // it.
        ServerInfoWorker.initializer = worker -> worker.setFulongContext(argument.fulongContext);
        final Data inputData = ServerInfoWorker.Params.toData(new ServerInfoWorker.Params.Builder()
                .teamId(argument.teamId)
                .sessionId(argument.sessionId)
                .build());
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(ServerInfoWorker.class)
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(workConstraints)
                .build();
        workManager.enqueueUniqueWork(SERVER_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest);

        if (serverInfoWork == null) {
            serverInfoWork = ServerInfoWorker.getWorkLiveData(workManager);
        }
        // Remove, set the id, then observe, in the same order as the other start methods.
        serverInfoWork.removeObserver(serverInfoObserver);
        serverInfoWork.setWorkId(workRequest.getId());
        serverInfoWork.observeForever(serverInfoObserver);
    }

    /**
     * The initial delay is converted here; 30 seconds becomes 30000 ms. Polling is decided now
     * from the current conditions.
     */
    @androidx.annotation.MainThread
    public void scheduleSessionServerInfoPolling(FulongContext context, int teamId, int sessionId, final long initialDelay, @androidx.annotation.NonNull TimeUnit timeUnit) {
        final boolean periodic = isPeriodicConditionsMet();
        startServerInfoWork(
                new ServerInfoArgs.Builder()
                        .fulongContext(context)
                        .teamId(teamId)
                        .sessionId(sessionId)
                        .initialDelay(timeUnit.toMillis(initialDelay))
                        .interval(periodic ? getPollIntervalMinutes() : 0, TimeUnit.MINUTES)
                        .build()
        );
    }

    /**
     * Stops server-info polling. The clear flag decides whether observers also get an empty
     * success.
     */
    @androidx.annotation.MainThread
    public void stopServerInfoWork(boolean clear) {
        workManager.cancelUniqueWork(SERVER_INFO_WORK_NAME);
        if (serverInfoWork != null) {
            serverInfoWork.removeObserver(serverInfoObserver);
            serverInfoWork.reset();
        }
        if (clear) {
            serverInfoLiveData.postValue(LiveResource.success(null));
        }
    }

    /**
     * Starts or restarts session-info work for one session. The args are stored first so that the
     * observer chains from them.
     */
    @androidx.annotation.MainThread
    private void startSessionInfoWork(@androidx.annotation.NonNull SessionInfoArgs argument) {
        final LiveResource<SupportSession> res = sessionInfoLiveData.getValue();
        // Equal args while LOADING are dropped; a different session id replaces the running
        // request through REPLACE.
        if (res != null && res.status == LiveResource.Status.LOADING
                && Objects.equals(argument, sessionInfoArgs)
        ) {
            logger.warn("Avoid re-entering the refresh session info with the same parameters");
            return;
        }
        sessionInfoArgs = argument;

        long initialDelayMs = argument.getInitialDelayMillis();
        // The static hook on SessionInfoWorker is shared across instances and replaced on each
        // start.
        SessionInfoWorker.initializer = worker -> worker.setFulongContext(argument.fulongContext);
        final Data inputData = SessionInfoWorker.Params.toData(new SessionInfoWorker.Params.Builder()
                .teamId(argument.teamId)
                .sessionId(argument.sessionId)
                .build());
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(SessionInfoWorker.class)
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(workConstraints)
                .build();
        workManager.enqueueUniqueWork(SS_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest);

        if (sessionInfoWork == null) {
            sessionInfoWork = SessionInfoWorker.getWorkLiveData(workManager);
        }
        sessionInfoWork.removeObserver(sessionInfoObserver);
        sessionInfoWork.setWorkId(workRequest.getId());
        sessionInfoWork.observeForever(sessionInfoObserver);
    }

    /**
     * With the conditions met at this moment the args carry a random or policy interval; otherwise
     * the run happens once.
     */
    @androidx.annotation.MainThread
    public void scheduleSessionInfoPolling(FulongContext context, int teamId, int sessionId, final long initialDelay, @androidx.annotation.NonNull TimeUnit timeUnit) {
        final boolean periodic = isPeriodicConditionsMet();
        startSessionInfoWork(
                new SessionInfoArgs.Builder()
                        .fulongContext(context)
                        .teamId(teamId)
                        .sessionId(sessionId)
                        .initialDelay(timeUnit.toMillis(initialDelay))
                        .interval(periodic ? getPollIntervalMinutes() : 0, TimeUnit.MINUTES)
                        .build()
        );
    }

    /**
     * Stops session-info polling and detaches the observer. With clear set, the shown session is
     * dropped.
     */
    @androidx.annotation.MainThread
    public void stopSessionInfoWork(boolean clear) {
        workManager.cancelUniqueWork(SS_INFO_WORK_NAME);
        if (sessionInfoWork != null) {
            sessionInfoWork.removeObserver(sessionInfoObserver);
            sessionInfoWork.reset();
        }
        if (clear) {
            sessionInfoLiveData.postValue(LiveResource.success(null));
        }
    }

    /**
     * Starts or restarts session-list work for a team and channel. The args are stored so that the
     * observer can rebuild the next request from them.
     */
    @androidx.annotation.MainThread
    private void startSsListWork(@androidx.annotation.NonNull SsListArgs argument) {
        final LiveResource<CallingCardModel> res = ssListLiveData.getValue();
        // A repeat start with equal args while LOADING is dropped; a new channel id replaces the
        // pending request.
        if (res != null && res.status == LiveResource.Status.LOADING && Objects.equals(argument, ssListArgs)) {
            logger.warn("Avoid re-entering the refresh ss-list with the same parameters");
            return;
        }
        logger.trace("start ss-list work, {}", argument);
        ssListArgs = argument;

        final long initialDelayMs = argument.getInitialDelayMillis();
        // The static hook on SsListWorker is replaced on each start, regardless of instance.
        SsListWorker.initializer = worker -> worker.setFulongContext(argument.fulongContext);
        final Data inputData = SsListWorker.Params.toData(new SsListWorker.Params.Builder()
                .teamId(argument.teamId)
                .channelId(argument.channelId)
                .build());
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(SsListWorker.class)
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(workConstraints)
                .build();
        workManager.enqueueUniqueWork(SS_LIST_WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest);

        if (ssListWork == null) {
            ssListWork = SsListWorker.getWorkLiveData(workManager);
        }
        ssListWork.removeObserver(ssListObserver);
        ssListWork.setWorkId(workRequest.getId());
        ssListWork.observeForever(ssListObserver);
    }

    /**
     * Decides polling from the current conditions, normalizes the channel id and converts the
     * delay to milliseconds before starting.
     */
    @androidx.annotation.MainThread
    public void scheduleSsListPolling(FulongContext context, int teamId, String channelId, final long initialDelay, @androidx.annotation.NonNull TimeUnit timeUnit) {
        final boolean periodic = isPeriodicConditionsMet();
        // A channel id of "0" is sent as "private". Any other id, null included, passes through
        // unchanged.
        channelId = "0".equals(channelId) ? "private" : channelId;
        startSsListWork(
                new SsListArgs.Builder()
                        .fulongContext(context)
                        .teamId(teamId)
                        .channelId(channelId)
                        .initialDelay(timeUnit.toMillis(initialDelay))
                        .interval(periodic ? getPollIntervalMinutes() : 0, TimeUnit.MINUTES)
                        .build()
        );
    }

    /**
     * Unlike the other stop methods it has no clear flag and always posts success with null data,
     * so the shown list is emptied every time.
     */
    @androidx.annotation.MainThread
    public void stopSsListWork() {
        logger.debug("stopSsListWork");
        workManager.cancelUniqueWork(SS_LIST_WORK_NAME);
        if (ssListWork != null) {
            ssListWork.removeObserver(ssListObserver);
            ssListWork.reset();
        }
        ssListLiveData.postValue(LiveResource.success(null));
    }

    /**
     * Sets LOADING synchronously with setValue, so a second call in the same main-thread pass
     * already sees it and returns.
     */
    @androidx.annotation.MainThread
    public void requestPermission(FulongContext context,
                                  int teamId, int sessionId, long permission) {
        LiveResource<FulongRequestPermissionJson> live = requestPermissionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        requestPermissionLiveData.setValue(LiveResource.loading(null));

        RequestPermissionTask task = new RequestPermissionTask(context, teamId, sessionId, permission, null);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            // Only result 2 takes the success branch, where the task is cast back to its own type
            // to read its JSON. Every other result goes to postError.
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), requestPermissionLiveData, task2.getStatus().getMessage());
            } else {
                RequestPermissionTask task3 = (RequestPermissionTask) task2;
                FulongRequestPermissionJson json = task3.getResult();
                requestPermissionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * The lambda is passed to execute directly rather than wrapped in ConcurrentSessionCallback,
     * unlike most one-shot calls here.
     */
    public void requestPermissionResult(FulongContext context,
                                        int teamId, int sessionId, int requestId) {
        LiveResource<FulongPermissionResultJson> live = permissionResultLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        permissionResultLiveData.setValue(LiveResource.loading(null));

        PermissionResultTask task = new PermissionResultTask(context, teamId, sessionId, requestId);
        task.execute((task2, result, isContinue) -> {
            if (result != 2) {
                // Result 31 is reported as a success carrying a newly built JSON whose result is
                // set to 0, rather than as an error.
                if (result == 31) {
                    FulongPermissionResultJson json = new FulongPermissionResultJson();
                    json.setResult(0);
                    permissionResultLiveData.setValue(LiveResource.success(json));
                } else {
                    postError(result, task2.getStatus().getErrorCode(), permissionResultLiveData, task2.getStatus().getMessage());
                }
            } else {
                PermissionResultTask task3 = (PermissionResultTask) task2;
                FulongPermissionResultJson json = task3.getResult();
                permissionResultLiveData.setValue(LiveResource.success(json));
            }
        });
    }

    /**
     * The team id is sent as a string and the type is fixed to 1. The created card is converted
     * with CallingCard.fromJson before it is published.
     */
    public void createCallingCard(FulongContext context, int teamId, String channelId,
                                  String name, String download, String assigneeId) {
        final LiveResource<CallingCard> res = callingCardCreateLiveData.getValue();
        if (res != null && res.status == LiveResource.Status.LOADING) {
            return;
        }
        callingCardCreateLiveData.setValue(LiveResource.loading(null));

        CallingCardCreateTask task = new CallingCardCreateTask.Builder(context,
                String.valueOf(teamId),
                channelId,
                name).
                download(download).
                assigneeId(assigneeId).
                type(1).
                build();
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), callingCardCreateLiveData, task2.getStatus().getMessage());
            } else {
                CallingCardCreateTask task3 = (CallingCardCreateTask) task2;
                FulongCallingCardJson json = task3.getResultJson();
                callingCardCreateLiveData.setValue(LiveResource.success(CallingCard.fromJson(json)));
            }
        }));
    }

    /**
     * Fetches the calling cards of one channel. The raw JSON is published without conversion.
     */
    public void fetchCallingCardList(FulongContext context, int teamId, String channelId) {
        LiveResource<FulongCallingCardListJson> live = callingCardListLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        // LOADING is posted here, not set, so getValue shows it only after the main thread has
        // processed the post.
        callingCardListLiveData.postValue(LiveResource.loading(null));

        CallingCardListTask task = new CallingCardListTask(context, String.valueOf(teamId), channelId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), callingCardListLiveData, task2.getStatus().getMessage());
            } else {
                CallingCardListTask task3 = (CallingCardListTask) task2;
                FulongCallingCardListJson json = task3.getResult();
                callingCardListLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * On success it publishes the deleted card id itself, because no JSON is read from the task.
     */
    public void deleteCallingCard(FulongContext context, int teamId, int cardId) {
        LiveResource<Integer> live = callingCardDeleteLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        callingCardDeleteLiveData.setValue(LiveResource.loading(null));

        CallingCardDeleteTask task = new CallingCardDeleteTask(context,
                String.valueOf(teamId),
                String.valueOf(cardId));
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), callingCardDeleteLiveData, task2.getStatus().getMessage());
            } else {
                callingCardDeleteLiveData.setValue(LiveResource.success(cardId));
            }
        }));
    }

    /**
     * Sends name, application name and technician id in one update. The result JSON is converted
     * to a CallingCard.
     */
    public void updateCallingCard(FulongContext context, int teamId, int cardId,
                                  String name, String applicationName, String techId) {
        LiveResource<CallingCard> live = callingCardUpdateLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        callingCardUpdateLiveData.setValue(LiveResource.loading(null));

        CallingCardUpdateTask task = new CallingCardUpdateTask.Builder(
                context,
                String.valueOf(teamId),
                String.valueOf(cardId)).name(name).applicationName(applicationName).techId(techId).build();
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), callingCardUpdateLiveData, task2.getStatus().getMessage());
            } else {
                CallingCardUpdateTask task3 = (CallingCardUpdateTask) task2;
                FulongCallingCardJson json = task3.getResultJson();
                callingCardUpdateLiveData.setValue(LiveResource.success(CallingCard.fromJson(json)));
            }
        }));
    }

    /**
     * Shares callingCardUpdateLiveData with updateCallingCard, so while either one is loading the
     * other returns without sending anything.
     */
    public void updateCallingCardStatus(FulongContext context, int teamId, int cardId,
                                        int status) {
        LiveResource<CallingCard> live = callingCardUpdateLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        callingCardUpdateLiveData.setValue(LiveResource.loading(null));

        CallingCardUpdateTask task = new CallingCardUpdateTask.Builder(
                context,
                String.valueOf(teamId),
                String.valueOf(cardId)).status(status).build();
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), callingCardUpdateLiveData, task2.getStatus().getMessage());
            } else {
                CallingCardUpdateTask task3 = (CallingCardUpdateTask) task2;
                FulongCallingCardJson json = task3.getResultJson();
                callingCardUpdateLiveData.setValue(LiveResource.success(CallingCard.fromJson(json)));
            }
        }));
    }

    /**
     * sessionActionLiveData is shared by updateSessionAction, renameSession, addSessionComment,
     * requestSessionAction, cancelSessionAction, endSessionAction, assignTechnician and
     * addTechnicians. Only one of these actions can be in flight at a time, and a call made
     * meanwhile is dropped without feedback.
     */
    @androidx.annotation.MainThread
    public void updateSessionAction(FulongContext context, int teamId, int sessionId) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final SessionActionTask task = SessionActionTask.updateInfo(context, teamId, sessionId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                SessionActionTask task3 = (SessionActionTask) task2;
                FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * RenameTask exposes its JSON through getResult, while the SessionActionTask factories use
     * getResultJson.
     */
    @androidx.annotation.MainThread
    public void renameSession(FulongContext context, int teamId, int sessionId, String name) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final RenameTask task = new RenameTask(context, teamId, sessionId, name);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                RenameTask task3 = (RenameTask) task2;
                FulongActionSSJson json = task3.getResult();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * The comment text goes to SessionActionTask.addComment. Result handling matches the other
     * session actions.
     */
    @androidx.annotation.MainThread
    public void addSessionComment(FulongContext context, int teamId, int sessionId, String comment) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final SessionActionTask task = SessionActionTask.addComment(context, teamId, sessionId, comment);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                SessionActionTask task3 = (SessionActionTask) task2;
                FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * Uses the SessionActionTask.request factory, with the same guard and result handling as the
     * other session actions.
     */
    @androidx.annotation.MainThread
    public void requestSessionAction(FulongContext context, int teamId, int sessionId) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final SessionActionTask task = SessionActionTask.request(context, teamId, sessionId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                SessionActionTask task3 = (SessionActionTask) task2;
                FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * Uses the SessionActionTask.cancel factory. A success publishes the returned action JSON.
     */
    @androidx.annotation.MainThread
    public void cancelSessionAction(FulongContext context, int teamId, int sessionId) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final SessionActionTask task = SessionActionTask.cancel(context, teamId, sessionId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                SessionActionTask task3 = (SessionActionTask) task2;
                FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * Uses the SessionActionTask.close factory. Errors map through postError like the other
     * actions.
     */
    @androidx.annotation.MainThread
    public void endSessionAction(FulongContext context, int teamId, int sessionId) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final SessionActionTask task = SessionActionTask.close(context, teamId, sessionId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                SessionActionTask task3 = (SessionActionTask) task2;
                FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * The channel id and technician id are converted to strings for SessionActionTask.assign.
     */
    @androidx.annotation.MainThread
    public void assignTechnician(FulongContext context, int teamId, int sessionId, int channelId, int techId) {
        LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        final SessionActionTask task = SessionActionTask.assign(context, teamId, sessionId, String.valueOf(channelId), String.valueOf(techId));
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                SessionActionTask task3 = (SessionActionTask) task2;
                FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * A one-shot fetch into the same live data that the channel-list poll uses. It returns early
     * while a poll run is LOADING, and its result replaces the polled list.
     */
    @androidx.annotation.MainThread
    public void fetchChannelList(FulongContext context, int teamId) {
        LiveResource<List<ChannelBean>> live = channelListLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        channelListLiveData.postValue(LiveResource.loading(null));

        final ChannelListTask task = new ChannelListTask(context, teamId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), channelListLiveData, task2.getStatus().getMessage());
            } else {
                ChannelListTask task3 = (ChannelListTask) task2;
                FulongChannelListJson json = task3.getResult();
                channelListLiveData.setValue(LiveResource.success(ModelConverter.toChannelList(json)));
            }
        }));
    }

    /**
     * ChannelTask is built with the flags true and false as they stand, and its JSON is converted
     * by ModelConverter.toChannel before publishing.
     */
    @androidx.annotation.MainThread
    public void fetchChannel(FulongContext context, int teamId, int channelId) {
        LiveResource<ChannelBean> live = channelLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        channelLiveData.postValue(LiveResource.loading(null));

        final ChannelTask task = new ChannelTask(context, teamId, channelId, true, false);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), channelLiveData, task2.getStatus().getMessage());
            } else {
                ChannelTask task3 = (ChannelTask) task2;
                FulongChannelJson json = task3.getResult();
                channelLiveData.setValue(LiveResource.success(ModelConverter.toChannel(json)));
            }
        }));
    }

    /**
     * A one-shot session-list fetch sharing ssListLiveData with the polling chain, so either one
     * blocks the other while it is LOADING.
     */
    @androidx.annotation.MainThread
    public void fetchSsList(FulongContext context, int teamId, String channelId) {
        LiveResource<CallingCardModel> live = ssListLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        ssListLiveData.postValue(LiveResource.loading(null));

        // The same "0" to "private" mapping as scheduleSsListPolling.
        channelId = "0".equals(channelId) ? "private" : channelId;
        final SsListTask task = new SsListTask(context, teamId, channelId);
        task.execute((task2, result, isContinue) -> {
            // A callback with isContinue false publishes nothing, so the LOADING value posted
            // above remains until a later result or stop replaces it.
            if (!isContinue) {
                return;
            }
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), ssListLiveData, task2.getStatus().getMessage());
            } else {
                SsListTask task3 = (SsListTask) task2;
                FulongSSListJson json = task3.getResult();
                ssListLiveData.setValue(LiveResource.success(ModelConverter.toSsListModel(json)));
            }
        });
    }

    /**
     * A one-shot session fetch sharing sessionInfoLiveData with session-info polling; the JSON is
     * converted to SupportSession on success.
     */
    @androidx.annotation.MainThread
    public void fetchSupportSession(FulongContext context, int teamId, int sessionId) {
        LiveResource<SupportSession> live = sessionInfoLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionInfoLiveData.postValue(LiveResource.loading(null));

        final SupportSessionTask task = new SupportSessionTask(context, teamId, sessionId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionInfoLiveData, task2.getStatus().getMessage());
            } else {
                SupportSessionTask task3 = (SupportSessionTask) task2;
                FulongSupportSessionJson json = task3.getResult();
                sessionInfoLiveData.setValue(LiveResource.success(ModelConverter.toSupportSession(json)));
            }
        }));
    }

    /**
     * A one-shot server-info fetch into the live data that server-info polling also writes,
     * publishing the JSON as received.
     */
    @androidx.annotation.MainThread
    public void fetchSessionServerInfo(FulongContext context, int teamId, int sessionId) {
        LiveResource<FulongSSServerInfoJson> live = serverInfoLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        serverInfoLiveData.postValue(LiveResource.loading(null));

        final SessionServerInfoTask task = new SessionServerInfoTask(context, teamId, sessionId);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), serverInfoLiveData, task2.getStatus().getMessage());
            } else {
                SessionServerInfoTask task3 = (SessionServerInfoTask) task2;
                FulongSSServerInfoJson json = task3.getResult();
                serverInfoLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * Creates a session in a channel. The result goes to its own live data, so it does not compete
     * with the session actions.
     */
    @androidx.annotation.MainThread
    public void createSession(FulongContext context, int teamId, String channelId, String name) {
        LiveResource<FulongActionSSJson> live = createSessionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        createSessionLiveData.setValue(LiveResource.loading(null));

        // Channels that SupportSessionListActivity.isHomeChannel accepts are sent as "0"; other
        // ids pass through unchanged.
        channelId = SupportSessionListActivity.isHomeChannel(channelId) ? "0" : channelId;
        final CreateSessionTask task = new CreateSessionTask(context, teamId, channelId, name);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                // Errors go through postSessionTaskError, which also recognises the
                // illegal-parameter server code.
                postSessionTaskError(result, task2.getStatus().getErrorCode(), createSessionLiveData);
            } else {
                CreateSessionTask task3 = (CreateSessionTask) task2;
                FulongActionSSJson json = task3.getResult();
                createSessionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * A narrower map than postError. Result 0 or 7 gives the request-failed text, and every other
     * result, 16 included, is classified by server code alone. Example: result 16 with server code
     * 41406 yields the generic text and CODE_NONE here, where postError would report the device as
     * offline.
     */
    private void postSessionTaskError(int resultCode, int flErrCode, androidx.lifecycle.MutableLiveData live) {
        String errMsg;
        int errCode = CODE_NONE;

        switch (resultCode) {
            case 0:
            case 7:
                errMsg = resources.getString(R.string.error_request_failed);
                break;
            default:
                errMsg = resources.getString(R.string.error_generic);
                switch (flErrCode) {
                    // The illegal-parameter case exists only in this mapper.
                    case 40409:
                        errMsg = resources.getString(R.string.error_illegal_param);
                        errCode = CODE_ILLEGAL_PARAM;
                        break;
                    case 40402:
                    case 40416:
                    case 41416:
                        errMsg = resources.getString(R.string.error_not_found);
                        errCode = CODE_SESSION_NOT_FOUND;
                        break;
                    default:
                        break;
                }
                break;
        }
        live.setValue(LiveResource.error(errMsg, null, errCode));
    }

    /**
     * Both technicians are sent in one FulongAssistantJson, each with mode 1. The ids are passed
     * through as given.
     */
    @androidx.annotation.MainThread
    public void addTechnicians(FulongContext context, int teamId, int sessionId, int tech2Id, int tech3Id) {
        final LiveResource<FulongActionSSJson> live = sessionActionLiveData.getValue();
        if (live != null && live.status == LiveResource.Status.LOADING) {
            return;
        }
        sessionActionLiveData.setValue(LiveResource.loading(null));

        // The two id and mode pairs are filled in order: tech2Id into slot 1 and tech3Id into slot
        // 2.
        FulongAssistantJson p = new FulongAssistantJson();
        p.id1 = tech2Id;
        p.mode1 = 1;
        p.id2 = tech3Id;
        p.mode2 = 1;
        final SessionActionTask task = SessionActionTask.addTechnicians(context, teamId, sessionId, p);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), sessionActionLiveData, task2.getStatus().getMessage());
            } else {
                final SessionActionTask task3 = (SessionActionTask) task2;
                final FulongActionSSJson json = task3.getResultJson();
                sessionActionLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * The category is converted to a string and passed ahead of the target in PinInfoTask's
     * arguments.
     */
    public void fetchPinInfo(FulongContext context, String target, int category) {
        final LiveResource<FulongPinInfoJson> res = pinInfoLiveData.getValue();
        if (res != null && res.status == LiveResource.Status.LOADING) {
            return;
        }
        pinInfoLiveData.postValue(LiveResource.loading(null));

        final PinInfoTask task = new PinInfoTask(context, String.valueOf(category), target);
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != 2) {
                postError(result, task2.getStatus().getErrorCode(), pinInfoLiveData, task2.getStatus().getMessage());
            } else {
                final PinInfoTask pinInfoTask = (PinInfoTask) task2;
                final FulongPinInfoJson json = pinInfoTask.getResult();
                pinInfoLiveData.setValue(LiveResource.success(json));
            }
        }));
    }

    /**
     * Stops every polling chain of this model; the last results stay.
     */
    @androidx.annotation.MainThread
    public void release() {
        // Each stop is called with false, so none of these posts an empty result.
        stopChannelListWork(false);
        stopSessionInfoWork(false);
        stopServerInfoWork(false);
        stopLogInfoWork(false);
        // The session-list chain is cancelled inline because stopSsListWork always posts an empty
        // result, which would discard the kept list.
        workManager.cancelUniqueWork(SS_LIST_WORK_NAME);
        if (ssListWork != null) {
            ssListWork.removeObserver(ssListObserver);
            ssListWork.reset();
        }
    }

    /**
     * Null until the first startLogInfoWork call. After that it keeps the last accepted query,
     * even across stopLogInfoWork.
     */
    public LogInfoArgs getLogInfoArgs() {
        return logInfoArgs;
    }

    /**
     * Source-retained marker with no members; the compiler discards it, so it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {}
}
