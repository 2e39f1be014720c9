/*
 * Feeds a RecyclerView with collapsible groups of servers: one header row per group, one row per
 * server, with search highlighting, multi-select in edit mode, favorites and an expandable action
 * panel per server row. setData, setFilter, setFavorites and any FilterOptions change all call
 * dataObservable.notifyChanged. That runs DataChangeObserver, which rebuilds visibleGroups from
 * allGroups through group, status, favorite and text filters, then calls applyGroups to reapply
 * selection and favorite flags and redraw. Collapsed group tags live in collapsedGroups, which
 * comes from the ExpandedStateStore at construction and is written back only by saveExpandedState.
 * Selection is kept as site names in selectedIds, so it outlives the item objects that setData
 * replaces.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.datalist.ItemFilter;
import com.galsario.remote.R;
import com.galsario.remote.ServerSearchFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.GroupItem;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.ItemPolicy;
import com.galsario.remote.utils.ServerListComparator;
import com.galsario.remote.utils.VersionUtils;
import com.galsario.remote.utils.HighlightUtils;
import com.galsario.remote.utils.adapter.ExpandableAdapter;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.feature.FeatureManager;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server rows use ServerListViewHolder and group headers use ItemInfoViewHolder; no footer holders
 * are created, and headers are never sticky.
 */
public class ServerListAdapter extends ExpandableAdapter<ItemInfoViewHolder, ServerListViewHolder,
        RecyclerView.ViewHolder> implements SelectableAdapter<GroupItem> {

    private final Logger logger = LoggerFactory.getLogger("ST-ServerList");
    private final boolean legacyMode = false;
    /**
     * The adapter's own search-field flags, filled through copyFrom in the constructor and in
     * setFilter; they decide which fields are text-filtered and highlighted.
     */
    private final ServerSearchFilter filter = new ServerSearchFilter();

    /**
     * When true, server rows inflate list_item_compact instead of list_item_v2.
     */
    private final boolean compact;

    /**
     * Schedule mode uses the schedule header layout and keys header actions by scheduleId instead
     * of groupId; setData turns off selection and group menus while it is set.
     */
    private final boolean scheduleMode;

    private final Activity activity;

    /**
     * Every group from the last setData, sorted by GroupOrder; this is the unfiltered source that
     * DataChangeObserver filters into visibleGroups.
     */
    private final List<GroupItem> allGroups = new ArrayList<>();
    // Holds the currently visible groups prepared for display
    private final List<GroupItem> visibleGroups = new ArrayList<>();
    /**
     * Has exactly one observer, registered in the constructor, so notifyChanged here means
     * refilter and rebuild visibleGroups, whereas notifyDataSetChanged only redraws the current
     * visibleGroups.
     */
    private final DataSetObservable dataObservable = new DataSetObservable();
    private final ExpandedStateStore stateStore;
    /**
     * Holds the current sort type and direction; it sorts servers inside groups and also
     * configures the group sort filter through getSortType and getSortOrder.
     */
    private final ServerListComparator sortComparator = new ServerListComparator();
    private final FilterOptions filterOptions;
    private final Comparator<GroupItem> groupOrder = new GroupItem.GroupOrder();
    private final ResourceIconProvider.IconResolver iconResolver = ResourceIconProvider.IconResolver.create();
    private final ItemPolicy itemPolicy = new ItemPolicy();
    private boolean editMode;
    /**
     * May stay null; applyGroups, selectAll and deselectAll check it, but onItemSelectionChanged
     * calls it directly, so it must be set before any row selection click in edit mode.
     */
    private OnSelectionChangedListener selectAllListener;
    /**
     * Flat position of the last bound row whose item was expanded, or -1 before any has been
     * bound; collapseOthers uses it to redraw the row that was open before the current click.
     */
    private int expandedPosition = -1;
    /**
     * Site names rather than item objects, so a selection survives setData swapping in new
     * ServerItem instances.
     */
    private final Set<String> selectedIds = new HashSet<>();
    /**
     * Site names of favorite servers, replaced wholesale by setFavorites and copied onto item
     * flags in setData, applyGroups and setFavorites.
     */
    private final Set<String> favoriteIds = new HashSet<>();
    private final LayoutInflater inflater;
    /**
     * The very set returned by the store's load(); it is changed in place and written back only by
     * saveExpandedState.
     */
    private final Set<String> collapsedGroups;
    /**
     * Package-visible so ToggleClickListener can reach it; most row and header click handlers call
     * it without a null check, so it must be set before rows can be clicked.
     */
    ServerListActionListener actionListener;
    /**
     * Recomputed on every setData; in edit mode, rows of selectable groups are enabled only while
     * this is true.
     */
    private boolean selectionEnabled;
    /**
     * Recomputed on every setData; enables the group menu button in headers.
     */
    private boolean favoriteEnabled;
    /**
     * Read once from PolicyManager at construction, so later policy changes don't reach this
     * adapter; it decides whether rows show the favorite star and avatar.
     */
    private final boolean favoriteAllowed;

    /**
     * Same as the full constructor with scheduleMode off.
     */
    public ServerListAdapter(Context context, boolean compact, @NonNull ExpandedStateStore persister,
                             @NonNull FilterOptions filterOptions, ServerSearchFilter filter) {
        this(context, compact, false, persister, filterOptions, filter);
    }


    /**
     * The context is cast to Activity, so it must be one; the activity is later used for group
     * titles and display width.
     */
    public ServerListAdapter(Context context, boolean compact, boolean scheduleMode, @NonNull ExpandedStateStore persister,
                             @NonNull FilterOptions filterOptions, ServerSearchFilter filter) {
        this.compact = compact;
        this.scheduleMode = scheduleMode;
        activity = (Activity) context;

        stateStore = persister;
        // Keeps the very set the store returned; toggles and pruning in setData change it in
        // place.
        collapsedGroups = persister.load();
        inflater = LayoutInflater.from(context);
        // Registered before anything can call notifyChanged, so every later data or option change
        // reaches the refilter.
        dataObservable.registerObserver(new DataChangeObserver());

        this.filterOptions = filterOptions;
        // Every FilterOptions change, whatever the argument, triggers a full refilter rather than
        // just a redraw.
        filterOptions.addObserver((o, arg) -> {
            if (o instanceof FilterOptions) {
                dataObservable.notifyChanged();
            }
        });
        this.filter.copyFrom(filter);

        this.favoriteAllowed = PolicyManager.getInstance().isFeatureAllowed(19);

    }

    /**
     * Uses the first visible group whose groupId equals this group's. An online server that is
     * neither encrypted nor has a session id adds 1, a server with a session id adds its
     * getConnectCount, and an encrypted server without a session adds nothing. For example, two
     * plain online servers plus one session server with 3 connections give 5. A null groupId or no
     * matching visible group gives 0.
     */
    private int countOnlineServers(GroupItem group) {
        final Integer tag_id = group.groupId;
        if (tag_id != null && visibleGroups != null) {
            for (int idx = 0; idx < visibleGroups.size(); ++idx) {
                GroupItem item = visibleGroups.get(idx);
                if (!ObjectUtils.isEqual(tag_id, item.groupId)) {
                    continue;
                }
                Collection<ServerItem> servers = item.items.values();
                int count = 0;
                for (ServerItem server : servers) {
                    ServerInfo serverInfo = server.getServerInfo();
                    if (serverInfo != null) {
                        if (serverInfo.isOnline()) {
                            if (!serverInfo.isEncrypted() && !serverInfo.hasSessionId()) {
                                ++count;
                            } else if (serverInfo.hasSessionId()) {
                                count += serverInfo.getConnectCount();
                            }
                        }
                    }
                }
                return count;
            }
        } else {
            logger.warn("Missing tag_id for ConnectionPool");
        }
        return 0;
    }

    /**
     * The default group gets the localized default name, GROUP uses groupName, SCHEDULE uses
     * scheduleName; any other type, or a null group or context, gives null.
     */
    private static String groupTitle(Context context, GroupItem group) {
        if (group == null || context == null) {
            return null;
        }
        switch (group.type) {
            case DEFAULT_GROUP:
                return context.getString(R.string.PREF_DEFAULT_GROUP_NAME);
            case GROUP:
                return group.groupName;
            case SCHEDULE:
                return group.scheduleName;
            default:
                return null;
        }
    }

    /**
     * Replaces visibleGroups with the filtered list, then sets each server's selected and favorite
     * flags from the id sets and each selectable group's all-selected flag, before reporting and
     * redrawing.
     */
    private void applyGroups(@Nullable List<GroupItem> groups) {
        visibleGroups.clear();
        if (groups != null) {
            visibleGroups.addAll(groups);
        }

        // Stays true only if every server of every non-empty selectable group is selected; empty
        // or non-selectable groups neither set nor clear it.
        boolean allSelected = true;
        for (GroupItem group : visibleGroups) {
            if (!group.items.isEmpty() && group.isSelectable()) {
                boolean selected = true;
                for (ServerItem item : new ArrayList<>(group.items.values())) {
                    if (selectedIds.contains(item.getServerInfo().getSiteName())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                        allSelected = false;
                        selected = false;
                    }
                    item.setFavorite(favoriteIds.contains(item.getServerInfo().getSiteName()));
                }
                // The group is marked all-selected only when none of its servers was missing from
                // selectedIds.
                group.setAllSelected(selected);
            }
        }
        if (selectAllListener != null && editMode) {
            // An empty selectedIds is never reported as all-selected, even though allSelected
            // stays true when no selectable group has servers.
            selectAllListener.onSelectionChanged(allSelected && !selectedIds.isEmpty(), selectedIds);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one tag's membership; the caller is responsible for the redraw, and nothing is
     * persisted until saveExpandedState.
     */
    private void toggleCollapsed(String tag) {
        if (collapsedGroups.contains(tag)) {
            collapsedGroups.remove(tag);
        } else {
            collapsedGroups.add(tag);
        }
    }

    /**
     * Updates selectedIds from the item's new state, then reports selectedAll as true only if
     * every non-empty selectable visible group has its all-selected flag set. Callers therefore
     * update the group flag first, as the click handlers do through refreshGroupSelection.
     */
    void onItemSelectionChanged(ServerItem item) {
        if (item.isSelected()) {
            selectedIds.add(item.getServerInfo().getSiteName());
        } else {
            selectedIds.remove(item.getServerInfo().getSiteName());
        }
        boolean selectedAll = true;
        for (GroupItem group : visibleGroups) {
            if (group.items == null || group.items.isEmpty()) {
                continue;
            }
            if (!group.isAllSelected() && group.isSelectable()) {
                selectedAll = false;
                break;
            }
        }
        selectAllListener.onSelectionChanged(selectedAll, selectedIds);
    }

    /**
     * Collapses every expanded server other than target across all visible groups and redraws the
     * affected rows; returns whether any other server was collapsed.
     */
    boolean collapseOthers(ServerItem target, int position) {
        boolean collapsed = false;
        // Locks on visibleGroups while walking it; the other methods shown here don't take this
        // lock.
        synchronized (visibleGroups) {
            for (GroupItem group : visibleGroups) {
                for (ServerItem item : group.items.values()) {
                    if (target != item && item.isExpanded()) {
                        item.setExpanded(false);
                        collapsed = true;
                    }
                }
            }
        }
        // A non-null target always redraws the clicked row, so its arrow and action panel follow
        // its new expand state.
        if (collapsed || target != null) {
            notifyItemChanged(position);
        }
        // expandedPosition is only updated while binding, so here it still names the row that was
        // open before this click, and that row must be redrawn to close its panel.
        if (expandedPosition != -1 && expandedPosition != position) {
            notifyItemChanged(expandedPosition);
        }
        return collapsed;
    }

    public ServerSearchFilter getFilter() {
        return filter;
    }

    /**
     * Returns the live set, not a copy, so callers changing it change the adapter's selection
     * without any redraw.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Walks allGroups rather than visibleGroups, so servers hidden by the current filter are still
     * returned if selected. A session server contributes its extra addresses instead of its site
     * name, so the list can be longer or shorter than selectedIds.
     */
    public List<String> getSelectedIdList() {
        List<String> serverIds = new ArrayList<>();
        for (GroupItem group : allGroups) {
            if (group.items == null || group.items.isEmpty() || !group.isSelectable()) {
                continue;
            }
            for (ServerItem item : new ArrayList<>(group.items.values())) {
                if (selectedIds.contains(item.getServerInfo().getSiteName())) {
                    if (item.getServerInfo().hasSessionId()) {
                        serverIds.addAll(item.getServerInfo().getExtraAddresses());
                    } else {
                        serverIds.add(item.getServerInfo().getSiteName());
                    }
                }
            }
        }
        return serverIds;
    }

    /**
     * Recomputes the header's all-selected flag from its children and redraws only that header,
     * and only when the flag really changed; a group without children counts as all selected.
     */
    void refreshGroupSelection(final GroupItem groupListItem, int groupPosition) {
        boolean selected = true;
        for (ServerItem item1 : groupListItem.items.values()) {
            if (!item1.isSelected()) {
                selected = false;
                break;
            }
        }
        if (groupListItem.isAllSelected() == selected) {
            return;
        }
        groupListItem.setAllSelected(selected);
        notifyItemChanged(groupPosition);
    }

    @Override
    protected ServerListViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        if (!compact)
            return new ServerListViewHolder(inflater.inflate(R.layout.list_item_v2, parent, false));
        return new ServerListViewHolder(inflater.inflate(R.layout.list_item_compact, parent, false));
    }

    @Override
    protected ItemInfoViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Schedule mode uses its own header layout.
        return new ItemInfoViewHolder(
                inflater.inflate(scheduleMode ? R.layout.list_item_adapter_schedule
                                : R.layout.list_item_adapter,
                        parent, false));
    }

    /**
     * Triggered when binding data to an view holder
     */
    @Override
    protected void onBindChildViewHolder(final ServerListViewHolder holder,
                                         final int parentPosition, final int childPosition, final int flatPosition) {
        // parentPosition indexes visibleGroups and childPosition indexes the group's items by
        // position; a null item returns early and leaves the recycled holder as it was.
        final ServerItem item = visibleGroups.get(parentPosition).items.valueAt(childPosition);
        if (item == null) {
            return;
        }

        final GroupItem groups = visibleGroups.get(parentPosition);

        final ServerInfo info = item.getServerInfo();
        // The icon depends on server type, connection state and whether a session id exists.
        final int iconRes = iconResolver.forServer(info)
                .withStyle(0)
                .withState(item.getState())
                .withDimmed(false)
                .withSession(info.hasSessionId())
                .build()
                .resolve();
        holder.nameText.setText(info.getName());
        // The resource id is cached in the view tag so rebinding with an unchanged state skips
        // setImageResource.
        if (holder.icon.getTag() == null || (int) holder.icon.getTag() != iconRes) {
            holder.icon.setTag(iconRes);
            holder.icon.setImageResource(iconRes);
        }
        if (filterOptions.isShowDeviceName()) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(info.getHostName());
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        if ((filterOptions.isShowNotes() && !TextUtils.isEmpty(info.getToken()))) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(info.getToken());
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        // The showOsLogon flag defaults to true when the policy, its body or its flag is missing.
        boolean isEnabled = !(policyHolder == null || policyHolder.body == null || policyHolder.body.flag == null)
                ? policyHolder.body.flag.showOsLogon : true;
        // Both flags need the logon-user option and an enabled server; they differ only in whether
        // policy allows showing the logon user.
        boolean isPathVisible = filterOptions.isShowLogonUser() && isEnabled &&
                info.isEnabled();
        boolean isPathDisable = filterOptions.isShowLogonUser() && !isEnabled &&
                info.isEnabled();

        // Servers of type 11 never show this field. When policy hides the logon user, the field
        // stays visible but empty instead of disappearing.
        if (isPathVisible && info.serverType != 11) {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(info.getPathName(filterOptions.isShowDomain()));
        } else if (isPathDisable && info.serverType != 11) {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText("");
        } else {
            holder.sizeText.setVisibility(View.GONE);
        }

        // Recycled holders may still show match details from an earlier row, so all of them are
        // hidden first and the search block below shows only the ones that match now.
        holder.selectedOverlay.setVisibility(View.GONE);
        holder.hostText.setVisibility(View.GONE);
        holder.portText.setVisibility(View.GONE);
        holder.userText.setVisibility(View.GONE);
        holder.lastUsedText.setVisibility(View.GONE);


        // Each field is highlighted only when its search flag is on and its text contains the key;
        // both sides are lower-cased with Locale.US so matching does not depend on the device
        // language.
        if (filterOptions.isSearching() &&
                !TextUtils.isEmpty(filterOptions.getSearchKey())) {
            String search = filterOptions.getSearchKey().toLowerCase(Locale.US);
            String s = holder.nameText.getText().toString();
            if (s != null && s.toLowerCase(Locale.US).contains(search) &&
                    filter.isComputerName()) {
                HighlightUtils.highlight(holder.nameText, s, search, 0, true, false);
            }
            // Notes and tags are examined only when IP display and IP search are both on and the
            // key is not one of ServerInfo.ROOT_PATHS.
            if (filterOptions.isIpShown() && !ServerInfo.ROOT_PATHS.contains(search) && filter.isIp()) {
                String[] tags = info.getTags();
                // Joins the non-empty tags with commas and notes whether any of them contains the
                // key; for example, tags "a", "" and "lab" with key "la" give "a,lab" and a match.
                StringBuilder tagRes = new StringBuilder();
                boolean bMatched = false;
                if (tags != null) {
                    for (String tag : tags) {
                        if (!TextUtils.isEmpty(tag)) {
                            tagRes.append(tag).append(",");
                            if (tag.toLowerCase(Locale.US).contains(search)) {
                                bMatched = true;
                            }
                        }
                    }
                    // Drops the trailing comma left after the last appended tag.
                    if (tagRes.toString().endsWith(",")) {
                        tagRes.deleteCharAt(tagRes.length() - 1);
                    }
                }
                // A note containing the key shows the overlay, with the note highlighted in
                // portText and hostText shown next to it.
                if (info.getNote() != null && info.getNote().toLowerCase(Locale.US).contains(search)) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                    holder.portText.setText(info.getNote());
                    if (info.getNote().toLowerCase(Locale.US).contains(search)) {
                        HighlightUtils.highlight(holder.portText, info.getNote(), search, 0, true, false);
                    }
                    holder.hostText.setVisibility(View.VISIBLE);
                    holder.portText.setVisibility(View.VISIBLE);
                }
                // The joined tag string is shown highlighted only when at least one tag matched.
                if (bMatched) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                    holder.lastUsedText.setText(tagRes.toString());
                    HighlightUtils.highlight(holder.lastUsedText, tagRes.toString(), search, 0, true, false);
                    holder.userText.setVisibility(View.VISIBLE);
                    holder.lastUsedText.setVisibility(View.VISIBLE);
                }
            }

            // Reads back the text already placed in sizeText, which is empty when policy hides the
            // logon user.
            if (filterOptions.isShowLogonUser() && filter.isUser()) {
                s = holder.sizeText.getText().toString();
                if (s != null && s.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.sizeText, s, search, 0, true, false);
                }
            }

            if (filterOptions.isShowDeviceName() && filter.isDeviceName()) {
                s = holder.statusText.getText().toString();
                if (s != null && s.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.statusText, s, search, 0, true, false);
                }
            }

            if (filterOptions.isShowNotes() && filter.isNotes()) {
                s = holder.timeText.getText().toString();
                if (s != null && s.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.timeText, s, search, 0, true, false);
                }
            }
        }

        holder.itemView.setTag(item);
        // Disable the group if not selectable
        holder.itemView.setEnabled(groups.isSelectable() &&
                selectionEnabled ||
                !editMode);
        holder.selectBox.setEnabled(groups.isSelectable() &&
                selectionEnabled ||
                !editMode);
        // In edit mode a click toggles selection. Here flatPosition - childPosition - 1 is the
        // header's flat position; for example, child 2 at flat position 7 has its header at 4.
        // Outside edit mode the click goes to onItemLongClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    item.setSelected(!item.isSelected());
                    notifyItemChanged(flatPosition);
                    refreshGroupSelection(visibleGroups.get(parentPosition),
                            flatPosition - childPosition - 1);
                    onItemSelectionChanged(item);
                } else {
                    actionListener.onItemLongClick(v, item);
                }
            }
        });
        // Long-press always consumes the event and asks the listener to refresh, if one is set.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onRefresh();
                }
                return true;
            }
        });
        // Special servers hide the edit button and always show the share button.
        final boolean special = item.getServerInfo().isSpecialType();
        holder.editButton.setVisibility(special ? View.GONE : View.VISIBLE);
        // This button and the favorite, more, share, remove and star buttons all call
        // onItemLongClick with the clicked view, so the listener tells them apart by that view.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemLongClick(v, item);
            }
        });

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemLongClick(v, item);
            }
        });
        // One ItemPolicy instance is reconfigured for each row, so apply must run before the
        // allows queries below.
        itemPolicy.apply(info.getFeatures(), info.getPermissions(), info.getCategory());
        boolean allowFav = itemPolicy.allowsFavorite();
        final int serverType = info.getServerType();
        final String version = info.getVersion();
        allowFav = serverType == 3 &&
                VersionUtils.compare(version, "3.3.8.0") == -1 ? false : allowFav;
        holder.favoriteButton.setVisibility(allowFav ? View.VISIBLE : View.GONE);


        boolean allowMore = itemPolicy.allowsMore();
        holder.moreButton.setVisibility(allowMore ? View.VISIBLE : View.GONE);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemLongClick(v, item);
            }
        });

        boolean allowShare = itemPolicy.allowsShare() || special;
        holder.shareButton.setVisibility(allowShare ? View.VISIBLE : View.GONE);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemLongClick(v, item);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemLongClick(v, item);
            }
        });

        // The arrow's resource id is cached in the tag, as with the server icon.
        int headerImageResID = item.isExpanded() ? R.drawable.ic_item_expanded :
                R.drawable.ic_item_collapsed;
        if (holder.menuButton.getTag() == null ||
                (int) holder.menuButton.getTag() != headerImageResID) {
            holder.menuButton.setImageResource(headerImageResID);
            holder.menuButton.setTag(headerImageResID);
        }
        // The listener keeps this bind's flatPosition and holder, and toggles the item and
        // collapses the others when clicked.
        holder.menuButton.setOnClickListener(new ToggleClickListener(this, item,
                flatPosition, holder));

        // The action panel shows only for an expanded item outside edit mode.
        holder.actionContainer.setVisibility(item.isExpanded() && !editMode ? View.VISIBLE
                : View.GONE);

        // State 2 shows a lock and the exclusive label; state 1 shows a person icon with connect
        // count and priority; -1 and 0 hide the count; any other value leaves countText as the
        // recycled holder had it.
        int sessionState = item.getServerInfo().getSessionState();
        switch (sessionState) {
            case 2:
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_24dp, 0,
                        0, 0);
                holder.countText.setText(R.string.CURR_PRIORITY_MODE_EXCLUSIVE);
                break;
            case 1:
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_24dp,
                        0, 0, 0);
                holder.countText.setText(holder.countText.getResources().getString(
                        R.string.CURR_PRIORITY_MODE_CONCURRENT,
                        item.getServerInfo().getConnectCount(), item.getServerInfo().getPriority()));
                break;
            case -1:
            case 0:
                holder.countText.setVisibility(View.GONE);
                break;
            default:
                break;

        }
        // Session servers never show the device name, overriding the visibility chosen above.
        if (item.getServerInfo().hasSessionId()) {
            holder.statusText.setVisibility(View.GONE);
        }
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.menuButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Remembers this row as the open one, so the next collapseOthers can redraw it.
        if (item.isExpanded() && expandedPosition != flatPosition) {
            expandedPosition = flatPosition;
        }
        // Same selection flow as the row click in edit mode, except that the row itself is not
        // redrawn.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                refreshGroupSelection(visibleGroups.get(parentPosition),
                        flatPosition - childPosition - 1);
                onItemSelectionChanged(item);
            }
        });

        holder.selectBox.setChecked(item.isSelected());
        // The avatar becomes INVISIBLE rather than GONE for non-favorites, so it keeps its space;
        // the star shows the on or off drawable. Without the policy both are removed.
        if(favoriteAllowed){
            int vis = favoriteIds.contains(item.getServerInfo().getSiteName()) ? View.VISIBLE : View.INVISIBLE;
            holder.avatarView.setVisibility(vis);
            holder.expandButton.setImageResource(vis == View.VISIBLE ? R.drawable.favorite_on :
                    R.drawable.favorite_off);
            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemLongClick(v, item);
                }
            });
        } else {
            holder.avatarView.setVisibility(View.GONE);
            holder.expandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Triggered when binding data to an view holder
     */
    @Override
    protected void onBindGroupViewHolder(final ItemInfoViewHolder holder,
                                         final int parentPosition, int flatPosition) {
        final GroupItem itemGroup = visibleGroups.get(parentPosition);

        final String groupTag = itemGroup.getGroupTag();

        String name = groupTitle(activity, itemGroup);

        // A header click passes the group's position and tag to the listener.
        holder.container.setOnClickListener(v ->
                actionListener.onNameChanged(parentPosition, groupTag));

        boolean countVisible = itemGroup.isCountVisible();

        holder.titleText.setText(name);

        if (holder.subtitleText != null && itemGroup.summary != null) {
            holder.subtitleText.setText(itemGroup.summary);
        }

        // The title is capped at two thirds of the display width; for example, 1080 px gives a 720
        // px maximum.
        int cookedWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int partialVar = 2;
        int maxTextWidthPixel = ((cookedWidth) * partialVar) / 3;
        holder.titleText.setMaxWidth(maxTextWidthPixel);

        int targetItemSize = itemGroup.items.size();
        // Counts the items of this visible group, which after filtering is the filtered copy, not
        // the full group.
        holder.summaryText.setText("(" + targetItemSize + ")");

        // A collapsed group shows the collapsed arrow; the id is cached in the tag like the row
        // icons.
        int headerImageResID = collapsedGroups.contains(itemGroup.getGroupTag()) ?
                R.drawable.ic_group_collapsed :
                R.drawable.ic_group_expanded;

        if (holder.iconImage.getTag() == null ||
                (int) holder.iconImage.getTag() != headerImageResID) {
            holder.iconImage.setImageResource(headerImageResID);
            holder.iconImage.setTag(headerImageResID);
        }

        holder.setHasItems(itemGroup.hasItems ? 1 : 0);
        if (countVisible) {
            holder.setCount(countOnlineServers(itemGroup));
        }
        // Header actions are keyed by scheduleId in schedule mode and by groupId otherwise; the
        // value may be null.
        final Integer tag_id = scheduleMode ? itemGroup.scheduleId : itemGroup.groupId;

        holder.countText.setOnClickListener(l -> actionListener.onFavoriteChanged(tag_id, scheduleMode));
        holder.actionButton.setOnClickListener(l -> actionListener.onClear());

        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Hide group menu out of edit mode
        holder.moreButton.setVisibility(favoriteEnabled && editMode && tag_id != null ? View.VISIBLE : View.GONE);
        holder.moreButton.setEnabled(favoriteEnabled && itemGroup.isSelectable());
        // Empty or non-selectable groups get a disabled, unchecked box regardless of their stored
        // flag.
        if (itemGroup.items == null || itemGroup.items.isEmpty() || !itemGroup.isSelectable()) {
            holder.selectBox.setEnabled(false);
            holder.selectBox.setChecked(false);
        } else {
            holder.selectBox.setEnabled(true);
            holder.selectBox.setChecked(itemGroup.isAllSelected());
        }

        // Flips the group flag and pushes it to every child, calling onItemSelectionChanged per
        // child so selectedIds follows; the listener is therefore notified once for each child.
        // The full redraw happens only when the group has children.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemGroup.setAllSelected(!itemGroup.isAllSelected());
                // Group multi select item check change
                for (ServerItem item : new ArrayList<>(itemGroup.items.values())) {
                    item.setSelected(itemGroup.isAllSelected());
                    onItemSelectionChanged(item);
                }

                if (!itemGroup.items.isEmpty()) {
                    notifyDataSetChanged();
                }
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemMenuClick(v, itemGroup);
            }
        });

        // Group titles and summaries are highlighted only when group-name search is on.
        if (filterOptions.isSearching() &&
                !TextUtils.isEmpty(filterOptions.getSearchKey()) && filter.isGroupName()) {
            String search = filterOptions.getSearchKey().toLowerCase(Locale.US);
            String s = holder.titleText.getText().toString();
            if (s != null && s.toLowerCase(Locale.US).contains(search)) {
                HighlightUtils.highlight(holder.titleText, s, search, 0, true, false);
            }
            if (holder.subtitleText != null) {
                s = holder.subtitleText.getText().toString();
                if (s != null && s.toLowerCase(Locale.US).contains(search)) {
                    HighlightUtils.highlight(holder.subtitleText, s, search, 0, true, false);
                }
            }
        }
    }

    /**
     * Returns null: this adapter has no footer rows.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int parentPosition) {
    }

    @Override
    protected boolean isGroupStickyHeader(int flatPosition) {
        return false;
    }

    /**
     * The only place collapsedGroups is handed back to the store; toggles made since construction
     * stay unsaved until this is called.
     */
    public void saveExpandedState() {
        stateStore.save(collapsedGroups);
    }

    /**
     * Replaces allGroups, sorted by GroupOrder, refreshes favorite flags, prunes collapsed tags
     * and selection to what still exists, recomputes the feature flags, then refilters.
     */
    @Override
    @MainThread
    public ServerListAdapter setData(@Nullable Collection<GroupItem> items) {
        allGroups.clear();
        if (items != null) {
            allGroups.addAll(items);
            Collections.sort(allGroups, groupOrder);
        }
        for (GroupItem group : allGroups) {
            for (ServerItem item : group.items.values()) {
                item.setFavorite(favoriteIds.contains(item.getServerInfo().getSiteName()));
            }
        }
        // Keeps only collapsed tags that belong to groups still present; for example, collapsed
        // {A, X} with groups A and B leaves {A}. With no groups at all the tags are kept as they
        // are.
        if (!collapsedGroups.isEmpty() && !allGroups.isEmpty()) {
            Set<String> collapsed = new HashSet<>();
            for (GroupItem group : allGroups) {
                if (collapsedGroups.isEmpty()) {
                    break;
                }
                if (collapsedGroups.contains(group.getGroupTag())) {
                    collapsedGroups.remove(group.getGroupTag());
                    collapsed.add(group.getGroupTag());
                }
            }
            collapsedGroups.clear();
            collapsedGroups.addAll(collapsed);
        }
        // Moves each selected id found in a non-empty selectable group into a new set, stopping
        // early once none are left; ids not found are dropped when the new set replaces
        // selectedIds. With no groups, the selection becomes empty.
        if (!selectedIds.isEmpty()) {
            Set<String> selected = new HashSet<>();
            for (GroupItem group : allGroups) {
                if (group.items == null || group.items.isEmpty() || !group.isSelectable()) {
                    continue;
                }
                for (ServerItem item : new ArrayList<>(group.items.values())) {
                    if (selectedIds.contains(item.getServerInfo().getSiteName())) {
                        selected.add(item.getServerInfo().getSiteName());
                        selectedIds.remove(item.getServerInfo().getSiteName());
                    }
                    if (selectedIds.isEmpty()) {
                        break;
                    }
                }
                if (selectedIds.isEmpty()) {
                    break;
                }
            }
            setSelectedIds(selected);
        }

        // Selection needs relay or proxy enabled and is always off in schedule mode.
        selectionEnabled =
                (FeatureManager.getInstance().getServerFeatures().isRelayEnabled() ||
                        FeatureManager.getInstance().getServerFeatures().isProxyEnabled()) &&
                        !scheduleMode;
        favoriteEnabled = FeatureManager.getInstance().getServerFeatures().isFavoriteEnabled() && !scheduleMode;

        // Triggers the observer's refilter, which also redraws.
        dataObservable.notifyChanged();
        return this;
    }

    @Override
    public SelectableAdapter<GroupItem> setSort(@Nullable String type, @Nullable String dir) {
        sortComparator.setSort(type, dir);
        return this;
    }

    @Override
    public void applySort(@Nullable String type, @Nullable String dir) {
        sortComparator.setSort(type, dir);
        for (GroupItem item : visibleGroups) {
            item.items = item.items.sortedCopy(sortComparator);
        }
        notifyDataSetChanged();
    }

    @Override
    public ServerListAdapter setAllExpanded(boolean expand) {
        if (expand) {
            if (visibleGroups.size() == allGroups.size()) {
                collapsedGroups.clear();
            } else {
                for (GroupItem item : visibleGroups) {
                    collapsedGroups.remove(item.getGroupTag());
                }
            }
        }
        return this;
    }

    @Override
    public ServerListAdapter setAllCollapsed(boolean collapse) {
        if (collapse) {
            boolean allCollapsed = visibleGroups.size() == allGroups.size();
            if (allCollapsed) {
                collapsedGroups.clear();
            }
            for (GroupItem item : visibleGroups) {
                if (allCollapsed) {
                    collapsedGroups.add(item.getGroupTag());
                } else if (!collapsedGroups.contains(item.getGroupTag())) {
                    collapsedGroups.add(item.getGroupTag());
                }
            }
        }
        return this;
    }

    @Override
    protected int getChildCount(int parentPosition) {
        GroupItem item = visibleGroups.get(parentPosition);
        int size = item.items == null ? 0 : item.items.size();
        String tag = item.getGroupTag();
        return collapsedGroups.contains(tag) ? 0 : size;
    }

    @Override
    protected int getGroupCount() {
        return visibleGroups.size();
    }

    @Override
    public ServerListAdapter setActionListener(ServerListActionListener listener) {
        actionListener = listener;
        return this;
    }

    /**
     * Refilters only when the new flags differ from the current ones.
     */
    public void setFilter(@NonNull ServerSearchFilter newFilter) {
        if (!filter.equals(newFilter)) {
            filter.copyFrom(newFilter);
            dataObservable.notifyChanged();
        }
    }

    @Override
    public void onNameChanged(int parentPosition, String groupTag) {
        this.setAllExpanded(false);
        this.setAllCollapsed(false);
        toggleCollapsed(groupTag);
        notifyDataSetChanged();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectAllListener = listener;
    }

    @Override
    public SelectableAdapter<GroupItem> selectAll() {
        for (GroupItem group : visibleGroups) {
            group.setAllSelected(true);
            if (group.items == null || group.items.isEmpty() || !group.isSelectable()) {
                continue;
            }
            for (ServerItem item : new ArrayList<>(group.items.values())) {
                item.setSelected(true);
                selectedIds.add(item.getServerInfo().getSiteName());
            }
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionChanged(true, selectedIds);
        }
        notifyDataSetChanged();
        return this;
    }

    @Override
    public SelectableAdapter<GroupItem> deselectAll() {
        for (GroupItem group : visibleGroups) {
            group.setAllSelected(false);
            if (group.items == null || group.items.isEmpty() || !group.isSelectable()) {
                continue;
            }
            for (ServerItem item : new ArrayList<>(group.items.values())) {
                item.setSelected(false);
                selectedIds.remove(item.getServerInfo().getSiteName());
            }
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionChanged(false, selectedIds);
        }
        notifyDataSetChanged();
        return this;
    }

    /**
     * Any change of mode drops the whole selection and clears visible group flags; leaving edit
     * mode also clears the selected flag of servers in every group, including hidden ones.
     */
    public void setSelectionMode(boolean edit) {
        if (editMode != edit) {
            selectedIds.clear();
            editMode = edit;
            for (GroupItem group : visibleGroups) {
                group.setAllSelected(false);
            }
            if (!editMode) {
                for (GroupItem group : allGroups) {
                    if (group.items != null && !group.items.isEmpty()) {
                        for (ServerItem item : new ArrayList<>(group.items.values())) {
                            item.setSelected(false);
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents without updating item flags, notifying or redrawing.
     */
    public void setSelectedIds(Set<String> selectionIds) {
        selectedIds.clear();
        if (selectionIds != null) {
            selectedIds.addAll(selectionIds);
        }
    }

    @Override
    @MainThread
    public void clear(boolean notify) {
        // Empties only allGroups; visibleGroups, which drives the row counts, keeps its content
        // until the next refilter.
        allGroups.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the favorite ids, updates the flag on every server in allGroups, then refilters so
     * a favorites-only filter sees the new set.
     */
    public void setFavorites(Set<String> uuids) {
        favoriteIds.clear();
        if (uuids != null) {
            favoriteIds.addAll(uuids);
        }
        for (GroupItem group : allGroups) {
            if (group.items != null && !group.items.isEmpty()) {
                for (ServerItem item : new ArrayList<>(group.items.values())) {
                    item.setFavorite(favoriteIds.contains(item.getServerInfo().getSiteName()));
                }
            }
        }
        dataObservable.notifyChanged();
    }

    /**
     * The adapter keeps the set returned by load and changes it in place; save receives that same
     * set.
     */
    public interface ExpandedStateStore {
        Set<String> load();

        void save(Set<String> collapsed);
    }

    /**
     * Rebuilds visibleGroups from allGroups on every notifyChanged of dataObservable.
     */
    private class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            List<GroupItem> filteredGroup = new ArrayList<>();
            // Group filtering is a GroupSortFilter wrapped by a GroupTypeFilter limited to the
            // chosen group type and id.
            GroupItem.GroupSortFilter sortFilter =
                    new GroupItem.GroupSortFilter(null)
                            .withSort(sortComparator.getSortType(), sortComparator.getSortOrder());
            ItemFilter itemFilter =
                    new GroupItem.GroupTypeFilter(sortFilter).withType(filterOptions.getGroupType()).withId(filterOptions.getGroupId());
            // Server filters are chained: a status filter when offline devices are hidden, a
            // favorite filter around it when only favorites are shown, and a text filter around
            // those while searching. Null means no server filtering.
            ItemFilter tag = !filterOptions.isShowOffLineDevice() ? new ServerItem.ServerStatusFilter(null) : null;
            tag = filterOptions.isShowFavoritesOnly() ? new ServerItem.ServerFavoriteFilter(tag) : tag;
            if (filterOptions.isSearching()) {
                tag = new ServerItem.ServerTextFilter(tag)
                        .withQuery(filterOptions.getSearchKey())
                        .byDeviceName(filterOptions.isShowDeviceName() && filter.isDeviceName())
                        .byUser(filterOptions.isShowLogonUser() && filter.isUser())
                        .byNotes(filterOptions.isShowNotes() && filter.isNotes())
                        .byIp(filterOptions.isIpShown() && filter.isIp())
                        .byComputerName(filter.isComputerName())
                        .withPath(filterOptions.isShowDomain() && filter.isUser());
            }

            // Apply type select filter
            List<GroupItem> groups = itemFilter == null ? allGroups : itemFilter.apply(allGroups);
            // Each path below needs a non-null group list; a null result leaves the list empty.
            if (groups != null) {
                if (tag != null) {
                    for (GroupItem group : groups) {
                        List<ServerItem> filtered;
                        String search = TextUtils.isEmpty(filterOptions.getSearchKey()) ? null :
                                filterOptions.getSearchKey().toLowerCase(Locale.US);
                        // A group whose title or summary contains the key keeps all its servers,
                        // not just the matching ones.
                        boolean nameMatched = filter.isGroupName() &&
                                !TextUtils.isEmpty(search) &&
                                (
                                        (!TextUtils.isEmpty(groupTitle(activity, group)) && groupTitle(activity, group).toLowerCase(Locale.US).contains(search))
                                                ||
                                                (!TextUtils.isEmpty(group.summary) && group.summary.toLowerCase(Locale.US).contains(search))
                                );

                        // An empty search key can never give a name match, so in that case the
                        // server filter chain always decides.
                        filtered = nameMatched ? new ArrayList<>(group.items.values()) : tag.apply(group.items.values());
                        if (filtered != null && filtered.size() > 0) {
                            Collections.sort(filtered, sortComparator);
                            // The matches go into a copy keyed by site name, in sorted order, so
                            // allGroups keeps its own items.
                            group = GroupItem.copyOf(group);
                            for (ServerItem item : filtered) {
                                group.items.put(item.getServerInfo().getSiteName(), item);
                            }
                            group.setItemCount(filtered.size());
                            filteredGroup.add(group);
                        } else if (filterOptions.isSearching() && !nameMatched) {
                            continue;
                        } else {
                            filteredGroup.add(GroupItem.copyOf(group));
                        }
                    }
                } else {
                    // No text filter applied
                    for (GroupItem group : groups) {
                        // Without server filters the groups are not copied; their items are
                        // replaced by a sorted copy on the group objects themselves.
                        group.items = group.items.sortedCopy(sortComparator);
                    }
                    filteredGroup.addAll(groups);
                }
            }
            // applyGroups reapplies selection and favorites and redraws before the base observer
            // runs.
            applyGroups(filteredGroup);
            super.onChanged();
        }
    }
}
