/*
 * A WebViewClient that answers requests for a fixed host from raw resources. UrlBuilder writes the
 * resource id into the path and the MIME type and charset into the query, and
 * shouldInterceptRequest reads them back to open the resource. Navigation to that host stays in
 * the WebView, while other URLs follow the parent's scheme rules.
 */
package com.galsario.remote.utils;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;

/**
 * Serves pages bundled as raw resources: URLs built by {@link UrlBuilder}
 * (https://local.resource/raw/ID?mime=...&charset=...) are answered from the app's resources.
 */
public class LocalWebViewClient extends BaseWebViewClient {
    static final String HOST = "local.resource";

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Only URLs shaped host/raw/ID are served here; anything else, including other paths on
        // this host, gets the default handling.
        if (!HOST.equals(uri.getHost()) || uri.getPathSegments().size() != 2 || !"raw".equals(uri.getPathSegments().get(0))) {
            return super.shouldInterceptRequest(view, request);
        }
        try {
            int id = Integer.parseInt(uri.getPathSegments().get(1));
            InputStream in = view.getContext().getResources().openRawResource(id);
            return new WebResourceResponse(uri.getQueryParameter("mime"), uri.getQueryParameter("charset"), in);
        } catch (RuntimeException e) {
            return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null);
        }
    }

    @Override
    protected boolean handle(WebView view, Uri uri) {
        // Local pages return false here, so the WebView loads them itself and super.handle is
        // never asked to pass them to another app.
        return !HOST.equals(uri.getHost()) && super.handle(view, uri);
    }

    public static class UrlBuilder {
        private int resource;
        private String mimeType = "text/html";
        private String charset = "UTF-8";

        public UrlBuilder resource(int rawId) {
            this.resource = rawId;
            return this;
        }

        public UrlBuilder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public UrlBuilder charset(String charset) {
            this.charset = charset;
            return this;
        }

        public Uri build() {
            // For resource(123) with the defaults, the path is raw/123 and the query carries mime
            // as text%2Fhtml and charset UTF-8; getQueryParameter decodes them again. An unset
            // resource stays 0, which the lookup above answers with 404.
            return new Uri.Builder().scheme("https").authority(HOST).appendPath("raw").appendPath(String.valueOf(resource))
                    .appendQueryParameter("mime", mimeType).appendQueryParameter("charset", charset).build();
        }
    }
}
