/*
 * Binds the views of the channel_list layout to typed fields so callers can reach them without
 * repeated lookups. The inflate overloads build the view tree from R.layout.channel_list and pass
 * its root to bind. bind looks up each required child by id in a fixed order, hands the two
 * included sub-layouts to their own binding types, and then calls the private constructor. If any
 * lookup fails, bind throws a NullPointerException naming the first missing id, so a returned
 * instance has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ChannelListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView channelList;

    /**
     * Holds the binding built from the included home_layout view, not the view itself.
     */
    @NonNull
    public final HomeLayoutBinding homeLayout;

    @NonNull
    public final View line;

    /**
     * Like homeLayout, this is the binding built from the included no_network view.
     */
    @NonNull
    public final NoNetworkBinding noNetwork;

    @NonNull
    public final ConstraintLayout pageSuccess;

    @NonNull
    public final TextView refreshingHint;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView tvChannel;

    private ChannelListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView channelList,
            @NonNull HomeLayoutBinding homeLayout, @NonNull View line,
            @NonNull NoNetworkBinding noNetwork, @NonNull ConstraintLayout pageSuccess,
            @NonNull TextView refreshingHint, @NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull TextView tvChannel) {
        this.rootView = rootView;
        this.channelList = channelList;
        this.homeLayout = homeLayout;
        this.line = line;
        this.noNetwork = noNetwork;
        this.pageSuccess = pageSuccess;
        this.refreshingHint = refreshingHint;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvChannel = tvChannel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChannelListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no LayoutParams from a container, and the caller
        // must add it to a view group to show it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChannelListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, because attaching would make it return the
        // parent rather than the layout root that bind needs. A non-null parent still supplies
        // LayoutParams for the root.
        View root = inflater.inflate(R.layout.channel_list, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and then a null parent throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChannelListBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each step stores the id it is about to look up before searching, so a break leaves id
        // naming the view that was not found. For example, if refreshing_hint is absent, the five
        // earlier views resolve, id holds R.id.refreshing_hint, and the message names it.
        missingId: {
            id = R.id.channel_list;
            // findChildViewById searches beneath rootView, and the declared type of the local
            // fixes the view type expected for this id.
            RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
            if (channelList == null) {
                break missingId;
            }

            id = R.id.home_layout;
            View homeLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (homeLayoutView == null) {
                break missingId;
            }
            // The found view is handed to HomeLayoutBinding.bind, and only the binding it returns
            // is kept.
            HomeLayoutBinding homeLayout = HomeLayoutBinding.bind(homeLayoutView);

            id = R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.no_network;
            View noNetworkView = ViewBindings.findChildViewById(rootView, id);
            if (noNetworkView == null) {
                break missingId;
            }
            NoNetworkBinding noNetwork = NoNetworkBinding.bind(noNetworkView);

            id = R.id.page_success;
            ConstraintLayout pageSuccess = ViewBindings.findChildViewById(rootView, id);
            if (pageSuccess == null) {
                break missingId;
            }

            id = R.id.refreshing_hint;
            TextView refreshingHint = ViewBindings.findChildViewById(rootView, id);
            if (refreshingHint == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tv_channel;
            TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
            if (tvChannel == null) {
                break missingId;
            }

            // The root is cast only after every child lookup has succeeded, so a root that is not
            // a LinearLayout throws ClassCastException here instead of the missing-view error.
            return new ChannelListBinding((LinearLayout) rootView, channelList, homeLayout, line,
                    noNetwork, pageSuccess, refreshingHint, swipeRefreshLayout, tvChannel);
        }
        // Reached only by a break from the block above. getResourceName turns the numeric id into
        // a package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
