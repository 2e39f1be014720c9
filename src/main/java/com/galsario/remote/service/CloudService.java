/*
 * Runs cloud-side work on its own HandlerThread. start creates the thread and its Handler and
 * registers a FulongHelper callback, and stop undoes all of that and waits for the thread. Status
 * moves from null through STARTING and STARTED to STOPPING and STOPPED, and uploadLog and
 * requestPolicy act only in STARTED. Notification polling goes through a CommandSender on the
 * worker looper, whose responses are split into pop-ups and notices and passed to the notify,
 * status and relay listeners. Relay lookups run as a FulongRelayInfoTask and answer through
 * RelayInfoCallback.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;


import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.FulongRelayInfoTask;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.fulong.FulongHelper;
import com.galsario.remote.service.message.MessageResponse;
import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.tracking.AppEntry;
import com.galsario.remote.utils.log.LogFileUploader;
import com.galsario.remote.utils.log.LooperLogFileUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudService extends Binder implements CloudServiceApi, Handler.Callback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud-Service");

    /**
     * Package-visible so FulongCallbackAdapter can hand it to FulongHelper on refresh.
     */
    final CloudCommandChecker commandChecker;
    private final SessionSupplier contextHolder;
    private final FulongHelper fulongManager;
    /**
     * One object per instance, so stop unregisters the same callback that start registered.
     */
    private final FulongHelper.Callback fulongCallback = new FulongCallbackAdapter(this);
    private final CommandSender.Callback notificationCallback = new CommandSender.Callback() {
        @Override
        public void onResponse(MessageResponse response) {
            // Response code 0 takes the success path; any other code is only logged.
            if (response.code == 0) {
                String msgVersion = response.getPayload().getMsgVersion();
                Integer subscribedCategory = response.getPayload().getSubscribedCategory();

                List<ServiceMessage> messages = MessageResponse.getMessages(response);
                List<ServiceMessage> popUpMessages = new ArrayList<>();
                List<ServiceMessage> noticeMessages = new ArrayList<>();
                // Pop-ups are kept apart. Each notice is also reported as a tracking entry tagged
                // with the id from setAccountId, which is null if that was never called.
                for (ServiceMessage serviceMessage : messages) {
                    if (serviceMessage.isPopUp()) {
                        popUpMessages.add(serviceMessage);
                    } else {
                        noticeMessages.add(serviceMessage);
                        AppEntry trackingEntry = TrackingHelper.createAppEntry(serviceMessage);
                        trackingEntry.setAccountId(accountId);
                        TrackingReporter.report(trackingEntry);
                    }
                }

                // Only when a notify listener is set: the message version goes to the status
                // listener, and the subscribed category and each non-empty list go to the notify
                // listener.
                if (notifyListener != null) {
                    statusListener.setMsgVersion(msgVersion);
                    notifyListener.setSubscribedCategory(subscribedCategory);

                    if (!popUpMessages.isEmpty()) {
                        notifyListener.showPopUps(popUpMessages);
                    }

                    if (!noticeMessages.isEmpty()) {
                        notifyListener.showMessages(noticeMessages);
                    }
                }

                // The relay callback gets notices as received, together with the category, and
                // pop-ups through onMessagesRemoved; each call is skipped when its list is empty.
                if (relayCallback != null && !noticeMessages.isEmpty()) {
                    relayCallback.onMessagesReceived(noticeMessages, subscribedCategory);
                }

                if (relayCallback != null && !popUpMessages.isEmpty()) {
                    relayCallback.onMessagesRemoved(popUpMessages);
                }
            } else {
                LOG.warn("get_notification failed:{}({})", response.code, response.getErrorMessage());
            }

        }
    };
    private final PolicyController commandPolicy;
    private CommandSender commandSender;

    private CloudStatusListener statusListener;
    private CloudNotifyListener notifyListener;
    private MessageListener relayCallback;
    private HandlerThread workerThread;
    private LogUploader logUploader;
    private CloudServiceStatus status;
    private String accountId;
    /**
     * Created in start on the worker looper and null until then; package-visible for
     * FulongCallbackAdapter.
     */
    Handler handler;


    public CloudService(CloudCommandChecker commandChecker, SessionSupplier contextHolder) {
        this.commandPolicy = PolicyManager.getInstance();
        this.commandChecker = commandChecker;
        this.contextHolder = contextHolder;
        this.fulongManager = FulongHelper.getInstance();
    }

    /**
     * Logs only real transitions, so setting the same status again stays quiet.
     */
    private void setStatus(CloudServiceStatus status) {
        if (this.status != status) {
            this.status = status;
            LOG.trace("--> command status:{}", status);
        }
    }

    @Override
    public void cancelCommand() {
        if (commandSender != null) {
            commandSender.cancel();
        }
    }


    @Override
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void onCommandStarted() {
        LOG.trace("");
    }

    @Override
    public void onCommandStopped() {
        LOG.trace("");
    }

    @Override
    public synchronized void uploadLog(File file) {
        LOG.trace("");
        // Only STARTED uploads: the uploader needs the worker looper, which exists only between
        // start and stop.
        if (CloudServiceStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }

        // Created on the first upload after each start; stop nulls it so the next start builds one
        // on the new looper.
        if (logUploader == null) {
            logUploader = new LogUploader();
        }
        logUploader.upload(file);
    }

    @Override
    public void setStatusListener(CloudStatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void setNotifyListener(CloudNotifyListener listener) {
        this.notifyListener = listener;
    }

    @Override
    public void requestRelayInfo(long session, RelayInfo src, RelayInfoCallback callback) {
        LOG.trace("");
        // Builds the lookup from the source relay's address, port, FQDN and key, with the context
        // from contextHolder.
        FulongTask task =
                new FulongRelayInfoTask(contextHolder.get(), new FulongRelayInfoTask.Builder()
                        .setIpAddr(src.ip_addr)
                        .setPort(src.port)
                        .setFqdn(src.getFqdn())
                        .setRelayKeySrc(src.relay_key_src)
                        .setType(2));

        // Only state 2 takes the success path. Any other value reports the task's error code. A
        // success with missing relay data falls through to the failure callback.
        task.setCallback(((t, state, ext) -> {
            if (state == 2) {
                FulongRelayInfoJson fulongRelayInfoJson = ((FulongRelayInfoTask) t).getRelayInfoJson();
                if (fulongRelayInfoJson != null) {
                    FulongRelayInfoJson.FulongRelayJson fulongRelayJson = fulongRelayInfoJson.getRelayInfo();
                    if (fulongRelayJson != null) {
                        String fqdn = fulongRelayJson.getFqdn();
                        String ipAddr = fulongRelayJson.getIpAddr();
                        int port = fulongRelayJson.getPort();
                        String relayKeyDst = fulongRelayJson.getRelayKeySrc();
                        if (callback != null) {
                            callback.onRelayInfo(true, src
                                    .toBuilder()
                                    .setFqdn(fqdn)
                                    .setIpAddr(ipAddr)
                                    .setPort(port)
                                    .setRelayKeySrc(relayKeyDst)
                                    .build());
                        }
                        return;
                    }
                }

            } else {
                // The task name and its error code, or an empty string when the task has no error
                // object, go to FulongHelper.
                String errorCode = t.getError() == null ? "" : t.getError().getErrorCode();
                fulongManager.onTaskError(t.getName(), errorCode);
            }

            // Reached on failure, or when state is 2 but the response lacks relay info.
            if (callback != null) {
                callback.onRelayInfo(false, null);
            }
        }));

        task.start();
    }

    @Override
    public void setRelayCallback(MessageListener callback) {
        this.relayCallback = callback;
    }

    @Override
    public void sendCommand(int pollingPeriod) {
        // Needs start to have run, because the sender is built on workerThread's looper; it is
        // created once and reused until stop clears it.
        if (commandSender == null) {
            commandSender = new CommandSenderImpl(workerThread.getLooper());
            commandSender.setCallback(notificationCallback);
        }
        commandSender.send(pollingPeriod, contextHolder, statusListener);
    }


    @Override
    public synchronized FutureTask<PolicyResult<PolicyHolder>> requestPolicy(long initialStatusReportInterval) {
        LOG.trace("");
        // Returns null unless STARTED, so callers may get no future.
        if (CloudServiceStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return null;
        }
        // The shared policy manager is handed the current worker handler before each fetch; after
        // a restart that is the new thread's handler.
        commandPolicy.setHandler(handler);
        return commandPolicy.scheduleFetch(initialStatusReportInterval, contextHolder, statusListener);
    }

    @Override
    public void pausePolling() {
        LOG.trace("");
        commandPolicy.cancel();
    }

    @Override
    public void onCommandIdle() {
        LOG.trace("");
    }

    @Override
    public synchronized void start() {
        LOG.trace("");
        // A second start while STARTING or STARTED is ignored; null, IDLE, STOPPING and STOPPED
        // all go on to create a fresh thread.
        if (status == CloudServiceStatus.STARTING || status == CloudServiceStatus.STARTED) {
            LOG.info("CloudService thread is already started");
            return;
        }

        // STARTED is set only after the Handler exists, and the Fulong callback is registered
        // last, so a refresh always finds a handler to post to.
        setStatus(CloudServiceStatus.STARTING);
        workerThread = new HandlerThread("CloudService");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        setStatus(CloudServiceStatus.STARTED);
        fulongManager.registerCallback(fulongCallback);
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");
        // Returns early when never started, already idle, stopping or stopped.
        if (status == null
                || status == CloudServiceStatus.IDLE
                || status == CloudServiceStatus.STOPPING
                || status == CloudServiceStatus.STOPPED) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }
        setStatus(CloudServiceStatus.STOPPING);
        // Teardown order: stop policy polling and the sender, drop queued handler work, and
        // unregister the Fulong callback so no refresh posts anymore. Then quit the looper and
        // wait for the thread.
        pausePolling();
        onCommandIdle();
        cancelCommand();
        handler.removeCallbacksAndMessages(null);
        fulongManager.unregisterCallback(fulongCallback);
        workerThread.getLooper().quit();

        try {
            workerThread.join();
        } catch (InterruptedException e) {
            LOG.error("Stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        // Dropping the sender and uploader makes sendCommand and uploadLog rebuild them on the
        // next start's looper.
        commandSender = null;
        logUploader = null;
        setStatus(CloudServiceStatus.STOPPED);
    }

    public CloudServiceStatus getStatus() {
        return status;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    /**
     * Uploads log files through a LooperLogFileUploader on the worker looper, with this class as
     * its message callback. It reads workerThread when built, so it can only be built after start.
     */
    private class LogUploader implements Handler.Callback {
        private final LogFileUploader uploader = new LooperLogFileUploader(workerThread.getLooper(), this);

        private synchronized void upload(File file) {
            uploader.upload(file, contextHolder.get(), com.galsario.fulong.api.FulongLogUploadApi.UploadReason.UPLOAD_RESON_BACKEND, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // A message whose obj is a non-empty path string is uploaded again as that file.
            // Returning false lets the Handler's own handleMessage run as well.
            String path = (String) msg.obj;
            if (!TextUtils.isEmpty(path)) {
                upload(new File(path));
            }
            return false;
        }
    }

    /**
     * A new CloudService has a null status, not IDLE; nothing in this class sets IDLE, but stop
     * treats it like a stopped state.
     */
    enum CloudServiceStatus {
        IDLE,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }
}
