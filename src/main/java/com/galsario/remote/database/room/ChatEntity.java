/*
 * Stores one chat line per row, keyed by a generated id; the (userId, uuid) index serves ChatDao's
 * per-user and per-conversation lookups.
 */
package com.galsario.remote.database.room;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A stored chat line; status 1 marks it unread.
 */
@Entity(tableName = "chat", indices = {@Index({"userId", "uuid"})})
public class ChatEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String userId;
    public String uuid;
    public String content;
    public int status;
    public long timestamp;
    public int type;
}
