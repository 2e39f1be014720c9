/*
 * Gives typed access to the content frame, toolbar and app bar of the coordinator_toolbar layout,
 * whose root is a CoordinatorLayout. inflate builds the tree and hands its root to bind. bind
 * looks up the three children by id and constructs the binding, or throws a NullPointerException
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;

public final class CoordinatorToolbarBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private CoordinatorToolbarBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout content, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.content = content;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the returned root has no container LayoutParams until the caller adds it
        // to a view group.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned view the layout root that bind expects. A
        // non-null parent only supplies LayoutParams here.
        View root = inflater.inflate(R.layout.coordinator_toolbar, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CoordinatorToolbarBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is set before each lookup, so after a break it names the missing child. With content
        // and toolbar present but toolbar_layout absent, the message names toolbar_layout.
        missingId: {
            id = R.id.content;
            FrameLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbar_layout;
            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // The cast comes after the lookups, so a root of another type throws
            // ClassCastException rather than the missing-view error.
            return new CoordinatorToolbarBinding((CoordinatorLayout) rootView, content, toolbar,
                    toolbarLayout);
        }
        // Only a break reaches this point, and the stored id is rendered as a resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
