package com.galsario.remote.mdm;

import android.content.BroadcastReceiver;

/**
 * When some restrictions changed, this broadcast receiver will be called.
 */
public abstract class RestrictionChangeReceiver extends BroadcastReceiver {

    /**
     * The intent action this receiver should be registered for.
     */
    public abstract String getAction();

    /**
     * Enabled by default; subclasses may override to opt out.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Called when the activation state changes.
     *
     * @param activated whether it is activated
     */
    public void onActivationChanged(boolean activated) {
    }
}
