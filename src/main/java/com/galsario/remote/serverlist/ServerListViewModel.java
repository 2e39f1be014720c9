/*
 * Keeps the remote list for the screen: a RefreshScheduler, built with a ServerClient, the main
 * looper and foreground and background delay policies, refreshes the computers. Its listener
 * records the refresh state, and each server update, arrival or removal calls rebuild.
 * setServerGroups must come before refresh, or refresh is skipped. rebuild merges the account's
 * and the local computers into rows keyed by site name, places each row in its group, and
 * publishes servers, groups and picker groups with setValue, so it runs on the main thread.
 * onCleared stops the scheduler.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.ServerTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The remote list: the account's computers (refreshed from the cloud on the foreground schedule)
 * and the ones added on this device, as rows, groups and refresh state.
 */
public class ServerListViewModel extends ViewModel {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServerList");

    private final RefreshScheduler scheduler;
    private final MutableLiveData<Resource<ServerClient.Result>> refreshResult = new MutableLiveData<>();
    private final MutableLiveData<RefreshScheduler.RefreshSchedule> refreshSchedule = new MutableLiveData<>();
    private final MutableLiveData<Collection<ServerItem>> servers = new MutableLiveData<>();
    private final MutableLiveData<List<GroupItem>> groups = new MutableLiveData<>();
    /**
     * Starts as an empty list, so observers get a non-null value from the start.
     */
    private final MutableLiveData<List<GroupItem>> schedules = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<List<ServerGroups.ServerGroup>> serverGroups = new MutableLiveData<>();
    /** Rows by site name, kept across refreshes so expanded, selected and favorite survive. */
    private final Map<String, ServerItem> rows = new LinkedHashMap<>();
    private ServerGroup account;
    private ServerGroup local;
    /**
     * elapsedRealtime of the last successful refresh; 0 means there has been none.
     */
    private long lastRefreshTime;
    /**
     * True only while the last reported status is LOADING.
     */
    private boolean refreshing;

    private final ServerClient.Listener listener = new ServerClient.Listener() {
        @Override
        public void onResult(@NonNull Resource<ServerClient.Result> r) {
            refreshing = r.status == Resource.Status.LOADING;
            // Only successes update the time, so after an error the elapsed time still counts from
            // the last success.
            if (r.status == Resource.Status.SUCCESS) lastRefreshTime = SystemClock.elapsedRealtime();
            // setValue works only on the main thread, which matches the main looper given to the
            // scheduler.
            refreshResult.setValue(r);
        }

        @Override
        public void onServerUpdated(@NonNull ServerInfo serverInfo) {
            rebuild();
        }

        @Override
        public void onServersReceived(@NonNull List<ServerInfo> list, @Nullable List<FulongScheduleServerJson> schedules, @Nullable ServerTag tag) {
            // The arguments are not read; rows are rebuilt from the account and local groups held
            // here.
            rebuild();
        }

        @Override
        public void onStyleChanged(@NonNull ServerClient.Style style) {
            // Only logged; the style changes nothing here.
            logger.trace("style:{}", style);
        }

        @Override
        public void onServerRemoved(@NonNull ServerInfo serverInfo) {
            rebuild();
        }
    };

    public ServerListViewModel(Context context) {
        scheduler = new RefreshScheduler(context, new ServerClient(false, 1), Looper.getMainLooper(), true,
                new DelayPolicy(RefreshScheduler.FOREGROUND_DELAY_SECONDS, TimeUnit.SECONDS),
                new DelayPolicy(RefreshScheduler.BACKGROUND_DELAY_SECONDS, TimeUnit.SECONDS));
        scheduler.setListener(listener);
        // Each schedule update goes straight to refreshSchedule.
        scheduler.setScheduleCallback(refreshSchedule::setValue);
    }

    /** The account's list and the local list; the rows follow them at once. */
    public void setServerGroups(@NonNull ServerGroup account, @NonNull ServerGroup local) {
        this.account = account;
        this.local = local;
        // The scheduler gets the same two groups that rebuild reads.
        scheduler.setServers(account, local);
        rebuild();
    }

    /** Starts a refresh round after the delay, then keeps refreshing on the schedule. */
    public void refresh(long delay, @NonNull TimeUnit unit) {
        // A null account means setServerGroups has not been called yet.
        if (account == null) {
            logger.warn("no server groups yet, refresh skipped");
            return;
        }
        scheduler.start(delay, unit);
    }

    /** Callable from the client service's thread (session events): the refresh starts on the main thread. */
    public void scheduleRefresh(long delay, @NonNull TimeUnit unit) {
        // The refresh call is moved to the main thread; the given delay is applied by the
        // scheduler after the post runs.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> refresh(delay, unit));
    }

    public void stop() {
        scheduler.stop();
    }

    /** Forgets the computers, e.g. when the network is gone. */
    public void clear() {
        // Only the account's computers and groups are emptied, so local computers stay listed.
        // Clearing rows also drops their expanded, selected and favorite flags.
        if (account != null) account.setServers(null).setGroups(null);
        rows.clear();
        rebuild();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Milliseconds since the last successful refresh, 0 before the first. */
    public long getRefreshElapsed() {
        // Example: last success at 10000 ms and now 25000 ms gives 15000.
        return lastRefreshTime == 0 ? 0 : SystemClock.elapsedRealtime() - lastRefreshTime;
    }

    public LiveData<Resource<ServerClient.Result>> getRefreshResult() { return refreshResult; }
    public LiveData<RefreshScheduler.RefreshSchedule> getRefreshSchedule() { return refreshSchedule; }
    public LiveData<Collection<ServerItem>> getServers() { return servers; }
    public LiveData<List<GroupItem>> getGroups() { return groups; }
    public LiveData<List<GroupItem>> getSchedules() { return schedules; }
    public LiveData<List<ServerGroups.ServerGroup>> getServerGroups() { return serverGroups; }

    private void rebuild() {
        final List<ServerInfo> all = new ArrayList<>();
        if (account != null) all.addAll(account.getServers());
        if (local != null) all.addAll(local.getServers());
        final Map<String, ServerItem> next = new LinkedHashMap<>();
        // Group id 0 is the default group, where every computer without a known group goes.
        final GroupItem group = GroupItem.forGroup(0, null, true);
        // The default group, then the account's named groups as the list request gave them.
        final Map<Integer, GroupItem> byId = new LinkedHashMap<>();
        byId.put(0, group);
        if (account != null) {
            for (Map.Entry<Integer, String> g : account.getGroups().entrySet()) {
                byId.put(g.getKey(), GroupItem.forGroup(g.getKey(), g.getValue(), false));
            }
        }
        for (ServerInfo info : all) {
            // The key is the site name, or the address when there is none; a computer with neither
            // is left out. A later computer with the same key replaces the earlier one in the row
            // map.
            final String key = info.getSiteName() != null ? info.getSiteName() : info.getAddress();
            if (key == null) continue;
            final ServerItem old = rows.get(key);
            final ServerItem item = new ServerItem(info);
            // A row with the same key keeps the flags from the last build, because rows still
            // holds that build.
            if (old != null) {
                item.setExpanded(old.isExpanded());
                item.setSelected(old.isSelected());
                item.setFavorite(old.isFavorite());
            }
            final Integer groupId = account == null ? null : account.getGroupId(info.getUuid());
            // A missing group id, or an id not among the account's groups, puts the computer in
            // the default group.
            final GroupItem in = groupId != null && byId.containsKey(groupId) ? byId.get(groupId) : group;
            item.setLabel(in.groupName);
            // Rows in the default group get a null group id; other rows get the id as a string.
            item.setGroupId(in == group ? null : String.valueOf(in.groupId));
            next.put(key, item);
            in.items.put(key, item);
        }
        // rows is replaced only after the loop, so every lookup above reads the previous build.
        rows.clear();
        rows.putAll(next);
        // Named groups only: the pickers add "all" and "ungrouped" themselves.
        final List<ServerGroups.ServerGroup> named = new ArrayList<>();
        for (GroupItem g : byId.values()) {
            // hasItems is set on every group, including the default one.
            g.hasItems = !g.items.isEmpty();
            // Groups whose type is not GROUP are not passed to the pickers.
            if (g.type != GroupItem.GroupType.GROUP) continue;
            final ServerGroups.ServerGroup picked = new ServerGroups.ServerGroup(g.groupId, g.groupName, ServerGroups.TYPE_GROUP);
            picked.count = g.items.size();
            named.add(picked);
        }
        // Fresh lists are published, so later builds do not change what observers already hold.
        servers.setValue(new ArrayList<>(next.values()));
        groups.setValue(new ArrayList<>(byId.values()));
        serverGroups.setValue(named);
    }

    @Override
    protected void onCleared() {
        // The refresh rounds end together with the ViewModel.
        scheduler.stop();
    }
}
