/*
 * Binds the session_list screen, a LinearLayoutCompat root holding a toolbar, three image buttons,
 * a swipe-refresh RecyclerView, status text views and two included sub-layouts. bind resolves
 * thirteen ids in a fixed order, wraps the two included views in their own bindings as it goes,
 * and throws naming the first id it cannot find. The constructor stores each result under its
 * layout-derived name, and eleven of the thirteen also get a second public field pointing at the
 * same object. The inflate overloads inflate the layout and funnel into bind.
 */
package app.ui.binding;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class SessionListBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat root;

    /**
     * contentView through swipeRefresh are aliases set in the constructor from the fields below
     * them and hold the same objects, so for example sessionList == ssList and emptyView == empty.
     */
    @androidx.annotation.NonNull
    public final LinearLayoutCompat contentView;

    @androidx.annotation.NonNull
    public final TextView emptyListView;

    /**
     * emptyView and errorView, like empty and noNetwork, hold nested binding objects rather than
     * raw views.
     */
    @androidx.annotation.NonNull
    public final EmptyStateBinding emptyView;

    @androidx.annotation.NonNull
    public final ScrollBinding errorView;

    @androidx.annotation.NonNull
    public final ConstraintLayout filterBar;

    @androidx.annotation.NonNull
    public final ImageButton filterButton;

    @androidx.annotation.NonNull
    public final TextView loadingView;

    @androidx.annotation.NonNull
    public final ImageButton refreshButton;

    @androidx.annotation.NonNull
    public final RecyclerView sessionList;

    @androidx.annotation.NonNull
    public final ImageButton sortButton;

    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @androidx.annotation.NonNull
    public final EmptyStateBinding empty;

    @androidx.annotation.NonNull
    public final ConstraintLayout filterToolbarLayout;

    @androidx.annotation.NonNull
    public final LinearLayoutCompat llList;

    @androidx.annotation.NonNull
    public final ScrollBinding noNetwork;

    @androidx.annotation.NonNull
    public final TextView refreshingHint;

    @androidx.annotation.NonNull
    public final TextView searchEmptyView;

    @androidx.annotation.NonNull
    public final ImageButton serversRefresh;

    @androidx.annotation.NonNull
    public final ImageButton sessionFilter;

    @androidx.annotation.NonNull
    public final ImageButton sessionSort;

    @androidx.annotation.NonNull
    public final RecyclerView ssList;

    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * toolbar and toolbarLayout are the only two looked-up views with no alias field.
     */
    @androidx.annotation.NonNull
    public final Toolbar toolbar;

    @androidx.annotation.NonNull
    public final AppBarLayout toolbarLayout;

    /**
     * Takes only the thirteen looked-up values, and the eleven aliases are derived inside, so they
     * cannot disagree with the originals.
     */
    private SessionListBinding(
            @androidx.annotation.NonNull androidx.appcompat.widget.LinearLayoutCompat rootView,
            @androidx.annotation.NonNull EmptyStateBinding empty,
            @androidx.annotation.NonNull ConstraintLayout filterToolbarLayout,
            @androidx.annotation.NonNull LinearLayoutCompat llList,
            @androidx.annotation.NonNull ScrollBinding noNetwork,
            @androidx.annotation.NonNull TextView refreshingHint,
            @androidx.annotation.NonNull TextView searchEmptyView,
            @androidx.annotation.NonNull ImageButton serversRefresh,
            @androidx.annotation.NonNull ImageButton sessionFilter,
            @androidx.annotation.NonNull ImageButton sessionSort,
            @androidx.annotation.NonNull RecyclerView ssList,
            @androidx.annotation.NonNull SwipeRefreshLayout swipeRefreshLayout,
            @androidx.annotation.NonNull Toolbar toolbar,
            @androidx.annotation.NonNull AppBarLayout toolbarLayout
    ) {
        this.root = rootView;
        this.empty = empty;
        this.filterToolbarLayout = filterToolbarLayout;
        this.llList = llList;
        this.noNetwork = noNetwork;
        this.refreshingHint = refreshingHint;
        this.searchEmptyView = searchEmptyView;
        this.serversRefresh = serversRefresh;
        this.sessionFilter = sessionFilter;
        this.sessionSort = sessionSort;
        this.ssList = ssList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
        // Each alias copies a reference assigned a few lines above, and since all fields are
        // final, both names refer to one view for the life of the binding.
        this.contentView = this.llList;
        this.emptyListView = this.searchEmptyView;
        this.emptyView = this.empty;
        this.errorView = this.noNetwork;
        this.filterBar = this.filterToolbarLayout;
        this.filterButton = this.sessionFilter;
        this.loadingView = this.refreshingHint;
        this.refreshButton = this.serversRefresh;
        this.sessionList = this.ssList;
        this.sortButton = this.sessionSort;
        this.swipeRefresh = this.swipeRefreshLayout;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public androidx.appcompat.widget.LinearLayoutCompat getRoot() {
        // Returns the root typed as LinearLayoutCompat so callers can use it without casting.
        return root;
    }

    @androidx.annotation.NonNull
    public static SessionListBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // On the first missing view, break out with its id so it can be reported.
        int id;
        // id tracks the id being looked up, so on a break it still names the failing view, for
        // example R.id.ll_list if empty and filter_toolbar_layout were found but ll_list was not.
        missingId: {
            id = com.galsario.remote.R.id.empty;
            // Fetched as a plain View and handed to EmptyStateBinding.bind, which runs right away,
            // before any later id is checked.
            android.view.View empty = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }
            EmptyStateBinding binding_empty = EmptyStateBinding.bind(empty);

            id = com.galsario.remote.R.id.filter_toolbar_layout;
            androidx.constraintlayout.widget.ConstraintLayout filterToolbarLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (filterToolbarLayout == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.ll_list;
            androidx.appcompat.widget.LinearLayoutCompat llList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (llList == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.no_network;
            android.view.View noNetwork = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (noNetwork == null) {
                break missingId;
            }
            // Same pattern for no_network: the raw view is found first and its ScrollBinding is
            // built at once, and only the nested binding is kept.
            ScrollBinding binding_noNetwork = ScrollBinding.bind(noNetwork);

            id = com.galsario.remote.R.id.refreshing_hint;
            android.widget.TextView refreshingHint = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (refreshingHint == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.search_empty_view;
            android.widget.TextView searchEmptyView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (searchEmptyView == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.servers_refresh;
            android.widget.ImageButton serversRefresh = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (serversRefresh == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.session_filter;
            android.widget.ImageButton sessionFilter = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (sessionFilter == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.session_sort;
            android.widget.ImageButton sessionSort = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (sessionSort == null) {
                break missingId;
            }

            // ss_list is the RecyclerView later exposed as both ssList and sessionList.
            id = com.galsario.remote.R.id.ss_list;
            androidx.recyclerview.widget.RecyclerView ssList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (ssList == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.swipe_refresh_layout;
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.toolbar;
            androidx.appcompat.widget.Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.toolbar_layout;
            com.google.android.material.appbar.AppBarLayout toolbarLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // The root cast requires a LinearLayoutCompat at the top of the layout, and the raw
            // empty and no_network views are not passed, only their bindings.
            return new SessionListBinding((androidx.appcompat.widget.LinearLayoutCompat) rootView, binding_empty,
                    filterToolbarLayout, llList, binding_noNetwork, refreshingHint, searchEmptyView, serversRefresh,
                    sessionFilter, sessionSort, ssList, swipeRefreshLayout, toolbar, toolbarLayout);
        }
        // Resolves the numeric id saved before the failing lookup into its full resource name for
        // the message.
        java.lang.String missingId = rootView.getResources().getResourceName(id);
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static SessionListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Passes no parent, so the root gets no parent-derived layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static SessionListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here, and attaching is done afterwards by hand,
        // so attachToParent true needs a non-null parent, and the view is attached before bind can
        // reject it.
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.session_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
