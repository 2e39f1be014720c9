/*
 * A mutable holder with getters and setters and no checks. Every value is zero, false or null
 * until set.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/** What the store knows about the user's purchase and Anywhere Access (AAP) state. */
public class PurchaseInfo {
    private long purchasedTime;
    private String sku;
    private boolean aapValid;
    private long timeLeft;
    private long deviceId;

    public long getPurchasedTime() {
        return purchasedTime;
    }

    public void setPurchasedTime(long purchasedTime) {
        this.purchasedTime = purchasedTime;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isAapValid() {
        return aapValid;
    }

    public void setAapValid(boolean aapValid) {
        this.aapValid = aapValid;
    }

    /** Milliseconds of Anywhere Access left. */
    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out deviceId.
        return "PurchaseInfo{sku=" + sku + ", purchased=" + purchasedTime + ", aapValid=" + aapValid + ", timeLeft=" + timeLeft + "}";
    }
}
