package com.galsario.remote.iap.common;

/**
 * Stand-in for the app-store billing client (in-app purchases), which is not available here.
 */
public interface Billing {
    /** Whether the store reports a purchase of this product. */
    boolean isPurchased(String productId);
}
