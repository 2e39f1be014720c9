/*
 * Receives the key alias the user picks in the KeyChain chooser. It either cancels the WebView's
 * client-certificate request or hands the request to a background task that loads the key and
 * chain.
 */
package com.galsario.remote.sso;

import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;

class ClientCertAliasCallback implements KeyChainAliasCallback {
    final ClientCertRequest clientCertRequest;
    final SslWebViewClient sslWebViewClient;

    ClientCertAliasCallback(
            final SslWebViewClient sslWebViewClient,
            final ClientCertRequest clientCertRequest
    ) {
        this.sslWebViewClient = sslWebViewClient;
        this.clientCertRequest = clientCertRequest;
    }

    @Override
    public void alias(String alias) {
        WebViewFragment.LOG.trace("alias:{}", alias);
        // A null alias means no key was chosen.
        if (alias == null) {
            this.clientCertRequest.cancel();
        } else {
            (new WebViewFragment.LoadClientCertTask(sslWebViewClient.webViewFragment.getActivity(),
                    this.clientCertRequest, alias)).execute();
        }
    }
}
