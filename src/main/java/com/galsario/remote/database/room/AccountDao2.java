/*
 * Room data access object for the usb_rule table, whose rows are looked up by userId and id. Reads
 * come as LiveData that emits again on table changes, or as synchronous lists and rows for
 * background threads.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AccountDao2 {
    @Query("SELECT * FROM usb_rule")
    LiveData<List<AccountEntity2>> getAll();

    @Query("SELECT * FROM usb_rule")
    List<AccountEntity2> fetchAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AccountEntity2> values);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AccountEntity2 value);

    /**
     * The same REPLACE insert as insert: a row that conflicts is replaced whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(AccountEntity2 value);

    /**
     * Removes only the row matching both values; deleteByUser below removes all of that user's
     * rows.
     */
    @Query("DELETE FROM usb_rule WHERE userId = :userId AND id = :id")
    void deleteOne(String userId, String id);

    @Query("DELETE FROM usb_rule WHERE userId = :userId")
    void deleteByUser(String userId);

    @Query("SELECT * FROM usb_rule WHERE userId = :userId")
    LiveData<List<AccountEntity2>> observeByUser(String userId);

    @Query("SELECT * FROM usb_rule WHERE userId = :userId")
    List<AccountEntity2> findByUser(String userId);

    @Query("SELECT * FROM usb_rule WHERE userId = :userId AND id = :id LIMIT 1")
    LiveData<AccountEntity2> observeOne(String userId, String id);

    @Query("SELECT * FROM usb_rule WHERE userId = :userId AND id = :id LIMIT 1")
    AccountEntity2 findOne(String userId, String id);
}
