/*
 * Manages account_region rows, each a region code and name linked to a user and keyed by (userId,
 * code). LiveData queries emit again on change, and List queries run on the calling thread.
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
public interface SshKeyDao {
    @Query("SELECT * FROM account_region")
    LiveData<List<SshKeyEntity>> getAll();

    @Query("SELECT * FROM account_region")
    List<SshKeyEntity> fetchAll();

    /**
     * Rows with the same key are replaced, as in insert and write.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<SshKeyEntity> values);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SshKeyEntity value);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(SshKeyEntity value);

    /**
     * Empties the table for all users.
     */
    @Query("DELETE FROM account_region")
    void delete();

    /**
     * Matches by the (userId, code) key only; the name of the argument plays no part.
     */
    @Delete
    void deleteEntry(SshKeyEntity value);

    @Query("DELETE FROM account_region WHERE userId = :userId")
    void deleteByUser(String userId);

    @Query("SELECT * FROM account_region WHERE userId = :userId")
    LiveData<List<SshKeyEntity>> observeByUser(String userId);

    @Query("SELECT * FROM account_region WHERE userId = :userId")
    List<SshKeyEntity> findByUser(String userId);

    /**
     * Emits null when the user has no region with that code.
     */
    @Query("SELECT * FROM account_region WHERE userId = :userId AND code = :code LIMIT 1")
    LiveData<SshKeyEntity> observeOne(String userId, String code);

    @Query("SELECT * FROM account_region WHERE userId = :userId AND code = :code LIMIT 1")
    SshKeyEntity findOne(String userId, String code);
}
