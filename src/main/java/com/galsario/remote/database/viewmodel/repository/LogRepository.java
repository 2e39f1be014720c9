package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.LogQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.LogEntity;
import com.galsario.remote.database.room.LogDao;

import java.util.List;

/**
 * Log entries of a server, addressed by serverId and entryId. Removal and saving are queued on
 * writeExecutor.
 */
public class LogRepository implements Repository<LogQuery, LogEntity>  {
    private final LogDao dao;

    public LogRepository(LogDao logDao) {
        this.dao = logDao;
    }

    @Override
    public void insertAll(List<LogEntity> LogEntitys) {

    }

    @Override
    public void insert(@NonNull LogEntity logEntity) {

    }

    @Override
    public List<LogEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public void deleteByQuery(@NonNull LogQuery key) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // A null entryId widens the delete to the server's whole log.
            if (key.entryId != null) {
                dao.deleteOne(key.serverId, key.entryId);
            } else {
                dao.deleteAllFor(key.serverId);
            }
        });
    }

    @Override
    public LiveData<List<LogEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public LiveData<List<LogEntity>> observeByQuery(@NonNull LogQuery key) {
        // entryId is ignored, so every entry of the server is observed.
        return dao.observeAllFor(key.serverId);
    }

    @Override
    public List<LogEntity> getByQuery(@NonNull LogQuery key) {
        return dao.fetchAllFor(key.serverId);
    }

    @Override
    public LiveData<LogEntity> observeOne(@NonNull LogQuery key) {
        // Returns null rather than a LiveData when no entryId is given, so callers must check
        // before observing.
        if (key.entryId == null) {
            return null;
        }
        return dao.observeOne(key.serverId, key.entryId);
    }

    @Override
    public LogEntity getOne(@NonNull LogQuery key) {
        if (key.entryId == null) {
            return null;
        }
        return dao.fetchOne(key.serverId, key.entryId);
    }

    @Override
    public void write(@NonNull LogEntity logEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(logEntity);
        });
    }


}
