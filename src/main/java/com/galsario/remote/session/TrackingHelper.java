/*
 * Builds tracking entries from a SessionStateBuilder. Each create method copies builder fields
 * into one entry type, turns raw values into report codes through the mapping helpers here, then
 * calls fillCommonFields to add the app version and an optional team feature code and value read
 * from FeatureManager. Every create method taking a builder except createSystemEntry throws
 * NullPointerException on null. createSystemEntry, createAppEntry and createEmptyEntry pass null
 * to fillCommonFields, which widens the team lookup. A separate group (filterAuthError,
 * filterPauseError, hasAuthError) reduces a ConnectError, an error code and an auth code to an
 * OSC-cancel result, a local-auth result or null.
 */
package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.galsario.remote.bean.feature.FeatureItem;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;
import com.galsario.remote.session.builder.SessionBuilder.SessionState;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.tracking.AppEntry;
import com.galsario.remote.tracking.BaseEntry;
import com.galsario.remote.tracking.ConnEntry;
import com.galsario.remote.tracking.CopyPasteEntry;
import com.galsario.remote.tracking.EmptyEntry;
import com.galsario.remote.tracking.PerformanceEntry;
import com.galsario.remote.tracking.QuicEntry;
import com.galsario.remote.tracking.SessionEntry;
import com.galsario.remote.tracking.SessionHeartbeatEntry;
import com.galsario.remote.tracking.SessionQualityEntry;
import com.galsario.remote.tracking.SimpleTrackingEntry;
import com.galsario.remote.tracking.SystemEntry;
import com.galsario.remote.tracking.UpdateSrsEntry;
import com.galsario.remote.utils.AuthInfo;
import com.galsario.remote.utils.SystemInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingHelper {
    /**
     * Shares the ST-Tracking tag with TrackingReporter; in this class it only logs the
     * missing-code warning in getTrackingCode.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Source-retained marker with no IntDef list, so it does not limit which ints an annotated
     * value may take.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }

    /**
     * Same kind of unrestricted source-only marker as StatusCode, meant for error codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }

    /**
     * Negative report codes; mapErrorCode yields ERROR_NO_SESSION for unlisted input and
     * ERROR_CONNECTION_FAILED through ERROR_CANCELLED for inputs 1 to 4.
     */
    public static final int ERROR_NO_SESSION = -300;
    public static final int ERROR_CONNECTION_FAILED = -301;
    public static final int ERROR_AUTH_FAILED = -302;
    public static final int ERROR_SERVER_BUSY = -303;
    public static final int ERROR_CANCELLED = -304;
    public static final int ERROR_UNKNOWN = -305;

    public static final int ERROR_PARAM_INVALID = -400;
    public static final int ERROR_TIMEOUT = -401;
    public static final int ERROR_PROTOCOL = -402;
    public static final int ERROR_LIMIT_REACHED = -403;

    /**
     * Requires ctx. Fills a QuicEntry with schema 3.0 and the QUIC link metrics, plus two exit
     * values: the raw disconnectCode as exit code, and the HTTP-style code of the disconnect
     * reason, which acts only through the -999 state override below.
     */
    public static QuicEntry createQuicEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createQuicEntry, context should not be null");
        }
        // Status stays 300 unless the connection type is QUIC. In that case build().toStatus() is
        // used and a null result falls back to 300, so the status is never null; a non-QUIC type
        // gives 300 without building.
        Integer statusCode = 300;
        if (Session.SessionConnType.isQuic(ctx.connType)) {
            Integer code = ctx.build().toStatus();
            if (code == null) {
                code = 300;
            }
            statusCode = code;
        }

        final Integer connType = convertConnectionType(ctx.connectionType);
        final Integer exitCodeFromBean = TrackingHelper.getTrackingCodeFromBean(ctx.disconnectReason);
        Long exitCode = null;
        // The raw exit code stays null when there is no disconnect reason; getTrackingCodeFromBean
        // returns null in the same case.
        if (ctx.disconnectReason != null) {
            exitCode = ctx.disconnectReason.disconnectCode;
        }
        QuicEntry entry = new QuicEntry()
                .setConnType(connType)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerVersion(ctx.streamerVersion)
                .setStreamerIp(ctx.streamerIp)
                .setSchemaVersion(3.0F) // uses fix value here
                .setStatus(statusCode)
                .setQuicVersion(ctx.quicVersion)
                .setLatency(ctx.quicLatency)
                .setLossRate(ctx.quicLossRate)
                .setJitter(ctx.quicJitter)
                .setBitrate(ctx.quicBitrate)
                .setPacketCount(ctx.quicPacketCount)
                .setRetries(ctx.quicRetries)
                .setTimeout(ctx.quicTimeout)
                .setRelayFqdn(ctx.relayFqdn)
                .setFlags(ctx.quicFlags)
                .setState(ctx.quicState)
                .setExitCode(exitCode);

        // an exit code of 400 is reported as -999
        if (exitCodeFromBean != null && 400 == exitCodeFromBean) {
            // Runs after the builder chain, so it replaces the ctx.quicState set there; any other
            // mapped code keeps quicState.
            entry.setState(-999);
        }

        fillCommonFields(entry, ctx);

        return entry;
    }

    /**
     * Returns null outside SessionState.PAUSE, a null state included, whatever the error; in PAUSE
     * it gives exactly what filterAuthError gives.
     */
    public static @Nullable
    ConnectError filterPauseError(@Nullable SessionState state, @Nullable ConnectError error, @Nullable Integer errorCode, int authCode) {
        if (SessionState.PAUSE != state) {
            return null;
        }

        return filterAuthError(error, errorCode, authCode);
    }

    /**
     * A null message yields an entry holding only the timestamp and common fields. The timestamp
     * is whole seconds: 5,999 ms becomes 5 after integer division.
     */
    public static AppEntry createAppEntry(@Nullable ServiceMessage message) {
        final AppEntry entry = new AppEntry();
        if (message != null) {
            entry.setPackageName(message.getPackageName())
                    .setVersionName(message.getVersionName())
                    .setPhase(mapPhase(message))
                    .setState(message.getState().getCode());
        }
        entry.setTimestamp((int) (System.currentTimeMillis() / 1000));

        // No builder here, so no app version is set and the team lookup searches all three team
        // keys.
        fillCommonFields(entry, null);
        return entry;
    }

    /**
     * Reduces an auth error to ERROR_AUTH_OSC_CANCEL, ERROR_AUTH_LOCAL or null; null is what makes
     * hasAuthError report false. The five OSC-related errors always become OSC cancel.
     * Account-locked becomes OSC cancel only when AuthInfo for authCode allows OSC. Errors outside
     * these cases give null.
     */
    public static @Nullable
    ConnectError filterAuthError(@Nullable ConnectError error, @Nullable Integer errorCode, int authCode) {
        if (error == null) {
            return null;
        }

        switch (error) {
            case ERROR_AUTH_NEED_OSC:
            case ERROR_AUTH_PASSIVE_RDP:
            case ERROR_AUTH_NO_AS_ADMIN:
            case ERROR_AUTH_OSC_EXPIRED:
            case ERROR_AUTH_OSC_INVALID:
                return ConnectError.ERROR_AUTH_OSC_CANCEL;

            case ERROR_AUTH_ACCOUNT_LOCKED: {
                AuthInfo authInfo = AuthInfo.of(authCode);
                if (authInfo.isOscAllowed()) {
                    return ConnectError.ERROR_AUTH_OSC_CANCEL;
                }
                return null;
            }

            // Special codes are checked first: ERROR_AUTH_LOCAL with errorCode 13 is OSC cancel
            // even when local auth is allowed. Code 1 is not special, so it reaches
            // isLocalAuthAvailable and gives ERROR_AUTH_LOCAL only if AuthInfo allows local auth;
            // null or other codes give null.
            case ERROR_AUTH_LOCAL:
                if (isSpecialCode(errorCode)) {
                    return ConnectError.ERROR_AUTH_OSC_CANCEL;
                }
                if (isLocalAuthAvailable(errorCode, authCode)) {
                    return ConnectError.ERROR_AUTH_LOCAL;
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Requires ctx; only the converted connection type and the streamer identity fields go in.
     */
    public static CopyPasteEntry createCopyPasteEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createCopyPasteEntry, context should not be null");
        }

        final Integer connType = convertConnectionType(ctx.connectionType);
        CopyPasteEntry entry = new CopyPasteEntry()
                .setStreamerVersion(ctx.streamerVersion)
                .setConnType(connType)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerOsVersion(ctx.streamerOsVersion);
        fillCommonFields(entry, ctx);
        return entry;
    }

    public static UpdateSrsEntry createUpdateSrsEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createUpdateSRSEntry, context should not be null");
        }
        final Integer mode = TrackingHelper.getModeCode(ctx.modeCode, ctx.legacy, ctx.tunnel);
        // Result and attempts are fixed at 1, and a null srsUrl or endTime is sent as an empty
        // string rather than null.
        UpdateSrsEntry e = new UpdateSrsEntry()
                .setStreamerVersion(ctx.streamerVersion)
                .setMode(getModeCode(ctx.modeCode, ctx.legacy, ctx.tunnel))
                .setSrsVersion(ctx.srsVersion)
                .setResult(1)
                .setAttempts(1)
                .setStreamerUid(ctx.streamerUid)
                .setSrsUrl(toStringOrEmpty(ctx.srsUrl))
                .setEndTime(toStringOrEmpty(ctx.endTime))
                .setMaxRetries(ctx.maxRetries);
        fillCommonFields(e, ctx);
        return e;
    }

    /**
     * Unlike the other builder-based creators, ctx may be null; then only CPU arch, schema 2.0 and
     * common fields are set.
     */
    public static SystemEntry createSystemEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        SystemEntry entry = new SystemEntry();

        if (ctx != null) {
            entry
                    .setConnType(convertConnectionType(ctx.connectionType))
                    .setStreamerOsVersion(ctx.streamerOsVersion)
                    .setStreamerUid(ctx.streamerUid)
                    .setStreamerVersion(ctx.streamerVersion);
        }

        entry
                .setCpuArch(getCpuArchCode())
                .setSchemaVersion(2.0F)
        ;
        // Passes null even when ctx is given, so app version is not copied and the team search
        // uses the all-keys list.
        fillCommonFields(entry, null);
        return entry;
    }

    public static PerformanceEntry createPerformanceEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createPerformanceEntry, context should not be null");
        }
        final Integer connType = convertConnectionType(ctx.connectionType);
        // mapErrorCode turns the raw code into a negative report code, or null for 0 or null
        // input. The status below is passed through as is, null included, with no 300 fallback as
        // in createQuicEntry.
        final Integer errorCode = mapErrorCode(ctx.errorCode);
        final Integer modeCode = getModeCode(ctx.modeCode, ctx.legacy, ctx.tunnel);
        Integer statusCode = ctx.build().toStatus();
        PerformanceEntry entry = new PerformanceEntry()
                .setConnType(connType)
                .setMode(modeCode)
                .setStreamerIp(ctx.streamerIp)
                .setRelayFqdn(ctx.relayFqdn)
                .setRelayMesh(ctx.relayMesh)
                .setStatus(statusCode)
                .setErrorCode(errorCode)
                .setStreamerVersion(ctx.streamerVersion)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerOsVersion(ctx.streamerOsVersion)
                .setLatency(ctx.latency)
                .setRtt(ctx.rttCurrent)
                .setLoss(ctx.networkLoss)
                .setFrameRate(ctx.fpsAvg)
                .setPacketCount(ctx.trafficSum)
                .setBandwidth(ctx.bpsAvg)
                .setCpuLoad(ctx.cpuLoad)
                .setMemoryUsage(ctx.memoryUsage)
                .setFpsDrop(ctx.fpsDrop);

        fillCommonFields(entry, ctx);
        return entry;
    }

    /**
     * Only errorCode 1 qualifies; the answer is then AuthInfo's local-auth flag for authCode.
     */
    private static boolean isLocalAuthAvailable(@Nullable Integer errorCode, int authCode) {
        if (errorCode == null || 1 != errorCode) {
            return false;
        }
        AuthInfo authInfo = AuthInfo.of(authCode);
        return authInfo.isLocalAuthAllowed();
    }

    /**
     * Null, or any code outside 12, 13, 17, 18 and 20, is not special.
     */
    private static boolean isSpecialCode(@Nullable Integer errorCode) {
        if (errorCode == null) {
            return false;
        }
        switch (errorCode) {
            case 12:
            case 13:
            case 17:
            case 18:
            case 20:
                return true;
        }
        return false;
    }

    /**
     * Matches the arch string exactly, so a variant such as ARM64 gives 0, as does a null or
     * unlisted arch.
     */
    public static Integer getCpuArchCode() {
        String cpuArch = SystemInfo.getCpuArch();
        if (cpuArch != null) {
            switch (cpuArch) {
                case "x86":
                    return 1;
                case "x86_64":
                    return 2;
                case "arm":
                    return 3;
                case "arm64":
                    return 4;
            }
        }
        return 0;
    }

    /**
     * Null eof gives null; otherwise SessionEof turns the reason into an HTTP-style status.
     */
    public static Integer getTrackingCodeFromBean(@Nullable SessionEof eof) {
        if (eof == null) {
            return null;
        }
        return SessionEof.toHttpStatus(eof.reason);
    }

    /**
     * Null stays null, 2 becomes 1, 3 becomes 2, and every other value becomes 0; a session type
     * string "3" parsed by toInteger ends as 2.
     */
    public static Integer convertSessionType(@Nullable Integer sessionType) {
        return sessionType == null ? null :
                sessionType == 2 ? 1 :
                        sessionType == 3 ? 2 :
                                0;
    }

    /**
     * An established connection always reports 200. Otherwise a null error gives null, and an
     * error whose code is null is logged and also yields null.
     */
    public static Integer getTrackingCode(boolean connectionEstablished, @Nullable ConnectError error) {
        if (connectionEstablished) {
            return 200;
        }
        if (error == null) {
            return null;
        }

        final Integer code = error.code;
        if (code == null) {
            LOGGER.warn("tracking exception: can't get tracking code from {}", error);
        }
        return code;
    }

    /**
     * 0 and 1 give 0, 2 gives 1, 3 and 6 give 3, and 5 and 7 give 2; 4 and every other value give
     * null.
     */
    public static Integer mapCode(@Nullable Integer state) {
        if (state == null) {
            return null;
        }
        switch (state) {
            case 0:
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
            case 6:
                return 3;
            case 5:
            case 7:
                return 2;
        }
        return null;
    }

    /**
     * 0 and null give null, and 1 to 4 give -301 to -304. Every other value, negatives included,
     * gives ERROR_NO_SESSION (-300).
     */
    public static Integer mapErrorCode(@Nullable Integer code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case 0:
                return null;
            case 1:
                return ERROR_CONNECTION_FAILED;
            case 2:
                return ERROR_AUTH_FAILED;
            case 3:
                return ERROR_SERVER_BUSY;
            case 4:
                return ERROR_CANCELLED;
        }
        return ERROR_NO_SESSION;
    }

    /**
     * The message must be non-null; createAppEntry calls this only after its null check. Types 4
     * to 7 map to phases 1 to 4, and all others map to 0.
     */
    public static int mapPhase(ServiceMessage serviceMessage) {
        switch (serviceMessage.getMessageType()) {
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
        }
        return 0;
    }

    /**
     * Several raw types collapse into one report value: 0, 1, 6 and 12 give 1; 2 and 13 give 2; 5,
     * 10 and 11 give 3; 3 gives 4; and 4 gives 6. Unlisted types give 0, and null stays null.
     */
    public static Integer convertConnectionType(@Nullable Integer type) {
        if (type == null) {
            return null;
        }

        switch (type) {
            case 0:
            case 1:
            case 6:
            case 12:
                return 1;
            case 2:
            case 13:
                return 2;
            case 3:
                return 4;
            case 4:
                return 6;
            case 5:
            case 10:
            case 11:
                return 3;
        }
        return 0;
    }

    /**
     * Adds 100 only when the flag is exactly TRUE; a null or false flag leaves the code, and a
     * null code stays null. For example, value 7 with active true gives 107.
     */
    @Nullable
    private static Integer addOffsetIfTrue(@Nullable Integer code, Boolean operatorFlag) {
        if (code != null && Boolean.TRUE.equals(operatorFlag)) {
            return code + 100;
        }
        return code;
    }

    /**
     * Codes 1, 3 and 4 become 5, 6 and 7 when there is no builder or its endTime3 is null.
     * Otherwise, and for any other code, the input is returned; code 3 with endTime3 unset gives
     * 6.
     */
    public static int adjustStateCode(int code, @Nullable SessionStateBuilder stateBuilder) {
        final boolean hasEndTime3 = stateBuilder != null && stateBuilder.endTime3 != null;
        switch (code) {
            case 1:
                if (!hasEndTime3) {
                    return 5;
                }
                break;
            case 3:
                if (!hasEndTime3) {
                    return 6;
                }
                break;
            case 4:
                if (!hasEndTime3) {
                    return 7;
                }
        }
        return code;
    }

    /**
     * Requires ctx. The setters take these values: connResult gets the built status, streamerType
     * the converted session type, localNetworkFamily the mapCode of resultCode, streamerPlatform
     * the mode code, and connPhase the tracking code.
     */
    public static @NonNull
    ConnEntry createConnectionEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createConnEntry, context should not be null");
        }
        final Integer code = ctx.build().toStatus();
        final Integer connType = convertConnectionType(ctx.connectionType);
        // A non-numeric session type string parses to null, which leaves the streamer type null.
        final Integer sessionType = convertSessionType(toInteger(ctx.sessionType));
        final Integer result = mapCode(ctx.resultCode);
        final Integer mode = getModeCode(ctx.modeCode, ctx.legacy, ctx.tunnel);
        // If the connection is established, 200 is reported regardless of connectError.
        final Integer errorCode = getTrackingCode(ctx.connectionEstablished, ctx.connectError);

        // Retry count leaves out the first attempt: resetCount 3 reports 2, and 0 or a negative
        // count reports 0. Null start and end times are sent as empty strings.
        ConnEntry entry = new ConnEntry()
                .setConnResult(code)
                .setConnType(connType)
                .setStreamerType(sessionType)
                .setLocalNetworkFamily(result)
                .setStreamerPlatform(mode)
                .setConnPhase(errorCode)
                .setD1(ctx.d1)
                .setStartTime1(toStringOrEmpty(ctx.startTime1))
                .setEndTime1(toStringOrEmpty(ctx.endTime1))
                .setD2(ctx.d2)
                .setStartTime2(toStringOrEmpty(ctx.startTime2))
                .setEndTime2(toStringOrEmpty(ctx.endTime2))
                .setD3(ctx.d3)
                .setStartTime3(toStringOrEmpty(ctx.startTime3))
                .setEndTime3(toStringOrEmpty(ctx.endTime3))
                .setRelayFqdn(ctx.relayFqdn)
                .setRelayMesh(ctx.relayMesh)
                .setStreamerIp(ctx.streamerIp)
                .setRetryCount(ctx.resetCount > 0 ? ctx.resetCount - 1 : 0)
                .setStreamerOsVersion(ctx.streamerOsVersion)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerVersion(ctx.streamerVersion)
                .setApiResultCode(ctx.tag)
                .setAccountAge(ctx.accountAge)
                .setTrialState(ctx.trial)
                .setAttemptId(ctx.sessionKeyHash);

        fillCommonFields(entry, ctx);

        return entry;
    }

    /**
     * Requires ctx. Unlike createConnectionEntry, the error code here comes from the disconnect
     * reason rather than from connectError, and session metrics and duration are included.
     */
    public static @NonNull
    SessionEntry createSessionEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createSessionEntry, context should not be null");
        }
        final Integer code = ctx.build().toStatus();
        final Integer connType = convertConnectionType(ctx.connectionType);
        final Integer sessionType = convertSessionType(toInteger(ctx.sessionType));
        final Integer mode = getModeCode(ctx.modeCode, ctx.legacy, ctx.tunnel);
        final Integer errorCode = getTrackingCodeFromBean(ctx.disconnectReason);

        SessionEntry entry = new SessionEntry()
                .setStatus(code)
                .setConnType(connType)
                .setMode(mode)
                .setErrorCode(errorCode)
                .setSessionType(sessionType)
                .setSessionFlags(ctx.sessionFlags)
                .setLatency(ctx.latency)
                .setFrameRate(ctx.fpsAvg)
                .setRtt(ctx.rttCurrent)
                .setLoss(ctx.networkLoss)
                .setPacketCount(ctx.trafficSum)
                .setDuration(ctx.durationMs)
                .setRelayFqdn(ctx.relayFqdn)
                .setRelayMesh(ctx.relayMesh)
                .setStreamerIp(ctx.streamerIp)
                .setStreamerOsVersion(ctx.streamerOsVersion)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerVersion(ctx.streamerVersion);
        fillCommonFields(entry, ctx);

        return entry;
    }

    public static @NonNull
    SessionQualityEntry createSessionQualityEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createSessionQualityEntry, context should not be null");
        }

        // Requires ctx; carries only the built status, loss, route and streamer identity.
        final Integer connType = convertConnectionType(ctx.connectionType);
        final Integer code = ctx.build().toStatus();
        SessionQualityEntry sessionQuality = new SessionQualityEntry()
                .setConnType(connType)
                .setLoss(ctx.networkLoss)
                .setStreamerIp(ctx.streamerIp)
                .setRelayFqdn(ctx.relayFqdn)
                .setRelayMesh(ctx.relayMesh)
                .setStatus(code)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerVersion(ctx.streamerVersion);
        fillCommonFields(sessionQuality, ctx);

        return sessionQuality;
    }

    /**
     * Requires ctx; the entry gets only the built status, connection type, relay and streamer
     * identity fields.
     */
    public static @NonNull
    SessionHeartbeatEntry createSessionHeartbeatEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createSessionHbEntry, context should not be null");
        }

        // session.onStart
        final Integer code = ctx.build().toStatus();
        final Integer connType = convertConnectionType(ctx.connectionType);
        final Integer sessionType = convertSessionType(toInteger(ctx.sessionType));
        final Integer mode = getModeCode(ctx.modeCode, ctx.legacy, ctx.tunnel);
        final Integer errorCode = getTrackingCodeFromBean(ctx.disconnectReason);

        SessionHeartbeatEntry entry = new SessionHeartbeatEntry()
                .setStatus(code)
                .setConnType(connType)
                .setRelayFqdn(ctx.relayFqdn)
                .setRelayMesh(ctx.relayMesh)
                .setStreamerIp(ctx.streamerIp)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerVersion(ctx.streamerVersion)
        ;
        fillCommonFields(entry, ctx);
        return entry;
    }

    /**
     * Requires ctx; holds only the converted connection type and the streamer identity.
     */
    public static SimpleTrackingEntry createSimpleEntry(@Nullable SessionStateBuilder ctx) throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(
                    "IllegalArgument in createPerformanceEntry, context should not be null");
        }
        final Integer connType = convertConnectionType(ctx.connectionType);

        SimpleTrackingEntry entry = new SimpleTrackingEntry()
                .setConnType(connType)
                .setStreamerUid(ctx.streamerUid)
                .setStreamerVersion(ctx.streamerVersion)
                .setStreamerOsVersion(ctx.streamerOsVersion);
        fillCommonFields(entry, ctx);
        return entry;
    }

    /**
     * Entry with nothing but the common fields, looked up without a builder.
     */
    public static EmptyEntry createEmptyEntry() throws NullPointerException {
        EmptyEntry entry = new EmptyEntry();
        fillCommonFields(entry, null);
        return entry;
    }

    /**
     * The flags override mode, and legacy beats tunnel: mode 3 with tunnel gives 106. Null is
     * returned only when both flags are false and mode is null. Unlisted modes give 101.
     */
    public static Integer getModeCode(@Nullable Integer mode, boolean legacy, boolean tunnel) {
        if (legacy) {
            return 104;
        }
        if (tunnel) {
            return 106;
        }

        if (mode == null) {
            return null;
        }

        // With both flags false: mode 4 gives 105, mode 5 gives 107, and mode 1 gives 101.
        switch (mode) {
            case 2:
                return 102;
            case 3:
                return 103;
            case 4:
                return 105;
            case 5:
                return 107;
            default:
                return 101;
        }
    }

    /**
     * A null item is ignored. The team fields and setTeam(true) are set only when a team feature is
     * found; otherwise the entry keeps its own values.
     */
    private static void fillCommonFields(BaseEntry item, @Nullable SessionStateBuilder ctx) {
        if (item != null) {
            // With a builder, isActive() picks the team key list and the app version is copied;
            // without one, the null flag searches all three keys and leaves the app version unset.
            if (ctx != null) {
                item.setAppVersion(ctx.appVersion);
                final Pair<Integer, Integer> data = findTeamFeature(ctx.isActive());
                if (data != null) {
                    item.setFeatureCode(data.first).setFeatureValue(data.second).setTeam(true);
                }
            } else {
                final Pair<Integer, Integer> data = findTeamFeature(null);
                if (data != null) {
                    item.setFeatureCode(data.first).setFeatureValue(data.second).setTeam(true);
                }
            }
        }
    }

    /**
     * Returns null when FeatureManager has no feature set or no feature matches. The flag picks
     * the search: null takes the first enabled of business, support and rmm, and false skips
     * support. True takes support if enabled, else business only if isAvailable rather than
     * isEnabled. Only true adds 100, so business with value 5 gives (code, 105).
     */
    public static Pair<Integer, Integer> findTeamFeature(@Nullable Boolean active) {
        FeatureSet features = FeatureManager.getInstance().getFeatureSet();
        if (features == null) return null;

        FeatureItem feature = null;

        if (active == null) {
            for (String key : new String[]{"business_team",
                    "support_team",
                    "rmm_team"}) {
                FeatureItem item = features.getFeature(key);
                if (item != null && item.isEnabled()) {
                    feature = item;
                    break;
                }
            }
        } else if (!active) {
            for (String key : new String[]{"business_team",
                    "rmm_team"}) {
                FeatureItem item = features.getFeature(key);
                if (item != null && item.isEnabled()) {
                    feature = item;
                    break;
                }
            }
        } else {
            feature = features.getFeature("support_team");
            if (feature == null || !feature.isEnabled()) {
                FeatureItem item = features.getFeature("business_team");
                if (item != null && item.isAvailable()) {
                    feature = item;
                } else {
                    feature = null;
                }
            }
        }

        if (feature == null) {
            return null;
        }
        return new Pair<>(feature.getCode(), addOffsetIfTrue(feature.getValue(), active));
    }

    /**
     * Null or non-numeric text such as "abc" gives null instead of throwing; "2" gives 2.
     */
    @Nullable
    private static Integer toInteger(@Nullable String value) {
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Used so that null times and URLs reach entries as an empty string; any other value is sent
     * as its toString.
     */
    public static String toStringOrEmpty(@Nullable Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * @return true if {@link #filterAuthError} can handle the error
     */
    public static boolean hasAuthError(@Nullable ConnectError error, @Nullable Integer errorCode, int authCode) {
        return filterAuthError(error, errorCode, authCode) != null;
    }

    /**
     * 1 gives 0 and 2 gives 1; unlike mapCode, 0 and every other value give null.
     */
    @Deprecated
    public static Integer mapLegacyCode(@Nullable Integer state) {
        if (state == null) {
            return null;
        }
        switch (state) {
            case 1:
                return 0;
            case 2:
                return 1;
        }
        return null;
    }
}
