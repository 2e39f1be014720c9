/*
 * Accumulates one session's connection, stream, device and video figures through chained setters
 * that each return this entry. toString renders them as fixed short keys followed by BaseEntry's
 * suffix. Every field is boxed, so a figure that is never set stays null. Every key appears in the
 * output, set or not. The record starts as non-team, so validate needs a feature code only if
 * setTeam(true) is called.
 */
package com.galsario.remote.tracking;

/**
 * Session performance figures. toString() writes "t=3" and then each value as key=value.
 */
public class PerformanceEntry extends BaseEntry {
    /**
     * Connection fields; ct, sv, sid and so use the same keys CopyPasteEntry writes.
     */
    private Integer connType;
    private Integer mode;
    private String streamerIp;
    private String relayFqdn;
    private String relayMesh;
    private Integer status;
    private Integer errorCode;
    private String streamerVersion;
    private String streamerUid;
    private String streamerOsVersion;
    /**
     * Written as lat, rtt, los, fps, pc and bw; frameRate is the field written under fps.
     */
    private Integer latency;
    private Integer rtt;
    private Float loss;
    private Integer frameRate;
    private Long packetCount;
    private Integer bandwidth;
    private Float cpuLoad;
    private Long memoryUsage;
    private Integer fpsDrop;
    /**
     * No setters of their own; only setResolution fills them, and always both together.
     */
    private Integer resolutionWidth;
    private Integer resolutionHeight;
    private Integer videoProfile;
    private String deviceInfo;
    /**
     * Three similar fields go to three keys: framerate to fr, frameRate to fps and fps to vfps.
     * Each setter's exact name decides which key its value lands under.
     */
    private Integer framerate;
    private Integer bitrate;
    private Integer playPackEnabled;
    private Integer sessionA;
    private Integer sessionB;
    private Integer device;
    /**
     * Written under md2, because md already holds mode.
     */
    private Integer multiDisplay;
    private Integer alt;
    private String codec;
    private Integer profile;
    private Integer level;
    private Integer fps;
    private String videoResolution;

    /**
     * Non-team by default, so validate accepts the entry without a feature code.
     */
    public PerformanceEntry() {
        super(false);
    }

    public PerformanceEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public PerformanceEntry setMode(Integer value) {
        this.mode = value;
        return this;
    }

    /**
     * String fields such as this IP and the relay names go to format exactly as given; nothing
     * here checks them.
     */
    public PerformanceEntry setStreamerIp(String value) {
        this.streamerIp = value;
        return this;
    }

    public PerformanceEntry setRelayFqdn(String value) {
        this.relayFqdn = value;
        return this;
    }

    public PerformanceEntry setRelayMesh(String value) {
        this.relayMesh = value;
        return this;
    }

    public PerformanceEntry setStatus(Integer value) {
        this.status = value;
        return this;
    }

    /**
     * Written under ec, next to status under s.
     */
    public PerformanceEntry setErrorCode(Integer value) {
        this.errorCode = value;
        return this;
    }

    public PerformanceEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public PerformanceEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public PerformanceEntry setStreamerOsVersion(String value) {
        this.streamerOsVersion = value;
        return this;
    }

    public PerformanceEntry setLatency(Integer value) {
        this.latency = value;
        return this;
    }

    public PerformanceEntry setRtt(Integer value) {
        this.rtt = value;
        return this;
    }

    /**
     * A Float like cpuLoad; the text written for it is whatever TrackingUtil.format produces for a
     * Float.
     */
    public PerformanceEntry setLoss(Float value) {
        this.loss = value;
        return this;
    }

    public PerformanceEntry setFrameRate(Integer value) {
        this.frameRate = value;
        return this;
    }

    /**
     * A Long like memoryUsage, so counts above Integer.MAX_VALUE (2147483647) still fit.
     */
    public PerformanceEntry setPacketCount(Long value) {
        this.packetCount = value;
        return this;
    }

    public PerformanceEntry setBandwidth(Integer value) {
        this.bandwidth = value;
        return this;
    }

    public PerformanceEntry setCpuLoad(Float value) {
        this.cpuLoad = value;
        return this;
    }

    public PerformanceEntry setMemoryUsage(Long value) {
        this.memoryUsage = value;
        return this;
    }

    public PerformanceEntry setFpsDrop(Integer value) {
        this.fpsDrop = value;
        return this;
    }

    public PerformanceEntry setVideoProfile(Integer value) {
        this.videoProfile = value;
        return this;
    }

    public PerformanceEntry setDeviceInfo(String value) {
        this.deviceInfo = value;
        return this;
    }

    /**
     * Fills the fr key, not fps; see the note on the three frame-rate fields.
     */
    public PerformanceEntry setFramerate(Integer value) {
        this.framerate = value;
        return this;
    }

    public PerformanceEntry setBitrate(Integer value) {
        this.bitrate = value;
        return this;
    }

    /**
     * Takes an Integer rather than a boolean, so callers choose the number written under pp.
     */
    public PerformanceEntry setPlayPackEnabled(Integer value) {
        this.playPackEnabled = value;
        return this;
    }

    /**
     * sessionA and sessionB go out as sa and sb; device goes out as dt, while deviceInfo uses dev.
     */
    public PerformanceEntry setSessionA(Integer value) {
        this.sessionA = value;
        return this;
    }

    public PerformanceEntry setSessionB(Integer value) {
        this.sessionB = value;
        return this;
    }

    public PerformanceEntry setDevice(Integer value) {
        this.device = value;
        return this;
    }

    public PerformanceEntry setMultiDisplay(Integer value) {
        this.multiDisplay = value;
        return this;
    }

    public PerformanceEntry setAlt(Integer value) {
        this.alt = value;
        return this;
    }

    /**
     * Written as cd, with profile and level following as pf and lv.
     */
    public PerformanceEntry setCodec(String value) {
        this.codec = value;
        return this;
    }

    public PerformanceEntry setProfile(Integer value) {
        this.profile = value;
        return this;
    }

    public PerformanceEntry setLevel(Integer value) {
        this.level = value;
        return this;
    }

    public PerformanceEntry setFps(Integer value) {
        this.fps = value;
        return this;
    }

    /**
     * Free text written under vres, separate from the numeric rw and rh pair.
     */
    public PerformanceEntry setVideoResolution(String value) {
        this.videoResolution = value;
        return this;
    }

    /**
     * Takes primitive ints, so width and height are always set together and cannot be set back to
     * null. For example, setResolution(1920, 1080) fills rw and rh with 1920 and 1080.
     */
    public PerformanceEntry setResolution(int width, int height) {
        this.resolutionWidth = width;
        this.resolutionHeight = height;
        return this;
    }

    @Override
    public String toString() {
        // Keys come out in this fixed order, starting "t=3,ct=". super.toString() is appended
        // last, so av, fc, fv and tm always close the string.
        return "t=3"
                + ",ct=" + TrackingUtil.format(connType)
                + ",md=" + TrackingUtil.format(mode)
                + ",sip=" + TrackingUtil.format(streamerIp)
                + ",r=" + TrackingUtil.format(relayFqdn)
                + ",mr=" + TrackingUtil.format(relayMesh)
                + ",s=" + TrackingUtil.format(status)
                + ",ec=" + TrackingUtil.format(errorCode)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",so=" + TrackingUtil.format(streamerOsVersion)
                + ",lat=" + TrackingUtil.format(latency)
                + ",rtt=" + TrackingUtil.format(rtt)
                + ",los=" + TrackingUtil.format(loss)
                + ",fps=" + TrackingUtil.format(frameRate)
                + ",pc=" + TrackingUtil.format(packetCount)
                + ",bw=" + TrackingUtil.format(bandwidth)
                + ",cpu=" + TrackingUtil.format(cpuLoad)
                + ",mem=" + TrackingUtil.format(memoryUsage)
                + ",fd=" + TrackingUtil.format(fpsDrop)
                + ",rw=" + TrackingUtil.format(resolutionWidth)
                + ",rh=" + TrackingUtil.format(resolutionHeight)
                + ",vp=" + TrackingUtil.format(videoProfile)
                + ",dev=" + TrackingUtil.format(deviceInfo)
                + ",fr=" + TrackingUtil.format(framerate)
                + ",br=" + TrackingUtil.format(bitrate)
                + ",pp=" + TrackingUtil.format(playPackEnabled)
                + ",sa=" + TrackingUtil.format(sessionA)
                + ",sb=" + TrackingUtil.format(sessionB)
                + ",dt=" + TrackingUtil.format(device)
                + ",md2=" + TrackingUtil.format(multiDisplay)
                + ",alt=" + TrackingUtil.format(alt)
                + ",cd=" + TrackingUtil.format(codec)
                + ",pf=" + TrackingUtil.format(profile)
                + ",lv=" + TrackingUtil.format(level)
                + ",vfps=" + TrackingUtil.format(fps)
                + ",vres=" + TrackingUtil.format(videoResolution)
                + super.toString();
    }
}
