package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Extra data of a recent connection of type 2, kept with it and deleted with it.
 */
@Entity(tableName = "recent_detail", primaryKeys = {"serverId", "taskId"})
public class TaskDetailEntity {
    @NonNull
    public String serverId = "";
    @NonNull
    public String taskId = "";
    public String detail;
}
