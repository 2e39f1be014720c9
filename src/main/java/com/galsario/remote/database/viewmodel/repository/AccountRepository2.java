/*
 * Wraps AccountDao2 behind the generic Repository contract, keyed by CredentialKey (a user id plus
 * an optional id). Reads that return LiveData or lists go straight to the DAO on the caller's
 * thread. Every insert, delete and write is queued on the shared ServerRoomDatabase.executor and
 * returns no result to the caller. A null id means all of the user's accounts when deleting or
 * listing, but makes single-row lookups return null.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.room.AccountDao2;
import com.galsario.remote.database.room.AccountEntity2;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountRepository2 implements Repository<CredentialKey, AccountEntity2> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    /**
     * Public, so callers can also reach the DAO directly, without passing through the executor
     * used below.
     */
    public final AccountDao2 dao;

    public AccountRepository2(AccountDao2 dao) {
        this.dao = dao;
    }

    @Override
    public LiveData<List<AccountEntity2>> getAll() {
        return dao.getAll();
    }

    @Override
    public List<AccountEntity2> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public void insertAll(List<AccountEntity2> values) {
        // A null list is dropped here, before anything is queued.
        if (values == null) return;
        ServerRoomDatabase.executor.execute(() -> dao.insertAll(values));
    }

    @Override
    public void insert(@NonNull AccountEntity2 value) {
        ServerRoomDatabase.executor.execute(() -> dao.insert(value));
    }

    @Override
    public void deleteByQuery(@NonNull CredentialKey query) {
        ServerRoomDatabase.executor.execute(() -> {
            // The branch runs inside the queued task: a non-null id removes the single (userId,
            // id) row, and a null id removes every account of the user.
            if (query.id != null) {
                dao.deleteOne(query.userId, query.id);
            } else {
                dao.deleteByUser(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<AccountEntity2>> observeByQuery(@NonNull CredentialKey query) {
        // Only userId is used; any id on the key is ignored, so this always watches the user's
        // whole list.
        return dao.observeByUser(query.userId);
    }

    @Override
    public List<AccountEntity2> findByQuery(@NonNull CredentialKey query) {
        return dao.findByUser(query.userId);
    }

    @Override
    public LiveData<AccountEntity2> observeOne(@NonNull CredentialKey query) {
        // Without an id there is no single row to watch, so null is returned instead of a LiveData
        // and callers must check for it.
        if (query.id == null) return null;
        return dao.observeOne(query.userId, query.id);
    }

    @Override
    public AccountEntity2 findOne(@NonNull CredentialKey query) {
        if (query.id == null) return null;
        return dao.findOne(query.userId, query.id);
    }

    @Override
    public void write(@NonNull AccountEntity2 value) {
        ServerRoomDatabase.executor.execute(() -> dao.write(value));
    }
}
