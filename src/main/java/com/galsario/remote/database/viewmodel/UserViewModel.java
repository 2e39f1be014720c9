/*
 * Exposes the stored accounts, UserEntity rows from UserDao, as AccountRecord values filtered by a
 * ServerQuery, and writes changes in tasks on ServerRoomDatabase.writeExecutor. The users mediator
 * backs getAll and has one DAO source at a time, swapped by refreshUsers. getUsers and getUser
 * instead return a fresh mediator per call. Every emission is converted by AccountConverter and
 * checked against the query's id and accepts.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.ServerQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserDao;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.database.utils.AccountConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts remembered on this device, newest first.
 */
public class UserViewModel extends ViewModel {
    private final UserDao dao;
    /**
     * This mediator lasts through every refreshUsers call, so observers of getAll stay attached
     * while the source beneath it is replaced.
     */
    private final MediatorLiveData<List<AccountRecord>> users = new MediatorLiveData<>();
    /**
     * The DAO LiveData currently feeding users. It is kept so the next refreshUsers can detach it.
     */
    private LiveData<List<UserEntity>> usersSource;

    public UserViewModel(UserDao dao) {
        this.dao = dao;
        // A query whose id is null passes filter's id test for every account, leaving only accepts
        // to decide.
        refreshUsers(new ServerQuery(null, null));
    }

    /** The list refreshUsers last selected. */
    public LiveData<List<AccountRecord>> getAll() {
        return users;
    }

    /** Points getAll at the accounts the query accepts. */
    public void refreshUsers(@NonNull ServerQuery query) {
        // Detaching the previous source first keeps a single source. Without it, the old and new
        // queries would both set users, and the list would flip between their results.
        if (usersSource != null) users.removeSource(usersSource);
        usersSource = dao.observeAll();
        users.addSource(usersSource, entities -> users.setValue(filter(entities, query)));
    }

    public LiveData<List<AccountRecord>> getUsers(@NonNull ServerQuery query) {
        final MediatorLiveData<List<AccountRecord>> result = new MediatorLiveData<>();
        // Independent of getAll and refreshUsers. Each call adds its own DAO observation with its
        // own query.
        result.addSource(dao.observeAll(), entities -> result.setValue(filter(entities, query)));
        return result;
    }

    /** The account with query.id, null when it is not stored or its auth type is filtered out. */
    public LiveData<AccountRecord> getUser(@NonNull ServerQuery query) {
        final MediatorLiveData<AccountRecord> result = new MediatorLiveData<>();
        result.addSource(dao.observeOne(query.id), e -> {
            final AccountRecord r = AccountConverter.toRecord(e);
            // The check is repeated on every emission, so a stored record that stops passing
            // accepts later turns into null.
            result.setValue(r != null && query.accepts(r) ? r : null);
        });
        return result;
    }

    public void write(@NonNull AccountRecord record) {
        // Conversion happens on the calling thread. Only the DAO call runs as a task on
        // writeExecutor.
        final UserEntity e = AccountConverter.toEntity(record);
        ServerRoomDatabase.writeExecutor.execute(() -> dao.write(e));
    }

    /** Adds the account unless one with its id is stored already. */
    public void insert(@NonNull AccountRecord record) {
        final UserEntity e = AccountConverter.toEntity(record);
        ServerRoomDatabase.writeExecutor.execute(() -> dao.insert(e));
    }

    public void delete(@NonNull String uniqueId) {
        ServerRoomDatabase.writeExecutor.execute(() -> dao.delete(uniqueId));
    }

    /**
     * A null list gives an empty list. A record is kept when the query id is null or equals its
     * uniqueId, and accepts also approves it. For example, query id "a" keeps only records whose
     * uniqueId is "a". Order follows the DAO's list.
     */
    private static List<AccountRecord> filter(List<UserEntity> entities, ServerQuery query) {
        final List<AccountRecord> list = new ArrayList<>();
        if (entities == null) return list;
        for (UserEntity e : entities) {
            final AccountRecord r = AccountConverter.toRecord(e);
            if ((query.id == null || query.id.equals(r.uniqueId)) && query.accepts(r)) list.add(r);
        }
        return list;
    }
}
