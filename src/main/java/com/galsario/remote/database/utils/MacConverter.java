/*
 * Maps recent connections to recent rows and back: ownerId becomes serverId and address becomes
 * taskId, while type, kind, flags, name and lastConnectTime copy straight across.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.database.room.TaskEntity;

public class MacConverter {
    public TaskEntity toEntity(RecentRecord r) {
        TaskEntity e = new TaskEntity();
        e.serverId = r.ownerId;
        e.taskId = r.address;
        e.type = r.type;
        e.kind = r.kind;
        e.encoded = r.isEncoded();
        e.active = r.isActive();
        e.synced = r.isSynced();
        e.name = r.name;
        e.lastConnectTime = r.lastConnectTime;
        return e;
    }

    /** Null for a null row. */
    public RecentRecord toRecord(TaskEntity e) {
        if (e == null) return null;
        // The key parts go to the constructor; kind, synced, name and time are set afterwards, so
        // the record matches the row field by field.
        RecentRecord r = new RecentRecord(e.serverId, e.taskId, e.type).setEncoded(e.encoded).setActive(e.active);
        r.kind = e.kind;
        r.setSynced(e.synced);
        r.name = e.name;
        r.lastConnectTime = e.lastConnectTime;
        return r;
    }
}
