/*
 * Gives typed access to the nav_host layout: a CoordinatorLayout root holding a fragment
 * container, a toolbar and the AppBarLayout around it. inflate builds the tree and passes it to
 * bind. bind resolves nav_host_fragment, toolbar and toolbar_layout in that order and constructs
 * the holder only when all three are found. Any missing view ends binding with a
 * NullPointerException carrying that view's resource name, so a layout that drops or renames one
 * of these ids fails at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;

public final class NavHostBinding implements ViewBinding {

    @NonNull
    public final FragmentContainerView navHostFragment;

    @NonNull
    private final CoordinatorLayout root;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private NavHostBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FragmentContainerView navHostFragment, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout) {
        this.root = rootView;
        this.navHostFragment = navHostFragment;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return this.root;
    }

    /**
     * Each lookup nests inside the previous success, so the first missing id in the order
     * nav_host_fragment, toolbar, toolbar_layout is the one named. The CoordinatorLayout cast
     * happens only after all three lookups succeed.
     */
    @NonNull
    public static NavHostBinding bind(@NonNull View rootView) {
        String resourceName;
        final int id = R.id.nav_host_fragment;
        FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
        if (navHostFragment != null) {
            final int id2 = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id2);
            if (toolbar != null) {
                final int id3 = R.id.toolbar_layout;
                AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id3);
                if (toolbarLayout != null) {
                    return new NavHostBinding((CoordinatorLayout) rootView, navHostFragment,
                            toolbar, toolbarLayout);
                }
                resourceName = rootView.getResources().getResourceName(id3);
            } else {
                resourceName = rootView.getResources().getResourceName(id2);
            }
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        // resourceName is set on exactly one failing branch, so the message names a single id even
        // when several are missing.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static NavHostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against the parent without attaching, then adds the root itself when attachToParent
     * is true; the parent must then be non-null.
     */
    @NonNull
    public static NavHostBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nav_host, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
