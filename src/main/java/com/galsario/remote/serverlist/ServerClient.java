/*
 * Loads the computer list of a ServerGroup and reports it to a Listener. query first posts a
 * loading result. It then either answers from the group's stored computers (the local list, or a
 * group without a cloud context), or cancels any earlier list task and starts a new cloud list
 * task. A successful answer is converted by toServerInfos, stored in the group with its groups,
 * and then posted. Every listener call goes through handler.post, so calls run on the handler's
 * thread in the order they were posted. task holds the one running list task and is guarded by the
 * instance lock.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServersJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SessionBuilderBase;
import com.galsario.remote.InstructionLink;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.ServerTag;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the computers of a ServerGroup: the account's from the cloud list request, the local
 * ones as stored. Answers go to the listener on the given handler.
 */
public class ServerClient {
    private static final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    public enum Style { FULL, COMPACT }

    /**
     * How a query went; every state carries one. detail counts the computers, instruction is the
     * add-computer hint, errorCode is 0 or the failure code (1 list request failed, 8 no answer).
     */
    public static class Result {
        public static class Detail {
            public final int total;
            public final int online;

            Detail(int total, int online) {
                this.total = total;
                this.online = online;
            }

            /** "online/total". */
            public String getSummary() {
                // With 3 of 5 computers online this gives "3/5".
                return online + "/" + total;
            }
        }

        public final Detail detail;
        @Nullable
        public final InstructionLink instruction;
        public final int errorCode;
        public final boolean syncing;

        public Result(Detail detail, @Nullable InstructionLink instruction, int errorCode, boolean syncing) {
            this.detail = detail;
            this.instruction = instruction;
            this.errorCode = errorCode;
            this.syncing = syncing;
        }

        static Result of(List<ServerInfo> servers) {
            int online = 0;
            // Counts the online computers: 5 servers with 3 online give total 5 and online 3,
            // errorCode 0, not syncing.
            for (ServerInfo s : servers) if (s.isOnline()) online++;
            return new Result(new Detail(servers.size(), online), null, 0, false);
        }

        static Result state(int errorCode, boolean syncing) {
            // States with no list carry a 0/0 detail, so detail is never null.
            return new Result(new Detail(0, 0), null, errorCode, syncing);
        }

        public boolean isSyncing() {
            return syncing;
        }
    }

    public interface Listener {
        void onResult(@NonNull Resource<Result> r);

        void onServerUpdated(@NonNull ServerInfo serverInfo);

        void onServersReceived(@NonNull List<ServerInfo> servers, @Nullable List<FulongScheduleServerJson> schedules, @Nullable ServerTag tag);

        void onStyleChanged(@NonNull Style style);

        void onServerRemoved(@NonNull ServerInfo serverInfo);
    }

    private final boolean compact;
    private final int variant;
    private FulongTask task;

    /**
     * compact: the short list form; variant 2 asks for the second list variant (policy feature 73).
     */
    public ServerClient(boolean compact, int variant) {
        this.compact = compact;
        this.variant = variant;
    }

    public synchronized void query(@NonNull ServerGroup group, @NonNull Listener listener, @NonNull Handler handler) {
        // Posted first, so the listener sees a syncing state before any list or final result.
        handler.post(() -> listener.onResult(Resource.loading(Result.state(0, true))));
        if (group.background || group.context == null) {
            // getServers returns a copy, so the posted list does not change if the group is set
            // again. Both callbacks share one Runnable, so the list always arrives before its
            // result. This path does not cancel a running task.
            final List<ServerInfo> local = group.getServers();
            handler.post(() -> {
                listener.onServersReceived(local, null, null);
                listener.onResult(Resource.success(Result.of(local)));
            });
            return;
        }
        // Cancels the previous task, so only the newest task is held in task.
        cancel();
        // Variant 2 picks TWO and any other value picks ONE; compact picks the COMPACT style.
        final FulongTask t = new SessionBuilderBase.Builder(group.context)
                .setVersion(3)
                .setVariant(variant == 2 ? SessionBuilderBase.Variant.TWO : SessionBuilderBase.Variant.ONE)
                .setStyle(compact ? SessionBuilderBase.Style.COMPACT : SessionBuilderBase.Style.FULL)
                .build();
        task = t;
        t.execute((done, status, finished) -> {
            if (status == FulongTask.STATUS_SUCCESS) {
                final FulongServersJson json = ((SessionBuilderBase) done).getServersJson();
                final List<ServerInfo> servers = toServerInfos(json);
                // The group is updated before anything is posted, so a listener that reads the
                // group in onServersReceived sees the new computers and groups.
                group.setServers(servers).setGroups(json);
                handler.post(() -> {
                    listener.onStyleChanged(compact ? Style.COMPACT : Style.FULL);
                    listener.onServersReceived(servers, null, null);
                    listener.onResult(Resource.success(Result.of(servers)));
                });
            } else if (status == FulongTask.STATUS_CANCELLED) {
                // A cancelled task ends the syncing state with a cancel result and error code 0.
                handler.post(() -> listener.onResult(Resource.cancel(Result.state(0, false))));
            } else {
                logger.warn("server list failed, code:{} {}", done.getErrorCode(), done.getErrorMessage());
                // The error code is chosen from the task's code. A task code of 0 gives 8 (no
                // answer), and any other code, for example 5, gives 1 (list request failed). The
                // task's message goes with the error.
                handler.post(() -> listener.onResult(Resource.error(done.getErrorMessage(), Result.state(done.getErrorCode() == 0 ? 8 : 1, false))));
            }
        });
    }

    public synchronized void cancel() {
        if (task != null) {
            // Clearing the field means a second cancel does nothing.
            task.cancel();
            task = null;
        }
    }

    /**
     * The cloud's computers as list rows: the uuid is the site name, the server (OS) type and the
     * connection type (8 SSH) come from the cloud; a computer is online unless the cloud reports
     * its streamer state as 0.
     */
    static List<ServerInfo> toServerInfos(@Nullable FulongServersJson json) {
        final List<ServerInfo> list = new ArrayList<>();
        // A missing answer or missing server list gives an empty list, which query reports as 0/0.
        if (json == null || json.getServers() == null) return list;
        for (FulongServerJson s : json.getServers()) {
            // The device uuid fills both the uuid and the site name, so Items keys these rows by
            // uuid.
            final ServerInfo info = new ServerInfo()
                    .setName(s.getName())
                    .setUuid(s.getDevUUID())
                    .setSiteName(s.getDevUUID())
                    .setVersion(s.getVersion())
                    .setFeatures(s.getCapability())
                    .setServerType(s.getSrsType())
                    .setType(s.getConnType())
                    .setOnline(s.getExtraInfo() == null || s.getExtraInfo().getSrsState() != 0);
            // Permissions are set only when the cloud sends them; otherwise ServerInfo keeps its
            // own value.
            if (s.getAccessPermission() != null) info.setPermissions(s.getAccessPermission());
            list.add(info);
        }
        return list;
    }
}
