package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.room.ResourceInfoDao;
import com.galsario.remote.database.room.MacDao;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.CompositeEntity;
import com.galsario.remote.database.room.HostDao;
import com.galsario.remote.database.room.CredentialDao;

import java.util.List;

/**
 * A CompositeEntity spans three tables: resource, credential and mac. Changes touch all three
 * within one queued task, and single reads come through HostDao.
 */
public class DeviceResourceRepository implements Repository<CredentialKey, CompositeEntity> {
    private final HostDao deviceDao;
    public final ResourceInfoDao resourceDao;
    private final CredentialDao credentialDao;
    private final MacDao macDao;

    public DeviceResourceRepository(HostDao deviceDao,
                                    ResourceInfoDao resourceDao,
                                    CredentialDao credentialDao,
                                    MacDao macDao)
    {
        this.deviceDao = deviceDao;
        this.resourceDao = resourceDao;
        this.credentialDao = credentialDao;
        this.macDao = macDao;
    }
    @Override
    public void insertAll(List<CompositeEntity> entities) {
        // Checked before queuing, so a null list never reaches the DAOs on the executor thread.
        if (entities == null) return;

        ServerRoomDatabase.writeExecutor.execute(() -> {
            for (CompositeEntity entity: entities) {
                resourceDao.save(entity.getResource());
                credentialDao.save(entity.getCredential());
                macDao.save(entity.getMac());
            }
        });
    }

    @Override
    public List<CompositeEntity> fetchAll() {
        return null;
    }

    @Override
    public LiveData<List<CompositeEntity>> getAll() {
        return null;
    }

    @Override
    public void insert(@NonNull CompositeEntity entity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            resourceDao.save(entity.getResource());
            credentialDao.save(entity.getCredential());
            macDao.save(entity.getMac());
        });
    }

    @Override
    public void deleteByQuery(@NonNull CredentialKey key) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // With a deviceId, one row per table is removed; without it, every row of the server
            // goes in each of the three tables.
            if (key.deviceId != null) {
                resourceDao.deleteOne(key.serverId, key.deviceId);
                credentialDao.deleteOne(key.serverId, key.deviceId);
                macDao.deleteOne(key.serverId, key.deviceId);
            } else {
                resourceDao.deleteAllFor(key.serverId);
                credentialDao.deleteAllFor(key.serverId);
                macDao.deleteAllFor(key.serverId);
            }

        });
    }

    @Override
    public LiveData<List<CompositeEntity>> observeByQuery(@NonNull CredentialKey key) {
        return null;
    }

    @Override
    public List<CompositeEntity> getByQuery(@NonNull CredentialKey key) {
        return null;
    }

    @Override
    public LiveData<CompositeEntity> observeOne(@NonNull CredentialKey key) {
        if (key.deviceId == null) {
            return null;
        }
        // Read through the HostDao held in the field named deviceDao, not through the three DAOs
        // written below.
        return deviceDao.observeOne(key.serverId, key.deviceId);
    }

    @Override
    public CompositeEntity getOne(@NonNull CredentialKey key) {
        if (key.deviceId == null) {
            return null;
        }
        return deviceDao.fetchOne(key.serverId, key.deviceId);
    }

    @Override
    public void write(@NonNull CompositeEntity entity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // The three saves are separate DAO calls in one task. If a later one throws, the
            // earlier ones stay saved.
            resourceDao.save(entity.getResource());
            credentialDao.save(entity.getCredential());
            macDao.save(entity.getMac());
        });
    }
}
