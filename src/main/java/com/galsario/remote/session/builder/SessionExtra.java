package com.galsario.remote.session.builder;

import java.nio.charset.StandardCharsets;

/**
 * Remote-side details a session learns while it runs: the peer's id, name and token, codec
 * parameters, quality info and a free-form extra text.
 */
public class SessionExtra {
    private String remoteName;
    private String remoteId;
    private String extraInfo;
    private String codecParams;
    private byte[] remoteToken;
    private String qualityInfo;
    private byte[] qualityBytes;

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The parameters as UTF-8 bytes, null when none were set.
     */
    public byte[] getCodecParams() {
        return codecParams != null ? codecParams.getBytes(StandardCharsets.UTF_8) : null;
    }

    public void setCodecParams(String codecParams) {
        this.codecParams = codecParams;
    }

    public byte[] getRemoteToken() {
        return remoteToken;
    }

    public void setRemoteToken(byte[] remoteToken) {
        this.remoteToken = remoteToken;
    }

    public String getQualityInfo() {
        return qualityInfo;
    }

    public void setQualityInfo(String qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public byte[] getQualityBytes() {
        return qualityBytes;
    }

    public void setQualityBytes(byte[] qualityBytes) {
        this.qualityBytes = qualityBytes;
    }
}
