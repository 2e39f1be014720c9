/*
 * Reads and writes per-computer session settings of a user, one row per (userId, serverId).
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SettingsDao {
    /**
     * Emits null until a row exists.
     */
    @Query("SELECT * FROM settings WHERE userId = :userId AND serverId = :serverId LIMIT 1")
    LiveData<SettingsEntity> observe(String userId, String serverId);

    @Query("SELECT * FROM settings WHERE userId = :userId AND serverId = :serverId LIMIT 1")
    SettingsEntity find(String userId, String serverId);

    /**
     * Replaces the whole row, so any field left null on the entity is stored as null.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(SettingsEntity entity);
}
