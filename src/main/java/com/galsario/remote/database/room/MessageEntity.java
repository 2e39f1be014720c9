package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A kept message-center message of one account, stored as JSON.
 */
@Entity(tableName = "message", primaryKeys = {"owner", "id"})
public class MessageEntity {
    @NonNull
    public String owner = "";
    public int id;
    public long time;
    public String json;
}
