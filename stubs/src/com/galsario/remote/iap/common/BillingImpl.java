package com.galsario.remote.iap.common;

import android.content.Context;

/**
 * Stand-in for the store billing client: there is no store here, so nothing is ever purchased.
 */
public class BillingImpl implements Billing {
    public BillingImpl(Context context) {
    }

    @Override
    public boolean isPurchased(String productId) {
        return false;
    }
}
