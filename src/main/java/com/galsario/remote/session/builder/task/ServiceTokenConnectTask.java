/*
 * Asks the remote service for a service token that describes the session's target server, turns
 * that token into a list of connection candidates, and records the outcome for the session
 * builder. execute hands the task context's server bean to runQuery. runQuery picks the token and
 * category from the retry state, starts a ServiceTokenQueryTask, waits for its result code and
 * passes the code to handleQueryResult. On success, handleQueryResult builds candidates with
 * CandidateBuilder, attaches proxy settings, fills the connect options and checks feature access;
 * any other code becomes a ConnectError. A forbidden result for category 3 triggers one retry by
 * device UUID, and onReport and onErrorResult later copy candidate and error data into a
 * SessionStateBuilder.
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FulongOsParser;
import com.galsario.fulong.json.FulongClientSessionsJson;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongNetworkInterfaceJson;
import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.json.FulongServerExtraInfoJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.json.FulongSessionJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.ConnectTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServiceTokenQueryTask;
import com.galsario.fulong.task.ServiceTokenTask;
import com.galsario.remote.SessionBanner;
import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.service.ProxyService;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.RelayType;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;
import com.galsario.remote.session.builder.SessionTypeNames;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.TextCodec;

import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceTokenConnectTask extends SessionBuilderTask {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Retry state for the share-token path. handleQueryResult moves RETRY_NONE to RETRY_UUID_NEED
     * when a category 3 query comes back with result 30. The next runQuery consumes that state: it
     * queries once with the device UUID and category 4, then moves to RETRY_UUID_DONE. Running
     * again in RETRY_UUID_DONE reports a builder exception instead of querying, so at most one
     * retry happens per task.
     */
    private enum RetryStatus {
        RETRY_NONE, RETRY_UUID_NEED, RETRY_UUID_DONE;
    }

    /**
     * Chooses one source UUID from the client session lists that a busy-session response returns;
     * a null result means no client could be chosen.
     */
    public interface SessionPicker {
        @Nullable
        String getLatestSrcUuid(@Nullable List<FulongClientSessionsJson> Uuids);
    }

    public static class LatestSessionPicker implements SessionPicker {
        /**
         * Orders start-time strings by the instant they parse to. A new formatter is made on each
         * call, so comparisons share no formatter state. A start time that does not match the
         * pattern turns into an IllegalArgumentException that escapes findLatestSession.
         */
        private final Comparator<String> startTimeComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    return df.parse(o1).compareTo(df.parse(o2));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };

        @Override
        @Nullable
        public String getLatestSrcUuid(@Nullable List<FulongClientSessionsJson> clients) {
            // The result is null when the list is null or empty, or when the chosen entry has no
            // client.
            final Map.Entry<FulongClientSessionsJson, FulongSessionJson> latestEntry = findLatestSession(clients);
            final String uuid = (latestEntry != null && latestEntry.getKey() != null) ? latestEntry.getKey().getSrcUuid() : null;

            return uuid;
        }

        /**
         * Walks every session of every client and returns the client that owns the latest session,
         * paired with that session. A null or empty list gives null. If no client has any
         * sessions, the value is null and the key is the first non-null client. Example: client A
         * has sessions at 10:00 and 09:00 and client B has one at 10:00. A's 10:00 session is
         * picked first, A's 09:00 session is skipped, and B's equal 10:00 session is also skipped,
         * so the result is A.
         */
        public Map.Entry<FulongClientSessionsJson, FulongSessionJson> findLatestSession(@Nullable List<FulongClientSessionsJson> clients) {
            if (clients != null && !clients.isEmpty()) {
                FulongClientSessionsJson tmpClient = null;
                FulongSessionJson latestSession = null;
                for (FulongClientSessionsJson client : clients) {
                    // The first non-null client is the default key. It moves to the client of each
                    // session that becomes the pick, including the first session found.
                    if (null == tmpClient) {
                        tmpClient = client;
                    }
                    List<FulongSessionJson> list = client != null ? client.getSessions() : null;
                    if (list != null && !list.isEmpty()) {
                        for (FulongSessionJson tmpSession : list) {
                            if (null != latestSession) {
                                // Keeps the session whose start time parses latest: a later
                                // session replaces the current pick only when its start time is
                                // strictly greater than the current pick's. On equal times the
                                // first one seen stays.
                                if (startTimeComparator.compare(latestSession.getStartTime(), tmpSession.getStartTime()) >= 0) {
                                    continue;
                                }
                            }
                            tmpClient = client;
                            latestSession = tmpSession;
                        }
                    }
                }
                // SimpleEntry accepts null for both key and value, so callers must check each part
                // separately.
                return new AbstractMap.SimpleEntry<>(tmpClient, latestSession);
            }
            return null;
        }
    }

    /**
     * Turns one service-token response into a list of ServerBean candidates. Call setSpid and
     * setCommandRelay before createCandidates. The spid is the fallback spid for category 32, and
     * the command relay settings can replace the relay candidate's endpoint.
     */
    public static class CandidateBuilder {
        private String spid;
        private URL commandRelayUrl;
        private boolean gotRelayByCommand;

        /**
         * Builds the base candidate that every other candidate is cloned from. It clones the query
         * bean, resets the clone, marks it as candidate type 0, and copies server identity,
         * capability, permission and version from the token. It returns null when cloning fails,
         * and createCandidates then returns null as well.
         */
        private static ServerBean buildCandidate(@NonNull ServerBean serverBean,
                                                 @NonNull FulongServiceTokenJson serviceTokenJson) {
            final ServerBean candidate;
            try {
                candidate = (ServerBean) serverBean.clone();
            } catch (CloneNotSupportedException e) {
                LOG.error("clone server bean error!", e);
                return null;
            }
            candidate.reset();

            candidate.setCandidateType(0);

            final FulongServerJson serverJson = serviceTokenJson.getServer();
            candidate.setMacServerType(serverJson.getSrsType());
            candidate.setMacName(serverJson.getName());
            candidate.setDeviceUuid(serverJson.getDevUUID());
            candidate.setFeatures(serverJson.getCapability());
            candidate.setTypeCode(serverJson.getAccessPermission());
            candidate.setAggregatePermission(serviceTokenJson.getAggregatePermission());
            candidate.setVersion(serverJson.getVersion());

            // A non-empty RDS UUID sets category 42 here. createCandidates then sets the category
            // from resolveCategory, so the value that stays is the resolved one.
            if (!StringUtils.isEmpty(serverJson.getRdsUuid())) {
                candidate.setRdsId(serverJson.getRdsUuid());
                candidate.setCategory(42);
            }

            final FulongServerExtraInfoJson extra = serverJson.getExtraInfo();
            // With extra info, an RMM token category that carries an RMM force-auth value sets the
            // RMM flag and uses that value. Otherwise the plain force-auth value is used, if it is
            // present. Without extra info, flags become 1 only when the server reports a
            // capability, and the OS account comes from parsing the server's OS string.
            if (extra != null) {
                if (CategoryUtils.isRmm(serviceTokenJson.getCategory())
                        && extra.getForceAuthRmm() != null) {
                    candidate.setForceAuthRmm(true);
                    candidate.setMacForceAuth(extra.getForceAuthRmm());
                } else if (extra.getForceAuth() != null) {
                    candidate.setMacForceAuth(extra.getForceAuth());
                }

                if (extra.getCapability() != null) {
                    candidate.setFlags(extra.getCapability());
                }
                candidate.setMacOsAcct(extra.getOs());
                if (extra.getDomain() != null) {
                    candidate.setTags(extra.getDomain());
                }
                candidate.setSrsState(extra.getSrsState());
            } else {
                if (serverJson.getCapability() != null) {
                    candidate.setFlags(1L);
                }
                candidate.setMacOsAcct(FulongOsParser.parse(serverJson.getOs()).name);
            }


            return candidate;
        }

        /**
         * Maps the caller's query category to the candidate category. Only query categories 0, 4,
         * 33, 34 and 35 look at the token's category; every other value is returned unchanged.
         * Example: a query category of 0 with token category 4 gives 3 when both the share token
         * and the spid are non-empty, and 4 when either one is empty. Token category 3 gives 3.
         * Any other token category keeps 0.
         */
        public static int resolveCategory(int orgCategory, @NonNull FulongServiceTokenJson serviceTokenJson) {
            final int category = serviceTokenJson.getCategory();

            switch (orgCategory) {
                case 0:
                case 4:
                case 33:
                case 34:
                case 35:
                    if (4 == category) {
                        if (!StringUtils.isEmpty(serviceTokenJson.getServer().getShareToken()) && !StringUtils.isEmpty(serviceTokenJson.getServer().getSpid())) {
                            return 3;
                        } else {
                            return 4;
                        }
                    } else if (3 == category) {
                        return 3;
                    } else {
                        return orgCategory;
                    }

                default: {
                    return orgCategory;
                }
            }
        }

        /**
         * Fills the session code and spid from the token according to the resolved category.
         * Category 4 candidates are left untouched. A non-empty credential replaces the OS account
         * that buildCandidate set. Categories 32 and the listed group take the plain token as
         * session code unless the token's own category is 4. Category 32 falls back to the
         * builder's spid when the token has none. The default case uses the share token and the
         * info host name. The caller must make sure the token has a server.
         */
        private static void applyTokenFields(@NonNull ServerBean candidate, int candidateCategory, @NonNull FulongServiceTokenJson tokenJson, String spid) {
            if (4 == candidateCategory) return;

            FulongServiceTokenJson.FulongTokenInfoJson tokenInfo = tokenJson.getInfo();
            String credential = tokenInfo == null ? null : tokenJson.getInfo().getCredential();
            if (!StringUtils.isEmpty(credential)) {
                candidate.setMacOsAcct(credential);
            }

            String tokenSpid = tokenJson.getServer().getSpid();
            String shareToken = tokenJson.getServer().getShareToken();

            final int serviceCategory = tokenJson.getCategory();
            String normalToken = tokenJson.getToken();
            String HTToken = tokenJson.getInfo() == null ? null : tokenJson.getInfo().getHostName();

            switch (candidateCategory) {
                case 3:
                    if (!StringUtils.isEmpty(shareToken)) {
                        candidate.setSessionCode(shareToken);
                    }

                    if (!StringUtils.isEmpty(tokenSpid)) {
                        candidate.setSpid(tokenSpid);
                    }
                    break;

                case 32:
                    if (4 != serviceCategory) {
                        candidate.setSessionCode(normalToken);
                    }

                    if (!StringUtils.isEmpty(tokenSpid)) {
                        candidate.setSpid(tokenSpid);
                    } else {
                        candidate.setSpid(spid);
                    }
                    break;

                case 8:
                case 9:
                case 10:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 37:
                case 38:
                case 40:
                case 43: {
                    if (4 != serviceCategory) {
                        candidate.setSessionCode(normalToken);
                    }
                    break;
                }

                default:
                    if (!StringUtils.isEmpty(shareToken)) {
                        candidate.setSessionCode(shareToken);
                    }
                    if (!StringUtils.isEmpty(HTToken)) {
                        candidate.setSpid(HTToken);
                    }
                    break;
            }
        }

        /**
         * Returns null when the token or its server is missing, or when the base clone fails.
         * Otherwise candidates are returned in insertion order: LAN interfaces, relay, QUIC,
         * public, and then the query bean's own endpoint for server type 1. They are keyed by
         * hashCode, so equal-hash candidates collapse into one entry that keeps its first
         * position. If nothing was added, the base candidate alone is returned. Any exception
         * stops the building, and whatever was added so far is returned, which can be an empty
         * list.
         */
        @Nullable
        public List<ServerBean> createCandidates(@Nullable FulongServiceTokenJson serviceTokenJson, @NonNull ServerBean queryServerBean,
                                                 final int queryCategory) {
            if (serviceTokenJson == null || serviceTokenJson.getServer() == null) {
                return null;
            }

            final FulongServerJson serverJson = serviceTokenJson.getServer();

            final ServerBean baseCandidate = buildCandidate(queryServerBean, serviceTokenJson);
            if (baseCandidate == null) return null;

            final int candidateCategory = resolveCategory(queryCategory, serviceTokenJson);
            baseCandidate.setCategory(candidateCategory);

            applyTokenFields(baseCandidate, candidateCategory, serviceTokenJson, spid);

            final Map<Integer, ServerBean> candidateMap = new LinkedHashMap<>();
            try {
                List<FulongNetworkInterfaceJson> interfaceJsonList = serverJson.getNetworkInterfaces();
                if (interfaceJsonList != null && interfaceJsonList.size() > 0) {
                    for (FulongNetworkInterfaceJson interfaceJson : interfaceJsonList) {

                        String ip = null;
                        try {
                            ip = interfaceJson.getIpAddr();
                            // An address with a scope suffix, such as one ending in "%wlan0",
                            // keeps only the part before the percent sign.
                            if (ip != null && ip.contains("%")) {
                                ip = ip.split("%")[0];
                            }
                        } catch (IllegalArgumentException e) {
                            LOG.warn("setMacIP:{} exception:\n", interfaceJson.getIpAddr(), e);
                        }

                        if (StringUtils.isEmpty(ip)) {
                            continue;
                        }

                        // Each usable interface becomes its own type 1 candidate with that
                        // interface's address, port, relay key and kind.
                        final ServerBean lanCandidate = (ServerBean) baseCandidate.clone();
                        lanCandidate.setMacIP(ip);
                        lanCandidate.setMacPort(interfaceJson.getPort());
                        lanCandidate.setMacRelayKey(interfaceJson.getKey());
                        lanCandidate.setKind(interfaceJson.getKind());
                        lanCandidate.setCandidateType(1);
                        candidateMap.put(lanCandidate.hashCode(), lanCandidate);
                    }
                }

                final FulongRelayInfoJson.FulongRelayJson relayJson = serverJson.getRelayInterface();
                final FulongServiceTokenJson.RelayControl relayControl = serviceTokenJson.getRelayControl();

                // A relay candidate exists only when the relay interface has an FQDN or an IP. Its
                // endpoint is chosen in this order: an enforced relay URI from relay control, then
                // the gateway command relay URL, then the relay interface's own fields. The relay
                // key always comes from the relay interface. A malformed enforced URI throws into
                // the outer catch and ends candidate building.
                if (relayJson != null && (!StringUtils.isEmpty(relayJson.getFqdn())
                        || !StringUtils.isEmpty(relayJson.getIpAddr()))) {
                    final ServerBean relayCandidate = (ServerBean) baseCandidate.clone();
                    final String ip;
                    final String fqdn;
                    final int port;

                    if (relayControl != null && !StringUtils.isEmpty(relayControl.enforceSRCRelay)) {
                        final URI uri = new URI(relayControl.enforceSRCRelay);
                        ip = uri.getHost();
                        fqdn = uri.getHost();
                        // A URI without an explicit port reports -1, so the enforced relay
                        // defaults to 443.
                        port = -1 == uri.getPort() ? 443 : uri.getPort();

                        relayCandidate.setEnforcedRelay(relayControl.enforceSRCRelay);
                    } else if (gotRelayByCommand) {
                        URL url = commandRelayUrl;
                        LOG.trace("commandRelay URL:{}", url);
                        ip = url.getHost();
                        fqdn = url.getHost();
                        port = -1 == url.getPort() ? url.getDefaultPort() : url.getPort();
                    } else {
                        ip = relayJson.getIpAddr();
                        fqdn = relayJson.getFqdn();
                        port = relayJson.getPort();
                    }
                    // If setting the IP rejects the host value, the warning is logged and the
                    // FQDN, port and kind are still applied, so the candidate is kept.
                    try {
                        relayCandidate.setMacIP(ip);
                    } catch (Exception e) {
                        LOG.warn("set Relay MacIP:{} exception:\n", relayJson.getIpAddr(), e);
                    }
                    relayCandidate.setMacAddr(fqdn);
                    relayCandidate.setMacPort(port);
                    relayCandidate.setMacRelayKey(relayJson.getRelayKeySrc());
                    relayCandidate.setKind(RelayType.RELAY.name());
                    relayCandidate.setCandidateType(2);

                    candidateMap.put(relayCandidate.hashCode(), relayCandidate);
                }

                // The QUIC candidate is reset again after cloning. Only its FQDN (when non-empty),
                // port, relay kind and type 3 are set on top of that.
                final FulongServerJson.FulongQuicInterface quicInterface = serverJson.getQuicInterface();
                if (quicInterface != null) {
                    final ServerBean quicCandidate = (ServerBean) baseCandidate.clone();
                    quicCandidate.reset();
                    if (!StringUtils.isEmpty(quicInterface.getFqdn())) {
                        quicCandidate.setMacAddr(quicInterface.getFqdn());
                    }
                    quicCandidate.setMacPort(quicInterface.getPort());
                    quicCandidate.setKind(RelayType.RELAY.name());
                    quicCandidate.setCandidateType(3);
                    candidateMap.put(quicCandidate.hashCode(), quicCandidate);
                }

                // A public endpoint is added only when both the address and a positive port are
                // present. No candidate type is set here.
                if (!StringUtils.isEmpty(serverJson.getPupIp()) && serverJson.getPubPort() > 0) {
                    final ServerBean pubCandidate = (ServerBean) baseCandidate.clone();
                    try {
                        pubCandidate.setMacIP(serverJson.getPupIp());
                    } catch (IllegalArgumentException e) {
                        LOG.warn("set Public MacIP:{} exception:\n", serverJson.getPupIp(), e);
                    }
                    pubCandidate.setMacPort(serverJson.getPubPort());
                    candidateMap.put(pubCandidate.hashCode(), pubCandidate);
                }

                // For server type 1, the endpoint already held by the query bean is kept as
                // another type 1 candidate. It is added only when that bean has an address or an
                // IP.
                if (queryServerBean != null && queryServerBean.getMacServerType() == 1) {
                    if (!StringUtils.isEmpty(queryServerBean.getMacAddr()) || !StringUtils.isEmpty(queryServerBean.getMacIP())) {
                        final ServerBean adPubCandidate = (ServerBean) baseCandidate.clone();
                        try {
                            adPubCandidate.setMacIP(queryServerBean.getMacIP());
                        } catch (IllegalArgumentException ignored) {
                        }
                        adPubCandidate.setMacAddr(queryServerBean.getMacAddr());
                        adPubCandidate.setMacPort(queryServerBean.getMacPort());
                        adPubCandidate.setMacNetDevType(queryServerBean.getMacNetDevType());
                        adPubCandidate.setKind(queryServerBean.getKind());
                        adPubCandidate.setMacHWAddr(queryServerBean.getMacHWAddr());
                        adPubCandidate.setCandidateType(1);
                        candidateMap.put(adPubCandidate.hashCode(), adPubCandidate);
                    }
                }

                if (candidateMap.isEmpty()) {
                    candidateMap.put(baseCandidate.hashCode(), baseCandidate);
                }
            } catch (Exception e) {
                LOG.error("create candidate error", e);
            }

            return new ArrayList<>(candidateMap.values());
        }

        public CandidateBuilder setSpid(String spid) {
            this.spid = spid;
            return this;
        }

        public CandidateBuilder setCommandRelay(boolean result, URL commandRelayUrl) {
            this.gotRelayByCommand = result;
            this.commandRelayUrl = commandRelayUrl;
            return this;
        }
    }

    /**
     * Query category used by runQuery. It defaults to 4 until setCategory changes it. runQuery
     * works on a local copy, so the retry's switch to 4 does not overwrite this field.
     */
    private int category = 4;

    private RetryStatus retryStatus = RetryStatus.RETRY_NONE;

    /**
     * Written inside synchronized(this) in runQuery and read inside synchronized(this) in cancel.
     * This lets a cancel from another thread reach the query that is running.
     */
    private ServiceTokenQueryTask queryTask;

    /**
     * These three values are copied from every query that is not canceled, whether the result
     * succeeded or not.
     */
    private FulongServiceTokenJson.SessionControl sessionControl;
    private FulongServiceTokenJson.WaterMark waterMark;
    @Nullable
    private String aggregatePermission;

    private FulongServiceTokenJson serviceToken;

    /**
     * Set only on result 2. The first element is the primary candidate for connect options, the
     * feature check and reporting.
     */
    private List<ServerBean> candidates;

    private boolean sameSession;

    public ServiceTokenConnectTask(SessionBuilderTask.TaskListener listener) {
        super(listener);
    }

    // Hides secret values in log output while still showing whether they are set
    private static String mask(String secret) {
        return secret == null ? null : "***";
    }

    /**
     * Turns one query result code into connect state. It returns true only for result 2, and only
     * when the token has a server, at least one candidate is built and the feature check passes.
     * Every other path returns false. Each failure reports exactly one error through the task
     * context, except result 1 (canceled), which only logs. The gateway relay flag is updated
     * first, so candidate building sees the flag from this response.
     */
    private boolean handleQueryResult(
            @NonNull final TaskContext taskContext,
            @NonNull final ServerBean queryServerBean,
            @NonNull final FulongTask task,
            final int category,
            final int result) {
        updateGatewayRelay(task.getResponse());

        // The error message is empty when the query has no connect task.
        final String message = (task.getConnectTask() == null) ? "" : task.getConnectTask().getMessage();
        SessionConnectOption.ConnectOptionBuilder optionBuilder = null;
        switch (result) {
            case 2:
                optionBuilder = taskContext.getConnectOption().getBuilder();
                // runQuery always passes a ServiceTokenTask here, so this cast holds for that
                // caller.
                serviceToken = ((ServiceTokenTask) task).getServiceToken();
                if (serviceToken == null || serviceToken.getServer() == null) {
                    taskContext.onError(ConnectError.ERROR_FULONG_UNKNOWN, message);
                    return false;
                }

                //set server os version
                taskContext.getSessionState().setOsVersion(serviceToken.getServer().getOsVersion());
                //set if allow transfer session gateway relay or not
                optionBuilder.setGatewayRelay(this.gatewayRelay);

                //set session banner flags
                SessionBanner banner = SessionBanner.fromNotification(serviceToken.getSessionNotification());
                if (banner != null) {
                    optionBuilder.setFlags(banner.encodeFlags());
                    if (taskContext.getClientInfo() != null) {
                        taskContext.getClientInfo().setTrialTeam(banner.isTrialTeam())
                            .setSrcPubIp(banner.getSrcPubIp());
                    }
                }

                LOG.trace("service token:{}, category:{}, credential:{}, name:{}",
                        mask(serviceToken.getToken()),
                        serviceToken.getCategory(),
                        serviceToken.getInfo() != null ? mask(serviceToken.getInfo().getCredential()) : "",
                        serviceToken.getInfo() != null ? serviceToken.getInfo().getName() : "");

                // The gateway relay flag selects the command relay URL from the network info as
                // the relay endpoint. The network info's spid is the category 32 fallback.
                candidates = new CandidateBuilder()
                        .setCommandRelay(gatewayRelay, taskContext.getNetworkInfo().get().getCommandRelayUrl())
                        .setSpid(taskContext.getNetworkInfo().get().getSpid())
                        .createCandidates(serviceToken, queryServerBean, category);
                if (candidates == null || candidates.size() <= 0) {
                    taskContext.onError(ConnectError.ERROR_FULONG_UNKNOWN, message);
                    return false;
                }
                final SettingsAccessor settings = taskContext.getSessionManager();
                // Each candidate that has a WebSocket relay URI starts the proxy service with the
                // proxy settings stored under key 31. Its URI is sent in an X-SP-WebSocketURI
                // header on an enabled proxy. If the service returns no builder, that candidate
                // gets no relay proxy.
                for (ServerBean candidate : candidates) {
                    LOG.trace("candidate:{}", candidate.describe());
                    if (candidate.getRelayWssUri() != null) {
                        ProxyService.start((ProxyInfo) settings.get(31));
                        ProxyInfo.ProxyInfoBuilder builder = ProxyService.getProxyInfo();
                        if (builder != null) {
                            final ProxyInfo.ProxyInfoBuilder b = builder
                                    .setEnabled(true)
                                    .addHeader("X-SP-WebSocketURI", candidate.getRelayWssUri());
                            candidate.setRelayProxy(b.build());
                        }
                    }
                }

                // Because of the candidate order, the first candidate is the first LAN interface
                // when one exists, and otherwise the relay, QUIC, public or base candidate in that
                // order.
                final ServerBean serverBean = candidates.get(0);
                LOG.debug("onServiceToken, query category:{} token:{}", queryServerBean.getCategory(), mask(queryServerBean.getSessionCode()));
                LOG.debug("onServiceToken, target category:{}, token:{}", serverBean.getCategory(), mask(serverBean.getSessionCode()));
                LOG.debug("onServiceToken, service category:{}", serviceToken.getCategory());
                optionBuilder.setEnabled(serverBean.isEnabled());

                // Relay fallback is only ever switched off here. When the server has feature 95,
                // the option keeps whatever value it already had.
                if (!serverBean.hasFeature(95)) {
                    optionBuilder.setRelayFallback(false);
                }
                final SessionConfig config = taskContext.getConnectionInfo();
                config.setClosed(true);
                config.setQuicDisabled(serviceToken.hasMeshRelay());
                // Mesh relay is on only when setting 35 is exactly Boolean.TRUE, the session is
                // not full screen, the global feature set has feature 53 and the primary candidate
                // is mesh capable. A null setting counts as off.
                if (Boolean.TRUE.equals(settings.get(35))) {
                    if (config.fullScreen) {
                        optionBuilder.setMeshRelay(false);
                    } else {
                        final FeatureSet featureSet = FeatureManager.getInstance().getFeatureSet();
                        final boolean sessionMeshRelay = serverBean.isMeshCapable();
                        optionBuilder.setMeshRelay(featureSet.hasFeature(53) && sessionMeshRelay);
                    }
                } else {
                    optionBuilder.setMeshRelay(false);
                }

                final ConnectError featureConnectError = checkFeatureAccess(taskContext, serverBean, config);
                if (featureConnectError != null) {
                    taskContext.onError(featureConnectError, message);
                    return false;
                }
                break;
            case 1:
                LOG.info("query token task canceled.");
                return false;

            case 6:
                taskContext.onError(ConnectError.ERROR_PROXY_NEED_AUTH, message);
                return false;

            case 7:
                taskContext.onError(ConnectError.ERROR_FULONG_TIMEOUT, message);
                return false;

            case 3:
                taskContext.onError(ConnectError.ERROR_FULONG_ALREADY_CLOSED, message);
                return false;

            case 14:
                taskContext.onError(ConnectError.ERROR_FULONG_NEED_REFRESH, message);
                return false;

            case 30:
                // Only a category 3 query can schedule the UUID retry. On the retry, category is
                // the local value 4, so a second forbidden result reports an invalid token and
                // schedules nothing. The error is still reported before runQuery reruns.
                if (3 == category) {
                    if (this.retryStatus == RetryStatus.RETRY_NONE) {
                        setRetryStatus(RetryStatus.RETRY_UUID_NEED);
                    }
                    taskContext.onError(ConnectError.ERROR_FULONG_FORBIDDEN_TOKEN, message);
                } else {
                    taskContext.onError(ConnectError.ERROR_FULONG_INVALID_TOKEN, message);
                }
                return false;

            case 31:
                taskContext.onError(ConnectError.ERROR_FULONG_FORBIDDEN_TOKEN, message);
                return false;

            case 32:
                ConnectError errorPermission = queryServerBean.isTunnelCategory() ? ConnectError.ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION : ConnectError.ERROR_FEAT_NO_ACCESS_PERMISSION_AR;
                taskContext.onError(errorPermission, message);
                return false;

            case 33:
                // For a busy-session result, the source UUID of the latest running session becomes
                // the context message, or null when none can be chosen. The busy error is reported
                // afterwards.
                if (task instanceof ServiceTokenTask) {
                    final List<FulongClientSessionsJson> list = ((ServiceTokenTask) task).getSessionList();
                    if (list != null) {
                        taskContext.setMessage(new LatestSessionPicker().getLatestSrcUuid(list));
                    }
                }
                taskContext.onError(ConnectError.ERROR_FULONG_CONCURRENT_SESSION_BUSY, message);
                return false;

            default:
                taskContext.onError(ConnectError.ERROR_FULONG_UNKNOWN, message);
                return false;
        }
        return true;
    }

    private void setRetryStatus(RetryStatus status) {
        LOG.info("set ConnStateShareToken retry --> <{}>", status);
        retryStatus = status;
    }

    private boolean gatewayRelay = false;

    /**
     * Once set to true, the flag stays true until runQuery clears it before the next query. A
     * missing response or command leaves it false.
     */
    private void updateGatewayRelay(FulongResponse resp) {
        FulongCommandJson command = null;
        if (resp != null) {
            command = resp.getCommand();
        }
        if (!gatewayRelay) {
            this.gatewayRelay = (command != null && command.isGatewayRelay());
        }
    }

    @SuppressLint("SwitchIntDef")
    public static ConnectError checkFeatureAccess(TaskContext taskContext, final ServerBean serverBean, SessionConfig config) {

        ConnectError error = null;
        int colorDepth = config.colorDepth;
        switch (colorDepth) {
            case 0:
                if (serverBean.isLegacyServerType()) {
                    if (!FeatureManager.getInstance().getFeatureSet().hasFeature(38)) {
                        error = ConnectError.ERROR_FEAT_NO_ACCESS_PERMISSION_AR;
                    }
                }
                break;
            case 2:
                if (!serverBean.hasFlagBit0AndNotDenied()) {
                    error = ConnectError.ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT;
                }
                break;
            case 3:
                if (!serverBean.isFeature23Direct()) {
                    error = ConnectError.ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER;
                }
                break;
            case 11:
                if (!serverBean.isFeature182Eligible()) {
                    error = ConnectError.ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER;
                }
                break;

            default:
                break;
        }
        return error;
    }

    /**
     * Runs one query from start to stop. Success ends with doStop(true). A scheduled UUID retry
     * marks the task idle and calls execute again, so the retry runs nested on this same thread
     * before this call returns. Every other failure ends with doStop(false).
     */
    private void runQuery(@NonNull TaskContext taskContext, @NonNull ServerBean queryBean) {
        LOG.trace("+");
        doStart(taskContext);

        int queryToken = 0;
        String typeName = SessionTypeNames.getShortName(taskContext.getConnectionInfo().colorDepth);
        String token = null;
        int category = this.category;
        switch (retryStatus) {
            case RETRY_NONE:
                // The first attempt sends the device UUID for category 4 and the session code for
                // every other category.
                token = (4 == category) ? queryBean.getMacUid() : queryBean.getSessionCode();
                break;
            case RETRY_UUID_NEED:
                token = queryBean.getMacUid();
                category = 4;
                setRetryStatus(RetryStatus.RETRY_UUID_DONE);
                break;
            // A third pass reports a builder exception and leaves token null, so no query is sent
            // and the task stops with failure.
            case RETRY_UUID_DONE:
            default:
                LOG.warn("ConnStateShareToken Invalid RETRY_STATUS:{}", retryStatus);
                taskContext.onError(ConnectError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
                break;
        }
        final boolean queryResult;
        if (token != null) {
            final ServiceTokenTask.Builder queryTokenBuilder = new ServiceTokenTask.Builder(
                    taskContext.getNetworkInfo().get(), token);
            queryTokenBuilder.setCategory(category).setTypeName(typeName);
            // Categories 34 and 35 also send the device UUID. Category 42 sends the RDS id only
            // when the query bean has one.
            if (category == 34 || category == 35) {
                queryTokenBuilder.setUuid(queryBean.getMacUid());
            }
            if (category == 42 && queryBean.getRdsId() != null) {
                queryTokenBuilder.setRdsId(String.valueOf(queryBean.getRdsId()));
            }

            final ServiceTokenTask queryServiceTokenTask = queryTokenBuilder.build();
            {
                // Cleared before each query so that the flag reflects only this query's response.
                gatewayRelay = false;
                boolean queryCanceled = false;
                // The interrupt check and the task start share one lock with cancel. A cancel
                // either finds the started task or the interrupt stops the start.
                synchronized (this) {
                    if (Thread.currentThread().isInterrupted()) {
                        LOG.error("ConnStateShareToken had already interrupted");
                        queryCanceled = true;
                        queryToken = 0;
                    } else {
                        queryTask = new ServiceTokenQueryTask(queryServiceTokenTask);
                        queryTask.setCallback(new ConcurrentSessionCallback());
                        queryTask.start();
                    }
                }
                if (queryTask != null) {
                    try {
                        queryToken = queryTask.await();
                    } catch (InterruptedException e) {
                        LOG.error("ConnStateShareToken doQueryServiceToken InterruptedException:\n", e);
                        // Restores the interrupt flag that the await exception cleared, so callers
                        // further up still see the interruption.
                        Thread.currentThread().interrupt();
                        queryCanceled = true;
                        queryToken = 0;
                    }
                }

                // handleQueryResult may schedule a retry. The session control, watermark and
                // aggregate permission are copied from the response either way.
                if (!queryCanceled) {
                    queryResult = handleQueryResult(taskContext, queryBean, queryServiceTokenTask, category, queryToken);
                    FulongServiceTokenJson json = queryServiceTokenTask.getServiceToken();
                    if (json != null) {
                        sessionControl = json.getSessionControl();
                        waterMark = json.getWaterMark();
                        aggregatePermission = json.getAggregatePermission();
                    }
                } else {
                    // A canceled or interrupted query clears any pending retry and reports a
                    // builder cancel. The stop below then ends with failure.
                    cancel();
                    setRetryStatus(RetryStatus.RETRY_NONE);
                    taskContext.onError(ConnectError.ERROR_CONNECT_BUILDER_CANCEL, null);
                    queryResult = false;
                }
            }
        } else {
            queryResult = false;
        }

        if (queryResult) {
            doStop(taskContext, true);
        } else {
            switch (retryStatus) {
                case RETRY_UUID_NEED:
                    setIdle(true);
                    execute(taskContext);
                    break;
                case RETRY_NONE:
                case RETRY_UUID_DONE:
                default:
                    doStop(taskContext, false);
                    break;
            }
        }

        LOG.trace("-");
    }

    public FulongServiceTokenJson.SessionControl getSessionControl() {
        return sessionControl;
    }

    @Nullable
    public String getAggregatePermission() {
        return aggregatePermission;
    }

    public FulongServiceTokenJson getServiceToken() {
        return serviceToken;
    }

    public FulongServiceTokenJson.WaterMark getWaterMark() {
        return waterMark;
    }

    /**
     * Must be called before execute to take effect; otherwise queries use category 4.
     */
    public ServiceTokenConnectTask setCategory(int category) {
        LOG.info("ConnStateShareToken category:({})", category);
        this.category = category;
        return this;
    }

    public ServiceTokenConnectTask setSameSession(boolean sameSession) {
        this.sameSession = sameSession;
        return this;
    }

    @Override
    public void cancel() {
        LOG.trace("+, isIdle:{}", isIdle());
        if (!isIdle()) {
            final ServiceTokenQueryTask task;
            synchronized (this) {
                task = queryTask;
            }
            if (null != task) {
                task.cancel();
            }
        }
        LOG.trace("-");
    }

    @Override
    protected void onErrorResult(@NonNull SessionStateBuilder sessionStateBuilder, @NonNull ConnectError errorType, @Nullable ServerBean serverBean) {
        LOG.trace("");
        if (SessionBuilderTask.isNoError(errorType)) {
            LOG.trace("ConnStateShareToken skip tracking, no match error type:{}", errorType);
            return;
        }

        sessionStateBuilder.setConnectError(false, errorType);

        boolean isCanceled = isCancelled(errorType);
        if (!isCanceled) {
            //set connect id
            try {
                ConnectTask connectTask = queryTask.getServiceTask().getConnectTask();
                sessionStateBuilder.setConnectId(connectTask == null ? null : String.valueOf(connectTask.getId()));
            } catch (Exception ignored) {
            }
        }

        try {
            TrackingReporter.report(TrackingHelper.createConnectionEntry(sessionStateBuilder));
        } catch (NullPointerException e) {
            LOG.warn("ConnStateShareToken doErrorTracking tracking exception: can't get tracking code from {}", errorType);
        }
    }

    @Override
    public void execute(TaskContext taskContext) {
        LOG.trace("");
        runQuery(taskContext, taskContext.getServerBean());
    }

    @Override
    public String getName() {
        // The same name appears as the prefix of this task's log lines.
        return "ConnStateShareToken";
    }

    @Override
    protected void onReport(@NonNull SessionStateBuilder sessionStateBuilder, @NonNull ServerBean serverBean) {
        LOG.trace("");
        sessionStateBuilder.addTraffic(getDuration(), getStartTime(), getEndTime());

        if (null != candidates && candidates.size() > 0) {
            ServerBean candidateBean = candidates.get(0);

            sessionStateBuilder.setServerName(candidateBean.getServerName());
            sessionStateBuilder.setSrcUuid(candidateBean.getMacUid());
            sessionStateBuilder.setDeviceName(candidateBean.getMacName());

            sessionStateBuilder.setVersion(candidateBean.getVersion());
            sessionStateBuilder.setLegacy(candidateBean.isLegacyServerType());
            sessionStateBuilder.setTunnel(candidateBean.isTunnelCategory());
            sessionStateBuilder.setRelay(candidateBean.getRelayWssUri() != null);

            String ipv6 = null;
            String ip = null;
            String pubIp = null;
            for (ServerBean candidate : candidates) {
                if (candidate.getCandidateType() == 2) {
                    if (!StringUtils.isEmpty(candidate.getMacAddr())) {
                        ipv6 = candidate.getMacAddr();
                    } else if (!StringUtils.isEmpty(candidate.getMacIP())) {
                        ip = candidate.getMacIP();
                    }
                }
            }

            if (null != this.serviceToken && this.serviceToken.getServer() != null) {
                if (!StringUtils.isEmpty(this.serviceToken.getServer().getPupIp())) {
                    pubIp = this.serviceToken.getServer().getPupIp();
                }
            }

            if (!StringUtils.isEmpty(ipv6)) {
                sessionStateBuilder.setRelayAddress(TextCodec.encode(ipv6));
            } else if (!StringUtils.isEmpty(ip)) {
                sessionStateBuilder.setRelayAddress(ip);
            }

            sessionStateBuilder.setSrcPubIp(pubIp).setConnectMode(1);
        }
    }

    public List<ServerBean> getCandidates() {
        return candidates;
    }
}
