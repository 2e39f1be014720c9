/*
 * Collects the views of the servers layout into typed fields, including four nested bindings for
 * included sub-layouts. bind walks twenty-five ids in a fixed order and keeps each plain view it
 * finds. For each included layout, it finds the include's root and passes it to the matching
 * nested bind method. The first missing id stops the walk and is reported by resource name. The
 * constructor also fills cancel itself with findViewById on the root, a view that bind does not
 * check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galsario.remote.R;
import com.galsario.remote.oobe.OobeGuideMaskView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ServersBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Unlike every other field, cancel is not a constructor argument; the constructor looks it up
     * from R.id.cancelSelectionButton.
     */
    @NonNull
    public final TextView cancel;

    /**
     * Held as a plain View, so whatever widget carries add_view is accepted.
     */
    @NonNull
    public final View addView;

    @NonNull
    public final TextView close;

    /**
     * Field name and id differ here: createGroup comes from createGroupButton, move from
     * moveButton and selectAll from selectAllCheckbox.
     */
    @NonNull
    public final MaterialButton createGroup;

    @NonNull
    public final LinearLayout editBottomLayout;

    @NonNull
    public final FloatingActionButton fabAddComputer;

    @NonNull
    public final ConstraintLayout filterToolbarLayout;

    /**
     * A nested binding rather than a view, built from the view with id fulong_timeout_error_view;
     * its views are reached through this object.
     */
    @NonNull
    public final ScrollContentBinding fulongTimeoutErrorView;

    @NonNull
    public final ImageView guideFinger;

    /**
     * Typed as OobeGuideMaskView, so the view under guide_mask_view must be that class or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final OobeGuideMaskView guideMaskView;

    @NonNull
    public final GuideBinding guideTooltipBox;

    @NonNull
    public final ConstraintLayout layoutGuideOverlay;

    @NonNull
    public final MaterialButton move;

    @NonNull
    public final NoSubscriptionBinding noSubscriptionView;

    @NonNull
    public final TextView refreshingHint;

    @NonNull
    public final InstructionBinding remoteEmpty;

    @NonNull
    public final RecyclerView remoteRecyclerView;

    @NonNull
    public final SwipeRefreshLayout remoteSwipeRefreshLayout;

    @NonNull
    public final SearchView search;

    @NonNull
    public final TextView searchEmptyView;

    @NonNull
    public final LinearLayout searchLayout;

    @NonNull
    public final CheckBox selectAll;

    @NonNull
    public final ImageButton serversDisplayPattern;

    @NonNull
    public final ImageButton serversGroupSelector;

    @NonNull
    public final ImageButton serversRefresh;

    @NonNull
    public final ImageButton serversSortBy;

    /**
     * Takes the twenty-five bound children in the order bind finds them. Several arguments share a
     * type, such as the four ImageButtons, so a swapped argument would still compile; keep the
     * argument order in step with the field assignments.
     */
    private ServersBinding(@NonNull ConstraintLayout rootView, @NonNull View addView,
            @NonNull TextView close, @NonNull MaterialButton createGroup,
            @NonNull LinearLayout editBottomLayout,
            @NonNull FloatingActionButton fabAddComputer,
            @NonNull ConstraintLayout filterToolbarLayout,
            @NonNull ScrollContentBinding fulongTimeoutErrorView, @NonNull ImageView guideFinger,
            @NonNull OobeGuideMaskView guideMaskView, @NonNull GuideBinding guideTooltipBox,
            @NonNull ConstraintLayout layoutGuideOverlay, @NonNull MaterialButton move,
            @NonNull NoSubscriptionBinding noSubscriptionView, @NonNull TextView refreshingHint,
            @NonNull InstructionBinding remoteEmpty, @NonNull RecyclerView remoteRecyclerView,
            @NonNull SwipeRefreshLayout remoteSwipeRefreshLayout,
            @NonNull SearchView search, @NonNull TextView searchEmptyView,
            @NonNull LinearLayout searchLayout, @NonNull CheckBox selectAll,
            @NonNull ImageButton serversDisplayPattern,
            @NonNull ImageButton serversGroupSelector,
            @NonNull ImageButton serversRefresh, @NonNull ImageButton serversSortBy) {
        this.rootView = rootView;
        this.addView = addView;
        this.close = close;
        this.createGroup = createGroup;
        this.editBottomLayout = editBottomLayout;
        this.fabAddComputer = fabAddComputer;
        this.filterToolbarLayout = filterToolbarLayout;
        this.fulongTimeoutErrorView = fulongTimeoutErrorView;
        this.guideFinger = guideFinger;
        this.guideMaskView = guideMaskView;
        this.guideTooltipBox = guideTooltipBox;
        this.layoutGuideOverlay = layoutGuideOverlay;
        this.move = move;
        this.noSubscriptionView = noSubscriptionView;
        this.refreshingHint = refreshingHint;
        this.remoteEmpty = remoteEmpty;
        this.remoteRecyclerView = remoteRecyclerView;
        this.remoteSwipeRefreshLayout = remoteSwipeRefreshLayout;
        this.search = search;
        this.searchEmptyView = searchEmptyView;
        this.searchLayout = searchLayout;
        this.selectAll = selectAll;
        this.serversDisplayPattern = serversDisplayPattern;
        this.serversGroupSelector = serversGroupSelector;
        this.serversRefresh = serversRefresh;
        this.serversSortBy = serversSortBy;
        // Runs after rootView is set and searches the whole root tree; findViewById returns null
        // if cancelSelectionButton is absent.
        this.cancel = this.rootView.findViewById(R.id.cancelSelectionButton);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ServersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ServersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params only; attaching happens below, so the returned view is
        // the layout root.
        View root = inflater.inflate(R.layout.servers, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServersBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.add_view;
            View addView = ViewBindings.findChildViewById(rootView, id);
            if (addView == null) {
                break missingId;
            }

            id = R.id.close;
            TextView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.createGroupButton;
            MaterialButton createGroup = ViewBindings.findChildViewById(rootView, id);
            if (createGroup == null) {
                break missingId;
            }

            id = R.id.edit_bottom_layout;
            LinearLayout editBottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (editBottomLayout == null) {
                break missingId;
            }

            id = R.id.fab_add_computer;
            FloatingActionButton fabAddComputer = ViewBindings.findChildViewById(rootView, id);
            if (fabAddComputer == null) {
                break missingId;
            }

            id = R.id.filter_toolbar_layout;
            ConstraintLayout filterToolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (filterToolbarLayout == null) {
                break missingId;
            }

            id = R.id.fulong_timeout_error_view;
            // The include's root is found like any child, and only its presence is checked before
            // it is handed on.
            View fulongTimeoutErrorRoot = ViewBindings.findChildViewById(rootView, id);
            if (fulongTimeoutErrorRoot == null) {
                break missingId;
            }
            // The nested bind runs before id moves on; anything it throws leaves this method
            // unchanged instead of reaching the missing-id message.
            ScrollContentBinding fulongTimeoutErrorView = ScrollContentBinding.bind(fulongTimeoutErrorRoot);

            id = R.id.guide_finger;
            ImageView guideFinger = ViewBindings.findChildViewById(rootView, id);
            if (guideFinger == null) {
                break missingId;
            }

            id = R.id.guide_mask_view;
            OobeGuideMaskView guideMaskView = ViewBindings.findChildViewById(rootView, id);
            if (guideMaskView == null) {
                break missingId;
            }

            id = R.id.guide_tooltip_box;
            // Same pattern as the error view: the presence of guide_tooltip_box is checked, then
            // GuideBinding wraps it.
            View guideTooltipRoot = ViewBindings.findChildViewById(rootView, id);
            if (guideTooltipRoot == null) {
                break missingId;
            }
            GuideBinding guideTooltipBox = GuideBinding.bind(guideTooltipRoot);

            id = R.id.layout_guide_overlay;
            ConstraintLayout layoutGuideOverlay = ViewBindings.findChildViewById(rootView, id);
            if (layoutGuideOverlay == null) {
                break missingId;
            }

            id = R.id.moveButton;
            MaterialButton move = ViewBindings.findChildViewById(rootView, id);
            if (move == null) {
                break missingId;
            }

            id = R.id.no_subscription_view;
            // If no_subscription_view is missing, twelve lookups have already succeeded and two
            // nested bindings have been built, yet bind still fails and those objects are
            // discarded.
            View noSubscriptionRoot = ViewBindings.findChildViewById(rootView, id);
            if (noSubscriptionRoot == null) {
                break missingId;
            }
            NoSubscriptionBinding noSubscriptionView = NoSubscriptionBinding.bind(noSubscriptionRoot);

            id = R.id.refreshing_hint;
            TextView refreshingHint = ViewBindings.findChildViewById(rootView, id);
            if (refreshingHint == null) {
                break missingId;
            }

            id = R.id.remote_empty;
            View remoteEmptyRoot = ViewBindings.findChildViewById(rootView, id);
            if (remoteEmptyRoot == null) {
                break missingId;
            }
            // remote_empty is the fourth and last included layout; InstructionBinding wraps its
            // root.
            InstructionBinding remoteEmpty = InstructionBinding.bind(remoteEmptyRoot);

            id = R.id.remote_recycler_view;
            RecyclerView remoteRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (remoteRecyclerView == null) {
                break missingId;
            }

            id = R.id.remote_swipe_refresh_layout;
            // The variable's type sets the expected class; a view of another class under this id
            // fails with ClassCastException at this assignment, not through the missing-id path.
            SwipeRefreshLayout remoteSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (remoteSwipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.search;
            // This is the androidx.appcompat SearchView, not android.widget.SearchView, so the
            // layout must use the appcompat class for the assignment to succeed.
            SearchView search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            id = R.id.search_empty_view;
            TextView searchEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (searchEmptyView == null) {
                break missingId;
            }

            id = R.id.search_layout;
            LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.selectAllCheckbox;
            CheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
            if (selectAll == null) {
                break missingId;
            }

            id = R.id.servers_display_pattern;
            ImageButton serversDisplayPattern = ViewBindings.findChildViewById(rootView, id);
            if (serversDisplayPattern == null) {
                break missingId;
            }

            id = R.id.servers_group_selector;
            ImageButton serversGroupSelector = ViewBindings.findChildViewById(rootView, id);
            if (serversGroupSelector == null) {
                break missingId;
            }

            id = R.id.servers_refresh;
            ImageButton serversRefresh = ViewBindings.findChildViewById(rootView, id);
            if (serversRefresh == null) {
                break missingId;
            }

            id = R.id.servers_sort_by;
            ImageButton serversSortBy = ViewBindings.findChildViewById(rootView, id);
            if (serversSortBy == null) {
                break missingId;
            }

            // Reached only when all twenty-five lookups succeed; the root is cast to
            // ConstraintLayout at this point.
            return new ServersBinding((ConstraintLayout) rootView, addView, close, createGroup,
                    editBottomLayout, fabAddComputer, filterToolbarLayout, fulongTimeoutErrorView,
                    guideFinger, guideMaskView, guideTooltipBox, layoutGuideOverlay, move,
                    noSubscriptionView, refreshingHint, remoteEmpty, remoteRecyclerView,
                    remoteSwipeRefreshLayout, search, searchEmptyView, searchLayout, selectAll,
                    serversDisplayPattern, serversGroupSelector, serversRefresh, serversSortBy);
        }
        // id holds the first id whose lookup returned null, for example R.id.servers_sort_by when
        // only the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
