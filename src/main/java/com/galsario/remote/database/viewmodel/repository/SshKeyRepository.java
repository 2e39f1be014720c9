/*
 * Stores SSH key rows through SshKeyDao behind the Repository contract, using the nested
 * SshKeyQuery of a user id and an optional code as the key. Reads return the DAO's LiveData or
 * lists directly. Insert, write and the delete methods are queued on ServerRoomDatabase.executor.
 * Group operations use only the user id, while single-row lookups need both fields and return null
 * without querying when the code is null.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.Query;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.SshKeyDao;
import com.galsario.remote.database.room.SshKeyEntity;

import java.util.List;

public class SshKeyRepository implements Repository<SshKeyRepository.SshKeyQuery, SshKeyEntity> {
    /**
     * Query key: userId is required, and code picks one key within that user.
     */
    public static class SshKeyQuery implements Query {
        public @NonNull final String userId;
        /**
         * Nullable: null makes observeOne and findOne return null, and the list and delete queries
         * ignore it.
         */
        public final String code;

        public SshKeyQuery(@NonNull String userId, String code) {
            this.userId = userId;
            this.code = code;
        }
    }

    private final SshKeyDao dao;

    public SshKeyRepository(SshKeyDao dao) {
        this.dao = dao;
    }

    @Override
    public LiveData<List<SshKeyEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public List<SshKeyEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public void insertAll(List<SshKeyEntity> values) {
        if (values == null) return;
        // A null list is dropped before anything is queued.
        ServerRoomDatabase.executor.execute(() -> dao.insertAll(values));
    }


    @Override
    public void insert(@NonNull SshKeyEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.insert(value));
    }

    /**
     * Extra method outside Repository; it queues the DAO's no-argument delete.
     */
    public void deleteAll() {
        ServerRoomDatabase.executor.execute(dao::delete);
    }

    /**
     * Removes the one row with the value's userId and code. Not part of Repository; queued on the
     * executor.
     */
    public void delete(@NonNull SshKeyEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.deleteEntry(value));
    }

    @Override
    public void deleteByQuery(@NonNull SshKeyQuery query) {
        // The code is ignored, so this removes all of the user's keys even when a code is set;
        // delete removes a single key.
        ServerRoomDatabase.executor.execute(() -> dao.deleteByUser(query.userId));
    }

    @Override
    public LiveData<List<SshKeyEntity>> observeByQuery(@NonNull SshKeyQuery query) {
        // Lists every key of the user whatever the query's code.
        return dao.observeByUser(query.userId);
    }

    @Override
    public List<SshKeyEntity> findByQuery(@NonNull SshKeyQuery query) {
        return dao.findByUser(query.userId);
    }

    @Override
    public LiveData<SshKeyEntity> observeOne(@NonNull SshKeyQuery query) {
        // Without a code there is no single row to watch, so null is returned rather than a
        // LiveData.
        if (query.code == null) return null;
        return dao.observeOne(query.userId, query.code);
    }

    @Override
    public SshKeyEntity findOne(@NonNull SshKeyQuery query) {
        if (query.code == null) return null;
        // Direct lookup by (userId, code) on the caller's thread, unlike the queued writes.
        return dao.findOne(query.userId, query.code);
    }

    @Override
    public void write(@NonNull SshKeyEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.write(value));
    }
}
