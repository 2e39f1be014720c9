package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.SessionEntity2;
import com.galsario.remote.database.room.SessionDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sessions stored under a string key. Reads run on the caller's thread, and every change is queued
 * on writeExecutor.
 */
public class SessionRepository implements Repository<String, SessionEntity2> {

    private final SessionDao dao;
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    public SessionRepository(SessionDao sessionDao) {
        dao = sessionDao;
    }

    @Override
    public void insertAll(List<SessionEntity2> entities) {
        // Checked before queuing, so a null list never reaches the DAO on the executor thread.
        if (entities == null) return;

        ServerRoomDatabase.writeExecutor.execute(() -> {
            for (SessionEntity2 entity : entities) {
                dao.save(entity);
            }
        });
    }

    @Override
    public List<SessionEntity2> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public LiveData<List<SessionEntity2>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull SessionEntity2 sessionEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(sessionEntity);
        });
    }

    @Override
    public void deleteByQuery(@NonNull String sessionKey) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // Removes every session stored under this key, not a single row.
            dao.deleteAllFor(sessionKey);
        });
    }

    @Override
    public LiveData<List<SessionEntity2>> observeByQuery(@NonNull String sessionKey) {
        // Observes every session stored under the key.
        return dao.observeAllFor(sessionKey);
    }

    @Override
    public List<SessionEntity2> getByQuery(@NonNull String sessionKey) {
        return dao.fetchAllFor(sessionKey);
    }

    @Override
    public LiveData<SessionEntity2> observeOne(@NonNull String username) {
        return null;
    }

    @Override
    public SessionEntity2 getOne(@NonNull String username) {
        return null;
    }

    @Override
    public void write(@NonNull SessionEntity2 sessionEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(sessionEntity);
        });
    }
}
