package com.galsario.remote.iap.common;

/**
 * Stand-in for the store's purchase result: which product, and when it was bought.
 */
public class BillResult {
    private final String productId;
    private final long purchaseTime;

    public BillResult(String productId, long purchaseTime) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
