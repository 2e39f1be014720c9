/*
 * Receives WebView SSL errors for FragmentPrefsWebView, first reading the host from the error URL.
 * It then wraps the reported certificate in a one-entry chain and picks an alert text from the
 * primary error. On the useSystemTrust path it runs the chain through a default
 * TrustManagerFactory built on the app's keystore. Every outcome except a successful check ends in
 * showSslCertDialog through CertDecisionCallback.
 */
package com.galsario.remote.preference;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.TrustStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Turns WebView SSL errors into the fragment's certificate alert, or proceeds when useSystemTrust
 * is set, the host matches and the chain passes the app trust store.
 */
class SslErrorClient extends WebViewClient {
    /**
     * Used for getActivity, getString and getArgs, and as the target of the dialog callback.
     */
    final FragmentPrefsWebView fragment;

    /*package*/ SslErrorClient(FragmentPrefsWebView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        FragmentPrefsWebView.LOG.warn("error:{}", error);

        // When the fragment is detached, this returns without touching the handler and without
        // showing anything.
        if (fragment.getActivity() == null) {
            return;
        }

        String alias;
        try {
            // An unparseable URL is logged, and the dialog then receives a null host.
            alias = new URL(error != null ? error.getUrl() : null).getHost();
        } catch (MalformedURLException e) {
            FragmentPrefsWebView.LOG.error("getHostAlias exception:\n", e);
            alias = null;
        }

        final FragmentPrefsWebView.CertDecisionCallback callback = (x509CertificateList, hostName, errorMessage) -> fragment.showSslCertDialog(x509CertificateList, hostName, errorMessage);

        String alertMessage = null;
        X509Certificate[] x509CertificateList = null;
        try {
            // The chain holds only the certificate the error reports. That entry is null when
            // toX509Certificate returns null.
            x509CertificateList = new X509Certificate[]{(X509Certificate) FragmentPrefsWebView.toX509Certificate(error.getCertificate())};
            try {
                // Not-yet-valid and invalid-date errors share one text. Any other code, for
                // example SSL_UNTRUSTED, gets the untrusted-certificate text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                    case SslError.SSL_DATE_INVALID:
                        alertMessage = fragment.getString(R.string.alert_certificate_not_yet_valid);
                        break;
                    case SslError.SSL_EXPIRED:
                        alertMessage = fragment.getString(R.string.alert_certificate_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        alertMessage = fragment.getString(R.string.alert_hostname_mismatch);
                        break;
                    default:
                        alertMessage = fragment.getString(R.string.alert_untrusted_certificate);
                }
                final FragmentPrefsWebView.Args args = fragment.getArgs();
                // hasError checks the whole error set, not only the primary error, so a host
                // mismatch anywhere rules out the trust-store path.
                if (args != null && args.useSystemTrust && !error.hasError(SslError.SSL_IDMISMATCH)) {
                    // validate the chain against the app's trust store and proceed only when it passes
                    final TrustStore trustStore = ((RemoteApp) fragment.getActivity().getApplication()).getAppComponent();
                    final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(trustStore.getKeyStore());

                    // The first trust manager is cast to X509TrustManager, and the chain is
                    // checked with the "RSA" auth type.
                    final X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
                    // A chain that fails throws CertificateException, which is caught below and
                    // shows the dialog with the text chosen above.
                    tm.checkServerTrusted(x509CertificateList, "RSA");
                    handler.proceed();
                    return;
                }
                callback.onCertificateError(x509CertificateList, alias, alertMessage);
            } catch (CertificateException | IllegalArgumentException e) {
                FragmentPrefsWebView.LOG.error("onReceivedSslError :\n", e);
                callback.onCertificateError(x509CertificateList, alias, alertMessage);
            }
        } catch (Exception e) {
            // Catches every remaining failure, such as keystore or cast errors. If the failure
            // came before the switch, alertMessage is still null.
            FragmentPrefsWebView.LOG.error("onReceivedSslError :\n", e);
            callback.onCertificateError(x509CertificateList, alias, alertMessage);
        }
    }
}
