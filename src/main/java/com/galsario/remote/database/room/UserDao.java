/*
 * Reads and writes remembered accounts keyed by uniqueId, listed most recently updated first.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UserDao {
    @Query("SELECT * FROM users ORDER BY updated DESC")
    LiveData<List<UserEntity>> observeAll();

    @Query("SELECT * FROM users ORDER BY updated DESC")
    List<UserEntity> findAll();

    @Query("SELECT * FROM users WHERE uniqueId = :uniqueId LIMIT 1")
    LiveData<UserEntity> observeOne(String uniqueId);

    /**
     * Runs on the calling thread and returns null when no account has that uniqueId.
     */
    @Query("SELECT * FROM users WHERE uniqueId = :uniqueId LIMIT 1")
    UserEntity findOne(String uniqueId);

    /**
     * Overwrites any existing row with the same uniqueId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(UserEntity entity);

    /**
     * Keeps the existing row and silently drops this one when the uniqueId is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(UserEntity entity);

    @Query("DELETE FROM users WHERE uniqueId = :uniqueId")
    void delete(String uniqueId);
}
