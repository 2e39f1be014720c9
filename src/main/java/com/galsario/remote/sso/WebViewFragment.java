/*
 * Hosts a single-sign-on page in a WebView and reports the outcome to the activity as a fragment
 * result. onCreateView configures the WebView, starts an action mode titled with the account,
 * loads the URL, and enters a LoadingState that drives the progress bar and label. Once the page
 * has loaded, a script reads two meta tags and passes them to a JavaScript bridge, which records
 * the result and may finish the action mode. Finishing the action mode, or declining the
 * certificate dialog, runs dismissFragment. That method posts the result once and pops the screen
 * when allowed.
 */
package com.galsario.remote.sso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslCertificate;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.TrustStore;
import com.galsario.remote.dialog.SslCertAlertDialog;
import com.galsario.remote.preference.AppPreferences;

import app.ui.binding.OptionDialogBinding;
import app.ui.binding.SsoWebBinding;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewFragment extends Fragment {
    public static final String TAG = "WebViewFragment";

    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_ACCOUNT = "ACCOUNT";
    public static final String RESULT_META_NAME = "xauth-result";
    /**
     * Name of the meta tag whose content the result script passes as the first showResult
     * argument.
     */
    private final String emailMetaName = "xauth-email";

    /**
     * Only this exact page result counts as success, both for auto-dismiss and for the RESULT_OK
     * code.
     */
    private static final String RESULT_SUCCESS_VALUE = "1";

    private static final String DIALOG_SSL_CERT_TAG = "DIALOG_SSL_CERT_TAG";

    private SsoWebBinding binding;
    /**
     * Created in onCreateView. The WebView clients call it, so it must exist before the first page
     * callback.
     */
    RefreshContext refreshContext;
    /**
     * Written from the JavaScript bridge and read in dismissFragment, which can run on a different
     * thread.
     */
    private volatile String authResult;
    private AppPreferences preferences = null;

    static final Logger LOG = LoggerFactory.getLogger("ST-SSO");

    /**
     * Built with this fragment at construction, so it can later reach refreshContext and the
     * dialogs.
     */
    private final WebViewClient webViewClient = new SslWebViewClient(this);

    private Snackbar snackbar;

    /**
     * Trust store that SslWebViewClient uses to check server certificates and that the certificate
     * dialog adds to.
     */
    TrustStore certManager;
    /**
     * Set by ActionModeCallback when the mode is created, so that a successful page result can
     * finish it.
     */
    private ActionMode activeActionMode;

    /**
     * Holds the current RefreshState and forwards page start, progress and finish events to it. It
     * also gives states access to the progress bar and message label.
     */
    static class RefreshContext {
        private final SsoWebBinding binding;

        RefreshContext(SsoWebBinding binding) {
            this.binding = binding;
        }

        ProgressBar getProgressBar() {
            return binding.progress;
        }

        TextView getTextView() {
            return binding.msg;
        }

        private RefreshState state;

        /**
         * Perform state logic when webViewFragment progress is finished.
         *
         * @return check state and return the transition to continue to track progress.
         */
        final boolean checkPageFinished() {
            // Every forward requires a state, so setState must run before the WebView sends its
            // first event.
            if (state == null) {
                throw new IllegalStateException("RefreshState should not null");
            }
            return state.onFinished(this);
        }

        final void reportProgress(int progress) {
            if (state == null) {
                throw new IllegalStateException("RefreshState should not null");
            }
            state.onProgress(this, progress);
        }

        final void reportPageStarted() {
            if (state == null) {
                throw new IllegalStateException("RefreshState should not null");
            }
            state.onStarted(this);
        }

        public void setState(RefreshState state) {
            // onEnter runs immediately, so the new state resets the UI as soon as it is installed.
            this.state = state;
            state.onEnter(this);
        }
    }

    /**
     * The defaults ignore start and progress and reject a finish, so a subclass overrides only the
     * events it uses.
     */
    private static abstract class RefreshState {

        /**
         * Perform UI logic for entry state.
         */
        public abstract void onEnter(RefreshContext ctx);

        /**
         * Perform state logic when webViewFragment progress has started.
         */
        public void onStarted(RefreshContext ctx) {
        }

        /**
         * Perform state logic when webViewFragment progress is finished.
         *
         * @return check state and return the transition to continue to track progress.
         */
        public boolean onFinished(RefreshContext ctx) {
            return false;
        }

        public void onProgress(RefreshContext ctx, int progress) {
        }
    }

    private static class LoadingState extends RefreshState {

        /**
         * Progress, in percent, at which the loading label is hidden while the bar keeps showing.
         */
        private static final int PROGRESS_THRESHOLD = 20;

        private LoadingState() {
            super();
        }

        /**
         * Kept per instance, so a fresh LoadingState waits again for a page start before it
         * accepts a finish.
         */
        private boolean pageStarted = false;

        @Override
        public void onEnter(RefreshContext ctx) {
            ProgressBar progressView = ctx.getProgressBar();
            TextView textView = ctx.getTextView();
            progressView.setVisibility(View.VISIBLE);
            // Starts the bar at 1 until the first progress report arrives.
            progressView.setProgress(1);
            textView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onFinished(RefreshContext ctx) {
            super.onFinished(ctx);
            View progressView = ctx.getProgressBar();
            View textView = ctx.getTextView();
            // A finish counts only after onStarted. It then hides both views and returns true, so
            // the caller runs the result script.
            if (pageStarted) {
                progressView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                return true;
            } else {
                LOG.warn("onPageFinished missing the PageStarted");
                return false;
            }
        }

        @Override
        public void onProgress(RefreshContext ctx, int newProgress) {
            super.onProgress(ctx, newProgress);
            ProgressBar progressView = ctx.getProgressBar();
            TextView textView = ctx.getTextView();
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(newProgress);
            // For example, a progress of 15 keeps the label, while 20 or more hides it. The bar
            // stays visible until the page finishes.
            if (newProgress >= PROGRESS_THRESHOLD) {
                textView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStarted(RefreshContext ctx) {
            super.onStarted(ctx);
            pageStarted = true;
        }
    }


    /**
     * Forwards every progress change to the state. It also runs the result script when progress
     * reaches PROGRESS_ETE, so the script can run both here and after a page finish.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LOG.trace("progress: {}", newProgress);
            refreshContext.reportProgress(newProgress);
            if (PROGRESS_ETE == newProgress) {
                reportResultToPage(view);
            }
        }

    };

    /**
     * Injects a script that reads the content of the email and result meta tags and calls
     * showResult on the bridge registered as local_obj. If a page lacks either tag, querySelector
     * returns null and the script throws in the page without reaching the bridge.
     */
    final void reportResultToPage(WebView view) {
        LOG.trace("");
        if (view == null) return;

        view.loadUrl(
                "javascript:window.local_obj.showResult" +
                        "(document.querySelector('meta[name=\"" + emailMetaName + "\"]')" +
                        ".getAttribute('content'), " +
                        "document.querySelector('meta[name=\"" + RESULT_META_NAME + "\"]')" +
                        ".getAttribute('content'));"
        );
    }

    /**
     * Makes dismissFragment run its body only once, even when several paths call it.
     */
    private boolean dismissed = false;

    /**
     * The snackbar and certificate dialog close first, and the result is posted before any
     * navigation. This way the result is set even when the state is already saved and navigation
     * is skipped.
     */
    private void dismissFragment() {
        LOG.trace("");
        if (getActivity() == null || dismissed) return;
        dismissed = true;
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        dismissDialog(DIALOG_SSL_CERT_TAG);
        try {
            // Any authResult other than "1", including null when the page never reported, yields
            // RESULT_CANCELED.
            DialogResult result = new DialogResult(
                    RESULT_SUCCESS_VALUE.equals(authResult)
                            ? Activity.RESULT_OK
                            : Activity.RESULT_CANCELED
            );
            requireActivity()
                    .getSupportFragmentManager()
                    .setFragmentResult(WebViewFragment.TAG, result.toBundle());
            if (isStateSaved()) return;

            try {
                final NavController navController = NavHostFragment.findNavController(this);
                // Pops only while the SSO destination is current, so another screen on top is not
                // popped.
                if (navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() == R.id.SSO_WEB_DESTINATION) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            navController.popBackStack();
                        }
                    });
                }
            } catch (Exception e) {
                // When this fragment is not inside a NavHostFragment, findNavController throws and
                // the plain fragment back stack is popped instead.
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            LOG.error("dismiss fragment exception:\n", e);
        }
    }

    private void dismissDialog(String tag) {
        try {
            // Looks the dialog up by tag in the child fragment manager, which is where
            // showSslCertDialog adds it.
            DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LOG.warn("dismiss dialog error: \n", e);
        }
    }

    /**
     * Result sent through the fragment result API under TAG. resultCode is RESULT_OK or
     * RESULT_CANCELED.
     */
    public static class DialogResult implements Serializable {
        public final int resultCode;

        public DialogResult(int resultCode) {
            this.resultCode = resultCode;
        }

        public static DialogResult fromBundle(@NonNull Bundle bundle) {
            // API 33 and up use the typed getSerializable; older versions use the untyped call and
            // a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return bundle.getSerializable(DialogResult.class.getCanonicalName(), DialogResult.class);
            } else {
                return (DialogResult) bundle.getSerializable(DialogResult.class.getCanonicalName());
            }
        }

        public Bundle toBundle() {
            Bundle result = new Bundle();
            // The canonical class name is the bundle key, which matches fromBundle.
            result.putSerializable(DialogResult.class.getCanonicalName(), this);
            return result;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trust store comes from the application's component, so the host activity's
        // application must be a RemoteApp.
        certManager = (
                (RemoteApp) getActivity()
                        .getApplication())
                .getAppComponent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // preference from application
        preferences = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        // getArguments must not be null here. The account becomes the action mode title;
        // ActionModeCallback records the mode, and closing it dismisses this fragment.
        String url = getArguments().getString(EXTRA_URL);
        String account = getArguments().getString(EXTRA_ACCOUNT);

        // cab Action Mode Callback
        ActionModeCallback actionModeCallback = new ActionModeCallback(this, account);
        ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);

        binding = SsoWebBinding.inflate(getLayoutInflater(), null, false);
        refreshContext = new RefreshContext(binding);
        WebView webView = binding.ssoWebView;

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The bridge name local_obj must match the name used in the reportResultToPage script and
        // the one removed in onDestroyView.
        webView.addJavascriptInterface(new ResultJsInterface(), "local_obj");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);

        // The state is installed in the same main-thread pass as loadUrl, ahead of the page
        // callbacks. Those callbacks throw in RefreshContext when no state is set.
        refreshContext.setState(new LoadingState());

        showAutoLoginSnackbar();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");
        if (binding != null) {
            // to drop chrome client hell
            binding.ssoWebView.setWebViewClient(null);
            binding.ssoWebView.setWebChromeClient(null);
            binding.ssoWebView.removeJavascriptInterface("local_obj");
            binding.ssoWebView.destroy();
        }
    }

    /**
     * Holds the fragment weakly, so the action mode does not keep a destroyed fragment alive.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        private WeakReference<WebViewFragment> fragmentRef;
        private String title;

        public ActionModeCallback(WebViewFragment owner, String title) {
            fragmentRef = new WeakReference<>(owner);
            this.title = title;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            WebViewFragment owner = fragmentRef.get();
            if (owner != null) {
                owner.activeActionMode = mode;
                mode.setTitle(title);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // No menu items are used, so prepare reports no change and clicks are not handled.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            WebViewFragment owner = fragmentRef.get();
            if (owner != null) {
                // Closing the action mode, whether by the user or by ResultJsInterface, leaves the
                // screen through dismissFragment.
                owner.dismissFragment();
            }
        }
    }

    /**
     * Page JavaScript calls these methods through the local_obj bridge, off the UI thread, so UI
     * work is posted with runOnUiThread.
     */
    final class ResultJsInterface {
        @JavascriptInterface
        public void showResult(String account, String result) {
            LOG.trace("showResult account:{}, result: {}", account, result);
            // Stored before the success check, so dismissFragment reports the latest result even
            // when auto-dismiss is off.
            authResult = result;
            if (WebViewFragment.RESULT_SUCCESS_VALUE.equals(result)) {
                // With auto-dismiss on, a success finishes the action mode, which in turn runs
                // dismissFragment.
                if (preferences.isLoginWebAutoDismiss()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (activeActionMode != null) activeActionMode.finish();
                        });
                    }
                }
            }
        }

    }

    private void showAutoLoginSnackbar() {
        if (getActivity() == null) return;
        // The snackbar is anchored to the activity's snackbarAnchor view. setDuration then
        // replaces the indefinite length with 10000 ms, which is ten seconds.
        snackbar = Snackbar
                .make(getActivity().findViewById(R.id.snackbarAnchor),
                        "",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(10000);
        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        OptionDialogBinding optionBinding = OptionDialogBinding.inflate(getLayoutInflater(), null, false);
        optionBinding.save.setChecked(preferences.isLoginWebAutoDismiss());
        optionBinding.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box and the auto-dismiss preference are both set to the negation of the
                // state read at click time, so the two stay equal.
                boolean check = !optionBinding.save.isChecked();
                optionBinding.save.setChecked(check);
                preferences.setLoginWebAutoDismiss(check);
            }
        });
        optionBinding.dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        // Index 1 places the option layout after the first child inside the snackbar's own view
        // group.
        snackbarView.addView(optionBinding.getRoot(), 1, params);
        snackbarView.setBackgroundResource(R.color.SNACKBAR_BACKGROUND);
        snackbar.show();
    }

    /**
     * Returns null for a null certificate. Below API 29 it also returns null when no encoded bytes
     * are found or when they fail to parse as X.509.
     */
    static Certificate toX509Certificate(@Nullable SslCertificate certificate) {
        if (certificate == null) return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return certificate.getX509Certificate();
        } else {
            // Older versions read the encoded bytes that SslCertificate.saveState stores under the
            // x509-certificate key.
            byte[] bytes = SslCertificate.saveState(certificate)
                    .getByteArray("x509-certificate");
            if (bytes == null) {
                return null;
            }
            try {
                return CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(bytes));
            } catch (CertificateException e) {
                return null;
            }
        }
    }

    /**
     * Progress value at which the chrome client runs the result script.
     */
    public static final int PROGRESS_ETE = 100;


    /**
     * Lets SslWebViewClient route dialog requests through one lambda that takes the certificates,
     * host alias and message.
     */
    @FunctionalInterface
    interface CertDialogCallback {
        void show(
                X509Certificate[] x509Certificates,
                String alias,
                String message
        );
    }

    final void showSslCertDialog(
            X509Certificate[] x509Certificates,
            String alias,
            String message
    ) {
        // Returns silently when the fragment is detached, and also when a certificate dialog is
        // already shown, so at most one is open.
        if (getActivity() == null) {
            return;
        }
        try {
            DialogFragment alertDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(DIALOG_SSL_CERT_TAG);
            if (alertDialog != null) {
                return;
            }
            alertDialog = (new SslCertAlertDialog.Builder())
                    .setCancelable(false)
                    .setTitleRes(R.string.SSL_CERT_TITLE)
                    .setMessage(message)
                    .setCertificates(x509Certificates)
                    .setPositiveButtonTextRes(R.string.SSL_CERT_POSITIVE_TEXT)
                    .setNegativeButtonTextRes(R.string.SSL_CERT_NEGATIVE_TEXT)
                    .createDialogFragment();
            ((SslCertAlertDialog) alertDialog).setPositiveListener((dialog, which) -> {
                LOG.trace("alias:{}", alias);
                // Without a host alias nothing is added, but the store is still saved and the page
                // reloaded.
                if (alias != null) {
                    certManager.addTrustCertificate(
                            alias,
                            x509Certificates[0]
                    );
                }
                certManager.store();
                LOG.debug("refresh");
                // The page is reloaded both through script and through reload(). A new
                // LoadingState then resets the progress UI and requires a fresh page start.
                binding.ssoWebView.loadUrl("javascript:window.location.reload( true )");
                binding.ssoWebView.reload();
                refreshContext.setState(new LoadingState());
            });
            ((SslCertAlertDialog) alertDialog).setNegativeListener((dialog, which) -> dismissFragment());
            alertDialog.show(getChildFragmentManager(), DIALOG_SSL_CERT_TAG);
            // Commits the show at once, so the tag lookup above sees this dialog on the next TLS
            // error.
            getChildFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showSSLCertDialog exception:\n", e);
        }
    }

    /**
     * Loads the private key and chain for a chosen alias off the main thread, then answers the
     * WebView's client-certificate request when done.
     */
    static class LoadClientCertTask extends AsyncTask<Void, Void, Pair<PrivateKey, X509Certificate[]>> {
        private final WeakReference<Context> contextRef;
        private final ClientCertRequest clientCertRequest;
        private final String alias;

        LoadClientCertTask(
                Context context,
                ClientCertRequest chalhandler,
                String alias
        ) {
            LOG.trace("");
            // Keeps only the application context, and weakly, so the task does not hold the
            // activity.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.clientCertRequest = chalhandler;
            this.alias = alias;
        }

        @Override
        protected Pair<PrivateKey, X509Certificate[]> doInBackground(Void... voids) {
            LOG.trace("");
            try {
                final PrivateKey privateKey = KeyChain.getPrivateKey(contextRef.get(), alias);
                final X509Certificate[] certificates = KeyChain.getCertificateChain(contextRef.get(), alias);
                return new Pair<>(privateKey, certificates);
            } catch (InterruptedException e) {
                LOG.trace("InterruptedException:", e);
                // Restores the interrupt flag; the method then falls through to a null result.
                Thread.currentThread().interrupt();
            } catch (KeyChainException e) {
                LOG.trace("KeyChainException:", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Pair<PrivateKey, X509Certificate[]> keyCertPair) {
            super.onPostExecute(keyCertPair);
            LOG.trace("");
            if (keyCertPair != null) {
                PrivateKey key = keyCertPair.first;
                X509Certificate[] certificates = keyCertPair.second;
                this.clientCertRequest.proceed(key, certificates);
            } else {
                // A null pair, which comes from an interruption or a KeyChain error, makes the
                // request ignore the client certificate.
                clientCertRequest.ignore();
            }
        }
    }
}
