/*
 * Wraps ResourceInfoDao behind the Repository contract for ServerEntity rows, keyed by
 * CredentialKey. List and LiveData reads go straight to the DAO on the caller's thread. Inserts,
 * writes and deletes are queued on ServerRoomDatabase.executor and give the caller no result. A
 * null id selects all of the user's servers for deletion, while single-row lookups with a null id
 * return null without querying.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.room.ResourceInfoDao;
import com.galsario.remote.database.room.ServerEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerRepository2 implements Repository<CredentialKey, ServerEntity> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    /**
     * Public, so callers can run DAO queries directly, outside the executor used by this class.
     */
    public final ResourceInfoDao dao;

    public ServerRepository2(ResourceInfoDao dao) {
        this.dao = dao;
    }

    @Override
    public LiveData<List<ServerEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public List<ServerEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public void insertAll(List<ServerEntity> values) {
        // A null list is rejected here, before any task is queued.
        if (values == null) return;
        ServerRoomDatabase.executor.execute(() -> dao.insertAll(values));
    }

    @Override
    public void insert(@NonNull ServerEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.insert(value));
    }

    @Override
    public void deleteByQuery(@NonNull CredentialKey query) {
        ServerRoomDatabase.executor.execute(() -> {
            // A non-null id deletes only the (userId, id) server; a null id deletes all servers of
            // that user.
            if (query.id != null) {
                dao.deleteOne(query.userId, query.id);
            } else {
                dao.deleteByUser(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<ServerEntity>> observeByQuery(@NonNull CredentialKey query) {
        // The key's id is ignored; every server row of the user is observed.
        return dao.observeByUser(query.userId);
    }

    @Override
    public List<ServerEntity> findByQuery(@NonNull CredentialKey query) {
        return dao.findByUser(query.userId);
    }

    @Override
    public LiveData<ServerEntity> observeOne(@NonNull CredentialKey query) {
        // A null id gives null, not a LiveData, so observers must check before subscribing.
        if (query.id == null) return null;
        return dao.observeOne(query.userId, query.id);
    }

    @Override
    public ServerEntity findOne(@NonNull CredentialKey query) {
        // Same null rule as observeOne: no DAO call is made without an id.
        if (query.id == null) return null;
        return dao.findOne(query.userId, query.id);
    }

    @Override
    public void write(@NonNull ServerEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.write(value));
    }
}
