package com.galsario.remote.database;

/**
 * Recent connections of a user (serverId: the user key), or one of them by address (taskId)
 * and session type.
 */
public class TaskQuery implements Query {
    public final String serverId;
    public final String taskId;
    public final int type;

    public TaskQuery(String serverId, String taskId, int type) {
        this.serverId = serverId;
        this.taskId = taskId;
        this.type = type;
    }
}
