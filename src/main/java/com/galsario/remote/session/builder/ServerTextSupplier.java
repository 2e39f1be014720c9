/*
 * Supplies a server's RDP address as text, gated by whether its category supports text.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.CategoryUtils;

public class ServerTextSupplier implements TextSupplier {
    private final boolean enabled;
    private final String  text;

    public ServerTextSupplier(final boolean enabled, final String text) {
        this.enabled = enabled;
        this.text = text;
    }

    /**
     * The enabled flag is fixed here from CategoryUtils.supportsText on the category.
     */
    public static ServerTextSupplier fromServerBean(@NonNull final ServerBean serverBean) {
        boolean enabled = CategoryUtils.supportsText(serverBean.getCategory());
        return new ServerTextSupplier(enabled, serverBean.getRdpAddress());
    }

    @Override
    public String get() {
        // A disabled supplier returns an empty string rather than null.
        if (enabled) {
            return text;
        }
        return "";
    }
}
