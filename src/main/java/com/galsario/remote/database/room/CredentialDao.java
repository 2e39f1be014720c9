/*
 * Keeps saved sign-ins per user and computer, one row per host record; the list and latest queries
 * sort by the updated stamp, newest first.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CredentialDao {
    @Query("SELECT * FROM credential WHERE userId = :userId AND serverId = :serverId ORDER BY updated DESC")
    LiveData<List<CredentialEntity>> observeAll(String userId, String serverId);

    /**
     * Emits null while no row matches.
     */
    @Query("SELECT * FROM credential WHERE userId = :userId AND serverId = :serverId ORDER BY updated DESC LIMIT 1")
    LiveData<CredentialEntity> observeLatest(String userId, String serverId);

    @Query("SELECT * FROM credential WHERE userId = :userId AND serverId = :serverId AND recordId = :recordId LIMIT 1")
    LiveData<CredentialEntity> observeRecord(String userId, String serverId, String recordId);

    /**
     * Replaces the row with the same (userId, serverId, recordId), so saving a host again
     * overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(CredentialEntity entity);

    /**
     * A null serverId matches every row, so delete(user, null) clears all of that user's sign-ins.
     */
    @Query("DELETE FROM credential WHERE userId = :userId AND (:serverId IS NULL OR serverId = :serverId)")
    void delete(String userId, String serverId);
}
