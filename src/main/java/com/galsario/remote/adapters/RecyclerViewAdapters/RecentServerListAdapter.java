/*
 * Shows the recent-connection list in a RecyclerView by merging locally stored recent records with
 * the current remote server list. setRecentList and setRemoteList each replace the adapter's own
 * copy of one list and then call refreshList. refreshList submits the merged result to ListAdapter
 * only when both copies hold items, and clears the display otherwise. onCurrentListChanged reports
 * emptiness to a listener after each committed list. onBindViewHolder draws each row from its item
 * together with the display flags, the unread-message map and the current policy. Check state is
 * stored on the RecentServer items, not on the checkbox views.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.ListAdapter;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.R;
import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.utils.DateFormatter;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.StringMasker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentServerListAdapter extends ListAdapter<RecentServer, RecentServerViewHolder> {
    private final Logger log = LoggerFactory.getLogger("ST-RecentServerListAdapter");

    private Context context;
    private OnItemCheckedListener checkedListener;
    private OnItemClickListener clickListener;
    private OnEmptyStateListener emptyStateListener;
    @NonNull
    private final List<RecentRecord> recentList = new ArrayList<>();
    @NonNull
    private final List<ServerItem> remoteList = new ArrayList<>();
    /**
     * When true, rows of disconnected servers show a checkbox and every row hides the info button.
     * It is set without a rebind, so rows change only when they are next bound.
     */
    private boolean showCheckbox = false;
    private boolean showDeviceName = false;
    private boolean showLogonUser = false;
    private boolean showDomain = false;
    /**
     * Largest unread count shown as a number; any count above it shows the overflow string
     * instead.
     */
    private final int maxBadgeCount = 99;
    /**
     * Unread chat info keyed by server UUID, read only for items whose type is 2.
     * setUnreadMessages replaces the whole map.
     */
    private Map<String, UnreadInfo> unreadMessages = new ConcurrentHashMap<>();

    private final ResourceIconProvider.IconResolver settings = ResourceIconProvider.IconResolver.create();

    /**
     * The constructor fixes this to FilteringRecentMerger, so only SOS records and recents that
     * match a remote server are displayed.
     */
    private final RecentMergeStrategy merger;

    public RecentServerListAdapter(Context context) {
        super(new RecentServerDiffCallback());
        merger = new FilteringRecentMerger();
        this.context = context;
    }

    /**
     * Combines the two lists into the items to display. A null result goes straight to submitList,
     * which clears the list.
     */
    public interface RecentMergeStrategy {
        List<RecentServer> merge(@Nullable List<RecentRecord> recents, @Nullable Collection<ServerItem> remotes);
    }

    /**
     * Keeps every recent record and refreshes each one from the first remote server it matches.
     * With null remotes, all records are kept unchanged. Returns null when recents is null or
     * empty. Example: recents [A, B] where only B matches gives [A, B], with B updated from the
     * remote info.
     */
    public static class UpdatingRecentMerger implements RecentMergeStrategy {
        @Override
        public List<RecentServer> merge(@Nullable List<RecentRecord> recents, @Nullable Collection<ServerItem> remotes) {
            if (recents == null) return null;
            if (recents.isEmpty()) return null;

            final List<RecentServer> servers = new ArrayList<>();

            for (RecentRecord record : recents) {
                RecentServer server = record.toRecentServer();

                if (remotes != null) {
                    for (ServerItem serverItem : remotes) {
                        ServerInfo info = serverItem.getServerInfo();
                        if (record.matches(info)) {
                            server.update(info);
                            break;
                        }
                    }

                }
                servers.add(server);
            }
            return servers;
        }
    }

    /**
     * Keeps SOS records as they are. Any other record is kept only if a remote server matches it
     * and update returns true, and only the first match is tried. Returns null when either input
     * is null or empty. Example: recents [S (SOS), B, C] where only B matches and its update
     * returns true gives [S, B].
     */
    public static class FilteringRecentMerger implements RecentMergeStrategy {
        @Override
        public List<RecentServer> merge(@Nullable List<RecentRecord> recents, @Nullable Collection<ServerItem> remotes) {
            if (recents == null || remotes == null) return null;
            if (recents.isEmpty() || remotes.isEmpty()) return null;

            final List<RecentServer> servers = new ArrayList<>();
            for (RecentRecord record : recents) {
                final RecentServer server = record.toRecentServer();

                if (server.isSos()) {
                    servers.add(server);
                } else {
                    for (ServerItem serverItem : remotes) {
                        ServerInfo info = serverItem.getServerInfo();
                        if (record.matches(info)) {
                            if (server.update(info)) {
                                servers.add(server);
                            }
                            break;
                        }
                    }
                }
            }
            return servers;
        }
    }

    /**
     * Merges only when both stored lists hold items. If either list is empty, it clears what is
     * shown instead.
     */
    private void refreshList() {
        if (remoteList.isEmpty()) {
            // 清除條件: 1. Remote清單尚未更新過 2. 接收到空的Remote清單
            log.warn("[RecentAdapter] Remote list is empty, delay to update until get a non-empty list");

            // 避免觸發無意義的更新
            if (!getCurrentList().isEmpty()) {
                clearList();
            }
        } else {
            if (recentList.isEmpty()) {
                // 清除條件: 1. Local清單尚未更新過 2. 接收到空的Local清單
                log.warn("[RecentAdapter] Local list is empty, delay to update until get a non-empty list");
                if (!getCurrentList().isEmpty()) {
                    clearList();
                }
            } else {
                // The merger can still return an empty list, for example when no non-SOS record
                // matches, and that also empties the display.
                submitList(merger.merge(recentList, remoteList));
            }
        }
    }

    @Override
    public void onCurrentListChanged(@NonNull List<RecentServer> previousList, @NonNull List<RecentServer> currentList) {
        super.onCurrentListChanged(previousList, currentList);

        if (emptyStateListener != null) {
            emptyStateListener.onEmptyStateChanged(currentList.isEmpty());
        }
    }

    @UiThread
    public void clearList() {
        // A null list makes ListAdapter drop all items at once, without diffing.
        submitList(null);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(boolean isChecked);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecentServer mRecent);
    }

    public interface OnEmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Reads the check flag stored on the displayed items, not the checkbox views, so rows that are
     * off screen count too.
     */
    public boolean hasCheckedItems() {
        for (RecentServer server : getCurrentList()) {
            if (server.isChecked()) return true;
        }
        return false;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public boolean isShowLogonUser() {
        return showLogonUser;
    }

    @Override
    public void onBindViewHolder(RecentServerViewHolder holder, int position) {
        // Detach the old listener first. The holder may be recycled from another row, and the
        // setChecked call below would otherwise fire it and change that other row's item.
        holder.checkBox.setOnCheckedChangeListener(null);
        final RecentServer server = getItem(position);
        // determine what type of session is this base on type
        int iconRes = settings.forServer(server.getServerInfo()).withVariant(1).resolve().getIconRes();
        holder.nameText.setText(server.getName());

        if (server.isSos()) {
            holder.passwordText.setVisibility(View.VISIBLE);
            holder.passwordText.setText(StringMasker.mask(server.getSosCode(), '*'));
        } else {
            holder.passwordText.setVisibility(View.GONE);
        }

        holder.subtitleText.setText(DateFormatter.format(server.getLastConnectTime(), null));

        // show session logo for Icon accordingly
        if (!(null != holder.moreButton.getTag() && ((Integer) holder.moreButton.getTag()) == iconRes)) {
            holder.moreButton.setTag(iconRes);
            holder.moreButton.setImageResource(iconRes);
        }

        // The info button appears only outside checkbox mode and only for connected servers.
        // Connected rows also get the active background.
        holder.infoButton.setVisibility(isShowCheckbox() || !server.isConnected() ? View.GONE : View.VISIBLE);
        holder.rootView.setBackgroundColor(
                server.isConnected() ?
                        context.getResources().getColor(R.color.activeItemBackground)
                        :
                        context.getResources().getColor(R.color.itemBackground)
        );

        // Each listener captures the item of this bind, so every bind installs new listeners that
        // point at the current row's server.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, server);
            }
        });

        if (isShowDeviceName()) {
            holder.deviceNameText.setVisibility(View.VISIBLE);
            holder.deviceNameText.setText(server.getDeviceName());
        } else {
            holder.deviceNameText.setVisibility(View.GONE);
        }

        final PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        // Domain display defaults to on when the policy does not set it
        boolean bDomain = true;
        // Any missing level of the policy chain leaves the default of true in place.
        if (policyHolder != null && policyHolder.body != null
                && policyHolder.body.flag != null
                && policyHolder.body.flag.showDomainName != null) {
            bDomain = policyHolder.body.flag.showDomainName.booleanValue();
        }
        // When the policy allows domain display, the text comes from getLogonUser(showDomain).
        // When it forbids it, the view stays visible but empty. With no logon user, or with
        // showLogonUser off, the view is hidden.
        if (isShowLogonUser() && bDomain && server.hasLogonUser()) {
            holder.domainText.setVisibility(View.VISIBLE);
            holder.domainText.setText(server.getLogonUser(showDomain));
        } else if (isShowLogonUser() && !bDomain && server.hasLogonUser()) {
            holder.domainText.setVisibility(View.VISIBLE);
            holder.domainText.setText("");
        } else {
            holder.domainText.setVisibility((View.GONE));
        }

        holder.checkBox.setVisibility(isShowCheckbox() && !server.isConnected() ? View.VISIBLE : View.GONE);
        // The checked state is shown only when the box is visible, so a connected item's stored
        // flag never appears checked. The listener is still null at this point, so this call fires
        // no callback.
        holder.checkBox.setChecked(server.isChecked() && holder.checkBox.getVisibility() == View.VISIBLE);
        // Toggling writes straight into the item, then notifies checkedListener if one is set.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                server.setChecked(isChecked);

                if (checkedListener != null) {
                    checkedListener.onItemChecked(isChecked);
                }
            }
        });

        holder.itemView.setTag(server);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, server);
            }
        });

        // Reset the unread views on every bind, because a recycled holder may still show another
        // row's badge or message.
        holder.unreadMsgsCount.setVisibility((View.GONE));
        holder.lastMessageText.setVisibility((View.GONE));

        if (server.getType() == 2) {
            if (unreadMessages.containsKey(server.getUuid())) {
                final UnreadInfo unreadInfo = unreadMessages.get(server.getUuid());
                int unreadMsgs = unreadInfo.count;

                if (unreadMsgs > 0) {
                    holder.unreadMsgsCount.setVisibility(View.VISIBLE);
                    String badgeText = String.valueOf(unreadMsgs);
                    // Example: 150 unread shows the overflow string, 99 shows "99", and 0 hides
                    // the badge.
                    if (unreadMsgs > maxBadgeCount) {
                        badgeText = context.getString(R.string.unreadBadgeOverflow);
                    }
                    holder.unreadMsgsCount.setText(badgeText);
                } else {
                    holder.unreadMsgsCount.setVisibility(View.GONE);
                }
                ChatMessage message = unreadInfo.lastMessage;
                // A null last message leaves the text hidden from the reset above.
                if (message != null) {
                    holder.lastMessageText.setVisibility((View.VISIBLE));
                    holder.lastMessageText.setText(message.content);
                }
            }
        }
    }

    @Override
    @NonNull
    public RecentServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the item view itself. Passing parent
        // still lets the layout params from the XML apply.
        return new RecentServerViewHolder(inflater.inflate(R.layout.device_item, parent, false));
    }

    /**
     * Connected servers are skipped, matching the rule that only disconnected rows show a
     * checkbox. Only the items change; visible checkboxes reflect this when rows are next bound.
     */
    public void setAllChecked(boolean isChecked) {
        for (RecentServer server : getCurrentList()) {
            if (!server.isConnected()) {
                server.setChecked(isChecked);
            }
        }
    }

    /**
     * Takes effect on rows as they are next bound; no rebind is requested here.
     */
    public void setShowCheckbox(boolean show) {
        showCheckbox = show;
    }

    public void setCheckedListener(OnItemCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEmptyStateListener(OnEmptyStateListener listener) {
        this.emptyStateListener = listener;
    }

    @UiThread
    public void setRecentList(List<RecentRecord> list) {
        // A null list empties the stored copy without calling refreshList, so the display keeps
        // its current items until the next update.
        recentList.clear();
        if (list != null) {
            recentList.addAll(list);
            refreshList();
        }
    }

    @UiThread
    public void setRemoteList(Collection<ServerItem> list) {
        // As with setRecentList, a null list clears the stored copy without refreshing the
        // display.
        remoteList.clear();
        if (list != null) {
            remoteList.addAll(list);
            refreshList();
        }
    }

    public void setShowDeviceName(boolean showDeviceName) {
        this.showDeviceName = showDeviceName;
    }

    public void setShowDomain(boolean showDomain) {
        this.showDomain = showDomain;
    }

    public void setShowLogonUser(boolean showLogonUser) {
        this.showLogonUser = showLogonUser;
    }

    public void setUnreadMessages(Map<String, UnreadInfo> msgsMap) {
        // The map is kept by reference, not copied. Every row is rebound because any visible type
        // 2 row may have changed.
        this.unreadMessages = msgsMap;
        this.notifyDataSetChanged();
    }
}
