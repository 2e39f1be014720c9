/*
 * Binds the web_view_2 layout, a CoordinatorLayout root holding a ProgressBar and a WebView. The
 * inflate overloads inflate the layout and pass the root to bind. bind finds both children by id
 * and either returns the binding or throws a NullPointerException naming the first id it could not
 * find.
 */
package app.ui.binding;

import android.webkit.WebView;
import android.widget.ProgressBar;

public final class WebViewBinding2 implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout root;

    @androidx.annotation.NonNull
    public final ProgressBar progress;

    @androidx.annotation.NonNull
    public final WebView webview;

    private WebViewBinding2(
            @androidx.annotation.NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
            @androidx.annotation.NonNull ProgressBar progress,
            @androidx.annotation.NonNull WebView webview
    ) {
        this.root = rootView;
        this.progress = progress;
        this.webview = webview;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static WebViewBinding2 bind(@androidx.annotation.NonNull android.view.View rootView) {
        // On the first missing view, break out with its id so it can be reported.
        int id;
        // progress is looked up first, so when both views are absent the error names progress and
        // the webview lookup never runs.
        missingId: {
            id = com.galsario.remote.R.id.progress;
            android.widget.ProgressBar progress = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.webview;
            android.webkit.WebView webview = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout, and any other root type throws
            // ClassCastException at this cast.
            return new WebViewBinding2((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView, progress, webview);
        }
        java.lang.String missingId = rootView.getResources().getResourceName(id);
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static WebViewBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static WebViewBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching is wanted: the parent only provides layout
        // params, and addView then attaches by hand, which needs a non-null parent.
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.web_view_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
