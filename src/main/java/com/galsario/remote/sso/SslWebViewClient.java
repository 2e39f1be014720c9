/*
 * Routes WebView page and TLS callbacks into the owning WebViewFragment. Page start and finish
 * events go to the fragment's RefreshContext, and a finish that the current state accepts runs the
 * page-result script. Client-certificate requests open the KeyChain chooser, and a
 * ClientCertAliasCallback carries on with the user's answer. Server TLS errors are checked against
 * the fragment's own trust store. A match lets the load proceed; otherwise a certificate dialog
 * lets the user accept the certificate for the host.
 */
package com.galsario.remote.sso;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.security.KeyChain;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsario.remote.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslWebViewClient extends WebViewClient {
    final WebViewFragment webViewFragment;

    SslWebViewClient(final WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewFragment.LOG.trace("onPageFinished url:{}", url);
        // checkPageFinished returns true only when the current state has seen the matching page
        // start, so a finish without a start does not run the result script.
        if( webViewFragment.refreshContext.checkPageFinished() ) {
            webViewFragment.reportResultToPage(view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewFragment.LOG.trace("onPageStarted url:{}", url);
        // Sets the flag that LoadingState needs before it accepts the next page finish.
        webViewFragment.refreshContext.reportPageStarted();
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        WebViewFragment.LOG.warn("request:{}", request);
        WebViewFragment.LOG.warn("onReceivedClientCertRequest key specification parameters: keyTypes:{}, principals:{}, host:{}, port:{}",
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getHost(),
                request.getPort());
        // Offers only RSA keys, with no issuer or host filter, port -1 and no preselected alias.
        // The choice arrives later in ClientCertAliasCallback.alias.
        KeyChain.choosePrivateKeyAlias(
                webViewFragment.getActivity(),
                new ClientCertAliasCallback(this, request),
                new String[]{"RSA"}, null, null, -1, null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        WebViewFragment.LOG.warn("error:{}", error);
        // Without an attached activity no dialog can be shown, so the method returns before any
        // handling.
        if(null==webViewFragment.getActivity()) {
            return;
        }
        if (null==error) return;

        X509Certificate[] certsArray = null;
        String msg = null;
        String hostAlias = null;

        String url = error.getUrl();
        try {
            // The URL host is the alias under which an accepted certificate is stored and looked
            // up. On a malformed URL it stays null.
            hostAlias = new URL(url).getHost();
        } catch (MalformedURLException e) {
            WebViewFragment.LOG.error("getHostAlias exception:\n", e);
        }

        WebViewFragment.CertDialogCallback dialogCallback = (
                x509Certificates,
                alias,
                message) -> webViewFragment.showSslCertDialog(
                x509Certificates,
                alias,
                message
        );

        try {
            // Picks the dialog text from the primary error. A not-yet-valid error and an
            // invalid-date error share one message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_DATE_INVALID:
                    msg = webViewFragment.getString(R.string.SSL_ERROR_DATE_INVALID);
                    break;
                case SslError.SSL_EXPIRED:
                    msg = webViewFragment.getString(R.string.SSL_ERROR_EXPIRED);
                    break;
                case SslError.SSL_IDMISMATCH:
                    msg = webViewFragment.getString(R.string.SSL_ERROR_MISMATCH);
                    break;
                default:
                    msg = webViewFragment.getString(R.string.SSL_ERROR_OTHER);
            }

            try{
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Trust anchors come from certManager's key store, which is the store
                // showSslCertDialog adds accepted certificates to.
                trustManagerFactory.init(webViewFragment.certManager.getKeyStore());
                X509TrustManager x509Manager = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
                X509Certificate x509Certificate=(X509Certificate) WebViewFragment.toX509Certificate(error.getCertificate());
                certsArray = new X509Certificate[]{x509Certificate};
                // Checks the server certificate alone, as a one-element chain. A rejection throws
                // CertificateException and leads to the dialog.
                x509Manager.checkServerTrusted(certsArray,"RSA");
                // A host mismatch passes only with the certificate the user accepted for this host.
                if (!error.hasError(SslError.SSL_IDMISMATCH) || (hostAlias != null
                        && x509Certificate.equals(webViewFragment.certManager.getKeyStore().getCertificate(hostAlias)))) {
                    handler.proceed();
                } else {
                    dialogCallback.show(certsArray, hostAlias, msg);
                }
            }catch (CertificateException | IllegalArgumentException e){
                // Both a rejected chain and a malformed one end in the certificate dialog.
                WebViewFragment.LOG.error("onReceivedSslError :\n", e);
                dialogCallback.show(certsArray, hostAlias, msg);
            }
        } catch (Exception e) {
            // Any other failure, such as a missing trust algorithm or a key store error, still
            // shows the dialog directly, with whatever certificate and message were set before the
            // failure.
            WebViewFragment.LOG.error("onReceivedSslError :\n", e);
            webViewFragment.showSslCertDialog(certsArray, hostAlias, msg);
        }
    }
}
