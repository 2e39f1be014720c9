/*
 * Adapts a bound client service, which owns the session pool, to the ConnectModel contract, and
 * turns that service's callbacks into ConnectResource results for one optional Callback. release
 * binds the service and starts its session manager. onClientServiceConnected then registers
 * connectListener and sessionListener. When connectListener sees a started streamer, it marks the
 * model connected, pushes the stored settings and replays any connect request made before that
 * point. The sessionId field links the parts: the getters return null while it is 0, and
 * onSessionStateChanged drops events whose builder id or computed sub-id does not match it.
 */
package com.galsario.remote.session.connector.mvvm.model;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.LongStrings;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.NoOpClientServiceStub;
import com.galsario.remote.service.SessionCallbackStub;
import com.galsario.remote.service.StreamerInfo;
import com.galsario.remote.session.RemoteConfig;
import com.galsario.remote.session.builder.ServerTextSupplier;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionRequestBuilder;
import com.galsario.remote.session.builder.SessionTypeNames;
import com.galsario.remote.utils.AuthInfo;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.MessageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 透過和 {@link ClientService} 溝通的方式來建立與操作連線，由 {@link ClientService} 來管理 Session Pool。
 */
public class ConnectSessionModel implements ConnectModel {
    /**
     * A named logger, not one keyed by class, so every instance of this model logs under the same
     * tag.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Connect-Mode");

    /**
     * The same context is passed to both bindClientService and unbindClientService, so binding and
     * unbinding act on one context.
     */
    private final Context context;
    /**
     * Every result delivery checks this for null first, so results raised while no callback is set
     * are dropped, not queued.
     */
    @Nullable
    private ConnectModel.Callback callback;

    /**
     * Kept by connect so a pending request can be replayed later, and so onSessionStateChanged can
     * compute the sub-id that matches session events to this model.
     */
    private ServerBean server;
    private SessionConfig serverParams;
    /**
     * Read only when the service reports a started streamer, so settings given after that point
     * are not pushed until the next such status change.
     */
    private RemoteConfig.ConfigProvider settings;

    /**
     * Set when connect is called before the service is ready. It is cleared by cancel, by the
     * replay in onStatusChanged, and by either disconnection callback.
     */
    private boolean pendingConnect;
    /**
     * Becomes true only in connectListener.onStatusChanged, and false again when the service
     * disconnects or the client api is unbound.
     */
    private boolean connected;
    /**
     * 0 means no session; getSession, getServer, getServerParams, cancel and disconnect all return
     * early on it.
     */
    private long sessionId = 0L;

    public ConnectSessionModel(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Accepts any value, including 0, which is logged at info level. That happens, for example,
     * when doConnectorStart returns 0.
     */
    private void setSessionId(long sessionId) {
        if (this.sessionId != sessionId) {
            this.sessionId = sessionId;
        }
        if (this.sessionId == 0L) {
            logger.info("assign an invalid sessionId:{}", sessionId);
        }
    }

    @Override
    public void unbind() {
        logger.trace("this:{}", this);
        // Listener removal and the flag reset are done in unbindClientApi and
        // onClientServiceDisconnected, not here.
        service.unbindClientService(context);
    }

    @Nullable
    @Override
    public Session getSession() {
        if (this.sessionId == 0L) {
            return null;
        }
        // The model stores only the id; the Session object is looked up in the service on each
        // call.
        return service.getSession(this.sessionId);
    }

    @Nullable
    @Override
    public ServerBean getServer() {
        if (this.sessionId == 0L) {
            return null;
        }
        return service.getConnectorServer(this.sessionId);
    }

    @Override
    public void cancel() {
        logger.trace("this:{}", this);
        // The pending flag is cleared before the id check. A request queued while the service was
        // not ready, with no session id yet, is therefore dropped, even though no cancel reaches
        // the service.
        pendingConnect = false;
        if (this.sessionId == 0L) {
            return;
        }
        service.doConnectorCancel(sessionId);
    }

    @Override
    public long connect(@NonNull ServerBean server, @NonNull SessionConfig serverParams) {
        logger.trace("this:{}", this);

        this.server = server;
        this.serverParams = serverParams;

        if (!connected) {
            // the service is not ready yet, the request is sent once it is
            this.pendingConnect = true;
            if (callback != null) {
                callback.onResult(ConnectResource.started(ConnectResult.started(0L, server, serverParams)));
            }
            return 0L;
        } else {
            // The id is stored before the log line, so the log shows the id the service just
            // assigned.
            setSessionId(service.doConnectorStart(server, serverParams));
            logger.debug("connect sessionId:{}, session type:{}",
                    LongStrings.toUnsignedString(sessionId), SessionTypeNames.getDisplayName(serverParams.colorDepth));
            return sessionId;
        }
    }

    @Override
    public void setSettings(@NonNull RemoteConfig.ConfigProvider settings) {
        this.settings = settings;
    }

    @Nullable
    @Override
    public SessionConfig getServerParams() {
        if (this.sessionId == 0L) {
            return null;
        }
        return service.getConnectorOption(this.sessionId);
    }

    @Override
    protected void finalize() throws Throwable {
        logger.trace("this:{}", this);
        super.finalize();
        // Unbinding on collection ties the service binding to this object's lifetime if unbind was
        // not called explicitly.
        unbind();
    }

    @Override
    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
        logger.trace("this:{}", this);
        // Binding comes first; the connected flag is later set by onStatusChanged, which reaches
        // this model through connectListener once onClientServiceConnected has registered it.
        service.bindClientService(context);
        service.startSessionManager();
    }

    @Override
    public void disconnect() {
        logger.trace("this:{}", this);
        if (this.sessionId == 0L) {
            return;
        }
        // The current session id is forwarded to doConnectorResume; nothing is sent when no
        // session id is held.
        service.doConnectorResume(sessionId);
    }

    /**
     * Receives service status; only a non-null, started StreamerInfo moves this model forward.
     */
    private final NoOpClientServiceStub connectListener = new NoOpClientServiceStub() {
        @Override
        public void onStatusChanged(StreamerInfo streamerInfo) {
            super.onStatusChanged(streamerInfo);
            if (streamerInfo == null || !streamerInfo.isStarted()) {
                return;
            }
            connected = true;
            // Options are set only when setSettings was called earlier; each getTimeout index is
            // passed straight through as the option value.
            if (settings != null) {
                if (MessageUtils.isNetworkDegradationSupported()) {
                    // The network-degradation option is sent only when MessageUtils reports
                    // support for it, as 1 when enabled and 0 when not.
                    service.setSessionManagerOption(ClientService.ServiceOption.OPT_ENABLE_NETWORK_DEGRADATION,
                            settings.isNetworkDegradationEnabled() ? 1 : 0);
                }
                service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT,
                        settings.getTimeout(0));
                service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_FILE,
                        settings.getTimeout(3));
                service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_CHAT,
                        settings.getTimeout(2));
                service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_CMPT,
                        settings.getTimeout(4));
                service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_CMPT,
                        settings.getTimeout(10));
            }
            // 若有pending request，則重新連接
            if (pendingConnect) {
                final long sessionId = service.doConnectorStart(server, serverParams);
                setSessionId(sessionId);
                pendingConnect = false;
                logger.info("resume pending connect request, sessionId:{}", sessionId);
            }
        }
    };

    /**
     * Bridges the service lifecycle: it registers both listeners on connect and tears them down on
     * disconnect or unbind.
     */
    private final ClientServiceConnection service = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            logger.trace("");
            registerBuilderListener(sessionListener);
            registerClient(connectListener);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi service) {
            // Unregistration needs a non-null api, but the flags are reset either way, so the next
            // connect call is queued again until the service reports started.
            if (service != null) {
                unregisterBuilderListener(sessionListener);
                unregisterClient(connectListener);
            }
            pendingConnect = false;
            connected = false;
        }

        @Override
        public void unbindClientApi(ClientServiceApi service) {
            if (service != null) {
                unregisterBuilderListener(sessionListener);
                unregisterClient(connectListener);
            }
            pendingConnect = false;
            connected = false;
        }
    };

    /**
     * Handles builder callbacks; request prompts and state changes become ConnectResource results.
     */
    private final SessionBuilder.SessionBuilderCallback sessionListener = new SessionCallbackStub() {
        @Override
        public void onSessionRequest(long builderId, int reqId, long sessionId, ServerBean selectedBean, SessionConfig option) {
            super.onSessionRequest(builderId, reqId, sessionId, selectedBean, option);
            // Only reqId 0 produces a result: action-required with code 9 for the builder. Any
            // other reqId is ignored.
            switch (reqId) {
                case 0:
                    ConnectResource result = ConnectResource.actionRequired(ConnectResult.actionRequired(builderId, selectedBean, option, 9, null));
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    break;
            }
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public void onSessionStateChanged(final long builderId, SessionBuilder.SessionState state, @NonNull SessionBuilder.SessionExtra extra) {
            // Derives a sub-id from the stored server and the session type, so an event is still
            // accepted when its builder id differs from the id this model holds.
            Session session = service.getSession(builderId);
            long subId = 0L;
            if (session != null && server != null) {
                SessionRequestBuilder idGenerator = new SessionRequestBuilder()
                        .setPrimaryValue(server.getMacUid())
                        .setMode(session.sessionType)
                        .setAltValue(ServerTextSupplier.fromServerBean(server).get())
                        .setUseAlt(CategoryUtils.useAltValue(server.getCategory()));
                // subId stays 0 when either the session or the stored server is null.
                subId = idGenerator.compute();
            }

            // An event passes if builderId equals sessionId, or if subId is non-zero and equals
            // sessionId. For example, with sessionId 0 (no request sent yet) and builderId 42, the
            // check is 42 != 0 and (subId == 0 or 0 != subId), which is always true, so the event
            // is dropped.
            if (builderId != sessionId && (subId == 0L || sessionId != subId)) {
                // session callback subId not equals to mSessionId,do nothing
                logger.warn("buildId mismatch, builderId:{}, subId:{}, mSessionId:{}", builderId, subId, sessionId);
                return;
            }
            // Adopts builderId, so a match through subId replaces the stored id; this happens even
            // when no callback is set.
            setSessionId(builderId);

            if (callback == null) {
                logger.warn("no callback, skip");
                return;
            }

            switch (state) {
                case STARTED:
                case RESUME: {
                    // requestType 5 turns a start or resume into an action-required result with
                    // code 10 and the extra's detail; every other requestType reports started.
                    if (extra.requestType == 5) {
                        ConnectResource result = ConnectResource.actionRequired(ConnectResult.actionRequired(builderId, extra.server, extra.option, 10, extra.detail));
                        callback.onResult(result);
                    } else {
                        ConnectResource result = ConnectResource.started(ConnectResult.started(builderId, extra.server, extra.option));
                        callback.onResult(result);
                    }
                    return;
                }
                case PAUSE: {
                    // A PAUSE without an error produces no result.
                    if (extra.error != null) {
                        // subCode != 0 asks the user for an action, otherwise reason is the failure code
                        int reason = 0;
                        int subCode = 0;
                        switch (extra.error) {
                            case ERROR_CONNECT_BUILDER_CANCEL:
                                break;
                            case ERROR_FULONG_NEED_RELAY:
                                reason = 103;
                                break;
                            case ERROR_FULONG_UNAVAILABLE:
                                reason = 104;
                                break;
                            case ERROR_FULONG_NEED_REFRESH:
                                reason = 100;
                                break;
                            case ERROR_FULONG_INVALID_TOKEN:
                                reason = 101;
                                break;
                            case ERROR_FULONG_NOT_ALLOWED:
                                reason = 102;
                                break;
                            case ERROR_AUTH_EMPTY_PWD:
                                subCode = 1;
                                break;
                            case ERROR_AUTH_NEED_OSC:
                                subCode = 2;
                                break;
                            case ERROR_AUTH_PASSIVE_RDP:
                                subCode = 11;
                                break;
                            case ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE:
                                reason = 7;
                                break;
                            case ERROR_AUTH_OSC_EXPIRED:
                                subCode = 12;
                                break;
                            case ERROR_AUTH_OSC_INVALID:
                                subCode = 13;
                                break;
                            case ERROR_AUTH_ACCOUNT_LOCKED:
                                subCode = 14;
                                break;
                            // The 2FA error is refined by extra.errorCode. A null code or an
                            // unlisted code gives reason 6. Code 1 gives subCode 5 when the
                            // server's forced-auth info names the current user, and reason 2
                            // otherwise.
                            case ERROR_AUTH_2FA_CODE:
                                Integer auth2FaCode = extra.errorCode;
                                if (auth2FaCode != null) switch (auth2FaCode) {
                                    case 1:
                                        // extra.server is dereferenced only on this branch, so a
                                        // 2FA error with code 1 needs a non-null server in the
                                        // extra.
                                        AuthInfo dstAuthInfo = AuthInfo.of(extra.server.getMacForceAuth());
                                        if (dstAuthInfo.isSelfUser()) {
                                            subCode = 5;
                                        } else {
                                            reason = 2;
                                        }
                                        break;
                                    case 2:
                                        reason = 3;
                                        break;
                                    case 9:
                                        reason = 4;
                                        break;
                                    case 10:
                                        reason = 5;
                                        break;
                                    case 12:
                                        subCode = 3;
                                        break;
                                    case 13:
                                        subCode = 4;
                                        break;
                                    case 15:
                                        subCode = 10;
                                        break;
                                    case 16:
                                        subCode = 9;
                                        break;
                                    case 17:
                                        subCode = 6;
                                        break;
                                    case 18:
                                        subCode = 7;
                                        break;
                                    case 19:
                                        reason = 8;
                                        break;
                                    case 20:
                                        subCode = 8;
                                        break;
                                    default:
                                        reason = 6;
                                        break;
                                }
                                else {
                                    reason = 6;
                                }
                                break;
                            case ERROR_FEAT_UNAVAILABLE:
                                reason = 200;
                                break;
                            case ERROR_CONNECT_BUILDER_BUSY:
                                reason = 401;
                                break;
                            case ERROR_FEAT_MAX_CONCURRENT:
                                reason = 201;
                                break;
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER:
                                reason = 203;
                                break;
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT:
                                reason = 204;
                                break;
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_AR:
                                reason = 205;
                                break;
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION:
                                reason = 206;
                                break;
                            case ERROR_AUTH_NO_AS_ADMIN:
                                subCode = 15;
                                break;
                            case ERROR_AUTH_PROXY:
                            case ERROR_PROXY_AUTH_FAILED:
                            case ERROR_PROXY_NEED_AUTH:
                                reason = 300;
                                break;
                            case ERROR_FULONG_CONCURRENT_SESSION_BUSY:
                                reason = 105;
                                break;
                            case ERROR_FULONG_FORBIDDEN_TOKEN:
                                reason = 106;
                                break;
                            // Any error not listed above becomes reason 400.
                            default:
                                reason = 400;
                        }
                        // A non-zero subCode takes precedence and produces action-required;
                        // otherwise the error is reported as a failure with reason as its code.
                        if (subCode != 0) {
                            ConnectResource result = ConnectResource.actionRequired(ConnectResult.actionRequired(builderId, extra.server, extra.option, subCode, extra.detail));
                            callback.onResult(result);
                        } else {
                            // Only reason 105 carries extra.busyInfo, through failedWithExtra;
                            // every other failure carries just the detail.
                            if (reason == 105) {
                                ConnectResource result = ConnectResource.failed(ConnectResult.failedWithExtra(builderId, extra.server, extra.option, reason, extra.detail, extra.busyInfo));
                                callback.onResult(result);
                            } else {
                                ConnectResource result = ConnectResource.failed(ConnectResult.failed(builderId, extra.server, extra.option, reason, extra.detail));
                                callback.onResult(result);
                            }
                        }
                    }
                    break;
                }
                case STOPPED: {
                    // STOPPED and FINISH are reported whatever the error field holds; FINISH also
                    // passes extra.finishInfo. States not listed in this switch produce no result.
                    ConnectResource result = ConnectResource.stopped(ConnectResult.stopped(builderId, extra.server, extra.option));
                    callback.onResult(result);
                    break;
                }

                case FINISH: {
                    ConnectResource result = ConnectResource.finished(ConnectResult.finished(builderId, extra.server, extra.option, extra.finishInfo));
                    callback.onResult(result);
                    break;
                }
            }
        }
    };

}
