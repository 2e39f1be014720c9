/*
 * Removes recent_detail rows. The table has no type column, so deleteOne clears the detail for
 * that address whatever the session type.
 */
package com.galsario.remote.database.room;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface TaskDetailDao {
    @Query("DELETE FROM recent_detail WHERE serverId = :serverId AND taskId = :taskId")
    void deleteOne(String serverId, String taskId);

    @Query("DELETE FROM recent_detail WHERE serverId = :serverId")
    void deleteAllFor(String serverId);
}
