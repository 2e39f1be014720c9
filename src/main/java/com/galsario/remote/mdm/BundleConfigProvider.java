/*
 * Turns a restrictions Bundle into an MdmConfig that holds the value stored under CUSTOM_FQDN_KEY,
 * or null when the bundle is null or lacks the key.
 */
package com.galsario.remote.mdm;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleConfigProvider implements MdmConfig.ConfigProvider {
    private final Logger LOG = LoggerFactory.getLogger("ST-MDM");

    public static final String CUSTOM_FQDN_KEY = "MDM_CUSTOM_API_FQDN";
    @Nullable
    private final Bundle settings;

    public BundleConfigProvider(@Nullable Bundle settings) {
        this.settings = settings;
    }

    @NonNull
    @Override
    public MdmConfig build() {

        String fqdn = null;
        if (this.settings != null && this.settings.containsKey(CUSTOM_FQDN_KEY)) {
            // Bundle.getString returns null when the stored value is not a String. An empty string
            // is passed through; only its logging is skipped.
            fqdn = this.settings.getString(CUSTOM_FQDN_KEY);
            if (!TextUtils.isEmpty(fqdn)) {
                LOG.info("MDM fqdn <{}>", fqdn);
            }
        }
        return new MdmConfig.MdmConfigBuilder()
                .setFqdn(fqdn)
                .build();
    }
}
