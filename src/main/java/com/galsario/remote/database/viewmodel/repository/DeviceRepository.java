package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.DeviceQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.DeviceEntity;
import com.galsario.remote.database.room.DeviceDao;

import java.util.List;

/**
 * Devices of a server, keyed by server id and device id. Reads run on the caller's thread, and
 * changes are queued on writeExecutor.
 */
public class DeviceRepository implements Repository<DeviceQuery, DeviceEntity> {
    private final DeviceDao dao;

    public DeviceRepository(DeviceDao deviceDao) {
        dao = deviceDao;
    }

    @Override
    public void insertAll(List<DeviceEntity> devices) {
        // Checked before queuing, so a null list never reaches the DAO on the executor thread.
        if (devices == null) return;

        ServerRoomDatabase.writeExecutor.execute(() -> {
            for (DeviceEntity device : devices) {
                dao.save(device);
            }
        });
    }

    @Override
    public List<DeviceEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public LiveData<List<DeviceEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull DeviceEntity deviceEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(deviceEntity);
        });
    }

    @Override
    public void deleteByQuery(@NonNull DeviceQuery deviceQuery) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // A null deviceId widens the delete to every device of the server.
            if (deviceQuery.deviceId != null) {
                dao.deleteOne(deviceQuery.serverId, deviceQuery.deviceId);
            } else {
                dao.deleteAllFor(deviceQuery.serverId);
            }
        });
    }

    @Override
    public LiveData<List<DeviceEntity>> observeByQuery(@NonNull DeviceQuery deviceQuery) {
        // Only serverId is used; deviceId is ignored and the whole server's list comes back.
        return dao.observeAllFor(deviceQuery.serverId);
    }

    @Override
    public List<DeviceEntity> getByQuery(@NonNull DeviceQuery deviceQuery) {
        return dao.fetchAllFor(deviceQuery.serverId);
    }

    @Override
    public LiveData<DeviceEntity> observeOne(@NonNull DeviceQuery deviceQuery) {
        // Returns null rather than a LiveData when no deviceId is given, so callers must check
        // before observing.
        if (deviceQuery.deviceId == null) {
            return null;
        }
        return dao.observeOne(deviceQuery.serverId, deviceQuery.deviceId);
    }

    @Override
    public DeviceEntity getOne(@NonNull DeviceQuery deviceQuery) {
        if (deviceQuery.deviceId == null) {
            return null;
        }
        return dao.fetchOne(deviceQuery.serverId, deviceQuery.deviceId);
    }

    @Override
    public void write(@NonNull DeviceEntity deviceEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(deviceEntity);
        });
    }
}
