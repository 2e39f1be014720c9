/*
 * Binds the progress layout: a LinearLayout root, exposed also as panel, and a ProgressBar found
 * by ID. The inflate overloads call bind. bind casts the root first, then looks up the bar and
 * throws a NullPointerException naming its ID if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ProgressBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView, because bind passes the root for both.
     */
    @NonNull
    public final LinearLayout panel;

    @NonNull
    public final ProgressBar progressBar;

    private ProgressBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout panel,
            @NonNull ProgressBar progressBar
    ) {
        this.rootView = rootView;
        this.panel = panel;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so that bind receives this layout's root; attaching to a non-null
        // parent is done below when requested.
        View root = inflater.inflate(R.layout.progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressBinding bind(@NonNull 
    View rootView) {
        // The cast comes before the lookup here, so a root of another type fails with
        // ClassCastException even when the progress bar exists.
        final LinearLayout root = (LinearLayout) rootView;

        // The root layout also serves as the panel.
        LinearLayout panel = root;

        // Only this child is required; if it is absent, the exception carries the resource name of
        // this ID.
        int progressBarId = R.id.progress;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, progressBarId);
        if (progressBar == null) {
            String missingId = rootView.getResources().getResourceName(progressBarId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ProgressBinding(root, panel, progressBar);
    }
}
