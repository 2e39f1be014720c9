/*
 * Binds the coordinator layout that holds a fragment container, a toolbar and the app bar around
 * it. Both inflate overloads end in bind. bind looks up the three required children in a fixed
 * order and either builds the binding or throws, naming the first id it could not find. Callers
 * then read the views through the public final fields and the root through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;

public final class CoordinatorContentBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FragmentContainerView contentContainer;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private CoordinatorContentBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FragmentContainerView content, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.contentContainer = content;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CoordinatorContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CoordinatorContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the root receive the parent's layout
        // params. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.coordinator_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CoordinatorContentBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so that a missing view can be named in the exception.
        int id;
        missingId: {
            // Lookups run content, toolbar, toolbar_layout. If only the toolbar is absent, id
            // still holds R.id.toolbar when the block is left, so the message names that view.
            id = R.id.content;
            FragmentContainerView contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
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

            return new CoordinatorContentBinding((CoordinatorLayout) rootView, contentContainer,
                    toolbar, toolbarLayout);
        }
        // getResourceName turns the numeric id into its full package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
