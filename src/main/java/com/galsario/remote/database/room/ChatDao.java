/*
 * Queries and changes one user's chat lines, optionally narrowed by conversation uuid and status,
 * always in timestamp order. Each filter comes in two forms. The LiveData form runs off the main
 * thread and emits again whenever the chat table changes. The List form runs on the calling
 * thread.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ChatDao {
    @Query("SELECT * FROM chat WHERE userId = :userId ORDER BY timestamp")
    LiveData<List<ChatEntity>> observeByUser(String userId);

    /**
     * Synchronous; the database builder does not allow main-thread queries, so call this from a
     * worker such as ServerRoomDatabase.executor.
     */
    @Query("SELECT * FROM chat WHERE userId = :userId ORDER BY timestamp")
    List<ChatEntity> findByUser(String userId);

    @Query("SELECT * FROM chat WHERE userId = :userId AND status = :status ORDER BY timestamp")
    LiveData<List<ChatEntity>> observeByStatus(String userId, int status);

    @Query("SELECT * FROM chat WHERE userId = :userId AND status = :status ORDER BY timestamp")
    List<ChatEntity> findByStatus(String userId, int status);

    @Query("SELECT * FROM chat WHERE userId = :userId AND uuid = :uuid ORDER BY timestamp")
    LiveData<List<ChatEntity>> observeByUuid(String userId, String uuid);

    @Query("SELECT * FROM chat WHERE userId = :userId AND uuid = :uuid ORDER BY timestamp")
    List<ChatEntity> findByUuid(String userId, String uuid);

    @Query("SELECT * FROM chat WHERE userId = :userId AND uuid = :uuid AND status = :status ORDER BY timestamp")
    LiveData<List<ChatEntity>> observeByUuidAndStatus(String userId, String uuid, int status);

    @Query("SELECT * FROM chat WHERE userId = :userId AND uuid = :uuid AND status = :status ORDER BY timestamp")
    List<ChatEntity> findByUuidAndStatus(String userId, String uuid, int status);

    /**
     * The default conflict strategy aborts, so inserting a row whose id already exists throws; an
     * id of 0 gets a newly generated id.
     */
    @Insert
    void insert(ChatEntity entity);

    /**
     * Matches the row by id and changes nothing when no row has that id.
     */
    @Update
    void update(ChatEntity entity);

    @Query("DELETE FROM chat WHERE userId = :userId")
    void deleteByUser(String userId);

    @Query("DELETE FROM chat WHERE userId = :userId AND uuid = :uuid")
    void deleteByUuid(String userId, String uuid);
}
