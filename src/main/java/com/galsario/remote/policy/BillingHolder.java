/*
 * Base for a billing provider that subclasses create lazily and keep in the shared protected
 * field.
 */
package com.galsario.remote.policy;

import android.content.Context;

import com.galsario.remote.iap.common.Billing;

public abstract class BillingHolder {
    protected Billing billing;

    public abstract Billing getBilling(Context context);
}
