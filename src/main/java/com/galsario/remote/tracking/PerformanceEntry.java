package com.galsario.remote.tracking;

/**
 * Session performance figures. toString() writes "t=3" and then each value as key=value.
 */
public class PerformanceEntry extends BaseEntry {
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
    private Integer latency;
    private Integer rtt;
    private Float loss;
    private Integer frameRate;
    private Long packetCount;
    private Integer bandwidth;
    private Float cpuLoad;
    private Long memoryUsage;
    private Integer fpsDrop;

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

    public PerformanceEntry setLoss(Float value) {
        this.loss = value;
        return this;
    }

    public PerformanceEntry setFrameRate(Integer value) {
        this.frameRate = value;
        return this;
    }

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

    @Override
    public String toString() {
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
                + super.toString();
    }
}
