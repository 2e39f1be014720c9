/*
 * Stores and reads region records keyed by user id through a KeyValueRepository, converting
 * between RegionRecord and KeyValueEntity with a RegionConverter. Blocking reads convert
 * repository results immediately. Observable reads take the first value the repository's LiveData
 * emits, convert it and hand it over on a new MutableLiveData, detaching at once so that later
 * changes are not propagated. Single-record and per-user deletes both end in deleteByQuery, while
 * clearRegions empties the table through deleteAll. saveAll converts every record and passes them
 * to the repository in one insertAll call.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.room.KeyValueEntity;
import com.galsario.remote.database.utils.RegionConverter;
import com.galsario.remote.database.viewmodel.repository.KeyValueRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionViewModel extends ViewModel implements RecordViewModel<String, RegionRecord> {
    @SuppressWarnings({"unused"})
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final KeyValueRepository repository;
    private final RegionConverter converter = new RegionConverter();

    public RegionViewModel(KeyValueRepository repository) {
        this.repository = repository;
    }

    @Override
    public void delete(@Nullable RegionRecord value) {
        if (value == null) return;
        // The user id is the region table's key, so this removes just this record.
        deleteByQuery(value.userId);
    }

    /**
     * Removes every stored region regardless of user id, unlike delete and deleteByQuery, which
     * are limited to one key.
     */
    public void clearRegions() { repository.deleteAll(); }

    @Override
    public void deleteByQuery(@Nullable String userId) {
        // A null user id is ignored, which also makes delete a no-op for records whose userId is
        // null.
        if (userId == null) return;
        repository.deleteByQuery(userId);
    }

    @Override
    public LiveData<List<RegionRecord>> getListLiveByQuery(@Nullable String userId) {
        if (userId == null) return null;
        LiveData<List<KeyValueEntity>> source = repository.observeByQuery(userId);
        if (source == null) return null;
        MutableLiveData<List<RegionRecord>> result = new MutableLiveData<>();
        // One-shot observer: it removes itself on the first callback. If that first emission is a
        // null list, nothing is published, and the returned LiveData never gets a value.
        source.observeForever(new Observer<List<KeyValueEntity>>() {
            @Override
            public void onChanged(List<KeyValueEntity> roomRegions) {
                source.removeObserver(this);
                if (roomRegions != null) {
                    List<RegionRecord> rtn = new ArrayList<>();
                    for (KeyValueEntity roomRegion : roomRegions) {
                        rtn.add(converter.toRecord(roomRegion));
                    }
                    result.setValue(rtn);
                }
            }
        });
        return result;
    }

    @Override
    public List<RegionRecord> getListByQuery(@Nullable String userId) {
        // A null user id returns null, but a null repository result returns an empty list, so the
        // two cases can be told apart.
        if (userId == null) return null;
        List<RegionRecord> rtn = new ArrayList<>();
        List<KeyValueEntity> roomRegions = repository.findByQuery(userId);
        if (roomRegions != null) {
            for (KeyValueEntity roomRegion : roomRegions) {
                rtn.add(converter.toRecord(roomRegion));
            }
        }
        return rtn;
    }

    /**
     * Marked main-thread because observeForever and setValue on LiveData must run on the main
     * thread.
     */
    @MainThread
    @Override
    public LiveData<RegionRecord> getLiveByQuery(@Nullable String userId) {
        if (userId == null) return null;
        LiveData<KeyValueEntity> source = repository.observeOne(userId);
        if (source == null) return null;
        MutableLiveData<RegionRecord> result = new MutableLiveData<>();
        // Publishes exactly one converted row, the first the repository emits for this user id,
        // and then stops listening.
        source.observeForever(new Observer<KeyValueEntity>() {
            @Override
            public void onChanged(KeyValueEntity roomRegion) {
                source.removeObserver(this);
                result.setValue(converter.toRecord(roomRegion));
            }
        });
        return result;
    }

    @Override
    public RegionRecord getByQuery(@Nullable String userId) {
        if (userId == null) return null;
        KeyValueEntity roomRegion = repository.findOne(userId);
        // A missing row gives null directly instead of passing null to the converter.
        return (roomRegion == null) ? null : converter.toRecord(roomRegion);
    }

    @Override
    public void write(@Nullable RegionRecord record) {
        if (record == null) return;
        // Writes one converted entity. How an existing row with the same key is treated depends on
        // the repository's write.
        repository.write(converter.toEntity(record));
    }

    @Override
    public void saveAll(@Nullable List<RegionRecord> values) {
        // A null list is ignored. Otherwise each record is converted in order and the whole batch
        // is inserted in one repository call.
        if (values == null) return;
        List<KeyValueEntity> roomRegions = new ArrayList<>();
        for (RegionRecord value: values) {
            roomRegions.add(converter.toEntity(value));
        }
        repository.insertAll(roomRegions);
    }

    @Override
    public List<RegionRecord> getAllList() {
        // Reads the whole table synchronously and returns an empty list, never null, when the
        // repository gives nothing.
        List<RegionRecord> rtn = new ArrayList<>();
        List<KeyValueEntity> roomRegions = repository.fetchAll();
        if (roomRegions != null) {
            for (KeyValueEntity roomRegion : roomRegions) {
                rtn.add(converter.toRecord(roomRegion));
            }
        }
        return rtn;
    }

    @Override
    public LiveData<List<RegionRecord>> getAll() {
        // Table-wide counterpart of getListLiveByQuery. It uses the same
        // detach-after-first-emission pattern, so a null first list leaves the result without a
        // value.
        LiveData<List<KeyValueEntity>> source = repository.getAll();
        if (source == null) return null;
        MutableLiveData<List<RegionRecord>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<KeyValueEntity>>() {
            @Override
            public void onChanged(List<KeyValueEntity> roomRegions) {
                source.removeObserver(this);
                if (roomRegions != null) {
                    List<RegionRecord> rtn = new ArrayList<>();
                    for (KeyValueEntity roomRegion : roomRegions) {
                        rtn.add(converter.toRecord(roomRegion));
                    }
                    result.setValue(rtn);
                }
            }
        });
        return result;
    }
}
