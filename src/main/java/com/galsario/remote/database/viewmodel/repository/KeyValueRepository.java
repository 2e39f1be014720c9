/*
 * Exposes KeyValueDao through the Repository contract, with a plain user id string as the query
 * key. Reads return the DAO's LiveData or lists directly, while inserts, writes and deletes are
 * queued on ServerRoomDatabase.executor. Because the key has no optional id, the single-row
 * methods always query instead of returning null early.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.KeyValueDao;
import com.galsario.remote.database.room.KeyValueEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class KeyValueRepository implements Repository<String, KeyValueEntity> {
    private final KeyValueDao dao;

    public KeyValueRepository(KeyValueDao dao) {
        this.dao = dao;
    }

    @Override
    public LiveData<List<KeyValueEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public List<KeyValueEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public void insertAll(List<KeyValueEntity> values) {
        // A null list is ignored before anything is queued.
        if (values == null) return;
        ServerRoomDatabase.executor.execute(() -> dao.insertAll(values));
    }

    @Override
    public void insert(@NonNull KeyValueEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.insert(value));
    }

    /**
     * Extra method outside Repository; it queues the DAO's no-argument delete as a method
     * reference.
     */
    public void deleteAll() {
        ServerRoomDatabase.executor.execute(dao::delete);
    }

    @Override
    public void deleteByQuery(@NonNull String userId) {
        // Removes only the rows of the given user; deleteAll is the method that calls the
        // no-argument delete.
        ServerRoomDatabase.executor.execute(() -> dao.deleteByUser(userId));
    }

    @Override
    public LiveData<List<KeyValueEntity>> observeByQuery(@NonNull String userId) {
        return dao.observeByUser(userId);
    }

    @Override
    public List<KeyValueEntity> findByQuery(@NonNull String userId) {
        return dao.findByUser(userId);
    }

    @Override
    public LiveData<KeyValueEntity> observeOne(@NonNull String userId) {
        // Both single-row methods look up by userId alone, through the DAO's find (LiveData) and
        // findOne (direct) methods.
        return dao.find(userId);
    }

    @Override
    public KeyValueEntity findOne(@NonNull String userId) {
        return dao.findOne(userId);
    }

    @Override
    public void write(@NonNull KeyValueEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.write(value));
    }
}
