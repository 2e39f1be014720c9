/*
 * Wraps a link Uri for subclasses that read its parts, with a nested base for builders that
 * collect a scheme, host and ordered parameters before building a link.
 */
package com.galsario.remote.applink;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A link URI and its query parameters.
 */
public abstract class AppLinkBase {
    public static final Logger LOGGER = LoggerFactory.getLogger("ST-AppLink");

    public final Uri uri;

    protected AppLinkBase(@NonNull Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getScheme() {
        return uri.getScheme();
    }

    /**
     * Null for a missing parameter or a URI without a query.
     */
    @Nullable
    protected String getParameter(String key) {
        // Uri.getQueryParameter throws UnsupportedOperationException for an opaque URI such as
        // mailto:x, and that case is turned into null here.
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    public abstract static class AbstractBuilder {
        protected String scheme;
        protected String host;
        /**
         * LinkedHashMap keeps the parameters in the order they were put.
         */
        protected final Map<String, String> params = new LinkedHashMap<>();

        public abstract AppLinkBase build();
    }

    @NonNull
    @Override
    public String toString() {
        return String.valueOf(uri);
    }
}
