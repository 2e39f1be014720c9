/*
 * Maps lookup server records to lookup_server rows and back through an AccountRepository, with one
 * row per userId.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.LookupServerRecord;
import com.galsario.remote.database.room.AccountEntity;
import com.galsario.remote.database.viewmodel.repository.AccountRepository;

/**
 * The lookup server remembered per user.
 */
public class LookupServerViewModel extends ViewModel {
    private final AccountRepository repository;

    public LookupServerViewModel(AccountRepository repository) {
        this.repository = repository;
    }

    public void write(@Nullable LookupServerRecord record) {
        // userId is the non-null primary key, so a record without one is dropped rather than
        // written.
        if (record == null || record.userId == null) return;
        AccountEntity e = new AccountEntity();
        e.userId = record.userId;
        e.version = record.version;
        e.infraGen = record.infraGen;
        e.server = record.server;
        repository.write(e);
    }

    /** Read on the caller's thread; null when none is stored. */
    @Nullable
    public LookupServerRecord getByUserId(@Nullable String userId) {
        if (userId == null) return null;
        AccountEntity e = repository.findOne(userId);
        // The row's four columns feed the record constructor in order: userId, version, infraGen,
        // server.
        return e == null ? null : new LookupServerRecord(e.userId, e.version, e.infraGen, e.server);
    }

    public void clearServers() {
        // Passes clearing to the repository's deleteAll with no userId filter.
        repository.deleteAll();
    }
}
