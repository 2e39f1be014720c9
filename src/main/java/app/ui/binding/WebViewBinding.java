/*
 * Binds the web_view layout, a LinearLayout root holding one required WebView found by ID webview.
 * bind throws if the WebView is absent and otherwise casts the root. The inflate overloads inflate
 * the resource and delegate to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#web_view}.
 */
public final class WebViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final WebView webView;

    private WebViewBinding(
            @NonNull LinearLayout rootView,
            @NonNull WebView webview
    ) {
        this.root = rootView;
        this.webView = webview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    @NonNull
    public static WebViewBinding bind(@NonNull View root) {
        final int idWebView = R.id.webview;
        final WebView webView;
        // The ID constant is webview while the layout resource is web_view; IDs and layouts are
        // separate resource types, so renaming one does not affect the other.
        webView = ViewBindings.findChildViewById(root, idWebView);
        if (webView == null) {
            final String resName = root.getResources().getResourceName(idWebView);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // A root that is not a LinearLayout throws ClassCastException here, after the WebView
        // lookup has succeeded.
        return new WebViewBinding(
                (LinearLayout) root,
                webView
        );
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static WebViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        // Inflating against parent without attaching applies the root's layout attributes as
        // params for that parent type, while leaving membership to the addView below.
        inflatedView = inflater.inflate(R.layout.web_view, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}
