/*
 * Holds one attached-device row. The builder fixes device, session and attached once; only the
 * auto-redirect flag changes afterwards. Builder fields left unset stay null or false.
 */
package com.galsario.remote.usb.adapter;

import com.galsario.usb.UsbDeviceInfo;

/** A device attached to a session's VHCI, as the redirection screen lists it. */
public class AdapterEntry {
    public final UsbDeviceInfo device;
    /**
     * This is boxed, so an entry built without setSessionId holds null, and unboxing it throws
     * NullPointerException.
     */
    public final Long sessionId;
    public final boolean attached;
    /**
     * Not set by the builder; it starts false until setAutoRedirect is called.
     */
    private boolean autoRedirect;

    private AdapterEntry(Builder b) {
        device = b.device;
        sessionId = b.sessionId;
        attached = b.attached;
    }

    public boolean isAutoRedirect() {
        return autoRedirect;
    }

    public void setAutoRedirect(boolean autoRedirect) {
        this.autoRedirect = autoRedirect;
    }

    public static class Builder {
        private UsbDeviceInfo device;
        private Long sessionId;
        private boolean attached;

        public Builder setDevice(UsbDeviceInfo device) {
            this.device = device;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setAttached(boolean attached) {
            this.attached = attached;
            return this;
        }

        public AdapterEntry build() {
            return new AdapterEntry(this);
        }
    }
}
