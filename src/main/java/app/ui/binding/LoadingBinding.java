/*
 * Binds the loading layout, a LinearLayout holding a progress bar and a text view, to typed
 * fields. inflate creates the views and passes the root to bind. bind requires progress_bar and
 * then tv_content, and throws naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LoadingBinding implements ViewBinding {

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView tvContent;

    private LoadingBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
            @NonNull TextView tvContent) {
        this.root = rootView;
        this.progressBar = progressBar;
        this.tvContent = tvContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    /**
     * Returns the holder only when both lookups succeed. A missing progress_bar is reported even
     * if tv_content is also absent, and the LinearLayout cast runs last, after both are found.
     */
    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {
        String resourceName;
        final int id = R.id.progress_bar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
            final int id2 = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id2);
            if (tvContent != null) {
                return new LoadingBinding((LinearLayout) rootView, progressBar, tvContent);
            }
            resourceName = rootView.getResources().getResourceName(id2);
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        // The message carries the full resource name of the failed id, for example one ending in
        // id/tv_content when only the text view is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root takes the parent's layout params through inflate but is attached only by the
     * explicit addView, and only when attachToParent is true, which then requires a non-null
     * parent.
     */
    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
