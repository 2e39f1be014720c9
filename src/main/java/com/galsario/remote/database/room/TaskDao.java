/*
 * Stores recent connections keyed by (serverId, taskId, type), so one address keeps a separate row
 * per session type; lists come newest connection first.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TaskDao {
    @Delete
    void deleteEntries(List<TaskEntity> entities);

    @Delete
    void deleteEntry(TaskEntity entity);

    /**
     * Saving the same key again overwrites every column of that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(TaskEntity entity);

    /**
     * Deletes only the recent row; its recent_detail row must be removed through TaskDetailDao,
     * because no foreign key links the two tables.
     */
    @Query("DELETE FROM recent WHERE serverId = :serverId AND taskId = :taskId AND type = :type")
    void deleteOne(String serverId, String taskId, int type);

    /**
     * Clears every recent row of that serverId, of all types.
     */
    @Query("DELETE FROM recent WHERE serverId = :serverId")
    void deleteAllFor(String serverId);

    @Query("SELECT * FROM recent WHERE serverId = :serverId ORDER BY lastConnectTime DESC")
    LiveData<List<TaskEntity>> observeAllFor(String serverId);

    @Query("SELECT * FROM recent WHERE serverId = :serverId ORDER BY lastConnectTime DESC")
    List<TaskEntity> fetchAllFor(String serverId);

    @Query("SELECT * FROM recent WHERE serverId = :serverId AND taskId = :taskId AND type = :type LIMIT 1")
    LiveData<TaskEntity> observeOne(String serverId, String taskId, int type);

    @Query("SELECT * FROM recent WHERE serverId = :serverId AND taskId = :taskId AND type = :type LIMIT 1")
    TaskEntity fetchOne(String serverId, String taskId, int type);
}
