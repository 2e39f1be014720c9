/*
 * Binds the live_list layout: a ConstraintLayout root holding a RecyclerView, a
 * SwipeRefreshLayout, two TextViews and an included view that ScrollContentBinding wraps. bind
 * resolves the children by ID in order and throws a NullPointerException naming the first missing
 * one. It also hands the included view to ScrollContentBinding.bind before checking the rest. The
 * result exposes that nested binding in errorView instead of the raw view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LiveListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds the binding built from the view found under error_view, not that view itself.
     */
    @NonNull
    public final ScrollContentBinding errorView;

    @NonNull
    public final RecyclerView liveRecyclerView;

    @NonNull
    public final TextView recentEmpty;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final TextView refreshingHint;

    private LiveListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ScrollContentBinding errorView,
            @NonNull RecyclerView liveRecyclerView,
            @NonNull TextView recentEmpty,
            @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull TextView refreshingHint
    ) {
        // Only stores what bind produced; bind is the only caller of this private constructor.
        this.rootView = rootView;
        this.errorView = errorView;
        this.liveRecyclerView = liveRecyclerView;
        this.recentEmpty = recentEmpty;
        this.refreshLayout = refreshLayout;
        this.refreshingHint = refreshingHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false so that bind receives this layout's root; attaching to a
        // non-null parent happens just below.
        View root = inflater.inflate(R.layout.live_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveListBinding bind(@NonNull 
    View rootView) {
        int viewId = R.id.error_view;
        // Looked up as a plain View because it only needs to exist here; typed access to its
        // contents comes from the nested binding.
        View errorView = ViewBindings.findChildViewById(rootView, viewId);
        if (errorView == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Any exception from ScrollContentBinding.bind propagates from this line, before the
        // recycler view and the later IDs are checked.
        ScrollContentBinding errorViewBinding = ScrollContentBinding.bind(errorView);

        // The remaining lookups keep this order, so the first absent ID among them is the one the
        // exception names.
        viewId = R.id.live_recycler_view;
        RecyclerView liveRecyclerView = ViewBindings.findChildViewById(rootView, viewId);
        if (liveRecyclerView == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.recent_empty;
        TextView recentEmpty = ViewBindings.findChildViewById(rootView, viewId);
        if (recentEmpty == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.refresh_layout;
        SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, viewId);
        if (refreshLayout == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.refreshing_hint;
        TextView refreshingHint = ViewBindings.findChildViewById(rootView, viewId);
        if (refreshingHint == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast last, so a root that is not a ConstraintLayout surfaces as a
        // ClassCastException only after every child has been found.
        return new LiveListBinding((ConstraintLayout) rootView, errorViewBinding, liveRecyclerView,
                recentEmpty, refreshLayout, refreshingHint);
    }
}
