package com.galsario.remote.usb;

/**
 * A session's auto-redirect rule with its state: active once the device was redirected, inactive
 * again when it is unplugged, so it is redirected automatically only when not active.
 */
public class UsbRedirectEntry {
    public final UsbRedirectRule rule;
    private boolean active;

    public UsbRedirectEntry(UsbRedirectRule rule) {
        this.rule = rule;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAutoRedirect() {
        return !active;
    }
}
