/*
 * Reads kept messages per owner, newest first; insertAll replaces any row with the same (owner,
 * id), so storing a message again updates it.
 */
package com.galsario.remote.database.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {
    @Query("SELECT * FROM message WHERE owner = :owner ORDER BY time DESC")
    List<MessageEntity> findByOwner(String owner);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MessageEntity> entities);
}
