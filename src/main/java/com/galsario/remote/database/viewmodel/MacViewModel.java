/*
 * Exposes stored task rows to callers as RecentRecord values. It converts in both directions with
 * a MacConverter and hands all storage work to a TaskRepository queried by TaskQuery. Each read
 * has two forms: a blocking one that converts the repository's list or row at once, and an
 * observable one that wraps repository LiveData. Every method that takes an argument returns early
 * when it is null, yielding null for readers and doing nothing for writers.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.TaskQuery;
import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.database.room.TaskEntity;
import com.galsario.remote.database.utils.MacConverter;
import com.galsario.remote.database.viewmodel.repository.TaskRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the generic record contract to TaskQuery as the query type and RecentRecord as the value
 * type, so callers never see TaskEntity.
 */
public class MacViewModel extends ViewModel implements RecordViewModel<TaskQuery, RecentRecord> {

    @SuppressWarnings({"unused"})
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final TaskRepository repository;
    /**
     * One converter per view model, built here rather than injected, and used for every
     * entity-to-record and record-to-entity step below.
     */
    private final MacConverter converter = new MacConverter();

    public MacViewModel(TaskRepository repository) {
        this.repository = repository;
    }

    @Override
    public void delete(@Nullable RecentRecord value) {
        if (value == null) return;
        repository.insert(converter.toEntity(value));
    }

    @Override
    public void deleteByQuery(@Nullable TaskQuery query) {
        if (query == null) return;
        repository.deleteByQuery(query);
    }

    @MainThread
    @Override
    public LiveData<List<RecentRecord>> getListLiveByQuery(@Nullable TaskQuery query) {
        // Callers get null rather than an empty LiveData for a null query or a missing repository
        // source, so they must check before observing.
        if (query == null) return null;

        LiveData<List<TaskEntity>> source = repository.observeByQuery(query);
        if (source == null) return null;

        // A MediatorLiveData only observes its source while it has active observers of its own.
        // The repository query therefore stays attached for as long as the caller observes, and
        // every later database emission is converted again, unlike the one-shot observers used
        // elsewhere.
        MediatorLiveData<List<RecentRecord>> result = new MediatorLiveData<>();
        result.addSource(source, macList -> {
            // Null emissions are skipped, so the result keeps the last list it published instead
            // of switching to null.
            if (macList == null) return;

            // A new list is built on each emission, so lists already handed to observers are never
            // modified afterwards.
            List<RecentRecord> rtn = new ArrayList<>();
            for (TaskEntity mac : macList) {
                rtn.add(converter.toRecord(mac));
            }
            result.setValue(rtn);
        });

        return result;
    }

    @Override
    public List<RecentRecord> getListByQuery(@Nullable TaskQuery query) {
        if (query == null) return null;

        // The result is an empty list, not null, when the repository returns null; only a null
        // query yields null.
        List<RecentRecord> macRecord = new ArrayList<>();

        List<TaskEntity> macList = repository.findByQuery(query);
        if (macList != null) {
            for (TaskEntity mac : macList) {
                macRecord.add(converter.toRecord(mac));
            }
        }

        return macRecord;
    }

    @Override
    public LiveData<RecentRecord> getLiveByQuery(@Nullable TaskQuery query) {
        if (query == null) return null;

        LiveData<TaskEntity> source = repository.observeOne(query);
        if (source == null) return null;

        MutableLiveData<RecentRecord> result = new MutableLiveData<>();
        // observeForever needs no lifecycle owner, and the observer removes itself on its first
        // call. The returned LiveData therefore carries exactly one converted value and has none
        // until the source first emits.
        source.observeForever(new Observer<TaskEntity>() {
            @Override
            public void onChanged(TaskEntity mac) {
                source.removeObserver(this);
                result.setValue(converter.toRecord(mac));
            }
        });
        return result;
    }

    @Override
    public RecentRecord getByQuery(@Nullable TaskQuery query) {
        if (query == null) return null;
        TaskEntity mac = repository.findOne(query);
        // A null entity means no matching row, so the caller gets null instead of a converted
        // empty record.
        return (mac == null) ? null : converter.toRecord(mac);
    }

    @Override
    public void write(@Nullable RecentRecord value) {
        if (value == null) return;
        repository.write(converter.toEntity(value));
    }

    @Override
    public void saveAll(@Nullable List<RecentRecord> values) {
        if (values == null) return;
        List<TaskEntity> entities = new ArrayList<>();
        // Every record is converted in list order and the batch goes to the repository in a single
        // insertAll call. An empty list still reaches the repository.
        for (RecentRecord value: values) {
            entities.add(converter.toEntity(value));
        }
        repository.insertAll(entities);
    }

    @Override
    public List<RecentRecord> getAllList() {
        return null;
    }

    @Override
    public LiveData<List<RecentRecord>> getAll() {
        return null;
    }

}
