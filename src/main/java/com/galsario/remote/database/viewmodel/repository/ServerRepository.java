package com.galsario.remote.database.viewmodel.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.AuthFlags;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.ServerEntity2;
import com.galsario.remote.database.room.ServerDao;
import com.galsario.remote.database.ServerQuery;

import java.util.List;

/**
 * Server rows plus the per-server data held in the other DAOs of the same ServerRoomDatabase.
 * Reads go straight to the DAO on the caller's thread, while changes are queued on
 * ServerRoomDatabase.writeExecutor.
 */
public class ServerRepository implements Repository<ServerQuery, ServerEntity2> {
    private final ServerDao serverDao;
    final ServerRoomDatabase database;

    public ServerRepository(Context context) {
        database = ServerRoomDatabase.getInstance(context);
        serverDao = database.serverDao();
    }

    @Override
    public void insertAll(List<ServerEntity2> Servers) {

    }

    @Override
    public List<ServerEntity2> fetchAll() {
        return serverDao.fetchAll();
    }

    @Override
    public LiveData<List<ServerEntity2>> getAll() {
        return serverDao.getAll();
    }

    @Override
    public void insert(@NonNull ServerEntity2 serverEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
//            remove all entries about this server
            serverDao.deleteEntry(serverEntity);

            database.deviceDao().deleteAllFor(serverEntity.id);
            database.credentialDao().deleteAllFor(serverEntity.id);
            database.macDao().deleteAllFor(serverEntity.id);
            database.resourceDao().deleteAllFor(serverEntity.id);
            database.logDao().deleteAllFor(serverEntity.id);

            database.sessionDao().deleteAllFor(serverEntity.id);
            database.accountDao().deleteAllFor(serverEntity.id);
            database.hostDao().deleteAllFor(serverEntity.id);
            database.taskDao().deleteAllFor(serverEntity.id);
            database.taskDetailDao().deleteAllFor(serverEntity.id);
        });
    }

    @Override
    public void deleteByQuery(@NonNull ServerQuery serverQuery) {

    }


    @Override
    public LiveData<List<ServerEntity2>> observeByQuery(@NonNull ServerQuery serverQuery) {
        // A null filterFlag means no filtering, so every server is observed.
        if (serverQuery.filterFlag != null) {
            return serverDao.observeByFlag(serverQuery.filterFlag);
        } else {
            return serverDao.getAll();
        }
    }

    @Override
    public List<ServerEntity2> getByQuery(@NonNull ServerQuery serverQuery) {
        // Same rule as observeByQuery: without a filterFlag, all servers are returned.
        if (serverQuery.filterFlag != null) {
            return serverDao.fetchByFlag(serverQuery.filterFlag);
        } else {
            return serverDao.fetchAll();
        }
    }

    @Override
    public LiveData<ServerEntity2> observeOne(@NonNull ServerQuery serverQuery) {
        // Only the id of the query is used.
        return serverDao.observeById(serverQuery.id);
    }

    @Override
    public ServerEntity2 getOne(@NonNull ServerQuery serverQuery) {
        return serverDao.fetchById(serverQuery.id);
    }

    @Override
    public void write(@NonNull ServerEntity2 serverEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // The stored row is read on the executor thread, inside the same task and just before
            // the save.
            ServerEntity2 serverEntityFromDB = getOne(new ServerQuery(serverEntity.id, false));
            if (serverEntityFromDB != null) {
                /*
                 * or the aflag if updating server
                 */
                AuthFlags afNew = new AuthFlags(serverEntity.authFlags);
                AuthFlags afDb = new AuthFlags(serverEntityFromDB.authFlags);
                afNew.bits.or(afDb.bits);
                serverEntity.setAuthFlags(serverEntity.authFlags | serverEntityFromDB.authFlags);
                /*
                 * sync password from DB iff local password flag to YES
                 */
                if (serverEntity.localPassword) {
                    // The caller's password and key are replaced by the stored ones, and the
                    // passed entity itself is changed.
                    serverEntity.setPassword(serverEntityFromDB.password);
                    serverEntity.setPasswordKey(serverEntityFromDB.passwordKey);
                }
            } else {
                // For a server not yet stored with localPassword set, password and key are
                // cleared, so the row is saved without them.
                if (serverEntity.localPassword) {
                    serverEntity.setPassword(null);
                    serverEntity.setPasswordKey(null);
                }
            }

            // Saves whatever the entity holds after the steps above, including the changed
            // authFlags and password fields.
            serverDao.save(serverEntity);
        });
    }
}
