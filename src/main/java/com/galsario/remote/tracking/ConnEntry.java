/*
 * Records one connection attempt for tracking. Callers fill its fields through chained setters,
 * check them with validate(), and then serialize them with toString() as comma-separated key=value
 * pairs, followed by the base entry's own string. The constructor runs reset(), so every field
 * starts null, and null is how validate() tells that a field is missing. Which fields are required
 * depends on connResult and, for result 200, also on connType. Softer fields only log a warning.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnEntry extends BaseEntry {

    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Fixed record kind written under the "t" key, so every ConnEntry string starts with "t=1".
     */
    private final int entryType = 1;

    private String endTime2;

    /**
     * d1, d2 and d3 are each validated as a group with the matching startTimeN and endTimeN: if
     * any one of the three is null, the whole group counts as missing.
     */
    private Long d1;

    private Long d3;

    private String startTime1;

    private Integer retryCount;

    /**
     * Holds the Boolean passed to setTrialState after TrackingUtil.boolToInt converts it, so it is
     * serialized as an integer under "trl".
     */
    private Integer trialState;

    private Integer localNetworkFamily;

    private String endTime3;

    private String startTime2;

    private String attemptId;

    private Integer connResult;

    private String endTime1;

    private Long d2;

    private String startTime3;

    private String apiResultCode;

    private String streamerUid;

    private Integer streamerType;

    /**
     * validate() never checks this field; it is only serialized under "sip".
     */
    private String streamerIp;

    private String streamerVersion;

    private String relayFqdn;

    private Integer connType;

    private Integer connPhase;

    private Integer accountAge;

    private String relayMesh;

    private String streamerOsVersion;

    private Integer streamerPlatform;

    /**
     * reset() leaves every field null, which validate() relies on to detect fields that were never
     * set.
     */
    public ConnEntry() {
        super(false);
        this.reset();
    }

    public ConnEntry setApiResultCode(String value) {
        this.apiResultCode = value;
        return this;
    }

    public ConnEntry setEndTime1(String value) {
        this.endTime1 = value;
        return this;
    }

    public ConnEntry setEndTime2(String value) {
        this.endTime2 = value;
        return this;
    }

    public ConnEntry setEndTime3(String value) {
        this.endTime3 = value;
        return this;
    }

    public ConnEntry setStartTime1(String value) {
        this.startTime1 = value;
        return this;
    }

    public ConnEntry setStartTime2(String value) {
        this.startTime2 = value;
        return this;
    }

    public ConnEntry setStartTime3(String value) {
        this.startTime3 = value;
        return this;
    }

    /**
     * Validate state
     *
     * @return True for success
     * @throws IllegalArgumentException if a required field is missing
     */
    @Override
    public boolean validate() throws IllegalArgumentException {
        // Base-class checks run first, so a base failure is thrown before any ConnEntry-specific
        // one.
        super.validate();
        // connResult decides which other fields are required, so nothing else can be checked
        // without it.
        if (this.connResult == null) {
            throw new IllegalArgumentException("ConnEntry missing the connection result");
        }

        // Result 200 demands the streamer fields, a connection type and all three timing groups.
        // connPhase is not checked on this path.
        if (200 == this.connResult) {
            if (this.streamerType == null) {
                throw new IllegalArgumentException("ConnEntry missing the streamer type");
            }
            if (this.streamerVersion == null) {
                throw new IllegalArgumentException("ConnEntry missing the streamer version");
            }
            if (this.streamerUid == null) {
                throw new IllegalArgumentException("ConnEntry missing the streamer uid");
            }

            if (this.streamerPlatform == null) {
                throw new IllegalArgumentException("ConnEntry missing the streamer platform");
            }

            if (this.connType == null) {
                throw new IllegalArgumentException("ConnEntry missing the connection type");
            }

            // Only connType 201 or 202 needs relayFqdn, and only 204 needs relayMesh; any other
            // type needs neither.
            if (201 == this.connType || 202 == this.connType) {
                if (this.relayFqdn == null) {
                    throw new IllegalArgumentException("ConnEntry missing the relay fqdn");
                }
            } else if (204 == this.connType) {
                if (this.relayMesh == null) {
                    throw new IllegalArgumentException("PerformanceEntry missing the relay mesh");
                }
            }

            if (this.d1 == null || this.startTime1 == null || this.endTime1 == null) {
                throw new IllegalArgumentException("ConnEntry missing the d1 info");
            }
            if (this.d2 == null || this.startTime2 == null || this.endTime2 == null) {
                throw new IllegalArgumentException("ConnEntry missing the d2 info");
            }
            if (this.d3 == null || this.endTime3 == null || this.startTime3 == null) {
                throw new IllegalArgumentException("ConnEntry missing the d3 info");
            }
            // A missing OS version is only logged, so validation can still succeed.
            if (this.streamerOsVersion == null) {
                logger.warn("ConnEntry missing the streamer os version");
            }
        } else {

            // Every result other than 200 needs connPhase, including codes the switch below does
            // not list.
            if (this.connPhase == null) {
                throw new IllegalArgumentException("ConnEntry missing the connection phase");
            }
            // Example: connResult 300 with apiResultCode set but d1 null falls through into the
            // 301/320 check and throws the d1 error. 302, 303 and 400 check only the d2 group. An
            // unlisted code such as 500 passes with just connPhase.
            switch (this.connResult) {
                case 300:
                    if (this.apiResultCode == null) {
                        throw new IllegalArgumentException("ConnEntry missing the API result code");
                    }
                    // also needs the d1 info
                case 301:
                case 320:
                    if (this.d1 == null || this.startTime1 == null || this.endTime1 == null) {
                        throw new IllegalArgumentException("ConnEntry missing the d1 info");
                    }
                    break;
                case 302:
                case 303:
                case 400:
                    if (this.d2 == null || this.startTime2 == null || this.endTime2 == null) {
                        throw new IllegalArgumentException("ConnEntry missing the d2 info");
                    }
                    break;
            }
        }

        // These fields never fail validation; each absence is logged as a warning and the method
        // still returns true.
        if (this.localNetworkFamily == null) {
            logger.warn("ConnEntry missing the local network family");
        }

        if (this.retryCount == null) {
            logger.warn("ConnEntry missing the retry count");
        }

        if (this.accountAge == null) {
            logger.warn("ConnEntry missing the account age");
        }

        if (this.trialState == null) {
            logger.warn("ConnEntry missing the trial state");
        }

        if (this.attemptId == null) {
            logger.warn("ConnEntry missing the attempt id");
        }
        // Failures always leave by exception, so the method returns true whenever it returns at
        // all.
        return true;
    }

    /**
     * Clears every field, so nothing carries over when an entry is reused.
     */
    public void reset() {
        // entryType is final and not touched here, so a reset entry still serializes as type 1.
        this.connResult = null;
        this.connPhase = null;
        this.relayMesh = null;
        this.apiResultCode = null;
        this.localNetworkFamily = null;
        this.streamerType = null;
        this.streamerVersion = null;
        this.streamerUid = null;
        this.streamerPlatform = null;
        this.streamerOsVersion = null;
        this.streamerIp = null;
        this.relayFqdn = null;
        this.connType = null;
        this.d1 = null;
        this.startTime1 = null;
        this.endTime1 = null;
        this.d2 = null;
        this.startTime2 = null;
        this.endTime2 = null;
        this.d3 = null;
        this.endTime3 = null;
        this.startTime3 = null;
        this.retryCount = null;
        this.accountAge = null;
        this.trialState = null;
        this.attemptId = null;
    }

    public ConnEntry setLocalNetworkFamily(Integer value) {
        this.localNetworkFamily = value;
        return this;
    }

    public Integer getLocalNetworkFamily() {
        return this.localNetworkFamily;
    }

    public ConnEntry setAccountAge(Integer value) {
        this.accountAge = value;
        return this;
    }

    public ConnEntry setAttemptId(String value) {
        this.attemptId = value;
        return this;
    }

    public ConnEntry setConnType(Integer connType) {
        this.connType = connType;
        return this;
    }

    public ConnEntry setD1(Long value) {
        this.d1 = value;
        return this;
    }

    public ConnEntry setD2(Long value) {
        this.d2 = value;
        return this;
    }

    public ConnEntry setD3(Long value) {
        this.d3 = value;
        return this;
    }

    public ConnEntry setRelayFqdn(String fqdn) {
        this.relayFqdn = fqdn;
        return this;
    }

    public ConnEntry setTrialState(Boolean state) {
        // boolToInt turns the Boolean into the Integer kept in trialState.
        this.trialState = TrackingUtil.boolToInt(state);
        return this;
    }

    public ConnEntry setConnPhase(Integer value) {
        this.connPhase = value;
        return this;
    }

    public ConnEntry setStreamerIp(String ip) {
        streamerIp = ip;
        return this;
    }

    public ConnEntry setRelayMesh(String relayMesh) {
        this.relayMesh = relayMesh;
        return this;
    }

    public ConnEntry setConnResult(Integer result) {
        this.connResult = result;
        return this;
    }

    public ConnEntry setRetryCount(Integer value) {
        this.retryCount = value;
        return this;
    }

    public ConnEntry setStreamerOsVersion(String value) {
        this.streamerOsVersion = value;
        return this;
    }

    public ConnEntry setStreamerPlatform(Integer value) {
        this.streamerPlatform = value;
        return this;
    }

    public ConnEntry setStreamerType(Integer value) {
        this.streamerType = value;
        return this;
    }

    public ConnEntry setStreamerUid(String uid) {
        this.streamerUid = uid;
        return this;
    }

    public ConnEntry setStreamerVersion(String version) {
        this.streamerVersion = version;
        return this;
    }

    @Override
    public String toString() {
        // The base string is computed first but appended last, directly after the aid value, with
        // no divider added here.
        String base = super.toString();

        char separator = '=';
        char paramDivider = ',';

        // Every value passes through TrackingUtil.format, null fields included, so how a missing
        // value appears depends on that method. Key order is fixed: t, s, lp, sr, ep, st, sv, sid,
        // sp, so, ct, r, mr, sip, then the d/ts/te groups 1 to 3, then rtc, age, trl and aid.
        String format = ""
                + "t" + separator + entryType + paramDivider
                + "s" + separator + TrackingUtil.format(connResult) + paramDivider
                + "lp" + separator + TrackingUtil.format(localNetworkFamily) + paramDivider
                + "sr" + separator + TrackingUtil.format(apiResultCode) + paramDivider
                + "ep" + separator + TrackingUtil.format(connPhase) + paramDivider
                + "st" + separator + TrackingUtil.format(streamerType) + paramDivider
                + "sv" + separator + TrackingUtil.format(streamerVersion) + paramDivider
                + "sid" + separator + TrackingUtil.format(streamerUid) + paramDivider
                + "sp" + separator + TrackingUtil.format(streamerPlatform) + paramDivider
                + "so" + separator + TrackingUtil.format(streamerOsVersion) + paramDivider
                + "ct" + separator + TrackingUtil.format(connType) + paramDivider
                + "r" + separator + TrackingUtil.format(relayFqdn) + paramDivider
                + "mr" + separator + TrackingUtil.format(relayMesh) + paramDivider
                + "sip" + separator + TrackingUtil.format(streamerIp) + paramDivider
                + "d1" + separator + TrackingUtil.format(d1) + paramDivider
                + "ts1" + separator + TrackingUtil.format(startTime1) + paramDivider
                + "te1" + separator + TrackingUtil.format(endTime1) + paramDivider
                + "d2" + separator + TrackingUtil.format(d2) + paramDivider
                + "ts2" + separator + TrackingUtil.format(startTime2) + paramDivider
                + "te2" + separator + TrackingUtil.format(endTime2) + paramDivider
                + "d3" + separator + TrackingUtil.format(d3) + paramDivider
                + "ts3" + separator + TrackingUtil.format(startTime3) + paramDivider
                + "te3" + separator + TrackingUtil.format(endTime3) + paramDivider
                + "rtc" + separator + TrackingUtil.format(retryCount) + paramDivider
                + "age" + separator + TrackingUtil.format(accountAge) + paramDivider
                + "trl" + separator + TrackingUtil.format(trialState) + paramDivider
                + "aid" + separator + TrackingUtil.format(attemptId);

        return format + base;
    }
}
