package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.room.MacEntity;
import com.galsario.remote.database.room.MacDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

/**
 * Rows of MacDao, addressed by CredentialKey: serverId always, and deviceId when one device is
 * meant.
 */
public class MacRepository implements Repository<CredentialKey, MacEntity> {
    private final MacDao dao;

    public MacRepository(MacDao macDao) {
        dao = macDao;
    }
    @Override
    public void insertAll(List<MacEntity> entities) {
        // Checked before queuing, so a null list never reaches the DAO on the executor thread.
        if (entities == null) return;

        ServerRoomDatabase.writeExecutor.execute(() -> {
            for (MacEntity entity : entities) {
                dao.save(entity);
            }
        });
    }

    @Override
    public List<MacEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public LiveData<List<MacEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull MacEntity macEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(macEntity);
        });
    }

    @Override
    public void deleteByQuery(@NonNull CredentialKey key) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // A null deviceId widens the delete to every row of the server.
            if (key.deviceId != null) {
                dao.deleteOne(key.serverId, key.deviceId);
            } else {
                dao.deleteAllFor(key.serverId);
            }
        });
    }

    @Override
    public LiveData<List<MacEntity>> observeByQuery(@NonNull CredentialKey key) {
        // deviceId is ignored here, so the list covers the whole server.
        return dao.observeAllFor(key.serverId);
    }

    @Override
    public List<MacEntity> getByQuery(@NonNull CredentialKey key) {
        return dao.fetchAllFor(key.serverId);
    }

    @Override
    public LiveData<MacEntity> observeOne(@NonNull CredentialKey key) {
        // Returns null rather than a LiveData when no deviceId is given, so callers must check
        // before observing.
        if (key.deviceId == null) {
            return null;
        }
        return dao.observeOne(key.serverId, key.deviceId);
    }

    @Override
    public MacEntity getOne(@NonNull CredentialKey key) {
        if (key.deviceId == null) {
            return null;
        }
        return dao.fetchOne(key.serverId, key.deviceId);
    }

    @Override
    public void write(@NonNull MacEntity macEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(macEntity);
        });
    }
}
