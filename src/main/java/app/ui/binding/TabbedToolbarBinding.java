/*
 * Exposes the views of the tabbed toolbar layout as final typed fields: a CoordinatorLayout root
 * hosting an app bar with a toolbar and tabs, plus content containers. inflate creates the tree
 * and calls bind. bind resolves six children in a fixed chain and builds the binding only once all
 * are found; otherwise it throws with the name of the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import com.galsario.remote.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabbedToolbarBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LinearLayoutCompat rlContent;

    @NonNull
    public final TabLayout tab;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    /**
     * Parameters are stored as bind passes them. None can be null, because bind checks each before
     * calling.
     */
    private TabbedToolbarBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout content,
                                 @NonNull FrameLayout fragmentContainer,
                                 @NonNull LinearLayoutCompat rlContent, @NonNull TabLayout tab,
                                 @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.content = content;
        this.fragmentContainer = fragmentContainer;
        this.rlContent = rlContent;
        this.tab = tab;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabbedToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabbedToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation. Adding to it happens below when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.tabbed_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabbedToolbarBinding bind(@NonNull View rootView) {
        // Lookups run content, fragment_container, rl_content, tab, toolbar, then toolbar_layout.
        // Each check runs only if the previous view was found, so one call reports at most one
        // missing view: a layout lacking both tab and toolbar reports tab.
        int id = R.id.content;
        FrameLayout content = ViewBindings.findChildViewById(rootView, id);
        if (content != null) {
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer != null) {
                id = R.id.rl_content;
                LinearLayoutCompat rlContent = ViewBindings.findChildViewById(rootView, id);
                if (rlContent != null) {
                    id = R.id.tab;
                    TabLayout tab = ViewBindings.findChildViewById(rootView, id);
                    if (tab != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            id = R.id.toolbar_layout;
                            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
                            if (toolbarLayout != null) {
                                // The root cast happens only here, after all six lookups succeed.
                                // A root that is not a CoordinatorLayout throws ClassCastException
                                // rather than the missing-view error.
                                return new TabbedToolbarBinding((CoordinatorLayout) rootView, content, fragmentContainer,
                                        rlContent, tab, toolbar, toolbarLayout);
                            }
                        }
                    }
                }
            }
        }
        // id still names the failed lookup. getResourceName turns it into the full resource name
        // used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
