package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.AccountEntity;
import com.galsario.remote.database.room.AccountDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

/**
 * Accounts looked up by a string key. Reads run on the caller's thread, and changes are queued on
 * writeExecutor.
 */
public class AccountRepository implements Repository<String, AccountEntity> {

    private final AccountDao dao;

    public AccountRepository(AccountDao accountDao) {
        dao = accountDao;
    }

    @Override
    public void insertAll(List<AccountEntity> entities) {
        // Checked before queuing, so a null list never reaches the DAO on the executor thread.
        if (entities == null) return;

        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.insertAll(entities);
        });
    }

    @Override
    public List<AccountEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public LiveData<List<AccountEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull AccountEntity accountEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.insert(accountEntity);
        });
    }

    /**
     * Clears accounts regardless of key; use deleteByQuery to remove only the rows for one key.
     */
    public void deleteAll() {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.delete();
        });
    }

    @Override
    public void deleteByQuery(@NonNull String sessionKey) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.deleteAllFor(sessionKey);
        });
    }

    @Override
    public LiveData<List<AccountEntity>> observeByQuery(@NonNull String username) {
        return dao.observeAllFor(username);
    }

    @Override
    public List<AccountEntity> findByQuery(@NonNull String username) {
        return dao.fetchAllFor(username);
    }

    @Override
    public LiveData<AccountEntity> observeOne(@NonNull String username) {
        // Single-row lookups go through find and fetchOne, while list lookups use the AllFor
        // queries with the same key.
        return dao.find(username);
    }

    @Override
    public AccountEntity findOne(@NonNull String username) {
        return dao.fetchOne(username);
    }

    @Override
    public void write(@NonNull AccountEntity accountEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.save(accountEntity);
        });
    }
}
