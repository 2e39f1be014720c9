/*
 * Room data access object for the lookup_server table, read by userId. The LiveData reads emit
 * again whenever the table changes; the plain reads run on the calling thread, which Room by
 * default refuses on the main thread.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AccountDao {
    @Query("SELECT * FROM lookup_server")
    LiveData<List<AccountEntity>> getAll();

    @Query("SELECT * FROM lookup_server")
    List<AccountEntity> fetchAll();

    /**
     * REPLACE removes a conflicting row and inserts this one; insert and save behave alike for a
     * single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AccountEntity> values);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AccountEntity value);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(AccountEntity value);

    /**
     * No WHERE clause: this empties the table for every user.
     */
    @Query("DELETE FROM lookup_server")
    void delete();

    @Query("DELETE FROM lookup_server WHERE userId = :userId")
    void deleteAllFor(String userId);

    @Query("SELECT * FROM lookup_server WHERE userId = :userId")
    LiveData<List<AccountEntity>> observeAllFor(String userId);

    @Query("SELECT * FROM lookup_server WHERE userId = :userId")
    List<AccountEntity> fetchAllFor(String userId);

    @Query("SELECT * FROM lookup_server WHERE userId = :userId LIMIT 1")
    LiveData<AccountEntity> find(String userId);

    @Query("SELECT * FROM lookup_server WHERE userId = :userId LIMIT 1")
    AccountEntity fetchOne(String userId);
}
