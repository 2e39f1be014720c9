/*
 * Binds the portal layout, which has the same shape as the nav host layout: a CoordinatorLayout
 * root with an AppBarLayout, a Toolbar and a FragmentContainerView, here found under
 * R.id.portal_content. inflate produces the view tree. bind then collects the three children and
 * fails with the name of the first missing one.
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

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class PortalBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Container found by R.id.portal_content; it is the one field that differs from
     * NavHostBinding3, whose container is navHostFragment.
     */
    @NonNull
    public final FragmentContainerView portalContent;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private PortalBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FragmentContainerView portalContent, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.portalContent = portalContent;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PortalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params for parent,
        // while attachToParent alone decides whether it is added.
        View root = inflater.inflate(R.layout.portal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PortalBinding bind(@NonNull View rootView) {
        int id;
        // The order of checks is portal_content, then toolbar, then toolbar_layout; each break
        // leaves id at the view that failed.
        missingId: {
            id = R.id.portal_content;
            FragmentContainerView portalContent = ViewBindings.findChildViewById(rootView, id);
            if (portalContent == null) {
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

            // The cast assumes the layout's top view is a CoordinatorLayout; otherwise it throws
            // ClassCastException.
            return new PortalBinding((CoordinatorLayout) rootView, portalContent, toolbar,
                    toolbarLayout);
        }
        // For example, a layout without the toolbar passes the first check, stops at the second,
        // and reports R.id.toolbar by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
