/*
 * Shows one configured URL in a WebView hosted by a fragment, with a progress bar and an
 * action-bar title, and turns WebView SSL errors into a certificate alert. Settings travel as an
 * Args object stored in the arguments bundle and are read back by getArgs() in onCreateView, in
 * the progress callback, in onDestroyView and in SslErrorClient. onCreateView sets up the WebView,
 * picks the WebView client, starts the load and sets the title. SslErrorClient calls back into
 * showSslCertDialog through CertDecisionCallback. onDestroyView detaches both clients and nulls
 * binding, which the progress callback checks first.
 */
package com.galsario.remote.preference;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.dialog.SslCertAlertDialog;
import com.galsario.remote.utils.BaseWebViewClient;

import app.ui.binding.WebViewBinding2;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display webpage for predefined link.
 */
public class FragmentPrefsWebView extends Fragment {
    public static final String TAG = "FragmentPrefsWebView";
    final static Logger LOG = LoggerFactory.getLogger("ST-Main");
    private WebViewBinding2 binding;
    /**
     * One instance serves the WebView for the fragment's view lifetime. The television-mode script
     * runs each time progress reaches 100, so it is applied again after every load.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Callbacks can still arrive after onDestroyView() has set binding to null, so they are dropped
            // then.
            if (binding == null) return;

            // At 100 the bar is hidden. Any lower value, for example 40, shows the bar and sets it
            // to 40.
            if (100 == newProgress) {
                binding.progress.setVisibility(View.GONE);
                // a television UI mode asks the loaded page for the light font
                final Args args = getArgs();
                if (args != null && Configuration.UI_MODE_TYPE_TELEVISION == args.fontMode) {
                    view.evaluateJavascript("lightFont=true;", null);
                }
            } else {
                binding.progress.setVisibility(View.VISIBLE);
                binding.progress.setProgress(newProgress);
            }
        }
    };


    /**
     * Built once with this fragment and installed only when args.useSslHandler is false. Otherwise
     * the BaseWebViewClient set in onCreateView stays in place.
     */
    private final SslErrorClient webViewClient = new SslErrorClient(this);

    @FunctionalInterface
    interface CertDecisionCallback {
        /**
         * SslErrorClient passes the chain, host name and alert text through this. Its lambda
         * forwards them unchanged to showSslCertDialog.
         */
        void onCertificateError(X509Certificate[] x509CertificateList, String hostName, String errorMessage);
    }

    /**
     * Returns at once when getActivity() is null. An IllegalStateException from the pop is swallowed, so a
     * pop that cannot run in the current state does nothing instead of crashing.
     */
    private void popBackStackQuietly() {
        LOG.trace("");
        if (getActivity() == null) return;
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {
            // Do nothing
        }
    }

    /**
     * Returns null when the fragment has no arguments bundle. fromBundle casts whatever is stored
     * under the Args key.
     */
    final Args getArgs() {
        Bundle bundle = getArguments();
        return bundle != null ? Args.fromBundle(bundle) : null;
    }

    /**
     * On Android Q and later the certificate is read directly. On earlier versions the encoded
     * bytes are taken from the saved-state bundle and parsed with an X.509 CertificateFactory.
     * Null input, missing bytes and a parse failure all give null.
     */
    static Certificate toX509Certificate(@Nullable SslCertificate sslCertificate) {
        if (sslCertificate == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return sslCertificate.getX509Certificate();
        }

        final byte[] bytes = SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        }

        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            return certFactory.generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException ignored) {
        }

        return null;
    }

    /**
     * At most one alert is shown at a time, found by the "DIALOG_SSL_CERT_TAG" tag, so further SSL
     * errors are dropped while it is up. The positive button dismisses the dialog and pops the
     * back stack, which leaves the page. Any exception while building or showing the dialog is
     * logged and not rethrown.
     */
    final void showSslCertDialog(X509Certificate[] x509Certificates, String hostAlias, String message) {
        if (getActivity() == null) return;
        try {
            DialogFragment dialogFragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("DIALOG_SSL_CERT_TAG");
            if (dialogFragment != null) {
                return;
            }

            SslCertAlertDialog certDialog = new SslCertAlertDialog.Builder()
                    .setCancelable(false)
                    .setTitleRes(R.string.alert_title)
                    .setMessage(message)
                    .setCertificates(x509Certificates)
                    .setNegativeButtonTextRes(com.galsario.remote.R.string.secure_sign_in_cancel_button)
                    .setHideDetails(true)
                    .createDialogFragment();
            certDialog.setPositiveListener((dialog, which) -> {
                dialog.dismiss();
                popBackStackQuietly();
            });
            certDialog.show(getParentFragmentManager(), "DIALOG_SSL_CERT_TAG");
            // Committing the show at once makes the tag lookup of the next SSL error find this
            // dialog and return early.
            getParentFragmentManager().executePendingTransactions(); // force executePendingTransactions
        } catch (Exception e) {
            LOG.error("showSSLCertDialog exception:\n", e);
        }
    }

    /**
     * Throws IllegalArgumentException when no Args are present. The host activity must be an
     * AppCompatActivity, because the activity is cast to it.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WebViewBinding2.inflate(inflater, container, false);
        binding.getRoot().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final Args args = getArgs();
        if (args == null) {
            throw new IllegalArgumentException("FragmentPrefsWebView create failed with illegal argument");
        }

        binding.progress.setVisibility(View.GONE);
        final WebView webview = binding.webview;
        WebSettings webSetting = webview.getSettings();
        // Colour 0 is fully transparent, so the layout behind the page shows through.
        webview.setBackgroundColor(0);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // BaseWebViewClient is the default client and is replaced below only when useSslHandler is
        // false.
        webview.setWebViewClient(new BaseWebViewClient());
        // a television UI mode asks the page for the light font
        if (Configuration.UI_MODE_TYPE_TELEVISION == args.fontMode) {
            webSetting.setJavaScriptEnabled(true);
            // This runs before args.url is loaded. chromeClient sets the same variable again once
            // the page reaches progress 100.
            webview.loadUrl("javascript:lightFont=true;");
        }
        if (!args.useSslHandler) {
            webview.setWebViewClient(webViewClient);
        }
        webview.setWebChromeClient(chromeClient);
        webview.loadUrl(args.url);

        // Setting progress to 1 shows the bar at once, before the first progress callback arrives.
        binding.progress.setVisibility(View.VISIBLE);
        binding.progress.setProgress(1);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // A non-null title string wins over titleResId. A resId of 0 counts as unset and
            // leaves the current title unchanged.
            String title = args.title;
            if (title != null) {
                actionBar.setTitle(title);
            } else {
                int resId = args.titleResId;
                if (resId != 0) {
                    actionBar.setTitle(resId);
                }
            }
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The home/up calls are reverted only when hideActionBar is set. Loading then stops and both
        // clients are detached before binding is dropped, so no later callback touches the old
        // views.
        final Args args = getArgs();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (args != null && args.hideActionBar) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        if (binding != null) {
            binding.webview.stopLoading();
            binding.webview.setWebViewClient(null);
            binding.webview.setWebChromeClient(null);
            binding = null;
        }
    }


    /**
     * Arguments of {@link FragmentPrefsWebView}, stored as a serializable in the fragment's arguments bundle.
     * <br>
     * usage: new FragmentPrefsWebView.Args().setUrl("url").setTitle("title").createFragment()
     **/
    @SuppressWarnings({"UnusedReturnValue", "unused"})
    public static class Args implements Serializable {
        public String title;
        @StringRes
        public int titleResId;
        public String url;
        // Only UI_MODE_TYPE_TELEVISION (4) has an effect; every other value is ignored.
        public int fontMode = 0;
        // Read only in onDestroyView, to switch the home and up display back off.
        public boolean hideActionBar;
        // When true, SslErrorClient is not installed on the WebView.
        public boolean useSslHandler;
        // Read by SslErrorClient. It lets a chain that passes the app trust store proceed,
        // provided the error set has no host mismatch.
        public boolean useSystemTrust;

        // Returns null when the key is absent. It throws ClassCastException if another type is
        // stored under the key.
        public static Args fromBundle(@NonNull Bundle in) {
            return (Args) in.getSerializable(Args.class.getCanonicalName());
        }

        public Args setTitle(String title) {
            this.title = title;
            return this;
        }

        public Args setTitleResId(@StringRes int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Args setFontMode(int fontMode) {
            this.fontMode = fontMode;
            return this;
        }

        public Args setUrl(String url) {
            this.url = url;
            return this;
        }

        public Args setHideActionBar(boolean hideActionBar) {
            this.hideActionBar = hideActionBar;
            return this;
        }

        public Args setUseSslHandler(boolean useSslHandler) {
            this.useSslHandler = useSslHandler;
            return this;
        }

        public Args setUseSystemTrust(boolean useSystemTrust) {
            this.useSystemTrust = useSystemTrust;
            return this;
        }

        // The bundle from toBundle holds this Args under its canonical class name, the key that
        // fromBundle and getArgs read.
        public FragmentPrefsWebView createFragment() {
            FragmentPrefsWebView fragment = new FragmentPrefsWebView();
            fragment.setArguments(this.toBundle());
            return fragment;
        }

        public Bundle toBundle() {
            final Bundle outBundle = new Bundle();
            outBundle.putSerializable(Args.class.getCanonicalName(), this);
            return outBundle;
        }
    }
}
