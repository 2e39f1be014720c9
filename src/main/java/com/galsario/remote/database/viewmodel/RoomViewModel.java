/*
 * Maps stored SshKeyEntity rows to AccountRegionRecord values for callers, converting with an
 * AccountRegionConverter and delegating storage to an SshKeyRepository queried by
 * SshKeyRepository.SshKeyQuery. Blocking reads convert repository lists and rows at once, and
 * return empty lists rather than null when the repository has nothing. Observable reads attach a
 * self-removing observer to the repository's LiveData. Each returned LiveData therefore carries
 * one converted snapshot, the first emission, and no later changes. Writes, batch saves and single
 * deletes all convert records to entities first, while clearRooms and deleteByQuery act on the
 * repository directly.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.AccountRegionRecord;
import com.galsario.remote.database.room.SshKeyEntity;
import com.galsario.remote.database.utils.AccountRegionConverter;
import com.galsario.remote.database.viewmodel.repository.SshKeyRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the other view models, the query type is a nested type of the repository itself, so
 * callers build SshKeyRepository.SshKeyQuery values to read or delete.
 */
public class RoomViewModel extends ViewModel implements RecordViewModel<SshKeyRepository.SshKeyQuery, AccountRegionRecord> {
    @SuppressWarnings({"unused"})
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final SshKeyRepository repository;
    private final AccountRegionConverter converter = new AccountRegionConverter();

    public RoomViewModel(SshKeyRepository repository) {
        this.repository = repository;
    }

    @Override
    public void delete(@Nullable AccountRegionRecord value) {
        if (value == null) return;
        // Deletion converts the record back to an entity, so which row is removed depends on the
        // identifying fields the converter copies into that entity.
        repository.delete(converter.toEntity(value));
    }

    /**
     * Clears the whole table, ignoring any query.
     */
    public void clearRooms() { repository.deleteAll(); }

    @Override
    public void deleteByQuery(@Nullable SshKeyRepository.SshKeyQuery userId) {
        // The parameter named userId holds a full SshKeyQuery; a null query is ignored.
        if (userId == null) return;
        repository.deleteByQuery(userId);
    }

    @Override
    public LiveData<List<AccountRegionRecord>> getListLiveByQuery(@Nullable SshKeyRepository.SshKeyQuery query) {
        if (query == null) return null;
        LiveData<List<SshKeyEntity>> source = repository.observeByQuery(query);
        if (source == null) return null;
        MutableLiveData<List<AccountRegionRecord>> result = new MutableLiveData<>();
        // The observer removes itself on its first callback and publishes a converted list only
        // when that emission is non-null. A null first emission leaves the returned LiveData
        // permanently without a value.
        source.observeForever(new Observer<List<SshKeyEntity>>() {
            @Override
            public void onChanged(List<SshKeyEntity> rooms) {
                source.removeObserver(this);
                if (rooms != null) {
                    List<AccountRegionRecord> rtn = new ArrayList<>();
                    for (SshKeyEntity room : rooms) {
                        rtn.add(converter.toRecord(room));
                    }
                    result.setValue(rtn);
                }
            }
        });
        return result;
    }

    @Override
    public List<AccountRegionRecord> getListByQuery(@Nullable SshKeyRepository.SshKeyQuery query) {
        // A null query gives null, while a null repository result gives an empty list.
        if (query == null) return null;
        List<AccountRegionRecord> rtn = new ArrayList<>();
        List<SshKeyEntity> rooms = repository.findByQuery(query);
        if (rooms != null) {
            for (SshKeyEntity room : rooms) {
                rtn.add(converter.toRecord(room));
            }
        }
        return rtn;
    }

    /**
     * Marked main-thread because observeForever and setValue must run on the main thread.
     */
    @MainThread
    @Override
    public LiveData<AccountRegionRecord> getLiveByQuery(@Nullable SshKeyRepository.SshKeyQuery query) {
        if (query == null) return null;
        LiveData<SshKeyEntity> source = repository.observeOne(query);
        if (source == null) return null;
        MutableLiveData<AccountRegionRecord> result = new MutableLiveData<>();
        // Converts and publishes only the first entity the repository emits for this query, then
        // detaches.
        source.observeForever(new Observer<SshKeyEntity>() {
            @Override
            public void onChanged(SshKeyEntity RoomRegionsAssociated) {
                source.removeObserver(this);
                result.setValue(converter.toRecord(RoomRegionsAssociated));
            }
        });
        return result;
    }

    @Override
    public AccountRegionRecord getByQuery(@Nullable SshKeyRepository.SshKeyQuery query) {
        if (query == null) return null;
        SshKeyEntity room = repository.findOne(query);
        // Returns null for no match rather than converting a null entity.
        return (room == null) ? null : converter.toRecord(room);
    }

    @Override
    public void write(@Nullable AccountRegionRecord record) {
        if (record == null) return;
        // Converts the record to a single entity and writes it.
        repository.write(converter.toEntity(record));
    }

    @Override
    public void saveAll(@Nullable List<AccountRegionRecord> values) {
        // A null list is ignored. Records are converted in order and inserted in one batch call.
        if (values == null) return;
        List<SshKeyEntity> rooms = new ArrayList<>();
        for (AccountRegionRecord value: values) {
            rooms.add(converter.toEntity(value));
        }
        repository.insertAll(rooms);
    }

    @Override
    public List<AccountRegionRecord> getAllList() {
        // Synchronous read of every row. The result is empty, never null, when the repository
        // returns null.
        List<AccountRegionRecord> rtn = new ArrayList<>();
        List<SshKeyEntity> rooms = repository.fetchAll();
        if (rooms != null) {
            for (SshKeyEntity room : rooms) {
                rtn.add(converter.toRecord(room));
            }
        }
        return rtn;
    }

    @Override
    public LiveData<List<AccountRegionRecord>> getAll() {
        // Table-wide observable read with the same one-shot behaviour: one converted snapshot, and
        // none if the first list is null.
        LiveData<List<SshKeyEntity>> source = repository.getAll();
        if (source == null) return null;
        MutableLiveData<List<AccountRegionRecord>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<SshKeyEntity>>() {
            @Override
            public void onChanged(List<SshKeyEntity> rooms) {
                source.removeObserver(this);
                if (rooms != null) {
                    List<AccountRegionRecord> rtn = new ArrayList<>();
                    for (SshKeyEntity room : rooms) {
                        rtn.add(converter.toRecord(room));
                    }
                    result.setValue(rtn);
                }
            }
        });
        return result;
    }
}
