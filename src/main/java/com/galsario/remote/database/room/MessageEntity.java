package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A service message of a user, kept as JSON with its time for ordering.
 */
@Entity(tableName = "message", primaryKeys = {"userId", "id"})
public class MessageEntity {
    @NonNull
    public String userId = "";
    public int id;
    public long time;
    public String json;
}
