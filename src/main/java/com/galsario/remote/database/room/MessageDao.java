package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {
    @Query("SELECT * FROM message WHERE userId = :userId ORDER BY time DESC")
    LiveData<List<MessageEntity>> observe(String userId);

    @Query("SELECT * FROM message WHERE userId = :userId AND id = :id LIMIT 1")
    MessageEntity find(String userId, int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void write(List<MessageEntity> entities);

    @Query("DELETE FROM message WHERE userId = :userId")
    void clear(String userId);
}
