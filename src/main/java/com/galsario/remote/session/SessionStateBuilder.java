/*
 * Collects the attributes of one remote session in a mutable record filled through chained
 * setters, and implements the SessionState lifecycle by clearing subsets of it. onReset drops
 * per-state readings and counts itself in resetCount. onClear drops connection details and the
 * traffic and duration accumulators and counts itself in clearCount. onStop hands the attempt id
 * for sessionKey back to ConnectionTracker. Timings need two calls in order: setTiming stages the
 * values and setTaskType files them into a slot. build feeds priority, connType, closed and
 * finished into one shared SessionStateMapper.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;
import com.galsario.remote.session.builder.SessionEof;

public class SessionStateBuilder implements SessionState {

    /**
     * One mapper per builder, reused by every build call; a mapper returned earlier is the same
     * object and changes with the next build.
     */
    private final SessionStateMapper mapper = new SessionStateMapper();

    /**
     * connecting, paused and streaming together decide isActive.
     */
    boolean             connecting;
    boolean             streaming;
    boolean             paused;
    boolean             closed;
    boolean             visible;
    boolean             finished;
    /**
     * Set together with connectError by setConnectError; onClear puts it back to false.
     */
    boolean             retryable;
    ConnectError        connectError;
    String              sessionId;
    String              deviceName;
    String              userName;
    String              tag;
    String              deviceId;
    String              remoteId;
    String              remoteToken;
    String              sessionType;
    /**
     * Kept private so it changes only through setSessionKey, which derives sessionKeyHash from it;
     * onStop releases the id for this same key.
     */
    private String      sessionKey;
    String              sessionKeyHash;
    Session.SessionConnType  connType;
    /**
     * build hands this to the mapper as its state code. So when connType is null, a value of 1
     * yields status 102 and 2 yields 201, 202 or 203.
     */
    Integer             priority;
    Integer             fps;
    Integer             bps;
    Integer             pingMs;
    Integer             latency;
    Integer             accountAge;
    Boolean             trial;

    Float               ratio;
    Float               loadRatio;
    SessionEof          disconnectReason;
    Integer             maxValue;
    Integer             stateCode;
    Integer             requestId;
    Integer             resultCode;
    String              label;
    Boolean             background;
    Boolean             loading;
    Boolean             errorFlag;
    /**
     * Latest and aggregate readings are stored as given; unlike fps, zeros and nulls are kept.
     */
    Integer  rttCurrent;
    Integer  fpsAvg;
    Integer  fpsMin;
    Integer  fpsMax;
    Integer  fpsCurrent;
    Integer  bpsAvg;
    Integer  bpsMin;
    Integer  bpsMax;
    Integer  bpsCurrent;
    /**
     * Incremented by onReset and onClear respectively, but the setters can overwrite them with any
     * value.
     */
    int                 resetCount;
    int                 clearCount;
    /**
     * A null sum means no sample yet; addTraffic and addTrafficTotal use that to decide whether to
     * seed or accumulate.
     */
    Long trafficSum;
    Long trafficLast;
    Long trafficFirst;
    Long totalSum;
    Long totalLast;
    Long totalFirst;
    /**
     * Running sum of spans from addDuration, with durationStart the first start and durationEnd
     * the latest end passed in.
     */
    Long durationMs;
    Long durationStart;
    Long durationEnd;
    /**
     * Cleared by onReset, whereas featMax below survives it.
     */
    Integer             featCount;
    Integer             featMax;
    Long                endTime;
    int                 maxRetries = 999;
    Long                startTime;
    String              codecParams;
    Integer             connectionType;
    String              streamerVersion;
    String              streamerUid;
    String              streamerOsVersion;
    String              streamerIp;
    String              streamerPubIp;
    String              relayFqdn;
    String              relayMesh;
    String              relayHost;
    String              peerName;
    String              serverName;
    String              connectId;
    String              credentialTag;
    String              errorDetail;
    String              extra;
    String              sessionToken;
    Integer             modeCode;
    boolean             legacy;
    boolean             tunnel;
    boolean             connectionEstablished;
    boolean             relay;
    boolean             localSession;
    boolean             fullScreen;
    boolean             commandAuth;
    Integer             sessionFlags;
    Integer             errorCode;
    Integer             trialState;
    Integer             quicCmdBind;
    Integer             quicCmdReg;
    Integer             quicSession;
    Integer             quicRelay;
    /**
     * Three timing slots, each a duration with its start and end, filled by setTaskType: d1 for
     * type 2, d2 for type 5, d3 for every other type.
     */
    Long                d1;
    Long                startTime1;
    Long                endTime1;
    Long                d2;
    Long                startTime2;
    Long                endTime2;
    Long                d3;
    Long                startTime3;
    Long                endTime3;
    String              quicVersion;
    Integer             quicLatency;
    Float               quicLossRate;
    Integer             quicJitter;
    Integer             quicBitrate;
    Long                quicPacketCount;
    Integer             quicRetries;
    Integer             quicTimeout;
    Integer             quicFlags;
    Integer             quicState;
    String              srsVersion;
    String              srsUrl;
    String              siteName;
    Integer             relayType;
    String              sgHost;
    String              appVersion;
    Float               networkLoss;
    Float               cpuLoad;
    Long                memoryUsage;
    Integer             fpsDrop;
    /**
     * Staging area filled by setTiming and read by setTaskType; it keeps its values after being
     * filed.
     */
    private long        pendingDuration;
    private long        pendingStart;
    private long        pendingEnd;

    /**
     * Nothing is set up here; fields keep whatever the setters stored.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Gives back the attempt id fetched in setSessionKey, using the same key.
        ConnectionTracker.getInstance().recycleAttemptId(sessionKey);
    }

    /**
     * Drops per-state values such as codes, ratios and flags. Identity, connection details,
     * frame-rate and bit-rate readings and the traffic totals survive.
     */
    @Override
    public void onReset() {
        disconnectReason = null;
        stateCode = null;
        resultCode = null;
        ratio = null;
        loadRatio = null;
        maxValue = null;
        featCount = null;
        background = null;
        errorFlag = null;
        loading = null;

        requestId = null;

        resetCount++;
    }

    /**
     * Nulling the traffic, total and duration sums makes the next addTraffic, addTrafficTotal or
     * addDuration seed fresh first and last values instead of adding to the old ones.
     */
    @Override
    public void onClear() {
        priority = null;
        remoteId = null;
        remoteToken = null;
        latency = null;
        connectError = null;
        tag = null;

        retryable = false;
        closed = false;

        trafficSum = null;
        trafficFirst = null;
        trafficLast = null;
        totalSum = null;
        totalFirst = null;
        totalLast = null;
        durationMs = null;
        durationStart = null;
        durationEnd = null;
        clearCount++;
    }

    /**
     * Leaves all fields as they are.
     */
    @Override
    public void onFinish() {

    }

    /**
     * True while any of connecting, paused or streaming is set; closed and finished are not
     * consulted.
     */
    public boolean isActive() {
        return connecting || paused || streaming;
    }

    public SessionStateBuilder setConnecting(final boolean connecting) {
        this.connecting = connecting;
        return this;
    }

    public SessionStateBuilder setRequestId(final int requestId) {
        this.requestId = requestId;
        return this;
    }

    public SessionStateBuilder setPaused(final boolean paused) {
        this.paused = paused;
        return this;
    }

    public SessionStateBuilder setStreaming(final boolean streaming) {
        this.streaming = streaming;
        return this;
    }

    public SessionStateBuilder setVisible(final boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * build passes closed to the mapper as its background; onClear resets it to false.
     */
    public SessionStateBuilder setClosed(final boolean closed) {
        this.closed = closed;
        return this;
    }

    /**
     * build passes finished to the mapper as its flag.
     */
    public SessionStateBuilder setFinished(final boolean finished) {
        this.finished = finished;
        return this;
    }

    /**
     * onReset nulls this again, and build does not read it; the mapper's background comes from
     * closed instead.
     */
    public SessionStateBuilder setBackground(final Boolean background) {
        this.background = background;
        return this;
    }

    public SessionStateBuilder setPriority(final int priority) {
        this.priority = priority;
        return this;
    }

    public SessionStateBuilder setStateCode(int stateCode) {
        this.stateCode = stateCode;
        return this;
    }

    public SessionStateBuilder setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public SessionStateBuilder setPingMs(final int pingMs) {
        this.pingMs = pingMs;
        return this;
    }

    public SessionStateBuilder setLatency(final int latency) {
        this.latency = latency;
        return this;
    }

    public SessionStateBuilder setRatio(final float ratio) {
        this.ratio = ratio;
        return this;
    }

    public SessionStateBuilder setLoadRatio(final float ratio) {
        this.loadRatio = ratio;
        return this;
    }

    public SessionStateBuilder setFps(final int fps) {
        // Unlike the other setters a zero is ignored, so setFps(30) followed by setFps(0) leaves
        // fps at 30.
        if (fps == 0)
            return this;

        this.fps = fps;
        return this;
    }

    public SessionStateBuilder setBps(final int bps) {
        this.bps = bps;
        return this;
    }

    public SessionStateBuilder setFpsAvg(Integer fpsAvg) {
        this.fpsAvg = fpsAvg;
        return this;
    }

    public SessionStateBuilder setRttCurrent(Integer rtt) {
        this.rttCurrent = rtt;
        return this;
    }

    public SessionStateBuilder setBpsCurrent(Integer bpsCurrent) {
        this.bpsCurrent = bpsCurrent;
        return this;
    }

    public SessionStateBuilder setFpsCurrent(Integer fpsCurrent) {
        this.fpsCurrent = fpsCurrent;
        return this;
    }

    public SessionStateBuilder setFpsMin(Integer fpsMin) {
        this.fpsMin = fpsMin;
        return this;
    }

    public SessionStateBuilder setBpsMin(Integer bpsMin) {
        this.bpsMin = bpsMin;
        return this;
    }

    public SessionStateBuilder setBpsAvg(Integer bpsAvg) {
        this.bpsAvg = bpsAvg;
        return this;
    }

    public SessionStateBuilder setBpsMax(Integer bpsMax) {
        this.bpsMax = bpsMax;
        return this;
    }

    public SessionStateBuilder setFpsMax(Integer fpsMax) {
        this.fpsMax = fpsMax;
        return this;
    }

    public SessionStateBuilder setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public SessionStateBuilder setFeatCount(Integer featCount) {
        this.featCount = featCount;
        return this;
    }

    public SessionStateBuilder setFeatMax(int featMax) {
        this.featMax = featMax;
        return this;
    }

    /**
     * Sets only the enum and leaves the connectionType ordinal untouched; setConnectionType with
     * the enum sets both.
     */
    public SessionStateBuilder setConnType(final Session.SessionConnType connType) {
        this.connType = connType;
        return this;
    }

    public SessionStateBuilder setCodecParams(final String codecParams) {
        this.codecParams = codecParams;
        return this;
    }

    public SessionStateBuilder setDisconnectReason(SessionEof disconnectReason) {
        this.disconnectReason = disconnectReason;
        return this;
    }

    public SessionStateBuilder setLoading(Boolean loading) {
        this.loading = loading;
        return this;
    }

    public SessionStateBuilder setErrorFlag(Boolean errorFlag) {
        this.errorFlag = errorFlag;
        return this;
    }

    public SessionStateBuilder setEndTime(Long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Replaces the default of 999.
     */
    public SessionStateBuilder setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public SessionStateBuilder setResetCount(int resetCount) {
        this.resetCount = resetCount;
        return this;
    }

    public SessionStateBuilder setClearCount(int clearCount) {
        this.clearCount = clearCount;
        return this;
    }

    public SessionStateBuilder setTag(String t) {
        tag = t;
        return this;
    }

    public SessionStateBuilder setSessionId(final String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SessionStateBuilder setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SessionStateBuilder setRemoteId(final String remoteId) {
        this.remoteId = remoteId;
        return this;
    }

    public SessionStateBuilder setRemoteToken(final String remoteToken) {
        this.remoteToken = remoteToken;
        return this;
    }

    public SessionStateBuilder setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public SessionStateBuilder setUserName(final String userName) {
        this.userName = userName;
        return this;
    }

    public SessionStateBuilder setAccount(@Nullable TrackingAccountInfo accountInfo) {
        // A null account clears both age and trial rather than keeping the previous values.
        accountAge = accountInfo != null ? accountInfo.getAge(): null;
        trial = accountInfo != null ? accountInfo.getTrial(): null;
        return this;
    }

    public SessionStateBuilder setSessionType(final String sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public SessionStateBuilder setSessionKey(@Nullable String sessionKey) {
        this.sessionKey = sessionKey;
        // The attempt id is looked up again each time the key is set, so sessionKeyHash follows
        // the current key.
        sessionKeyHash = ConnectionTracker.getInstance().getAttemptId(sessionKey);
        return this;
    }

    public SessionStateBuilder setStartTime(Long startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Both values are replaced together, so passing false and null clears the last failure.
     */
    public SessionStateBuilder setConnectError(boolean retryable, @Nullable ConnectError connectError) {
        this.retryable = retryable;
        this.connectError = connectError;
        return this;
    }

    public SessionStateBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * The first call seeds the sum, first and last values; later calls add to the sum and replace
     * only last. Example: (100, 1, 2) then (50, 3, 4) gives sum 150, first 1, last 4.
     */
    public SessionStateBuilder addTraffic(long traffic, long traffic0, long traffic1) {
        if (trafficSum == null) {
            trafficSum = traffic;
            trafficFirst = traffic0;
            trafficLast = traffic1;

        } else {
            trafficSum = trafficSum + traffic;
            trafficLast = traffic1;
        }

        return this;
    }

    /**
     * Same seeding and accumulating rule as addTraffic, kept in its own totalSum, totalFirst and
     * totalLast fields.
     */
    public SessionStateBuilder addTrafficTotal(long traffic, long traffic0, long traffic1) {
        if (totalSum == null) {
            totalSum = traffic;
            totalFirst = traffic0;
            totalLast = traffic1;

        } else {
            totalSum = totalSum + traffic;
            totalLast = traffic1;
        }

        return this;
    }

    /**
     * The first call with both times gives time1 - time0; later calls add each span, keep
     * durationStart and move durationEnd. Example: (1000, 1500) then (2000, 2600) gives 1100,
     * start 1000, end 2600.
     */
    public SessionStateBuilder addDuration(Long time0, Long time1) {
        if (durationMs == null) {
            // If either time is null the sum stays null, so the next call seeds again and replaces
            // durationStart.
            durationMs = time0 == null || time1 == null ? null: time1 - time0;
            durationStart = time0;
            durationEnd = time1;

        } else {
            // A span with a null time adds 0 here, yet durationEnd below still takes time1 as
            // given.
            durationMs = durationMs + (time0 == null || time1 == null ? 0: time1 - time0);
            durationEnd = time1;
        }
        return this;
    }

    /**
     * Sets both the enum and its ordinal, which depends on declaration order in SessionConnType;
     * null clears both.
     */
    public SessionStateBuilder setConnectionType(@Nullable Session.SessionConnType type) {
        this.connType = type;
        this.connectionType = type == null ? null : type.ordinal();
        return this;
    }

    public SessionStateBuilder setVersion(String version) {
        this.streamerVersion = version;
        return this;
    }

    public SessionStateBuilder setSrcUuid(String uuid) {
        this.streamerUid = uuid;
        return this;
    }

    public SessionStateBuilder setOsVersion(String osVersion) {
        this.streamerOsVersion = osVersion;
        return this;
    }

    /**
     * Writes streamerIp, unlike setRelayAddr, which writes relayFqdn.
     */
    public SessionStateBuilder setRelayAddress(String address) {
        this.streamerIp = address;
        return this;
    }

    public SessionStateBuilder setSrcPubIp(String pubIp) {
        this.streamerPubIp = pubIp;
        return this;
    }

    public SessionStateBuilder setRelayAddr(String addr) {
        this.relayFqdn = addr;
        return this;
    }

    public SessionStateBuilder setMeshRelayAddr(String addr) {
        this.relayMesh = addr;
        return this;
    }

    public SessionStateBuilder setRelayHost(String relayHost) {
        this.relayHost = relayHost;
        return this;
    }

    public SessionStateBuilder setRelay(boolean relay) {
        this.relay = relay;
        return this;
    }

    public SessionStateBuilder setPeerName(String peerName) {
        this.peerName = peerName;
        return this;
    }

    public SessionStateBuilder setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SessionStateBuilder setConnectId(@Nullable String connectId) {
        this.connectId = connectId;
        return this;
    }

    public SessionStateBuilder setCredentialTag(String credentialTag) {
        this.credentialTag = credentialTag;
        return this;
    }

    public SessionStateBuilder setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
        return this;
    }

    public SessionStateBuilder setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public SessionStateBuilder setExtra(@Nullable String extra) {
        this.extra = extra;
        return this;
    }

    public SessionStateBuilder setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    /**
     * Stores the number's decimal text in the same field the String overload writes, so 3 becomes
     * "3".
     */
    public SessionStateBuilder setSessionType(int sessionType) {
        this.sessionType = String.valueOf(sessionType);
        return this;
    }

    public SessionStateBuilder setLocalSession(boolean localSession) {
        this.localSession = localSession;
        return this;
    }

    public SessionStateBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public SessionStateBuilder setFlags(int flags) {
        this.sessionFlags = flags;
        return this;
    }

    public SessionStateBuilder setCommandAuth(boolean commandAuth) {
        this.commandAuth = commandAuth;
        return this;
    }

    public SessionStateBuilder setConnectMode(int mode) {
        this.modeCode = mode;
        return this;
    }

    public SessionStateBuilder setLegacy(boolean legacy) {
        this.legacy = legacy;
        return this;
    }

    public SessionStateBuilder setTunnel(boolean tunnel) {
        this.tunnel = tunnel;
        return this;
    }

    public SessionStateBuilder setAccessLevel(int level) {
        this.trialState = level;
        return this;
    }

    public SessionStateBuilder setQuicCmdBind(int ms) {
        this.quicCmdBind = ms;
        return this;
    }

    public SessionStateBuilder setQuicCmdReg(int ms) {
        this.quicCmdReg = ms;
        return this;
    }

    public SessionStateBuilder setQuicSession(int ms) {
        this.quicSession = ms;
        return this;
    }

    public SessionStateBuilder setQuicRelay(int ms) {
        this.quicRelay = ms;
        return this;
    }

    /**
     * Only stages the three values; nothing is recorded until setTaskType picks a slot.
     */
    public SessionStateBuilder setTiming(long duration, long start, long end) {
        this.pendingDuration = duration;
        this.pendingStart = start;
        this.pendingEnd = end;
        return this;
    }

    /** Files the last setTiming() under the task's slot: 2 handshake, 5 command auth, 7 mesh relay. */
    public SessionStateBuilder setTaskType(int type) {
        if (type == 2) {
            d1 = pendingDuration; startTime1 = pendingStart; endTime1 = pendingEnd;
        } else if (type == 5) {
            d2 = pendingDuration; startTime2 = pendingStart; endTime2 = pendingEnd;
        } else {
            // Any type other than 2 or 5 lands here, not only 7. The staged values are not
            // cleared, so two setTaskType calls after one setTiming file the same timing twice.
            d3 = pendingDuration; startTime3 = pendingStart; endTime3 = pendingEnd;
        }
        return this;
    }

    /**
     * Sets only the integer, leaving connType and therefore the build result unchanged.
     */
    public SessionStateBuilder setConnectionType(int type) {
        this.connectionType = type;
        return this;
    }

    /** The streamer's reported version; the same value as {@link #setVersion}. */
    public SessionStateBuilder setServerVersion(String version) {
        return setVersion(version);
    }

    public SessionStateBuilder setSiteName(String siteName) {
        this.siteName = siteName;
        return this;
    }

    public SessionStateBuilder setRelayType(int relayType) {
        this.relayType = relayType;
        return this;
    }

    public SessionStateBuilder setSgHost(String sgHost) {
        this.sgHost = sgHost;
        return this;
    }

    /** The streamer upgrade ended at this time (ms); endTime is what the update entry reports. */
    public SessionStateBuilder setUpgradeCompletedAt(long time) {
        return setEndTime(time);
    }

    /**
     * Writes the same endTime as setUpgradeCompletedAt, so whichever is called last wins.
     */
    public SessionStateBuilder setUpgradeFailedAt(long time) {
        return setEndTime(time);
    }

    /**
     * Shares errorCode with setErrorCode; a later call to either replaces the other's value.
     */
    public SessionStateBuilder setUpgradeErrorCode(int code) {
        return setErrorCode(code);
    }

    /** Average frame rate and bit rate reported so far; 0 before any report. */
    public int getFpsAvg() {
        return fpsAvg == null ? 0 : fpsAvg;
    }

    public int getBpsAvg() {
        return bpsAvg == null ? 0 : bpsAvg;
    }

    /**
     * closed becomes the mapper's background and finished its flag. Example: priority 2, no
     * connType, closed true and finished false give toStatus 202; with neither connType nor
     * priority, toStatus is null.
     */
    public SessionState.SessionStateMapper build() {
        return mapper.setCode(priority)
                .setConnType(connType)
                .setBackground(closed)
                .setFlag(finished)
                ;
    }

}
