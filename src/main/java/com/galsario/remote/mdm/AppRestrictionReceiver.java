/*
 * Reads the app's managed configuration through RestrictionsManager and reports the custom FQDN it
 * contains to a registered FqdnCallback. A read happens when the receiver is activated and
 * whenever an ACTION_APPLICATION_RESTRICTIONS_CHANGED broadcast arrives. Each read builds a fresh
 * MdmConfig through BundleConfigProvider.
 */
package com.galsario.remote.mdm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An intent receiver for the MDM settings broadcast intent
 * ACTION_APPLICATION_RESTRICTIONS_CHANGED
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppRestrictionReceiver extends RestrictionChangeReceiver {
    private static final Logger LOG = LoggerFactory.getLogger("ST-MDM");

    private final Context context;
    private final RestrictionsManager restrictionsManager;

    private FqdnCallback callback;

    public AppRestrictionReceiver(Context context, RestrictionsManager restrictionsManager) {
        LOG.trace("");
        this.context = context;
        this.restrictionsManager = restrictionsManager;
    }

    /**
     * Read an application restriction file which may be provided via MDM configuration.
     * It could be called multiple-times.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void readRestrictions(Context context) {
        LOG.trace("");
        if (null == restrictionsManager) {
            LOG.warn("No restriction manager");
            return;
        }

        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

        // A null bundle is logged but not treated as an error: BundleConfigProvider accepts it,
        // and the callback then receives a null FQDN.
        if (appRestrictions == null) {
            LOG.warn("No application restrictions");
        }
        LOG.trace("bundle:{}", appRestrictions);

        MdmConfig config = new BundleConfigProvider(appRestrictions).build();

        LOG.info("RestrictionManager custom fqdn <{}>", config.customFqdn);

        // Without a callback the value is only logged; otherwise the FQDN is passed on as read,
        // even when it is null or empty.
        if (callback != null) {
            callback.onFqdnChanged(config.customFqdn);
        }

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onActivationChanged(boolean activated) {
        LOG.trace("activated:{}", activated);

        // Deactivation does nothing here; only activation triggers a read, using the context given
        // to the constructor.
        if (activated) {
            readRestrictions(context);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String getAction() {
        return Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED;
    }

    /**
     * Returns this so the call can be chained after the constructor; it replaces any earlier
     * callback.
     */
    public AppRestrictionReceiver setCallback(FqdnCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface FqdnCallback {
        void onFqdnChanged(String fqdn);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // when ACTION_APPLICATION_RESTRICTIONS_CHANGED received, load the latest configuration values
        if (intent != null && intent.getAction() != null &&
                Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED.equals(intent.getAction())) {
            // Intents with another action or no action are ignored.
            readRestrictions(context);
        }
    }
}
