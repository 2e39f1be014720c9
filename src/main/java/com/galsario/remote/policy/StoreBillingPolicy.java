/*
 * Creates a BillingImpl on the first getBilling call and returns that same object afterwards,
 * ignoring later contexts. The method is synchronized, so concurrent first calls still build only
 * one.
 */
package com.galsario.remote.policy;

import android.content.Context;

import com.galsario.remote.iap.common.Billing;
import com.galsario.remote.iap.common.BillingImpl;

public class StoreBillingPolicy extends BillingHolder {
    @Override
    public synchronized Billing getBilling(Context context) {
        if (billing == null) {
            billing = new BillingImpl(context);
        }
        return billing;
    }
}
