/*
 * Builds a numeric key from a session request's chosen id and mode, adding the extra value for
 * mode 8, using ObjectUtils.hash.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.utils.ObjectUtils;

public final class SessionRequestBuilder {
    private String primaryValue;
    private String altValue;
    private String    extra;

    private int mode;
    private boolean    useAlt;

    public SessionRequestBuilder setPrimaryValue(String desktopID) {
        this.primaryValue = desktopID;
        return this;
    }

    public SessionRequestBuilder setAltValue(String altId) {
        this.altValue = altId;
        return this;
    }

    public SessionRequestBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public SessionRequestBuilder setUseAlt(boolean useAlt) {
        this.useAlt = useAlt;
        return this;
    }

    public SessionRequestBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * useAlt decides which id goes into the hash. Example: with useAlt true and mode 3, the key is
     * hash(altValue, 3) and extra is ignored, so requests that differ only in extra share a key.
     * Fields are not reset, so repeated calls return the same key.
     */
    public long compute() {
        long key;
        // Mode 8 also includes the extra value in the key
        if (mode == 8) {
            key = ObjectUtils.hash(useAlt ? altValue : primaryValue, mode, extra);
        } else {
            key = ObjectUtils.hash(useAlt ? altValue : primaryValue, mode);
        }
        return key;
    }
}
