/*
 * Picks which Remote tab view is visible from the last inputs it was given. Most setters store one
 * value and call apply, which recomputes every visibility from scratch, so the order of calls does
 * not matter. setRefreshInfo and setRefreshPending touch only the hint line and skip apply. All
 * setters return this, so calls can be chained.
 */
package com.galsario.remote.serverlist;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shows one of the Remote tab's states: the list, the add-computer instructions (no computers),
 * "nothing found" for a search, the no-subscription notice or the connection error with retry.
 */
public class ServerListViewController {
    private final View emptyView;
    private final View refreshingHint;
    private final RecyclerView listView;
    private final View searchEmptyView;
    private final View noSubscriptionView;
    private final View errorView;
    private final SwipeRefreshLayout refreshLayout;
    private final View retryButton;
    private final View filterToolbar;

    private int itemCount;
    private int dataCount;
    private boolean offline;
    private boolean teamUnavailable;
    private boolean schedule;
    private boolean searchExpanded;
    private String searchText;
    private boolean refreshError;
    private boolean groupEditable;
    private boolean groupView;
    private boolean loading;

    public ServerListViewController(View emptyView, View refreshingHint, RecyclerView listView, View searchEmptyView,
                                    View noSubscriptionView, View errorView, SwipeRefreshLayout refreshLayout,
                                    View retryButton, View filterToolbar) {
        this.emptyView = emptyView;
        this.refreshingHint = refreshingHint;
        this.listView = listView;
        this.searchEmptyView = searchEmptyView;
        this.noSubscriptionView = noSubscriptionView;
        this.errorView = errorView;
        this.refreshLayout = refreshLayout;
        this.retryButton = retryButton;
        this.filterToolbar = filterToolbar;
    }

    public ServerListViewController setItemCount(int count) { itemCount = count; return apply(); }
    public ServerListViewController setDataCount(int count) { dataCount = count; return apply(); }
    public ServerListViewController setOffline(boolean v) { offline = v; return apply(); }
    public ServerListViewController setTeamUnavailable(boolean v) { teamUnavailable = v; return apply(); }
    public ServerListViewController setSchedule(boolean v) { schedule = v; return apply(); }
    public ServerListViewController setRefreshError(boolean v) { refreshError = v; return apply(); }
    public ServerListViewController setGroupEditable(boolean v) { groupEditable = v; return apply(); }
    public ServerListViewController setGroupView(boolean v) { groupView = v; return apply(); }

    public ServerListViewController setSearch(boolean expanded, String text) {
        searchExpanded = expanded;
        searchText = text;
        return apply();
    }

    /** The refresh summary shown in the hint line. */
    public ServerListViewController setRefreshInfo(String info) {
        // The text changes only when the hint is a TextView and info is non-null; a null info
        // keeps the previous text.
        if (refreshingHint instanceof TextView && info != null) ((TextView) refreshingHint).setText(info);
        return this;
    }

    /**
     * Loading also drives the swipe-refresh spinner, and while it is true the empty instructions
     * are held back.
     */
    public ServerListViewController setLoading(boolean v) {
        loading = v;
        refreshLayout.setRefreshing(v);
        return apply();
    }

    /** A refresh is scheduled: the hint line shows. */
    public ServerListViewController setRefreshPending(boolean pending) {
        // Works apart from apply, which never touches the hint's visibility.
        refreshingHint.setVisibility(pending ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * At most one of the five states is chosen, in priority order: no subscription, error, not
     * found, empty, list. Example: teamUnavailable false, dataCount 0, offline true gives error.
     * dataCount 3, itemCount 0, search expanded with "abc" gives notFound. dataCount 0, online,
     * not loading and no schedule gives empty.
     */
    private ServerListViewController apply() {
        final boolean noTeam = teamUnavailable;
        // The error shows only when no computers are known, so with cached computers an offline
        // device still shows the list.
        final boolean error = !noTeam && dataCount == 0 && (offline || refreshError);
        // An expanded search with empty text does not count as searching, so a zero itemCount then
        // falls through to the list.
        final boolean searching = searchExpanded && !TextUtils.isEmpty(searchText);
        final boolean notFound = !noTeam && !error && dataCount > 0 && itemCount == 0 && searching;
        // While loading or with a scheduled refresh, a zero count shows the (empty) list rather
        // than the add-computer instructions.
        final boolean empty = !noTeam && !error && dataCount == 0 && !loading && !schedule;
        final boolean list = !noTeam && !error && !notFound && !empty;
        noSubscriptionView.setVisibility(noTeam ? View.VISIBLE : View.GONE);
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        // Retry can only be pressed while the error view shows.
        retryButton.setEnabled(error);
        searchEmptyView.setVisibility(notFound ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(list ? View.VISIBLE : View.GONE);
        // The filter bar needs the list, at least one known computer and a collapsed search.
        filterToolbar.setVisibility(list && dataCount > 0 && !searchExpanded ? View.VISIBLE : View.GONE);
        return this;
    }
}
