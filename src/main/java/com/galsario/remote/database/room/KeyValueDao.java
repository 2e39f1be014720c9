/*
 * Reads and writes region rows, one per userId, in LiveData and calling-thread forms; insert and
 * write both replace any row with the same userId.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface KeyValueDao {
    @Query("SELECT * FROM region")
    LiveData<List<KeyValueEntity>> getAll();

    @Query("SELECT * FROM region")
    List<KeyValueEntity> fetchAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<KeyValueEntity> values);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(KeyValueEntity value);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(KeyValueEntity value);

    /**
     * Clears the rows of every user, unlike deleteByUser.
     */
    @Query("DELETE FROM region")
    void delete();

    @Query("DELETE FROM region WHERE userId = :userId")
    void deleteByUser(String userId);

    @Query("SELECT * FROM region WHERE userId = :userId")
    LiveData<List<KeyValueEntity>> observeByUser(String userId);

    @Query("SELECT * FROM region WHERE userId = :userId")
    List<KeyValueEntity> findByUser(String userId);

    /**
     * userId is the primary key, so at most one row matches; the result is null when none exists.
     */
    @Query("SELECT * FROM region WHERE userId = :userId LIMIT 1")
    LiveData<KeyValueEntity> find(String userId);

    @Query("SELECT * FROM region WHERE userId = :userId LIMIT 1")
    KeyValueEntity findOne(String userId);
}
