/*
 * Backs a RecyclerView list of servers. setData keeps the full set in allItems, and a
 * DataSetObservable with one registered observer rebuilds visibleItems: it chains filters from
 * FilterOptions and the ServerSearchFilter, sorts the result, then reapplies selection and
 * favorite marks. Changes to the data, favorites, the search filter or FilterOptions all reach the
 * list through that observer. Selection and favorites are kept by site name in two sets so they
 * survive rebuilds. onBindViewHolder draws each row from its ServerInfo, highlights search hits
 * and routes most button clicks to the ServerListActionListener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.datalist.ItemFilter;
import com.galsario.remote.R;
import com.galsario.remote.ServerSearchFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.serverlist.GroupItem;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.utils.HighlightUtils;
import com.galsario.remote.utils.ItemPolicy;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.SelectionHelper;
import com.galsario.remote.utils.ServerListComparator;
import com.galsario.remote.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListAdapter2 extends RecyclerView.Adapter<ServerListViewHolder> implements SelectableAdapter<ServerItem> {
    private final Logger logger = LoggerFactory.getLogger("ST-ServerList");

    private final LayoutInflater inflater;

    /**
     * Chooses between the compact and full row layouts in onCreateViewHolder; it is fixed at
     * construction.
     */
    private final boolean compactMode;

    /**
     * The full, unfiltered data from setData, sorted on arrival. Every filter pass and
     * getSelectedIdList read from it.
     */
    private final List<ServerItem> allItems = new ArrayList<>();
    /**
     * The rows currently shown. Positions given to onBindViewHolder index this list, and
     * applyItems rebuilds it.
     */
    private final List<ServerItem> visibleItems = new ArrayList<>();

    /**
     * Internal change signal whose only observer, registered in the constructor, reruns filtering.
     * Calling notifyChanged here therefore means refilter, while RecyclerView's
     * notifyDataSetChanged only redraws.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();


    /**
     * Shared by setData, applySort, setSort and the filter pass. A new sort order set on it takes
     * effect only at the next sort that uses it.
     */
    private final ServerListComparator comparator;

    private final ResourceIconProvider.IconResolver statusIconProvider;

    /**
     * Package-visible so ItemSelectClickListener can reach it. It must be set through
     * setActionListener before rows are clicked, since most click handlers call it directly.
     */
    ServerListActionListener itemClickListener;

    /**
     * Receives the select-all state. applyItems, selectAll and deselectAll call it only in edit
     * mode.
     */
    private OnSelectionChangedListener selectAllListener;

    /**
     * Edit mode shows the checkboxes, hides the menu button and makes row clicks toggle selection.
     */
    private boolean editMode;

    /**
     * Recomputed on every setData from the license: premium or trial enables row checkboxes in
     * edit mode.
     */
    private boolean selectable;
    /**
     * Read once from PolicyManager in the constructor. When false, the favorite avatar and toggle
     * are hidden on every row.
     */
    private final boolean featureEnabled;

    /**
     * A single instance reused for every bound row. apply() is given each row's values before its
     * allows queries are read.
     */
    private final ItemPolicy itemPolicy;

    /**
     * Selected site names. Keying by name rather than by row keeps selection across filtering and
     * setData.
     */
    private final Set<String> selectedIds = new HashSet<>();
    /**
     * Favorite site names from setFavorites, copied onto items in setData, setFavorites and
     * applyItems.
     */
    private final Set<String> favoriteIds = new HashSet<>();

    public SelectionHelper selectionHelper;


    public ServerListAdapter2(Context context, boolean compactMode, @NonNull FilterOptions cond, ServerSearchFilter filter) {
        this.comparator = new ServerListComparator();
        this.statusIconProvider = ResourceIconProvider.IconResolver.create();
        this.compactMode = compactMode;
        this.inflater = LayoutInflater.from(context);
        this.itemPolicy = new ItemPolicy();
        // Registered before anything can call notifyChanged, so the first setData already filters.
        this.dataSetObservable.registerObserver(new ServerListDataObserver());
        this.filterOptions = cond;
        // Any change reported by FilterOptions triggers a refilter through the same observable.
        this.filterOptions.addObserver((o, arg) -> {
            if (o instanceof FilterOptions) {
                dataSetObservable.notifyChanged();
            }
        });
        // Copies into the adapter's own filter, which its field initializer creates before this
        // body runs, so later edits to the caller's object do not leak in.
        this.filter.copyFrom(filter);
        // The permission is read only here, so policy changes after construction do not reach this
        // adapter.
        this.featureEnabled = PolicyManager.getInstance().isFeatureAllowed(19);

    }

    /**
     * Replaces visibleItems with the filtered list, then copies selection and favorite marks from
     * the id sets onto the items. isSelectAll stays true only if every visible row is both
     * selected and checkable. For example, rows A (selected) and B (not checkable) give false,
     * while an empty list leaves it true.
     */
    private void applyItems(@Nullable List<ServerItem> items) {
        this.visibleItems.clear();
        if (items != null) { //handle null data
            this.visibleItems.addAll(items);
        }
        boolean isSelectAll = true;
        for (ServerItem item : visibleItems) {
            if (selectedIds.contains(item.getServerInfo().getSiteName())
                    && item.isCheckable()) {
                // An item whose name is selected but which is not checkable is unmarked in the
                // else branch, yet its name stays in selectedIds.
                item.setSelected(true);
            } else {
                isSelectAll = false;
                item.setSelected(false);
            }
            item.setFavorite(favoriteIds.contains(item.getServerInfo().getSiteName()));
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionChanged(isSelectAll, selectedIds);
        }
        notifyDataSetChanged();
    }

    @Override
    public SelectableAdapter<ServerItem> setAllExpanded(boolean expand) {
        // Does nothing here; it returns this only so calls can chain.
        return this;
    }

    @Override
    public void onNameChanged(int section, String label) {
    }

    @Override
    public SelectableAdapter<ServerItem> selectAll() {
        // Marks only checkable visible rows and adds their names. Rows hidden by the filter keep
        // their state, and the listener is told true even if some visible rows were skipped.
        for (ServerItem item : visibleItems) {
            if (!item.isCheckable()) {
                continue;
            }
            item.setSelected(true);
            selectedIds.add(item.getServerInfo().getSiteName());
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionChanged(true, selectedIds);
        }
        notifyDataSetChanged();

        return this;
    }

    @MainThread
    @Override
    public void clear(boolean notifyChange) {
        // Empties only visibleItems. allItems and both id sets stay, so the next refilter restores
        // the rows.
        visibleItems.clear();
        if (notifyChange) {
            notifyDataSetChanged();
        }
    }


    /**
     * Syncs selectedIds with the item's new flag, then rechecks select-all over the visible rows,
     * stopping at the first unselected one. Unlike applyItems, this ignores checkability and calls
     * the listener whatever the mode, so the listener must be set before checkbox or edit-mode
     * clicks.
     */
    void updateSelection(final ServerItem item) {
        if (item.isSelected()) {
            selectedIds.add(item.getServerInfo().getSiteName());
        } else {
            selectedIds.remove(item.getServerInfo().getSiteName());
        }

        boolean isSelectAll = true;
        for (ServerItem item1 : visibleItems) {
            if (!item1.isSelected()) {
                isSelectAll = false;
                break;
            }
        }

        selectAllListener.onSelectionChanged(isSelectAll, selectedIds);

    }

    /**
     * Opening a row first collapses the first other expanded row it finds, so rows opened only
     * through here stay open one at a time. Clicking an open row closes it. Each affected row is
     * redrawn alone with notifyItemChanged, and both branches return true.
     */
    boolean selectExclusive(final ServerItem selectedItem) {
        boolean changed = false;
        synchronized (visibleItems) {
            if (!selectedItem.isExpanded()) {
                for (ServerItem item : visibleItems) {
                    if (item.isExpanded()) {
                        item.setExpanded(false);
                        notifyItemChanged(visibleItems.indexOf(item));
                        break;
                    }
                }
                selectedItem.setExpanded(true);
                notifyItemChanged(visibleItems.indexOf(selectedItem));
                changed = true;
            } else {
                selectedItem.setExpanded(false);
                notifyItemChanged(visibleItems.indexOf(selectedItem));
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public SelectableAdapter<ServerItem> deselectAll() {
        // Clears only visible rows. Names of rows currently filtered out stay in selectedIds and
        // are still returned by getSelectedIdList.
        for (ServerItem item : visibleItems) {
            item.setSelected(false);
            selectedIds.remove(item.getServerInfo().getSiteName());
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionChanged(false, selectedIds);
        }
        notifyDataSetChanged();
        return this;
    }


    private final ServerSearchFilter filter = new ServerSearchFilter();

    public ServerSearchFilter getFilter() {
        return filter;
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Expands selected names against allItems: a server with a session id contributes all its
     * extra addresses instead of its site name. Iterating allItems includes selections hidden by
     * the current filter, and selected names with no matching item are dropped.
     */
    public List<String> getSelectedIdList() {
        List<String> list = new ArrayList<>();
        for (ServerItem item : allItems) {
            if (selectedIds.contains(item.getServerInfo().getSiteName())) {
                if (item.getServerInfo().hasSessionId()) {
                    list.addAll(item.getServerInfo().getExtraAddresses());
                } else {
                    list.add(item.getServerInfo().getSiteName());
                }
            }
        }
        return list;
    }


    @Override
    public void onBindViewHolder(final ServerListViewHolder holder, int position) {

        final ServerItem item = visibleItems.get(position);
        final ServerInfo info = item.getServerInfo();
        // A row without ServerInfo returns early, keeping whatever the recycled holder showed
        // last.
        if (info == null) {
            return;
        }

        // resolve server list icon
        int iconRes = statusIconProvider
                .forServer(info)
                .withStyle(0)
                .withState(item.getState())
                .withDimmed(false)
                .withSession(info.hasSessionId())
                .build()
                .resolve();

        holder.nameText.setText(info.getName());

        // The resource id is cached in the view tag so a recycled holder already showing this icon
        // skips setImageResource. The tag must only ever hold an Integer, or the cast fails.
        if (holder.icon.getTag() == null || ((Integer) holder.icon.getTag()).intValue() != iconRes) {
            holder.icon.setTag(iconRes);
            holder.icon.setImageResource(iconRes);
        }

        // Shows the host name when device names are on. Further down, the view is hidden again for
        // session servers and may be highlighted by the search.
        boolean shouldShowVersion = filterOptions.isShowDeviceName();
        if (shouldShowVersion) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(info.getHostName());
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        boolean shouldShowNotes = filterOptions.isShowNotes();
        if (shouldShowNotes && !TextUtils.isEmpty(info.getNote())) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(info.getNote());
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        // The policy is read on every bind. Without a loaded policy body and flag, the logon user
        // is shown by default.
        PolicyHolder policy = PolicyManager.getInstance().getPolicyBean();

        boolean isEnable = true;
        if (policy != null && policy.body != null && policy.body.flag != null) {
            isEnable = policy.body.flag.showOsLogon;
        }

        // With the logon-user option on, an enabled row and one excluded server type ruled out,
        // the policy chooses between the path text and, if user search is on, a visible blank
        // placeholder; otherwise the field is hidden.
        boolean showLogonUser = filterOptions.isShowLogonUser() && isEnable && info.isEnabled() && info.serverType != 11;
        boolean showBlankLogonUser = filterOptions.isShowLogonUser() && !isEnable && info.isEnabled() && info.serverType != 11;
        if (showLogonUser) {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(info.getPathName(filterOptions.isShowDomain()));
        } else if (showBlankLogonUser && filter.isUser()) {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText("");
        } else {
            holder.sizeText.setVisibility(View.GONE);
        }

        // clear the regex highlights
        holder.selectedOverlay.setVisibility(View.GONE);
        // The search-only views are reset first because a recycled holder may still show the
        // previous row's matches.
        holder.hostText.setVisibility(View.GONE);
        holder.portText.setVisibility(View.GONE);
        holder.userText.setVisibility(View.GONE);
        holder.lastUsedText.setVisibility(View.GONE);


        // Highlighting runs only while searching with a non-empty key. Both the key and each field
        // are lowercased with Locale.US, so matching ignores case.
        if (this.filterOptions.isSearching() && !TextUtils.isEmpty(this.filterOptions.getSearchKey())) {
            String search = this.filterOptions.getSearchKey().toLowerCase(Locale.US);

            // The name is read back from the view just filled, so the highlight applies to the
            // displayed text.
            String name = holder.nameText.getText().toString();

            if (name != null && name.toLowerCase(Locale.US).contains(search) && filter.isComputerName()) {
                HighlightUtils.highlight(holder.nameText, name, search, 0, true, false);
            }

            // The address block is skipped when the key is one of ServerInfo.ROOT_PATHS.
            if (this.filterOptions.isIpShown() && !ServerInfo.ROOT_PATHS.contains(search) && filter.isIp()) {
                StringBuilder sb = new StringBuilder();
                boolean matchFound = false;
                // Joins the non-empty tags with commas while noting whether any of them contains
                // the key. For tags ["a1","","b2"] and key "b", sb becomes "a1,b2," and then
                // "a1,b2" after the trim, with matchFound true.
                String[] addresses = info.getTags();
                if (addresses != null) {
                    for (String val : addresses) {
                        if (!TextUtils.isEmpty(val)) {
                            sb.append(val);
                            sb.append(",");
                            if (val.toLowerCase(Locale.US).contains(search))
                                matchFound = true;
                        }
                    }
                }

                //remove trailing comma
                if (sb.toString().endsWith(",")) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                // The address views are shown only when the address itself contains the key.
                if (info.getAddress() != null && info.getAddress().toLowerCase(Locale.US).contains(search)) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                    holder.portText.setText(info.getAddress());
                    if (info.getAddress().toLowerCase(Locale.US).contains(search))
                        HighlightUtils.highlight(holder.portText, info.getAddress(), search, 0, true, false);

                    holder.hostText.setVisibility(View.VISIBLE);
                    holder.portText.setVisibility(View.VISIBLE);
                }

                // Matching tags are shown as one joined line, highlighted wherever the key occurs.
                if (matchFound) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                    holder.lastUsedText.setText(sb.toString());
                    HighlightUtils.highlight(holder.lastUsedText, sb.toString(), search, 0, true, false);
                    holder.userText.setVisibility(View.VISIBLE);
                    holder.lastUsedText.setVisibility(View.VISIBLE);
                }
            }

            // These checks highlight text already placed in sizeText, statusText and timeText
            // above, so they must stay after those fields are filled.
            if (this.filterOptions.isShowLogonUser() && filter.isUser()) {
                String status = holder.sizeText.getText().toString();

                if (status != null && status.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.sizeText, status, search, 0, true, false);
                }
            }

            if (this.filterOptions.isShowDeviceName() && filter.isDeviceName()) {
                String status = holder.statusText.getText().toString();

                if (status != null && status.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.statusText, status, search, 0, true, false);
                }
            }

            if (this.filterOptions.isShowNotes() && filter.isNotes()) {
                String status = holder.timeText.getText().toString();

                if (status != null && status.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.timeText, status, search, 0, true, false);
                }
            }


        }

        holder.itemView.setTag(item);

        // && binds tighter than ||, so rows are enabled outside edit mode, and in edit mode only
        // when the item is checkable and the license made rows selectable.
        holder.itemView.setEnabled(item.isCheckable() && selectable || !editMode);

        // Listeners are replaced on every bind so they capture the item now shown. In edit mode a
        // click flips selection, redraws this row at its current adapter position and updates
        // selectedIds; otherwise the row view and item go to the action listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    item.setSelected(!item.isSelected());
                    int position = holder.getAdapterPosition();
                    notifyItemChanged(position);
                    updateSelection(item);
                } else {
                    itemClickListener.onItemLongClick(view, item);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press asks the listener to refresh, and returning true consumes the
                // event.
                if (itemClickListener != null) {
                    itemClickListener.onRefresh();
                }
                return true;
            }
        });

        // Special-type servers hide the edit button, and the same flag forces the share button
        // visible further down.
        boolean hideSettings = info.isSpecialType();
        holder.editButton.setVisibility(hideSettings ? View.GONE : View.VISIBLE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemLongClick(view, item);
            }
        });

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemLongClick(view, item);
            }
        });

        // Must run before the allows checks that follow, which depend on the values loaded here.
        itemPolicy.apply(info.getFeatures(), info.getPermissions(), info.getCategory());

        // Check if feature 'fav' is allowed
        boolean mayShowFav = itemPolicy.allowsFavorite();
        int svrType = info.getServerType();
        String deviceVersion = info.getVersion();
        // For this server type, VersionUtils.compare returning -1 turns favorites off whatever the
        // policy allows.
        if (svrType == 3) {
            if (VersionUtils.compare(deviceVersion, "3.3.8.0") == -1) {
                // older than 3.3.8.0
                mayShowFav = false;
            }
        }
        holder.favoriteButton.setVisibility(mayShowFav ? View.VISIBLE : View.GONE);

        boolean mayShowMore = itemPolicy.allowsMore();
        holder.moreButton.setVisibility(mayShowMore ? View.VISIBLE : View.GONE);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemLongClick(view, item);
            }
        });

        boolean mayShowShare = itemPolicy.allowsShare() || hideSettings;
        holder.shareButton.setVisibility(mayShowShare ? View.VISIBLE : View.GONE);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemLongClick(view, item);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemLongClick(view, item);
            }
        });

        int res;
        if (item.isExpanded()) {
            res = R.drawable.ic_menu_expanded;
        } else {
            res = R.drawable.ic_menu_collapsed;
        }
        // As with the icon, the menu drawable id is cached in the tag to skip redundant
        // setImageResource calls.
        if (holder.menuButton.getTag() == null || ((Integer) holder.menuButton.getTag()).intValue() != res) {
            holder.menuButton.setImageResource(res);
            holder.menuButton.setTag(res);
        }
        holder.menuButton.setOnClickListener(new ItemSelectClickListener(this, item, holder));

        // rowView is visible only while the item is expanded, matching the flag that
        // selectExclusive toggles.
        holder.rowView.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

        // States 2 and 1 show a status line with different icons, and state 1 fills the connect
        // count and priority into its string. States 0 and -1 hide the line, and any other value
        // leaves the view as the recycled holder had it.
        int clientCount = info.getSessionState();
        switch (clientCount) {
            case 2:
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.computer_screen_available,0,0,0);
                holder.countText.setText(R.string.host_being_control_by_unknown);
                break;
            case 1:
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.computer_screen_busy,0,0,0);
                holder.countText.setText(holder.countText.getResources().getString(R.string.host_being_control_by_count, info.getConnectCount(), info.getPriority()));
                break;
            case -1:
            case 0:
                holder.countText.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Runs after the earlier statusText setup, so servers with a session id never show the
        // host name, even with device names on.
        if (info.hasSessionId()) {
            holder.statusText.setVisibility(View.GONE);
        }
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checkbox toggles selection without calling notifyItemChanged, unlike the row click
        // in edit mode.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setSelected(!item.isSelected());
                updateSelection(item);
            }
        });
        holder.selectBox.setChecked(item.isSelected());
        holder.selectBox.setEnabled((item.isCheckable() && selectable) || !editMode);
        holder.menuButton.setVisibility(editMode ? View.GONE : View.VISIBLE);

        // Favorite state comes from favoriteIds, so these icons change only when setFavorites
        // refreshes the list.
        if (!featureEnabled) {
            holder.avatarView.setVisibility(View.GONE);
            holder.expandButton.setVisibility(View.GONE);
        } else {
            holder.avatarView.setVisibility(favoriteIds.contains(info.getSiteName()) ? View.VISIBLE : View.INVISIBLE);
            boolean isFavorite = favoriteIds.contains(info.getSiteName());
            holder.avatarView.setVisibility(isFavorite ? View.VISIBLE : View.INVISIBLE);

            holder.expandButton.setImageResource(
                    isFavorite ? R.drawable.favorite_checked : R.drawable.favorite_unchecked
            );
            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemLongClick(view, item);
                }
            });
        }
    }


    @NonNull
    @Override
    public ServerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; compactMode alone picks the layout.
        if (compactMode) {
            return new ServerListViewHolder(inflater.inflate(R.layout.server_list_item_compact, parent, false));
        } else {
            return new ServerListViewHolder(inflater.inflate(R.layout.server_list_item, parent, false));
        }
    }

    @Override
    public void applySort(@Nullable String sortBy, @Nullable String order) {
        comparator.setSort(sortBy, order);
        Collections.sort(visibleItems, comparator);
        notifyDataSetChanged();
    }

    @Override
    public ServerListAdapter2 setData(@Nullable Collection<ServerItem> items) {
        allItems.clear();

        if (items != null) { //handle null data
            allItems.addAll(items);
            Collections.sort(allItems, comparator);
        }

        for (ServerItem newItem : allItems) {
            newItem.setFavorite(favoriteIds.contains(newItem.getServerInfo().getSiteName()));
        }

        // Keeps only selected names that still exist as checkable items: each match moves into
        // removeIds, which then replaces the set. For {A,B,C} with A and C present and checkable,
        // the result is {A,C}. The break stops the scan once all are found, and if nothing matches
        // the old set is kept.
        if (selectedIds.size() > 0) {
            Set<String> removeIds = new HashSet<>();
            for (ServerItem server : allItems) {
                if (selectedIds.contains(server.getServerInfo().getSiteName())
                        && server.isCheckable()) {
                    removeIds.add(server.getServerInfo().getSiteName());
                    selectedIds.remove(server.getServerInfo().getSiteName());
                }
                if (selectedIds.isEmpty()) {
                    break;
                }
            }
            if (!removeIds.isEmpty()) {
                setSelectedIds(removeIds);
            }
        }

        // Checked on each setData, so a license change takes effect at the next data load.
        selectable = (FeatureManager.getInstance().getLicense().isPremium() || FeatureManager.getInstance().getLicense().isTrial());

        dataSetObservable.notifyChanged(); //force filter

        return this;

    }

    private final FilterOptions filterOptions;

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public SelectableAdapter<ServerItem> setSort(@Nullable String sortBy, @Nullable String order) {
        // Only stores the order; nothing is re-sorted until setData, applySort or a filter pass.
        comparator.setSort(sortBy, order);
        return this;
    }

    /**
     * Switching mode drops all selected names, and leaving edit mode also clears the flag on every
     * item in allItems. Passing the current mode again does nothing, and the selection listener is
     * not called.
     */
    public void setSelectionMode(boolean mode) {
        if (editMode != mode) {
            selectedIds.clear();
            editMode = mode;

            if (!editMode) {
                for (ServerItem item : allItems) {
                    item.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null set clears all favorites. Items are marked and then refiltered, since the
     * favorites-only filter may change which rows are visible.
     */
    public void setFavorites(Set<String> favors) {
        favoriteIds.clear();
        if (favors != null) {
            favoriteIds.addAll(favors);
        }

        for (ServerItem item : allItems) {
            item.setFavorite(favoriteIds.contains(item.getServerInfo().getSiteName()));
        }


        dataSetObservable.notifyChanged();

    }


    @Override
    public SelectableAdapter<ServerItem> setAllCollapsed(boolean collapse) {
        return this;
    }

    @Override
    public ServerListAdapter2 setActionListener(ServerListActionListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void setFilter(@NonNull ServerSearchFilter filter) {
        // Refilters only when the new filter differs by equals. The value is copied, so the caller
        // may reuse its object.
        if (!this.filter.equals(filter)) {
            this.filter.copyFrom(filter);
            dataSetObservable.notifyChanged();
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectAllListener = listener;
    }

    /**
     * Copies the ids without touching item flags or notifying anyone; the marks reach items at the
     * next applyItems.
     */
    public void setSelectedIds(Set<String> selectedIds) {
        this.selectedIds.clear();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }
    }

    /**
     * Builds a filter chain in which each new filter wraps the one before it, starting from null.
     * Offline hiding, favorites-only, text search and grouping are added as the options allow. The
     * text filter searches a field only when it is both shown and enabled in ServerSearchFilter,
     * except computer name, which needs only the latter.
     */
    private class ServerListDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            List<ServerItem> filteredItems = new ArrayList<>();

            ItemFilter filter = null;
            if (!filterOptions.isShowOffLineDevice())
                filter = new ServerItem.ServerStatusFilter(null);
            if (filterOptions.isShowFavoritesOnly()) {
                filter = new ServerItem.ServerFavoriteFilter(filter);
            }
            if (filterOptions.isSearching()) {
                filter = new ServerItem.ServerTextFilter(filter)
                        .withQuery(filterOptions.getSearchKey())
                        .byDeviceName(filterOptions.isShowDeviceName() && ServerListAdapter2.this.filter.isDeviceName())
                        .byUser(filterOptions.isShowLogonUser() && ServerListAdapter2.this.filter.isUser())
                        .byNotes(filterOptions.isShowNotes() && ServerListAdapter2.this.filter.isNotes())
                        .byIp(filterOptions.isIpShown() && ServerListAdapter2.this.filter.isIp())
                        .byComputerName(ServerListAdapter2.this.filter.isComputerName())
                        .byDomain(filterOptions.isShowDomain() && ServerListAdapter2.this.filter.isDomain());

            }


            GroupItem.GroupType groupType = filterOptions.getGroupType();
            // SCHEDULE grouping adds no group filter here.
            if (groupType != null && groupType != GroupItem.GroupType.SCHEDULE) {
                filter = new ServerItem.GroupTypeFilter(filter).setGroupValue(filterOptions.getGroupValue());

            }

            // With no active filter every item passes. A null or empty filter result leaves the
            // list empty.
            if (filter != null) {
                List<ServerItem> sorted = filter.apply(allItems);
                if (sorted != null && sorted.size() > 0) {
                    filteredItems.addAll(sorted);
                }
            } else {
                filteredItems.addAll(allItems);
            }

            // Sorted again so visibleItems follows the current comparator whatever order the
            // filter returns.
            Collections.sort(filteredItems, comparator);

            // applyItems redraws through notifyDataSetChanged once the marks are applied.
            applyItems(filteredItems);
            super.onChanged();
        }
    }
}
