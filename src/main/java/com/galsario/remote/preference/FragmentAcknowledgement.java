/*
 * Displays the bundled acknowledgement HTML in a WebView, loaded from a URL built for a raw
 * resource, and sets the action bar title on each resume.
 */
package com.galsario.remote.preference;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galsario.remote.R;
import com.galsario.remote.utils.LocalWebViewClient;

import app.ui.binding.WebViewBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAcknowledgement extends Fragment {
    private final Logger log = LoggerFactory.getLogger("ST-SRS");

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        // Built from the raw resource id with its MIME type and charset; it is loaded only after
        // the client and settings below are in place.
        String url = new LocalWebViewClient.UrlBuilder()
                .resource(R.raw.acknowledgement)
                .mimeType("text/html")
                .charset("UTF-8")
                .build()
                .toString();
        WebViewBinding binding = WebViewBinding.inflate(inflater, container, false);
        binding.getRoot().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Colour 0 is fully transparent, so the view shows whatever lies behind it.
        binding.webView.setBackgroundColor(0);
        binding.webView.setWebViewClient(new LocalWebViewClient());
        WebSettings settings = binding.webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // TV devices get the light font variant of the page
        if (Configuration.UI_MODE_TYPE_TELEVISION
                == ((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()) {
            // On other devices JavaScript stays at the WebView default, disabled. The script URL
            // is loaded once the page has finished loading.
            settings.setJavaScriptEnabled(true);
            // Replaces the client set above, so on TV only this subclass handles the page. After
            // the normal finish handling, it runs a script that sets lightFont on the page.
            binding.webView.setWebViewClient(new LocalWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    super.onPageFinished(view, pageUrl);
                    view.loadUrl("javascript:lightFont=true;");
                }
            });
        }
        binding.webView.loadUrl(url);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        log.trace("");
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_acknowledgement);
        }
    }
}
