/*
 * Carries the status and parameters a server reports for a session: error, socket and SSL codes,
 * screen size, display count, version, connection type, video settings and two feature strings.
 * Every reported field is public and final, and the no-argument constructor gives each its
 * default. Helpers interpret the raw values: hasError and isError test the error state,
 * sessionConnType maps connType back to the enum, versionStr formats the numeric version, and
 * getFeatAr and getFeatOp build feature objects from the strings on each call.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import com.galsario.remote.FeatureArSet;
import com.galsario.remote.FeatureFlags;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.VersionFormatter;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServerInfoBean encapsulates the info reported from server.
 */
@Keep
public class ServerInfoBean implements Serializable {

    /**
     * Instance logger used by sessionConnType to report a connType that has no matching enum
     * value.
     */
    private final Logger mLogger = LoggerFactory.getLogger("ST-Session");

    static final long serialVersionUID = 1L;
    @Keep
    public final int error;
    @Keep
    public final int ack;
    @Keep
    public final long id;
    @Keep
    public final String message;
    @Keep
    public final int width;
    @Keep
    public final int height;
    @Keep
    public final int type;
    @Keep
    public final int sessionType;
    // number-based version
    @Keep
    public final long version;
    @Keep
    public final boolean enableUnicode;
    @Keep
    public final int connType;
    @Keep
    public final int socketErr;
    @Keep
    public final int sslErr;
    @Keep
    public final int activeId;
    @Keep
    public final int displayCnt;
    @Keep
    public final boolean multiVideoStream;
    @Keep
    public final boolean premiumRelay;
    @Keep
    public final boolean multiVideoType;
    @Keep
    public final int ppConfig;
    @Keep
    public final int videoProfile;
    @Keep
    public final boolean kbdInput2;
    @Keep
    public final boolean redirectUsb;

    @Keep
    public final String permissionToken;

    @Keep
    public final String featureOp;

    @Keep
    public final String featureAr;

    /**
     * Builds a new FeatureArSet on every call, so repeated calls do not share state. The
     * constructor leaves featureAr null.
     */
    public FeatureArSet getFeatAr() {
        return new FeatureArSet(featureAr);
    }

    public FeatureFlags getFeatOp() {
        return new FeatureFlags(featureOp);
    }

    /**
     * Sets every final field to its default. Notable ones: type 65535, videoProfile -1 and
     * connType the ordinal of SESSION_CONN_TYPE_NONE, so sessionConnType on a default instance
     * gives NONE.
     */
    public ServerInfoBean() {
        this.ack = 0;
        this.error = 0;
        this.message = null;
        this.id = 0;
        this.width = 0;
        this.height = 0;
        this.type = 65535;
        this.version = 0;
        this.enableUnicode = false;
        this.connType = Session.SessionConnType.SESSION_CONN_TYPE_NONE.ordinal();
        this.socketErr = 0;
        this.sslErr = 0;
        this.sessionType = 0;
        this.displayCnt = 0;
        this.activeId = 0;
        this.multiVideoStream = false;
        this.premiumRelay = false;
        this.multiVideoType = false;
        this.ppConfig = 0;
        this.videoProfile = -1;
        this.permissionToken = null;
        this.featureOp = null;
        this.featureAr = null;
        this.kbdInput2 = false;
        this.redirectUsb = false;
    }

    public boolean hasError() {
        // A non-empty message counts as an error even when the code is 0: error 0 with message
        // "timeout" gives true.
        return error != 0 || !StringUtils.isEmpty(message);
    }

    public boolean isError(int errno) {
        return (errno == this.error);
    }

    public Session.SessionConnType sessionConnType() {
        Session.SessionConnType sessionConnType = null;
        try {
            // connType is used as an index into values(). A negative or too large value throws an
            // out-of-bounds exception, which is caught here.
            sessionConnType = Session.SessionConnType.values()[this.connType];
        } catch (Exception e) {
            mLogger.error("getSessionConnType, type:{} exception:\n", this.connType, e);
        }
        // Null when connType had no matching constant, so callers must check before using the
        // result.
        return sessionConnType;
    }

    @Override
    public String toString() {
        // multiVideoType is printed under the label performancePack. multiVideoStream, kbdInput2,
        // redirectUsb, featureOp and featureAr are not printed.
        return "ServerInfoBean{" +
                "ack=" + ack +
                ", id=" + id +
                ", error=" + error +
                ", message=" + message +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", version=" + version +
                ", enableUnicode=" + enableUnicode +
                ", connType=" + connType +
                ", socketErr=" + socketErr +
                ", sslErr=" + sslErr +
                ", activeId=" + activeId +
                ", displayCnt=" + displayCnt +
                ", premiumRelay=" + premiumRelay +
                ", performancePack=" + multiVideoType +
                ", ppConfig=" + ppConfig +
                ", videoProfile=" + videoProfile +
                ", sessionType=" + sessionType +
                ", permissionToken=" + permissionToken +
                '}';
    }

    public String versionStr() {
        // VersionFormatter turns the numeric version into text; a default instance formats version
        // 0.
        return new VersionFormatter(version).toString();
    }
}
