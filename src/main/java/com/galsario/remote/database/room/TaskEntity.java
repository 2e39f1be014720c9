package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A recent connection: user key, address and session type, with what the list shows of it.
 */
@Entity(tableName = "recent", primaryKeys = {"serverId", "taskId", "type"})
public class TaskEntity {
    @NonNull
    public String serverId = "";
    @NonNull
    public String taskId = "";
    public int type;
    public int kind;
    public boolean encoded;
    public boolean active;
    public boolean synced;
    public String name;
    public long lastConnectTime;
}
