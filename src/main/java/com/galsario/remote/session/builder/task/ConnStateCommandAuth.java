/*
 * Runs the command-authentication step of session building. It derives a MAC auth key from the
 * supplied username and password, sends the command and its type through the native relay helper,
 * and turns the relay acknowledgement into either a connect error or new relay endpoint settings
 * on the context's ServerBean. execute runs the whole exchange and blocks; cancel may be called
 * from another thread to stop the helper and the relay task while the task is not idle. After a
 * run, onErrorResult and onReport read the same helper's session result and the updated ServerBean
 * to fill the SessionStateBuilder for tracking.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.AppContext;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.QuicInfoBean;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.service.ProxyService;
import com.galsario.remote.session.builder.CommandRelayHelperJni;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.utils.AuthBuilderUtils;
import com.galsario.remote.utils.CancellableTask;
import com.galsario.remote.utils.TextCodec;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one command. The command strings and credentials are fixed at construction,
 * and the single relay helper is shared by execute, cancel and onErrorResult.
 */
public class ConnStateCommandAuth extends SessionBuilderTask {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");
    /**
     * Kept for the life of the task, so the session result that onErrorResult reads is the one
     * left by the latest startCommandAuth call in execute.
     */
    private final CommandRelayHelperJni relayHelper = new CommandRelayHelperJni();
    private CancellableTask relayTask;

    private final String command;
    private final String commandType;
    /**
     * first is the username and second the password. Both go into the MAC auth key builder in
     * execute.
     */
    private final Pair<String, String> credentials;

    public ConnStateCommandAuth(
            final TaskListener listener,
            final @NonNull String type,
            final @NonNull String command,
            final @NonNull Pair<String, String> credentials) {
        super(listener);
        this.commandType = type;
        this.command = command;
        this.credentials = credentials;

        // The check runs after the fields are assigned. A null type or command still throws here,
        // because the @NonNull annotations do not stop nulls at runtime.
        if (null == commandType || null == command) {
            throw new IllegalArgumentException("IllegalArgument type or command string for command relay");
        }
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        // Does nothing while the task is idle. Otherwise it stops the native command auth and
        // cancels relayTask when one is set.
        if (!isIdle()) {
            if (null != relayHelper) {
                relayHelper.stopCommandAuth();
            }
            if (null != relayTask) {
                relayTask.cancel();
            }
        }
        log.trace("-");
    }

    @Override
    protected void onErrorResult(
            @NonNull SessionStateBuilder builderState,
            @NonNull SessionBuilder.ConnectError errorCode,
            @Nullable ServerBean serverBean) {
        log.trace("");

        // A null code, a cancel or ERROR_NONE leaves builderState untouched and reports nothing.
        // Every other code is recorded, together with the helper's error detail when present,
        // before a connection entry is reported.
        if (null == errorCode
                || SessionBuilder.ConnectError.ERROR_CONNECT_BUILDER_CANCEL == errorCode
                || SessionBuilder.ConnectError.ERROR_NONE == errorCode) {
            log.trace("ConnStateDoCommandAuth skip tracking, no match error type:{}", errorCode);
            return;
        }

        builderState.setConnectError(false, errorCode);

        // The session result comes from the helper's last run. If setErrorDetail throws
        // IllegalArgumentException, only the detail is dropped and the entry is still reported.
        if (null != relayHelper.getSessionResult()) {
            try {
                builderState.setErrorDetail(relayHelper.getSessionResult().getErrorDetail());
            } catch (IllegalArgumentException ex) {
                log.warn("IllegalArgumentException ex:\n", ex);
            }
        }

        // A NullPointerException while building the tracking entry is logged instead of escaping
        // the error handler.
        try {
            TrackingReporter.report(TrackingHelper.createConnectionEntry(builderState));
        } catch (NullPointerException ex) {
            log.warn("ConnStateDoCommandAuth doErrorTracking tracking exception: can't get tracking code from {}", errorCode);
        }
    }

    @Override
    public void execute(TaskContext context) {
        log.trace("");

        doStart(context);

        // Starts from failure. hasError is cleared only when the ack carries relay info, and
        // errorCode defaults to the builder exception code.
        boolean hasError = true;
        SessionBuilder.ConnectError errorCode = SessionBuilder.ConnectError.ERROR_CONNECT_BUILDER_EXCEPTION;

        final long sessionId = context.getId();

        final ServerBean svrBean = context.getServerBean();
        // A server whose connection type is anything but 2 skips command auth entirely. The task
        // then stops with success and leaves the ServerBean unchanged.
        if (2 != svrBean.getConnectionType()) {
            log.info("ConnStateDoCommandAuth target serverbean doesn't support multi-relay");
            doStop(context, true);
            return;
        }

        context.getConnectionInfo();
        final String username = credentials.first;
        final String password = credentials.second;

        // If the key builder throws, b stays null and setMacAuthKey stores null, but the auth
        // request below is still sent.
        byte[] b = null;

        try {
            final AuthBuilderUtils.Builder.AuthType authType = getAuthType(svrBean);
            b = AuthBuilderUtils.MacAuthKey.Builder.create(authType, svrBean)
                    .setUserName(username)
                    .setPassword(password)
                    .setToken(null)
                    .build()
                    .get();
        } catch (Exception e) {
            log.error("Generate CommandAuth exception:\n", e);
        }
        svrBean.setMacAuthKey(b);

        CommandRelayHelperJni.CommandRelayAck ack = null;

        try {
            // The request carries the command, its type, the client's spid and udid, the session
            // permission, and the premium relay flag from the connect option. quicVersion is set
            // to 3 only when QUIC is enabled.
            CommandRelayHelperJni.CommandAuth commandAuth = new CommandRelayHelperJni.CommandAuth();

            commandAuth.type = commandType;
            commandAuth.command = command;

            ClientInfoBean clientInfoBean = context.getClientInfo();
            commandAuth.spid = clientInfoBean.spid;
            commandAuth.uuid = clientInfoBean.udid;

            SessionConnectOption opt = context.getConnectOption();
            if (null != opt) {
                commandAuth.sessionPermission = opt.getSessionPermission();
                if (opt.isQuicEnabled())
                    commandAuth.quicVersion = 3;
            }
            commandAuth.premiumRelay = context.getConnectOption().isPremiumRelay();

            // startCommandAuth blocks and may return null. On interrupt the helper is stopped and
            // the interrupt flag is restored so callers further up still see it, and ack stays
            // null.
            ack = relayHelper.startCommandAuth(sessionId, svrBean, commandAuth);
        } catch (InterruptedException e) {
            log.error("ConnstateDoCommandAuth exception:\n", e);
            relayHelper.stopCommandAuth();
            Thread.currentThread().interrupt();
        }

        // Maps the outcome to an error code. With no ack the code is ERROR_SESSION_CONNECT_FAILED,
        // or ERROR_AUTH_PROXY when the helper reports a socket proxy auth failure. With ackCode 0,
        // relayInfo means success and its absence means ERROR_CONNECT_BUILDER_EXCEPTION. ackCode 1
        // gives P8, and any other code gives ERROR_SESSION_CONNECT_FAILED.
        if (null == ack) {
            errorCode = SessionBuilder.ConnectError.ERROR_SESSION_CONNECT_FAILED;
            SessionBuilder.AuthCredential ec = relayHelper.getSessionResult();
            if (null != ec && SessionBuilder.BuilderError.BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED == ec.error) {
                log.warn("proxy auth failed");
                errorCode = SessionBuilder.ConnectError.ERROR_AUTH_PROXY;
            }
        } else {
            if (ack.ackCode == 0) {
                if (null != ack.authJson && null != ack.authJson.relayInfo) {
                    hasError = false;
                } else {
                    errorCode = SessionBuilder.ConnectError.ERROR_CONNECT_BUILDER_EXCEPTION;
                }
            } else if (ack.ackCode == 1) {
                errorCode = SessionBuilder.ConnectError.P8;
            } else {
                errorCode = SessionBuilder.ConnectError.ERROR_SESSION_CONNECT_FAILED;
            }
        }

        // The helper is stopped on both the success and the error path before any ServerBean field
        // is written.
        relayHelper.stopCommandAuth();

        // On success the IP, address, WSS URI and proxy are cleared first. Whichever of them the
        // chosen branch below does not set stays null instead of keeping an older value. The relay
        // key is always taken from relay_key_src.
        if (!hasError) {
            RelayInfo relayInfo = ack.authJson.relayInfo;

            svrBean.setMacRelayKey(relayInfo.relay_key_src);
            svrBean.setMacIP(null);
            svrBean.setMacAddr(null);
            svrBean.setRelayWssUri(null);
            svrBean.setRelayProxy(null);
            // Three endpoint sources are tried in priority order: an enforced WSS URI, then the
            // network's command relay URL when the connect option asks for it, then the relay
            // info's own ip, fqdn and port.
            if (!TextUtils.isEmpty(relayInfo.enforce_src_wss)) {
                try {
                    URI uri = new URI(relayInfo.enforce_src_wss);
                    String ip = uri.getHost();
                    String host = uri.getHost();
                    int port = (-1 == uri.getPort()) ? 443 : uri.getPort();
                    try {
                        svrBean.setMacIP(ip);
                    } catch (Exception e) {
                        log.warn("ConnStateDoCommandAuth set Relay MacIP:{} exception:\n", ip, e);
                    }
                    svrBean.setMacAddr(host);
                    svrBean.setMacPort(port);
                    svrBean.setRelayWssUri(relayInfo.enforce_src_wss);
                    // The WSS path goes through the local proxy service. It is started with a
                    // ProxyInfo taken from the application context. When proxy info is then
                    // available, the relay proxy is enabled and the WSS URI is added as the
                    // X-SP-WebSocketURI header.
                    ProxyService.start((ProxyInfo) ((AppContext) context.getContext().getApplicationContext()).registerPreferenceListener(null).get(31));
                    ProxyInfo.ProxyInfoBuilder proxyInfoBuilder = ProxyService.getProxyInfo();
                    if (null != proxyInfoBuilder) {
                        svrBean.setRelayProxy(proxyInfoBuilder.setEnabled(true).addHeader("X-SP-WebSocketURI", relayInfo.enforce_src_wss).build());
                    }
                } catch (URISyntaxException e) {
                    // With a malformed URI, the fields cleared above stay null and execution
                    // continues to the success stop.
                    log.warn("Invalid wssUri exception:\n", e);
                }
            } else if (context.getConnectOption().useCommandRelayUrl()) {
                URL url = context.getNetworkInfo().get().getCommandRelayUrl();
                // A null URL is only logged, so address, IP and port are not set on this path.
                log.trace("commandRelay URL:{}", url);
                if (null != url) {
                    try {
                        svrBean.setMacIP(null);
                        // MacIP is cleared before the set. If setMacIP rejects the host with
                        // IllegalArgumentException, the IP stays null while the address and port
                        // below are still set.
                        svrBean.setMacIP(url.getHost());
                    } catch (IllegalArgumentException e) {
                        log.error("Exception:\n", e);
                    }
                    svrBean.setMacAddr(url.getHost());
                    // A URL without an explicit port uses the scheme default, for example 443 for
                    // https and 80 for http.
                    svrBean.setMacPort((-1 == url.getPort()) ? url.getDefaultPort() : url.getPort());
                } else {
                    log.warn("Url NullPointerException");
                }
            } else {
                try {
                    svrBean.setMacIP(null);
                    svrBean.setMacIP(relayInfo.ip_addr);
                } catch (IllegalArgumentException ex) {
                    // invalid address, the IP stays cleared
                }
                try {
                    // QUIC data is optional. A missing quicInfo or a failing encode leaves the
                    // QUIC fields as they were.
                    final QuicInfoBean quicInfoBean = ack.authJson.quicInfo;
                    svrBean.setQuicAddr(TextCodec.encode(quicInfoBean.host));
                    svrBean.setQuicPort(quicInfoBean.port);
                } catch (Exception e) {
                    // no usable QUIC info
                }
                // A non-empty fqdn becomes the address. Its encoded form fills MacIP only when
                // ip_addr left the IP empty. The relay port is applied whether or not an fqdn is
                // present.
                if (!TextUtils.isEmpty(relayInfo.fqdn)) {
                    if (TextUtils.isEmpty(svrBean.getMacIP())) {
                        svrBean.setMacIP(TextCodec.encode(relayInfo.fqdn));
                    }
                    svrBean.setMacAddr(relayInfo.fqdn);
                }
                svrBean.setMacPort(relayInfo.port);
            }
            log.debug("ConnStateDoCommandAuth update server info: ip:{}, host:{}, port:{}, wss:{}",
                    svrBean.getMacIP(),
                    svrBean.getMacAddr(),
                    svrBean.getMacPort(),
                    svrBean.getRelayWssUri());
            doStop(context, true);
        } else {
            // The mapped errorCode is passed to the context before the task stops with failure.
            context.onError(errorCode, null);
            doStop(context, false);
        }
    }

    @Override
    public String getName() {
        return "ConnStateDoCommandAuth";
    }

    @Override
    protected void onReport(
            @NonNull SessionStateBuilder builderState,
            @NonNull ServerBean serverBean) {
        log.trace("");
        // Marks the report as task type 5 with command auth. The relay address is the encoded
        // MacAddr when present, otherwise the raw MacIP.
        builderState.setTiming(getDuration(), getStartTime(), getEndTime());
        builderState.setTaskType(5)
                .setCommandAuth(true);

        String ip = serverBean.getMacAddr();
        String ipStr = serverBean.getMacIP();
        String ipLanBuffer = null;
        if (!TextUtils.isEmpty(ip)) {
            ipLanBuffer = TextCodec.encode(ip);
        }
        builderState.setRelayAddr(TextUtils.isEmpty(ipLanBuffer) ? ipStr : ipLanBuffer);

        // The gateway host is recorded in encoded form, and only when it is present.
        String sghost = serverBean.getGatewayAddr();
        if (!TextUtils.isEmpty(sghost)) {
            builderState.setSgHost(TextCodec.encode(sghost));
        }
    }

    public final String getCommand() {
        return command;
    }

    public final String getType() {
        return commandType;
    }
}
